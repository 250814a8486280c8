/*
 * Lets the user edit a color loop effect action for a device entity and hands the resulting action
 * back to the screen that launched it. onCreate reads the action from saved state or intent extras
 * and closes at once if there is none. It then takes the view model restored from
 * ColorLoopViewModelParcelable, or builds one from the action, and registers the view as its
 * observer. onSaveInstanceState stores both the action and the view model so a recreated screen
 * resumes the edit. On done, the effect state is turned into a start or stop action through
 * ColorEffectsImpl on the action's entity.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify;

import android.content.Intent;
import android.os.Bundle;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.components.ColorEffects;
import com.veltanix.smarthome.commons.models.components.ColorEffectsImpl;
import com.veltanix.smarthome.ics2000.features.effects.ColorLoopView;
import com.veltanix.smarthome.ics2000.features.effects.ColorLoopViewModel;
import com.veltanix.smarthome.views.CustomActionBar;

public class ColorLoopEffectEditActivity extends TraceableActivity implements CustomActionBar.ActionBarListener {
    private ColorLoopViewModel viewModel;
    private ColorLoopView colorLoopView;
    private Action action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_loop_effect_edit);

        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.showDoneButton();
        actionBar.setViewListener(this);

        colorLoopView = (ColorLoopView) findViewById(R.id.color_loop_view);

        // Saved state takes precedence over the launch extras, so after recreation the action
        // comes from the bundle written in onSaveInstanceState.
        Bundle extras = savedInstanceState;
        if (savedInstanceState == null) {
            extras = getIntent().getExtras();
        }

        // A missing bundle or missing "action" key gives null, and the screen closes without
        // setting a result.
        action = (Action) (extras == null ? null : extras.getSerializable("action"));
        if (action == null) {
            finish();
            return;
        }

        // The local variable shadows the field. A restored model is preferred so edits in progress
        // survive recreation; a fresh model is built from the action only when no parcelable was
        // saved.
        ColorLoopViewModel viewModel = null;
        if (savedInstanceState != null) {
            ColorLoopViewModelParcelable p = savedInstanceState.getParcelable("view_model");
            if (p != null)
                viewModel = p.viewModel;
        }
        if (viewModel == null)
            viewModel = new ColorLoopViewModel(action);
        this.viewModel = viewModel;

        // post runs before the view registers as observer; the observer is removed again in
        // onDestroy.
        viewModel.post(viewModel);
        viewModel.addObserver(colorLoopView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // viewModel stays null when onCreate finished early for a missing action, so the observer
        // is only removed when it was added.
        if (viewModel != null)
            viewModel.removeObserver(colorLoopView);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both keys are needed on recreation: onCreate still reads "action" from the saved bundle
        // before it looks at "view_model".
        outState.putParcelable("view_model", new ColorLoopViewModelParcelable(viewModel));
        outState.putSerializable("action", action);
    }

    @Override
    public final void onDonePressed() {
        // The entity comes from the original action; the local variable below shadows the field
        // and holds the newly built action.
        Entity entity = action.entity;
        Action action;
        if (entity == null) {
            action = null;
        } else {
            ColorEffects effects = new ColorEffectsImpl(entity);
            // A playing effect becomes a start action carrying duration, direction and hue;
            // otherwise a stop action is produced.
            if (viewModel.effect.isPlaying()) {
                action = effects.startColorLoopEffect(viewModel.effect.duration, viewModel.effect.direction,
                        viewModel.effect.getHue());
            } else {
                action = effects.stopColorLoopEffect();
            }
        }
        // With no entity, or no action produced, the screen goes back without a result.
        if (action == null) {
            onBackPressed();
            return;
        }

        // The launching intent is reused, so its other extras travel back with the replaced
        // "action" extra.
        Intent data = getIntent();
        data.putExtra("action", action);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The remaining action bar callbacks are deliberately empty; only the done button is shown.
     */
    @Override
    public final void onEditPressed() {}

    @Override
    public final void onAddPressed() {}

    @Override
    public final void onWarningPressed() {}
}
