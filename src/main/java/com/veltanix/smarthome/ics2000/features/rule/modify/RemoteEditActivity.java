/*
 * Edits a remote-control rule condition: on versus off value and channel index. It returns the
 * result to the caller when Done is pressed. The controller is held in a static field, so the view
 * model and its unsaved edits live on when the activity is recreated. The controller is cleared
 * only when the activity finishes. The condition is read from saved state first, then from the
 * launching intent. Edits go straight into the view model's condition, and the on/off buttons
 * repost the model so updateView redraws.
 */
package com.veltanix.smarthome.ics2000.features.rule.modify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.models.components.Transmitter;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.devices._433.RemoteControl;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.views.CustomActionBar;

import java.io.Serializable;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemoteEditActivity extends TraceableActivity implements CustomActionBar.ActionBarListener {

    private RemoteEditViewModel viewModel;
    /**
     * Static so it outlives one activity instance. It is set to null in onDestroy only when the
     * activity is finishing.
     */
    private static RemoteEditController controller;
    private ImageButton onButton;
    private ImageButton offButton;
    private Spinner channelSpinner;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_edit_view);

        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.showDoneButton();
        actionBar.setViewListener(this);

        onButton = findViewById(R.id.on);
        offButton = findViewById(R.id.off);
        channelSpinner = findViewById(R.id.functions);

        if (controller == null) {
            controller = new RemoteEditController();
        }
        RemoteEditController controller = RemoteEditActivity.controller;
        // Saved state wins over intent extras, and both keep the condition under the key
        // "condition".
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        Condition condition = extras == null ? null : (Condition) extras.getSerializable("condition");
        // An existing view model is kept as it is, so on recreation the condition read above is
        // not used.
        if (controller.viewModel == null) {
            // The channel count comes from the entity's Transmitter component and sizes the
            // channel spinner.
            int channelCount = condition.entity.get(Transmitter.class).getChannelCount();
            controller.viewModel = new RemoteEditViewModel(condition, channelCount);
            controller.viewModel.notifyDataChanged();
        }
        viewModel = controller.viewModel;
        viewModel.addObserver(this);
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        // Stores the edited condition, so a restored activity starts from the edits.
        outState.putSerializable("condition", viewModel.condition);
        super.onSaveInstanceState(outState);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        viewModel.removeObserver(this);
        // Keeps the controller across configuration changes; it is dropped only on a real finish.
        if (isFinishing()) {
            controller = null;
        }
    }

    @Override public final void onDonePressed() {
        Intent data = new Intent();
        // The caller receives a one-element list under EXTRA_CONDITIONS.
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

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updateView(final RemoteEditViewModel viewModel) {
        // A button shows as selected only when the stored value equals its constant.
        onButton.setSelected(RemoteControl.VALUE_PRESSED.equals(viewModel.condition.value));
        onButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                viewModel.condition.setValue(RemoteControl.VALUE_PRESSED);
                // Posting the model calls updateView again, which moves the selection to the
                // pressed button.
                viewModel.post(viewModel);
            }
        });
        offButton.setSelected(RemoteControl.VALUE_RELEASED.equals(viewModel.condition.value));
        offButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                viewModel.condition.setValue(RemoteControl.VALUE_RELEASED);
                viewModel.post(viewModel);
            }
        });

        channelSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, viewModel.getChannelNames()));
        // The condition's index is the zero-based spinner position; for example, index 2 selects
        // the third channel entry.
        channelSpinner.setSelection(viewModel.condition.index);
        channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the chosen position without posting, because the spinner already shows
                // it.
                viewModel.condition.index = i;
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }
}
