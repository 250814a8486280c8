/*
 * Shows the security condition choices for a rule by passing a SecurityConditionsController's
 * securityConditions list to the inherited update method. The controller is held in a static
 * field, so it outlives a single fragment instance. onAttach builds it from the arguments only
 * when none exists, then hands it the host as its View if the host implements that interface, runs
 * init and observes the list. onDetach clears the view and discards the controller only when the
 * activity is finishing.
 */
package com.veltanix.smarthome.ics2000.features.rule.condition_types.conditions;

import android.content.Context;
import android.os.Bundle;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.Injection;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.AndroidResourceProvider;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ConditionTypeFragment;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.EntityDatabase;

public final class SecurityConditionsFragment extends ConditionTypeFragment {

	private static SecurityConditionsController controller;

	/**
	 * Creates a new instance, including the necessary arguments.
	 *
	 * @param homeId the home ID
	 * @return the new instance
	 */
	public static SecurityConditionsFragment newInstance(long homeId, Rule rule) {
		// The "home_id" and "rule" keys written here are the ones onAttach reads back.
		Bundle arguments = new Bundle();
		arguments.putLong("home_id", homeId);
		arguments.putSerializable("rule", rule);
		SecurityConditionsFragment fragment = new SecurityConditionsFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (controller == null) {
			Bundle arguments = getArguments();
			// A missing bundle or key gives a home ID of -1. A later fragment reuses the existing
			// controller and ignores its own arguments.
			long homeId = arguments != null ? arguments.getLong("home_id", -1) : -1;
			arguments = getArguments();
			Rule rule = arguments != null ? (Rule) arguments.getSerializable("rule") : null;
			if (rule == null) {
				rule = new Rule();
			}
			controller = new SecurityConditionsController(
					new AndroidResourceProvider(context),
					Injection.EXECUTOR,
					new EntityDatabase(ApplicationContext.getInstance()),
					homeId,
					rule);
		}
		if (context instanceof SecurityConditionsController.View) {
			controller.setView((SecurityConditionsController.View) context);
		}
		controller.init();
		controller.securityConditions.observe(this, conditions -> update(conditions));
	}

	@Override
	public void onDetach() {
		super.onDetach();
		controller.setView(null);
		if (getActivity() != null && getActivity().isFinishing()) {
			controller = null;
		}
	}
}
