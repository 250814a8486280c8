/*
 * Shows the device condition types tab. One DeviceConditionsController is kept in a static field,
 * so it outlives a fragment that is recreated: it is built from the arguments on the first attach,
 * rebound to the host's View on every attach and dropped only when the host activity is finishing.
 * On attach, a DeviceConditionsLoader is submitted to the controller's executor unless items exist
 * or a load is still running. The fragment observes the controller's LiveData and passes each list
 * to update.
 */
package com.veltanix.smarthome.ics2000.features.rule.condition_types.conditions;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.Injection;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.AndroidResourceProvider;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ConditionTypeFragment;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ConditionTypeViewModel;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.EntityDatabase;

import java.util.List;

public final class DeviceConditionsFragment extends ConditionTypeFragment {

    /**
     * Static and shared by every instance, so while it exists the arguments of later instances are
     * ignored.
     */
    private static DeviceConditionsController controller;

    public static DeviceConditionsFragment
    newInstance(long homeId, Rule rule, boolean isDeveloper) {
        // These keys must match the ones read back in onAttach.
        final Bundle args = new Bundle();
        args.putLong("home_id", homeId);
        args.putSerializable("rule", rule);
        args.putBoolean("is_developer", isDeveloper);
        final DeviceConditionsFragment fragment = new DeviceConditionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /* Android Lifecycle Methods */

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (controller == null) {
            // Without arguments the controller gets a new Rule, home id -1 and developer flag
            // false.
            final Rule rule = getArguments() != null ? (Rule) getArguments().getSerializable("rule") : null;
            //noinspection ConstantConditions
            controller = new DeviceConditionsController(
                new AndroidResourceProvider(context),
                Injection.EXECUTOR,
                new EntityDatabase(ApplicationContext.getInstance()),
                    getArguments() != null ? getArguments().getLong("home_id", -1) : -1,
                    rule != null ? rule : new Rule(),
                    getArguments() != null
                        && getArguments().getBoolean("is_developer")
            );
        }

        // Clicks reach the host only if it implements the View interface, as ConditionsActivity
        // does.
        if (context instanceof DeviceConditionsController.View) {
            controller.setView((DeviceConditionsController.View) context);
        }
        // Build the items in the background unless they exist or are already being built
        if (controller.deviceConditions.getValue() == null
                && (controller.createItemsTask == null || controller.createItemsTask.isDone())) {
            controller.createItemsTask = controller.background.submit(new DeviceConditionsLoader(controller));
        }
        // The observer is tied to this fragment's lifecycle. LiveData delivers any value it
        // already holds, so a reattached fragment shows the loaded items without starting another
        // load.
        controller.deviceConditions.observe(this, new Observer<List<ConditionTypeViewModel>>() {
            @Override
            public void onChanged(@Nullable List<ConditionTypeViewModel> conditionTypeViewModels) {
                update(conditionTypeViewModels);
            }
        });
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // The view is cleared on every detach so the controller does not keep a reference to the
        // old activity. The controller itself is discarded only when the activity is finishing, so
        // a configuration change keeps the loaded items.
        controller.setView(null);
        if (getActivity() != null && getActivity().isFinishing()) {
            controller = null;
        }
    }
}
