/*
 * Hosts the action picker and, on Done, builds the rule from the extras that earlier wizard steps
 * put into the intent, plus the actions of the checked picker rows. The create request goes to the
 * RulesController with this activity passed both as MainThread and as the update callback. A
 * progress dialog stays up until onRuleUpdated or onRuleUpdateFailed closes it. Success and back
 * both hand the intent to the caller, with RESULT_OK and with code 3 respectively.
 */
package com.veltanix.smarthome.ics2000.features.rule.timer_wizard;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.conditions.Timer;
import com.veltanix.smarthome.commons.models.time.Time;
import com.veltanix.smarthome.commons.models.time.WeekDate;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.ErrorHandler;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.MainThread;
import com.veltanix.smarthome.ics2000.features.actions.modify.ActionPickerFragment;
import com.veltanix.smarthome.ics2000.features.actions.modify.ActionPickerFragment2;
import com.veltanix.smarthome.ics2000.features.rules.RulesController;
import com.veltanix.smarthome.views.CustomActionBar;

/**
 * Last step of the timer wizard: picks the actions and stores an active rule named after the
 * wizard's name, with one timer at the chosen time and days, through the RulesController.
 */
public class ActionActivity extends TraceableActivity
        implements MainThread, RulesController.UpdateCallback, CustomActionBar.ActionBarListener {

    private ActionPickerFragment2 fragment;
    /**
     * Created on the first Done and reused for later tries, for instance after a failure.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.single_fragment_view_with_action_bar);

        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        // The bar title is the activity's own title.
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.showDoneButton();
        actionBar.setViewListener(this);

        // After a configuration change the fragment manager has restored the picker already.
        fragment = (ActionPickerFragment2) getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment == null) {
            // The picker gets the wizard's extras as its arguments.
            fragment = ActionPickerFragment2.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Result code 3 is a step back: WeekDateActivity takes this intent over, so the wizard's
        // choices are kept.
        setResult(3, getIntent());
        super.onBackPressed();
    }

    @Override
    public final void onDonePressed() {
        final Rule rule = new Rule();
        rule.setName(getIntent().getStringExtra(Extras.EXTRA_NAME));
        rule.active = true;
        rule.add(new Timer((WeekDate) getIntent().getSerializableExtra(Extras.EXTRA_WEEK_DATE),
                (Time) getIntent().getSerializableExtra(Extras.EXTRA_TIME)));

        // Each checked row of the picker becomes one or more actions.
        if (fragment.getListAdapter() != null) {
            // The ListView's array can hold false entries for rows that were checked and then
            // unchecked, so each value is tested. For example, rows 2 and 5 checked give two
            // extractFrom calls in ascending position order, and their actions are appended in
            // that order.
            final SparseBooleanArray checked = fragment.getListView().getCheckedItemPositions();
            for (int i = 0; i < checked.size(); i++) {
                if (checked.valueAt(i)) {
                    rule.getActions().addAll(ActionPickerFragment.Mapper.extractFrom(
                            (Observable) fragment.getListAdapter().getItem(checked.keyAt(i))));
                }
            }
        }
        // A checked row such as a header can give no action, so the emptiness test is on the
        // actions, not on the checks; nothing is sent in that case.
        if (rule.getActions().isEmpty()) {
            Toast.makeText(this, R.string.please_add_at_least_one_action, Toast.LENGTH_LONG).show();
            return;
        }

        // The home id is -1 when the extra is missing.
        RulesController.getInstance().create(this, this, getIntent().getLongExtra(Extras.EXTRA_HOME_ID, -1), rule);
        if (progressDialog == null) {
            progressDialog = Dialogs.createProgressDialog(this);
            progressDialog.setTitle(R.string.adding_rule);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    @Override
    public void onRuleUpdated() {
        // The dialog is closed in both outcomes, before the screen finishes or shows an error.
        dismissDialog();
        // RESULT_OK makes the earlier wizard screens finish in turn.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onRuleUpdateFailed(int errorCode) {
        dismissDialog();
        new ErrorHandler(this) {
            @Override
            protected void onShowDialog(int errorCode) {
                // Error code 65 gets its own alert with the rule-or-scene-too-big message; every
                // other code goes to the default ErrorHandler dialog.
                if (errorCode == 65) {
                    Dialogs.createAlertDialog(R.string.control_station_error, R.string.error_rule_or_scene_too_big, ActionActivity.this).show();
                } else {
                    super.onShowDialog(errorCode);
                }
            }
        }.showDialog(errorCode);
    }

    private void dismissDialog() {
        // Null when no Done has shown a dialog yet.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * These action bar buttons have no role on this screen.
     */
    @Override
    public final void onAddPressed() {
    }

    @Override
    public final void onEditPressed() {
    }

    @Override
    public final void onWarningPressed() {
    }
}
