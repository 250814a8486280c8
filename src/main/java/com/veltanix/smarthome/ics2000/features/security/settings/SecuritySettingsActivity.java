/*
 * Shows the silent-alarm switch and two security buttons for the current home's security system,
 * and sends silent-alarm changes to the gateway. onCreate shows a loading fragment and builds the
 * three settings. onResume asks SecurityController for the system, and its callbacks store it,
 * enable or disable the switch and swap in the settings list. While the system is observed, posted
 * SecuritySystem events set the switch. Flipping the switch runs SetSilentAlarm, which rebuilds
 * the rule, sends it, stores the reply's versions and actions, and swaps the rule inside the
 * security system.
 */
package com.veltanix.smarthome.ics2000.features.security.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.fragments.LoadingFragment;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.SecuritySystem;
import com.veltanix.smarthome.commons.models.SecuritySystemFactory;
import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.models.devices.security.Siren;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.models.settings.ButtonSetting;
import com.veltanix.smarthome.commons.models.settings.Setting;
import com.veltanix.smarthome.commons.models.settings.SpinnerSetting;
import com.veltanix.smarthome.commons.models.settings.SwitchSetting;
import com.veltanix.smarthome.commons.tasks.BaseTask;
import com.veltanix.smarthome.ics2000.features.security.GetSecuritySystemTask;
import com.veltanix.smarthome.ics2000.features.security.SecurityController;
import com.veltanix.smarthome.ics2000.features.settings.SettingsFragment;
import com.veltanix.smarthome.views.CustomActionBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Class which shows the security settings of a security system.
 */
public class SecuritySettingsActivity extends TraceableActivity implements GetSecuritySystemTask.Callback, SettingsFragment.Callback, CustomActionBar.ActionBarListener {

    // Security system (null while it is unavailable)
    private SecuritySystem securitySystem;
    // Settings
    private SwitchSetting silentAlarmSetting;
    /**
     * Both button rows are created once in onCreate and kept, so initSettings returns the same
     * instances on every refresh.
     */
    private ButtonSetting removeSecuritySetting;
    private ButtonSetting recoverSecuritySetting;

    @Override
    protected void onCreate(Bundle savedBundleState) {
        super.onCreate(savedBundleState);

        setContentView(R.layout.single_fragment_view_with_action_bar);

        // Initialize the custom action bar
        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.showDoneButton();
        actionBar.hideActionButton();
        actionBar.setViewListener(this);

        // Display loading fragment until the security system becomes available
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The loading fragment has no tag, so updateView's lookup of SETTINGS_FRAGMENT misses it
        // and replaces it on the first availability callback.
        transaction.replace(R.id.content, LoadingFragment.newInstance()).commit();

        // Settings are built before any security system arrives; the switch's checked state is set
        // later by onEventMainThread and its enabled flag by the availability callbacks.
        silentAlarmSetting = new SwitchSetting(R.string.silent_alarm);
        silentAlarmSetting.setSummary(R.string.only_send_a_notification_on_alarm);
        silentAlarmSetting.post(silentAlarmSetting);

        recoverSecuritySetting = new ButtonSetting(R.string.update_security_system);
        recoverSecuritySetting.post(recoverSecuritySetting);

        removeSecuritySetting = new ButtonSetting(R.string.delete_security_system);
        removeSecuritySetting.post(removeSecuritySetting);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedBundleState) {
        super.onRestoreInstanceState(savedBundleState);

        // Update settings to restore their state
        FragmentManager manager = getSupportFragmentManager();
        // After recreation the framework has restored the fragment under its tag, so it is handed
        // settings built from this new instance's fields.
        SettingsFragment fragment = (SettingsFragment) manager.findFragmentByTag("SETTINGS_FRAGMENT");
        if (fragment != null) {
            fragment.update(initSettings());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Load the security system of the current home
        long homeId = ApplicationContext.getInstance().getSmartHomeContext().home.id;
        // This is requested on every resume, so each return to the screen reloads the system and
        // registers again the observer that onPause removed.
        SecurityController.getInstance().getSecuritySystem(homeId, this);
    }

    @Override
    public final void onSecuritySystemAvailable(SecuritySystem securitySystem) {
        this.securitySystem = securitySystem;
        this.silentAlarmSetting.setEnabled(true);
        // The observer is registered only here and removed in onPause, which ties observation to
        // the time the screen is resumed.
        securitySystem.addObserver(this);
        updateView();
    }

    @Override
    public final void onSecuritySystemUnavailable(int errorCode) {
        this.securitySystem = null;
        this.silentAlarmSetting.setEnabled(false);
        // The settings list is still shown, with the switch disabled, rather than leaving the
        // loading fragment in place.
        updateView();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stop observing the security system
        if (securitySystem != null) {
            securitySystem.removeObserver(this);
        }
    }

    private void updateView() {
        FragmentManager manager = getSupportFragmentManager();
        SettingsFragment fragment = (SettingsFragment) manager.findFragmentByTag("SETTINGS_FRAGMENT");
        ArrayList<Observable> settings = initSettings();
        if (fragment == null) {
            // commitAllowingStateLoss lets this run from an asynchronous callback after the state
            // has been saved, where a plain commit would throw IllegalStateException.
            manager.beginTransaction().replace(R.id.content, SettingsFragment.newInstance(settings), "SETTINGS_FRAGMENT").commitAllowingStateLoss();
        } else {
            fragment.update(settings);
        }
    }

    /**
     * The order is fixed: switch, update button, delete button. The same field instances are
     * returned each time, so the fragment and onCheckedChanged compare against them by identity.
     */
    private ArrayList<Observable> initSettings() {
        ArrayList<Observable> settings = new ArrayList<>();
        settings.add(silentAlarmSetting);
        settings.add(recoverSecuritySetting);
        settings.add(removeSecuritySetting);
        return settings;
    }

    /**
     * Because the subscription is sticky, the most recently posted SecuritySystem is delivered on
     * registration and later ones arrive on the main thread, keeping the switch in line with
     * isSilent.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SecuritySystem securitySystem) {
        // Update the view values from the security system
        this.silentAlarmSetting.setChecked(securitySystem.isSilent());
        // Posting the setting after changing it lets whatever observes it redraw the switch.
        this.silentAlarmSetting.post(this.silentAlarmSetting);
    }

    @Override
    public final void onSettingPressed(Setting setting) {
    }

    @Override
    public final void onCheckedChanged(SwitchSetting setting, boolean value) {
        // Toggle the silent alarm
        if (setting == silentAlarmSetting) {
            new SetSilentAlarm(SecuritySettingsActivity.this, value).execute();
        }
    }

    @Override
    public final void onItemSelected(SpinnerSetting setting, int position) {
    }

    @Override
    public final void onButtonPressed(ButtonSetting setting) {
    }

    @Override
    public final void onDonePressed() {
        // Close the activity when the done button is pressed
        onBackPressed();
    }

    @Override
    public final void onAddPressed() {
        // No action needed
    }

    @Override
    public final void onEditPressed() {
        // No action needed
    }

    @Override
    public final void onWarningPressed() {
        // No action needed
    }

    /**
     * Its call method returns an Integer result code, and it publishes the updated Rule through
     * onProgressUpdate.
     */
    private final class SetSilentAlarm extends BaseTask<Void, Rule> {

        private boolean setSilent;

        public SetSilentAlarm(Activity activity, boolean setSilent) {
            super(activity);
            this.setSilent = setSilent;
        }

        @Override
        protected final void onPreExecute() {
            ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.setTitle(R.string.updating_rule);
            dialog.setMessage(getContext().getString(R.string.please_wait));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            setDialog(dialog);
            super.onPreExecute();
        }

        @Override
        protected final Integer call() throws Exception {
            // With no system loaded, nothing is sent and the task still returns 200.
            if(securitySystem != null) {
                SecurityModule securityModule = securitySystem.securityModule;
                Siren siren = securitySystem.getDevice(Siren.class);
                Rule currentRule = securitySystem.getRule();
                // A new rule is built from the module, the siren and the wanted silent flag, then
                // given the current rule's id and dataVersion so the gateway treats it as an
                // update of that rule.
                Rule rule = SecuritySystemFactory.createRule3(securityModule, siren, setSilent);
                rule.id = currentRule.id;
                rule.dataVersion = currentRule.dataVersion;

                // Prepare messages
                SmartHomeContext context = ApplicationContext.getInstance().getSmartHomeContext();
                Home home = context.home;
                Gateway gateway = context.gateway;
                Message queryMessage = new MessageFactory(gateway).update(rule);
                queryMessage.setFrameNumber(1);
                queryMessage.setVersion(home.versions);

                // Send query message to the gateway
                Message answerMessage = ApplicationContext.getInstance().getGatewayControl().send(queryMessage);

                // Check for errors
                if (!answerMessage.isAcknowledge()) {
                    // On a reply that is not acknowledged, the gateway's error code is returned
                    // and nothing local is changed.
                    return answerMessage.getErrorCode();
                }

                // Update rule data version
                rule.update(answerMessage.getVersions());
                // The rule and the home both take the versions from the reply, so later messages
                // carry the gateway's current versions.
                home.update(rule);
                home.versions = answerMessage.getVersions();

                // Update database
                Database database = context.database.db;
                database.ruleDao.update(home.id, rule);
                // Stored actions are deleted and recreated with their list index, so the database
                // order matches rule.getActions(); a rule with no actions leaves none stored.
                database.actionDao.delete(home.id, rule);
                List<IAction> actions = rule.getActions();
                for (int i = 0; i < actions.size(); i++) {
                    IAction action = actions.get(i);
                    database.actionDao.create(home.id, rule, action, i);
                }
                database.homeDao.update(home);

                // Update interface
                onProgressUpdate(rule);
            }
            return 200;
        }

        @Override
        protected final void onProgressUpdate(Rule... rule) {
            super.onProgressUpdate(rule);

            // Update security system
            SecuritySystem securitySystem = SecuritySettingsActivity.this.securitySystem;
            // The old rule is removed and the new one added, so the system keeps one copy of the
            // rule.
            Rule currentRule = securitySystem.getRule();
            securitySystem.rules.remove(currentRule);
            securitySystem.rules.add(rule[0]);
        }
    }
}
