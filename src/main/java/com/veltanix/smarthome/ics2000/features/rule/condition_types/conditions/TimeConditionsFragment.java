/*
 * Shows the time condition choices for a rule, using a static TimeConditionsController so the list
 * survives detaching and re-attaching. onAttach creates the controller from the "rule" argument
 * only if none exists. It then connects the host as View when the host implements it, calls init
 * and observes timeConditions into update. onDetach replaces the view with the controller's no-op
 * View and drops the controller once the activity is finishing.
 */
package com.veltanix.smarthome.ics2000.features.rule.condition_types.conditions;

import android.content.Context;
import android.os.Bundle;

import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.AndroidResourceProvider;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ConditionTypeFragment;

public final class TimeConditionsFragment extends ConditionTypeFragment {

    private static TimeConditionsController controller;

    /**
     * Creates a new instance, including the necessary arguments.
     *
     * @return the new instance
     */
    public static TimeConditionsFragment newInstance(Rule rule) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("rule", rule);
        TimeConditionsFragment fragment = new TimeConditionsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (controller == null) {
            Bundle arguments = getArguments();
            // A missing bundle or rule falls back to an empty new Rule, so the controller always
            // has a rule to test for timers and time frames.
            Rule rule = arguments != null ? (Rule) arguments.getSerializable("rule") : null;
            if (rule == null) {
                rule = new Rule();
            }
            controller = new TimeConditionsController(new AndroidResourceProvider(context), rule);
        }
        if (context instanceof TimeConditionsController.View) {
            controller.setView((TimeConditionsController.View) context);
        }
        controller.init();
        controller.timeConditions.observe(this, conditions -> update(conditions));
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
