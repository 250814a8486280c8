/*
 * Shows a notification action as a title line, a message line and a checkbox, all inflated into
 * this RelativeLayout. Once the view is registered with an EventBus, the sticky
 * NotificationViewModel subscriber fills the two text lines on the main thread and replays the
 * last posted model at registration. The Checkable methods forward to the inner checkbox, so
 * whatever tracks selection drives that checkbox and the view keeps no flag of its own.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify.notification;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.actions.Notification;
import com.veltanix.smarthome.ics2000.features.actions.NotificationViewModel;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class NotificationActionView extends RelativeLayout implements Checkable {
    private TextView titleTextView;
    private TextView messageTextView;
    private CheckBox checkBox;

    public NotificationActionView(Context context) {
        super(context);

        View root = inflate(context, R.layout.action_notification_view, this);
        titleTextView = (TextView) root.findViewById(R.id.title);
        messageTextView = (TextView) root.findViewById(R.id.message);

        checkBox = (CheckBox) root.findViewById(R.id.checkbox);
    }

    /**
     * The listener goes on the whole view, so a tap anywhere inside it fires the listener, not
     * only a tap on the text.
     */
    public final void setPressAction(OnClickListener listener) {
        this.setOnClickListener(listener);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(NotificationViewModel viewModel) {
        final Notification notification = viewModel.notification;

        // An empty notification shows the "type a message" prompt as the title and hides the
        // message line. Otherwise each line is shown only when its text is non-empty, since
        // TextUtils.isEmpty treats null and "" alike. For example, a title "Door" with a message
        // "" leaves only the title visible.
        if (notification.isEmpty()) {
            titleTextView.setText(R.string.type_a_message);
            titleTextView.setVisibility(View.VISIBLE);

            messageTextView.setVisibility(View.GONE);
        } else {
            final String title = notification.title;
            titleTextView.setText(title);
            titleTextView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

            final String message = notification.message;
            messageTextView.setText(message);
            messageTextView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public final void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public final boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public final void toggle() {
        setChecked(!isChecked());
    }
}
