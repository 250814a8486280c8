/*
 * Final wizard step: the user enters a notification title and message in NotificationFragment,
 * which is prefilled from the intent extras. On done, the fragment validates the input; if it is
 * valid, an active Rule is built from the intent's conditions plus the notification action and
 * submitted through RulesController for the given home. A non-cancelable progress dialog stays up
 * until the controller answers through UpdateCallback. Success dismisses the dialog, sets
 * RESULT_OK and finishes; failure dismisses it and shows an error dialog. onDestroy always
 * dismisses the dialog but calls cleanUp on the controller only when the activity is not being
 * recreated for a configuration change.
 */
package com.veltanix.smarthome.ics2000.features.rule.notification_wizard;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.actions.Notification;
import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.ErrorHandler;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.MainThread;
import com.veltanix.smarthome.ics2000.features.rules.RulesController;
import com.veltanix.smarthome.views.CustomActionBar;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class NotificationActivity extends TraceableActivity implements MainThread, RulesController.UpdateCallback, CustomActionBar.ActionBarListener
{
    private RulesController controller;
    private NotificationFragment fragment;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_view_with_action_bar);
        CustomActionBar actionBar = (CustomActionBar)findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.showDoneButton();
        actionBar.setViewListener(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fragment restored after recreation keeps its own saved text, so the extras are read
        // only when a new fragment has to be created.
        fragment = (NotificationFragment)fragmentManager.findFragmentByTag("notification");
        if (fragment == null)
        {
            String title = getIntent().getStringExtra(Extras.EXTRA_TITLE);
            String message = getIntent().getStringExtra(Extras.EXTRA_MESSAGE);
            fragment = NotificationFragment.newInstance(title, message);
            fragmentManager.beginTransaction().add(R.id.content, fragment, "notification").commit();
        }
        // The controller is the instance returned by RulesController.getInstance(), not one owned
        // by this activity.
        controller = RulesController.getInstance();
    }

    @Override
    protected void onDestroy()
    {
        // The progress dialog is dismissed before the activity goes so it does not outlive its
        // window.
        dismissDialog();
        super.onDestroy();
        // During a configuration change the controller is left untouched; cleanUp runs only when
        // the activity is really going away.
        if (!isChangingConfigurations())
        {
            controller.cleanUp();
        }
    }

    @Override
    public void onDonePressed()
    {
        // The fragment checks its input and calls exactly one of these four callbacks, so only
        // valid input reaches onNotificationAvailable.
        fragment.getNotification(new NotificationFragment.Callback()
        {
            @Override
            public void titleIsMissing()
            {
                Dialogs.createAlertDialog(null, getString(R.string.title_is_missing), NotificationActivity.this).show();
            }

            @Override
            public void messageIsMissing()
            {
                Dialogs.createAlertDialog(null, getString(R.string.message_is_missing), NotificationActivity.this).show();
            }

            @Override
            public void sizeIsExceeded()
            {
                Dialogs.createAlertDialog(null, getString(R.string.maximum_size_reached), NotificationActivity.this).show();
            }

            @Override
            public void onNotificationAvailable(Notification notification)
            {
                //noinspection unchecked
                List<ICondition> conditions = (List<ICondition>)getIntent().getExtras().getSerializable(Extras.EXTRA_CONDITIONS);
                // A missing conditions extra becomes an empty list, so rule.addAll always gets a
                // non-null list.
                conditions = conditions == null ? Collections.<ICondition>emptyList() : conditions;

                // The rule name joins the title and the message, for example "Door: Opened";
                // Locale.US keeps the formatting independent of the device locale.
                String name = String.format(Locale.US, "%s: %s", notification.title, notification.message);
                Rule rule = new Rule();
                rule.setName(name);
                rule.active = true;
                rule.addAll(conditions);
                rule.addAction(notification);
                // -1 is passed as the home id when the extra is missing.
                long homeId = getIntent().getLongExtra(Extras.EXTRA_HOME_ID, -1);
                controller.create(NotificationActivity.this, NotificationActivity.this, homeId, rule);
                // The dialog is built once and reused, so pressing done again after an error shows
                // the same instance.
                if (progressDialog == null)
                {
                    progressDialog = Dialogs.createProgressDialog(NotificationActivity.this);
                    progressDialog.setTitle(R.string.adding_rule);
                    progressDialog.setMessage(getString(R.string.please_wait));
                    progressDialog.setIndeterminate(true);
                    // Not cancelable, so the user waits for onRuleUpdated or onRuleUpdateFailed.
                    progressDialog.setCancelable(false);
                }
                progressDialog.show();
            }
        });
    }

    @Override
    public void onRuleUpdated()
    {
        dismissDialog();
        // RESULT_OK is what DevicesActivity checks for request code 5 before closing in turn.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onRuleUpdateFailed(int errorCode)
    {
        dismissDialog();
        new ErrorHandler(this)
        {
            @Override
            protected void onShowDialog(int errorCode)
            {
                // Error codes 53 and 65 get their own title and message; every other code goes to
                // ErrorHandler's default dialog.
                switch (errorCode)
                {
                case 53:
                    Dialogs.createAlertDialog(R.string.unable_to_delete_rule, R.string.rule_used_in_multiple_scenes_android, NotificationActivity.this).show();
                    break;
                case 65:
                    Dialogs.createAlertDialog(R.string.control_station_error, R.string.error_rule_or_scene_too_big, NotificationActivity.this).show();
                    break;
                default:
                    super.onShowDialog(errorCode);
                    break;
                }
            }
        }.showDialog(errorCode);
    }

    private void dismissDialog()
    {
        // progressDialog stays null until the first valid submission, so this guard covers a
        // destroy before any submit.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }

    /**
     * Required by ActionBarListener; onCreate hides the action button and only the done button has
     * a handler on this screen.
     */
    @Override
    public void onAddPressed()
    {
    }

    @Override
    public void onEditPressed()
    {
    }

    @Override
    public void onWarningPressed()
    {
    }
}
