/*
 * Shows the fixed, sunrise and sunset timer choices for a rule and forwards taps to the hosting
 * activity. The controller lives in a static field so the built list survives reattachment; on
 * first attach the three models are built synchronously, each is notified, and the list is set on
 * the LiveData this fragment observes.
 */
package com.veltanix.smarthome.ics2000.features.rule.condition_types.triggers;

import android.content.Context;
import android.os.Bundle;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.AndroidResourceProvider;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ConditionTypeFragment;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ConditionTypeViewModel;

import java.util.Arrays;
import java.util.List;

public final class TimeTriggersFragment extends ConditionTypeFragment {

    private static TimeTriggersController controller;

    public static TimeTriggersFragment newInstance(Rule rule) {
        Bundle args = new Bundle();
        args.putSerializable("rule", rule);
        TimeTriggersFragment fragment = new TimeTriggersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (controller == null) {
            // Without arguments or a stored rule, a new empty Rule is used.
            Rule rule = getArguments() == null ? new Rule() : (Rule) getArguments().getSerializable("rule");
            if (rule == null) rule = new Rule();
            controller = new TimeTriggersController(new AndroidResourceProvider(context), rule);
        }
        if (context instanceof TimeTriggersController.View) controller.setView((TimeTriggersController.View) context);
        TimeTriggersController c = controller;
        // Built only once per controller; setValue is used directly because onAttach runs on the
        // main thread.
        if (c.viewModels.getValue() == null) {
            List<ConditionTypeViewModel> models = Arrays.asList(
                    c.newViewModel(R.string.fixed_time, () -> c.view.createFixedTimer()),
                    c.newViewModel(R.string.sunrise, () -> c.view.createSunriseTimer()),
                    c.newViewModel(R.string.sunset, () -> c.view.createSunsetTimer())
            );
            for (ConditionTypeViewModel model : models) {
                model.notifyDataChanged();
            }
            c.viewModels.setValue(models);
        }
        c.viewModels.observe(this, this::update);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Later taps reach the no-op View until another activity attaches; the controller itself
        // is kept unless the activity is finishing.
        controller.setView(null);
        if (getActivity() != null && getActivity().isFinishing()) controller = null;
    }

}
