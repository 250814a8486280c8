/*
 * Edits a security-module rule condition, choosing a relational operator and a security state with
 * two spinners. It returns the condition when Done is pressed. Like RemoteEditActivity, a static
 * controller keeps the view model across recreation until the activity finishes. The condition
 * comes from saved state, then from the intent, and otherwise from a new DISARMED state condition.
 * Spinner picks write directly into the view model's condition.
 */
package com.veltanix.smarthome.ics2000.features.rule.modify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.RelationalOperator;
import com.veltanix.smarthome.commons.models.devices.security.SecurityState;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.views.CustomActionBar;

import java.io.Serializable;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SecurityStateEditActivity extends TraceableActivity implements CustomActionBar.ActionBarListener {

    private SecurityStateEditViewModel viewModel;
    /**
     * Static so edits survive activity recreation; it is cleared in onDestroy only when the
     * activity is finishing.
     */
    private static SecurityStateEditController controller;
    private Spinner operatorSpinner;
    private Spinner valueSpinner;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_state_edit_view);
        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.showDoneButton();
        actionBar.setViewListener(this);

        operatorSpinner = findViewById(R.id.operators);
        valueSpinner = findViewById(R.id.values);
        if (controller == null) {
            controller = new SecurityStateEditController();
        }
        SecurityStateEditController controller = SecurityStateEditActivity.controller;
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        // Without a "condition" key, a new condition testing for SecurityState.DISARMED is used as
        // the starting value.
        Condition condition = extras != null && extras.containsKey("condition")
                ? (Condition) extras.getSerializable("condition")
                : new SecurityModule().conditionFactory.isState(SecurityState.DISARMED);
        // An existing view model takes precedence over the condition read above.
        if (controller.viewModel == null) {
            controller.viewModel = new SecurityStateEditViewModel(condition);
            controller.viewModel.notifyDataChanged();
        }
        viewModel = controller.viewModel;
        viewModel.addObserver(this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        viewModel.removeObserver(this);
        // Drops the controller only on a real finish, so a recreated activity reuses the same view
        // model.
        if (isFinishing()) {
            controller = null;
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("condition", viewModel.condition);
        super.onSaveInstanceState(outState);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updateView(final SecurityStateEditViewModel viewModel) {
        operatorSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item,
                                                      RelationalOperator.values()));
        // Selection uses the operator's ordinal and a pick maps back through values()[i], so
        // spinner positions and enum order must match.
        operatorSpinner.setSelection(viewModel.condition.operator.ordinal());
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                viewModel.condition.operator = RelationalOperator.values()[i];
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        valueSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item,
                SecurityState.getValues()));
        // The numeric value is used directly as the list position; for example, value 0 selects
        // the first entry of SecurityState.getValues().
        valueSpinner.setSelection(viewModel.condition.value.intValue());
        valueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the chosen position as the condition's value.
                viewModel.condition.setValue(i);
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override public final void onDonePressed() {
        Intent data = new Intent();
        data.putExtra("condition", viewModel.condition);
        // The condition is returned twice: on its own under "condition", and as a one-element list
        // under EXTRA_CONDITIONS.
        data.putExtra(Extras.EXTRA_CONDITIONS, (Serializable) Collections.singletonList(viewModel.condition));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override public final void onAddPressed() {

    }

    @Override public final void onEditPressed() {

    }

    @Override public final void onWarningPressed() {

    }
}
