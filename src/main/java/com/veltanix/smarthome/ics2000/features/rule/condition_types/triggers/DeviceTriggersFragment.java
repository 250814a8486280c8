/*
 * Shows the device trigger choices for a rule by observing the viewModels list of a
 * DeviceTriggersController and passing it to update. The controller lives in a static field, and
 * onAttach builds it from the arguments only when none exists. A later fragment instance therefore
 * reuses the first controller, with its home ID, rule and flags. Each attach hands the host to the
 * controller as its View when the host implements that interface, then runs init and starts
 * observing. onDetach clears the view and discards the controller only when the activity is
 * finishing.
 */
package com.veltanix.smarthome.ics2000.features.rule.condition_types.triggers;

import android.content.Context;
import android.os.Bundle;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.Injection;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.AndroidResourceProvider;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ConditionTypeFragment;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.EntityDatabase;

public final class DeviceTriggersFragment extends ConditionTypeFragment {

    private static DeviceTriggersController controller;

    /**
     * Creates a new instance, including the necessary arguments.
     *
     * @param homeId the home ID
     * @return the new instance
     */
    public static DeviceTriggersFragment newInstance(long homeId, Rule rule, boolean isDeveloper, boolean isIcs) {
        // Stores all four values under the keys that onAttach reads back.
        Bundle arguments = new Bundle();
        arguments.putLong("home_id", homeId);
        arguments.putSerializable("rule", rule);
        arguments.putBoolean("is_developer", isDeveloper);
        arguments.putBoolean("is_ics", isIcs);
        DeviceTriggersFragment fragment = new DeviceTriggersFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (controller == null) {
            Bundle arguments = getArguments();
            // Without a bundle or key, the home ID is -1 and the rule is an empty new Rule.
            long homeId = arguments != null ? arguments.getLong("home_id", -1) : -1;
            arguments = getArguments();
            Rule rule = arguments != null ? (Rule) arguments.getSerializable("rule") : null;
            if (rule == null) {
                rule = new Rule();
            }
            arguments = getArguments();
            // Both flags are false when the bundle is missing or the key is absent, since
            // getBoolean defaults to false.
            boolean isDeveloper = arguments != null && arguments.getBoolean("is_developer");
            arguments = getArguments();
            boolean isIcs = arguments != null && arguments.getBoolean("is_ics");
            controller = new DeviceTriggersController(
                    new AndroidResourceProvider(context),
                    Injection.EXECUTOR,
                    new EntityDatabase(ApplicationContext.getInstance()),
                    homeId,
                    rule,
                    isDeveloper,
                    isIcs);
        }
        if (context instanceof DeviceTriggersController.View) {
            controller.setView((DeviceTriggersController.View) context);
        }
        controller.init();
        controller.viewModels.observe(this, conditions -> update(conditions));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        controller.setView(null);
        // A detach during a configuration change leaves the controller in place, so the recreated
        // fragment keeps its state. Only a finishing activity makes the next attach rebuild it.
        if (getActivity() != null && getActivity().isFinishing()) {
            controller = null;
        }
    }
}
