package com.veltanix.smarthome.ics2000.features.devices;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.veltanix.smarthome.Hosts;

import org.robolectric.shadows.ShadowDialog;

/** What the room and device tests do with the app's views: find, lay out, read dialogs. */
public final class Screens {

    private Screens() {}

    /** The first view of the type in the tree (depth first), or null. */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lays the list out so its rows exist, and gives the row at position. */
    public static View row(AbsListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Waits for a shown dialog whose message is the text, and gives it. */
    public static Dialog dialogWith(final CharSequence message) throws Exception {
        Hosts.waitFor(() -> message.toString().equals(messageOf(ShadowDialog.getLatestDialog())));
        return ShadowDialog.getLatestDialog();
    }

    public static String messageOf(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
