/*
 * Hosts the action editor: it builds an ActionEditController from the action found in the saved
 * state or launch extras, shows a loading screen, and swaps in an ActionEditFragment once the
 * controller's LiveData carries a view model. The controller lives in a static field, so an
 * activity recreated after a configuration change reuses it and its model instead of rebuilding
 * them. Pressing Done returns the possibly edited action to the caller under the "action" extra
 * with RESULT_OK.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.fragments.LoadingFragment;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.views.CustomActionBar;

public class ActionEditActivity extends TraceableActivity implements CustomActionBar.ActionBarListener {

    private CustomActionBar actionBar;
    // Kept across configuration changes; cleared once the activity finishes.
    private static ActionEditController controller;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.isFinishing()) {
            controller = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_view_with_action_bar);

        actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.hideDoneButton();
        actionBar.setViewListener(this);

        // A new controller is needed on first launch and after the process was killed. In the
        // second case the saved bundle holds the last action, so the intent extras are only a
        // fallback.
        if (controller == null) {
            if (savedInstanceState == null) {
                savedInstanceState = getIntent().getExtras();
            }
            IAction action = savedInstanceState == null ? null : (IAction) savedInstanceState.getSerializable("action");
            controller = new ActionEditController(action, new ActionEditViewModelFactory());
            showFragment(LoadingFragment.newInstance(), null);
        }
        // init returns at once when the model is already set, so a recreated activity keeps the
        // existing model and its edits.
        controller.init();

        // LiveData delivers the current value once this activity is started, so the fragment still
        // appears even though init set the model before this observer was added.
        controller.viewModel.observe(this, new Observer<Observable>() {
            @Override
            public void onChanged(@Nullable Observable viewModel) {
                if (viewModel != null) {
                    // After recreation the fragment manager restores the tagged fragment, which is
                    // reused here instead of stacking a second one on top.
                    ActionEditFragment fragment = (ActionEditFragment) getSupportFragmentManager().findFragmentByTag("action_picker");
                    if (fragment == null) {
                        fragment = new ActionEditFragment();
                        showFragment(fragment, "action_picker");
                    }

                    fragment.showViewModel(viewModel);
                    actionBar.showDoneButton();
                }
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("action", controller.getAction());
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onAddPressed() {

    }

    @Override
    public final void onEditPressed() {

    }

    @Override
    public final void onWarningPressed() {

    }

    @Override
    public final void onDonePressed() {
        Intent intent = getIntent();
        intent.putExtra("action", controller.getAction());
        this.setResult(RESULT_OK, intent);
        finish();
    }

    private void showFragment(Fragment fragment, String tag) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, fragment, tag)
                .commit();
    }
}
