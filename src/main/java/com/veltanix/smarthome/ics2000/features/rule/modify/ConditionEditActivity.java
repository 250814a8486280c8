/*
 * Shows an editor for one rule condition and returns the user's choice to the caller as a result.
 * The condition comes from saved state or from the launching intent under the key "condition". A
 * static controller builds the option view models, and the hosted fragment displays them through a
 * LiveData observer. When an option is picked, the controller calls one of the edit methods. Those
 * methods either return the condition at once or start a follow-up screen, and an OK result from
 * that screen is passed straight back.
 */
package com.veltanix.smarthome.ics2000.features.rule.modify;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.commons.models.conditions.TimeFrame;
import com.veltanix.smarthome.commons.models.conditions.Timer;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.AndroidResourceProvider;
import com.veltanix.smarthome.ics2000.features.rule.timeframe.StartTimeTypeActivity;
import com.veltanix.smarthome.ics2000.features.rule.timeframe.WeekDateActivity;
import com.veltanix.smarthome.ics2000.features.rule.timer.TimeActivity;
import com.veltanix.smarthome.views.CustomActionBar;

import java.util.List;

public class ConditionEditActivity extends TraceableActivity implements ConditionEditController.View,
		CustomActionBar.ActionBarListener {

	private ICondition condition;
	private ConditionEditFragment fragment;

	/**
	 * Static so it outlives activity recreation; onDestroy detaches the view and drops the
	 * controller only when the activity is finishing.
	 */
	private static ConditionEditController controller;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_fragment_view_with_action_bar);

		// Saved state wins over the launching intent, so after recreation the condition last
		// stored by onSaveInstanceState is used rather than the original extra.
		if (savedInstanceState == null)
			savedInstanceState = getIntent().getExtras();
		condition = savedInstanceState == null ? null : (ICondition) savedInstanceState.getSerializable("condition");

		CustomActionBar actionBar = findViewById(R.id.action_bar);
		actionBar.setTitle(getString(condition.isTrigger() ? R.string.edit_trigger : R.string.edit_condition));
		actionBar.hideActionButton();
		actionBar.setViewListener(this);

		FragmentManager fm = getSupportFragmentManager();
		fragment = (ConditionEditFragment) fm.findFragmentById(R.id.content);
		// After recreation the fragment manager has already restored the fragment, so adding it
		// again would stack a second copy.
		if (fragment == null) {
			fragment = new ConditionEditFragment();
			fm.beginTransaction().add(R.id.content, fragment).commit();
		}
		// The controller is only built when none exists, so a recreated activity keeps the
		// controller and condition from the first creation.
		if (controller == null)
			controller = new ConditionEditController(new AndroidResourceProvider(this), condition);
		// Reattaches the current activity because the surviving controller may still reference a
		// destroyed one.
		controller.setView(this);
		// Builds the selectable options for the condition type unless they already exist
		controller.loadViewModels();
		// The observer is tied to this activity's lifecycle, so the fragment only receives lists
		// while the activity is active.
		controller.viewModels.observe(this, new Observer<List<? extends Observable>>() {
			@Override public void onChanged(@Nullable List<? extends Observable> viewModels) {
				fragment.setViewModels(viewModels);
			}
		});
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		controller.setView(null);

		if (isFinishing())
			controller = null;
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any request code is handled the same way, and a cancelled sub-screen leaves this editor
		// open.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		// Stores the condition most recently passed to an edit method, which onCreate reads back
		// first.
		outState.putSerializable("condition", condition);
		super.onSaveInstanceState(outState);
	}

	/**
	 * The action bar callbacks do nothing; the action button is hidden in onCreate.
	 */
	@Override public final void onWarningPressed() {
	}

	@Override public final void onDonePressed() {
	}

	@Override public final void onAddPressed() {
	}

	@Override public final void onEditPressed() {
	}

	@Override public final void editFixedTimer(Timer condition) {
		edit(condition);
	}

	@Override public final void editSunriseTimer(Timer condition) {
		edit(condition);
	}

	@Override public final void editSunsetTimer(Timer condition) {
		edit(condition);
	}

	private void edit(Timer condition) {
		// Keeping the timer in the field means it survives recreation while the time screen is
		// open.
		this.condition = condition;
		Intent intent = new Intent(this, TimeActivity.class);
		intent.putExtra("timer", condition);
		startActivityForResult(intent, 1);
	}

	@Override public final void editTimeSpan(TimeFrame condition) {
		this.condition = condition;
		// Time frames use request code 2 and are started without extras; timers use 1.
		startActivityForResult(new Intent(this, StartTimeTypeActivity.class), 2);
	}

	@Override public final void editLight(TimeFrame condition) {
		this.condition = condition;
		startActivityForResult(new Intent(this, WeekDateActivity.class), 2);
	}

	@Override public final void editDark(TimeFrame condition) {
		this.condition = condition;
		startActivityForResult(new Intent(this, WeekDateActivity.class), 2);
	}

	/**
	 * Conditions with no further screen finish immediately, returning the condition under the same
	 * "condition" key the editor reads.
	 */
	@Override public final void editCondition(ICondition condition) {
		this.condition = condition;
		Intent data = new Intent();
		data.putExtra("condition", condition);
		setResult(RESULT_OK, data);
		finish();
	}
}
