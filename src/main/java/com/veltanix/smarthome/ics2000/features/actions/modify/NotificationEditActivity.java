/*
 * Lets the user write a notification with a title and message and returns it as the action result.
 * onCreate hosts a NotificationFragment seeded from the intent's "title" and "message" extras,
 * found again by tag after recreation. On done the fragment reports through a callback: missing
 * title, missing message or too large content shows an alert and leaves the screen open, while a
 * complete notification is put into the launching intent as the result.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.models.actions.Notification;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.ics2000.features.rule.notification_wizard.NotificationFragment;
import com.veltanix.smarthome.views.CustomActionBar;

public class NotificationEditActivity extends TraceableActivity implements CustomActionBar.ActionBarListener {
    private NotificationFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_view_with_action_bar);
        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.showDoneButton();
        actionBar.setViewListener(this);

        FragmentManager fm = getSupportFragmentManager();
        // Looking the fragment up by tag reuses the one the fragment manager restored, so
        // recreation does not add a duplicate.
        fragment = (NotificationFragment) fm.findFragmentByTag("notification");
        if (fragment == null) {
            // The intent's title and message are only read when the fragment is created for the
            // first time.
            fragment = NotificationFragment.newInstance(
                    getIntent().getStringExtra("title"),
                    getIntent().getStringExtra("message")
            );
            fm.beginTransaction()
                    .add(R.id.content, fragment, "notification")
                    .commit();
        }
    }

    @Override
    public final void onDonePressed() {
        // The outcome arrives through the callback, so done never finishes the screen directly.
        fragment.getNotification(new NotificationFragment.Callback() {
            @Override
            public void titleIsMissing() {
                // Validation failures only show a dialog; no result is set and the screen stays
                // open for correction.
                Dialogs.createAlertDialog(
                        null,
                        getString(R.string.title_is_missing),
                        NotificationEditActivity.this).show();
            }

            @Override
            public void messageIsMissing() {
                Dialogs.createAlertDialog(
                        null,
                        getString(R.string.message_is_missing),
                        NotificationEditActivity.this).show();
            }

            @Override
            public void sizeIsExceeded() {
                Dialogs.createAlertDialog(
                        null,
                        getString(R.string.maximum_size_reached),
                        NotificationEditActivity.this).show();
            }

            @Override
            public void onNotificationAvailable(Notification notification) {
                // The launching intent is reused, so its extras go back together with the new
                // "action" extra.
                Intent data = getIntent();
                data.putExtra("action", notification);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public final void onEditPressed() {}

    @Override
    public final void onAddPressed() {}

    @Override
    public final void onWarningPressed() {}
}
