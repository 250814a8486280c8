/*
 * Lets the user edit a disco effect action for a device entity and hands the resulting action back
 * to the launching screen. onCreate reads the action from saved state or intent extras and closes
 * if there is none, then restores the view model from DiscoViewModelParcelable or builds it from
 * the action and registers the view as observer. State is saved on recreation. On done, the effect
 * becomes a start action with a fixed reversed direction, or a stop action, built through
 * ColorEffectsImpl on the action's entity.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify;

import android.content.Intent;
import android.os.Bundle;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.ColorEffectValue;
import com.veltanix.smarthome.commons.models.components.ColorEffects;
import com.veltanix.smarthome.commons.models.components.ColorEffectsImpl;
import com.veltanix.smarthome.ics2000.features.effects.DiscoView;
import com.veltanix.smarthome.ics2000.features.effects.DiscoViewModel;
import com.veltanix.smarthome.views.CustomActionBar;

public class DiscoEffectEditActivity extends TraceableActivity implements CustomActionBar.ActionBarListener {
    private DiscoViewModel viewModel;
    private DiscoView discoView;
    private Action action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disco_effect_edit);

        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.showDoneButton();
        actionBar.setViewListener(this);

        discoView = (DiscoView) findViewById(R.id.disco_view);

        // Saved state takes precedence over launch extras, so recreation uses the action stored in
        // onSaveInstanceState.
        Bundle extras = savedInstanceState;
        if (savedInstanceState == null) {
            extras = getIntent().getExtras();
        }

        // A missing bundle or key gives null, and the screen closes without setting a result.
        action = (Action) (extras == null ? null : extras.getSerializable("action"));
        if (action == null) {
            finish();
            return;
        }

        // A restored model keeps edits in progress; a new one is built from the action only when
        // no parcelable was saved.
        DiscoViewModel viewModel = null;
        if (savedInstanceState != null) {
            DiscoViewModelParcelable p = savedInstanceState.getParcelable("view_model");
            if (p != null)
                viewModel = p.viewModel;
        }
        if (viewModel == null)
            viewModel = new DiscoViewModel(action);
        this.viewModel = viewModel;

        // post runs before the view registers as observer; onDestroy removes the observer again.
        viewModel.post(viewModel);
        viewModel.addObserver(discoView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // viewModel is still null when onCreate finished early, so removal happens only when an
        // observer was added.
        if (viewModel != null)
            viewModel.removeObserver(discoView);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("action", action);
        outState.putParcelable("view_model", new DiscoViewModelParcelable(viewModel));
    }

    @Override
    public final void onDonePressed() {
        // The entity comes from the original action; the local variable shadows the field and
        // holds the new action.
        Entity entity = action.entity;
        Action action;
        if (entity == null) {
            action = null;
        } else {
            ColorEffects effects = new ColorEffectsImpl(entity);
            // A playing effect yields a start action with its duration and always the REVERSED
            // direction; otherwise a stop action is built.
            if (viewModel.effect.isPlaying()) {
                action = effects.startDiscoEffect(viewModel.effect.duration,
                        ColorEffectValue.Direction.REVERSED);
            } else {
                action = effects.stopDiscoEffect();
            }
        }
        // No entity, or no action produced, means going back without a result.
        if (action == null) {
            onBackPressed();
            return;
        }

        // Reusing the launching intent returns its other extras together with the replaced action.
        Intent data = getIntent();
        data.putExtra("action", action);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public final void onEditPressed() {}

    @Override
    public final void onAddPressed() {}

    @Override
    public final void onWarningPressed() {}
}
