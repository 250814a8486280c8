/*
 * Screen layout with a title, a list and header buttons, whose clicks go to a
 * CustomActionBar.ActionBarListener. Only the XML constructor exists, so onFinishInflate binds the
 * children and attaches click handlers after inflation, and every other method depends on it
 * having run. The handlers call the listener with no null check, so setViewListener must be called
 * before any button can be clicked. A click with no listener set throws a NullPointerException.
 */
package com.veltanix.smarthome.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;

public class SingleListView extends RelativeLayout {

    private ImageButton actionButton;
    private ImageButton doneButton;
    private ImageButton warningButton;
    private ImageButton editButton;
    private ImageButton backButton;
    private TextView titleTextView;
    private ListView listView;

    private CustomActionBar.ActionBarListener viewListener;

    /**
     * This one listener gets every button's clicks, each on its own callback: back, edit, add,
     * done and warning.
     */
    public void setViewListener(CustomActionBar.ActionBarListener listener) {
        viewListener = listener;
    }

    public SingleListView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleTextView = (TextView) findViewById(R.id.screen_title);
        listView = (ListView) findViewById(R.id.list);

        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public final void onClick(View v) {
                viewListener.onBackPressed();
            }
        });

        editButton = (ImageButton) findViewById(R.id.edit_button);
        editButton.setOnClickListener(new OnClickListener() {

            @Override
            public final void onClick(View v) {
                viewListener.onEditPressed();
            }
        });

        actionButton = (ImageButton) findViewById(R.id.action_button);
        actionButton.setOnClickListener(new OnClickListener() {

            @Override
            public final void onClick(View v) {
                viewListener.onAddPressed();
            }
        });

        doneButton = (ImageButton) findViewById(R.id.done_button);
        doneButton.setOnClickListener(new OnClickListener() {

            @Override
            public final void onClick(View v) {
                viewListener.onDonePressed();
            }
        });

        warningButton = (ImageButton) findViewById(R.id.warning_button);
        warningButton.setOnClickListener(new OnClickListener() {

            @Override
            public final void onClick(View v) {
                viewListener.onWarningPressed();
            }
        });

    }

    public void setTitle(CharSequence title) {
        titleTextView.setText(title);
    }

    /**
     * These four visibility toggles are the only ones here. All other buttons keep the visibility
     * the layout gives them.
     */
    public final void hideActionButton() {
        actionButton.setVisibility(View.GONE);
    }

    public final void showDoneButton() {
        doneButton.setVisibility(View.VISIBLE);
    }

    public final void hideEditButton() {
        editButton.setVisibility(View.GONE);
    }

    public final void showBackButton() {
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hands out the inner ListView for settings beyond the adapter, such as item click handlers;
     * setAdapter covers only the adapter.
     */
    public ListView getListView() {
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }
}
