/*
 * Shows the conditions handed over by the trigger step as a multiple-choice list and passes the
 * checked ones on to NotificationActivity. onCreate reads its arguments from the intent extras on
 * first launch, or from the copy saved by onSaveInstanceState after recreation. It wraps each
 * condition in a view model and binds them through an adapter to a list fragment that is found by
 * tag or newly added. onDonePressed accepts between one and eight checked rows, derives a default
 * title and message from the selection, and starts the notification step with request code 5. An
 * OK result for that code is passed up to this activity's caller, and this step then closes.
 */
package com.veltanix.smarthome.ics2000.features.rule.notification_wizard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.adapters.ConditionAdapter;
import com.veltanix.smarthome.commons.fragments.ListMultipleChoiceFragment;
import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.ics2000.features.rule.ConditionView;
import com.veltanix.smarthome.ics2000.features.rule.ConditionViewModel;
import com.veltanix.smarthome.ics2000.features.rule.ConditionViewModelFactory;
import com.veltanix.smarthome.views.CustomActionBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DevicesActivity extends TraceableActivity implements CustomActionBar.ActionBarListener
{
    private ListFragment fragment;
    private ConditionAdapter adapter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 5 is the one used in onDonePressed, and NotificationActivity sets RESULT_OK
        // only after its rule was stored, so the result is handed back and this step closes too,
        // unwinding the wizard.
        if (resultCode == RESULT_OK && requestCode == 5)
        {
            setResult(resultCode, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_view_with_action_bar);
        CustomActionBar actionBar = (CustomActionBar)findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideEditButton();
        actionBar.hideActionButton();
        actionBar.showDoneButton();
        actionBar.setViewListener(this);

        Bundle arguments;
        // A null savedInstanceState means a first launch; after recreation the arguments come from
        // the bundle written in onSaveInstanceState under EXTRA_BUNDLE.
        if (savedInstanceState == null)
        {
            arguments = getIntent().getExtras();
        }
        else
        {
            arguments = savedInstanceState.getBundle(Extras.EXTRA_BUNDLE);
        }
        // Without arguments there is no condition list to show, so the screen reports it and
        // closes; the return keeps the rest of onCreate from running after finish().
        if (arguments == null)
        {
            Toast.makeText(this, "Missing arguments!", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        ConditionViewModelFactory factory = new ConditionViewModelFactory(this);
        //noinspection unchecked
        List<ICondition> conditions = (List<ICondition>)arguments.getSerializable(Extras.EXTRA_CONDITIONS);
        List<ConditionViewModel> viewModels = new ArrayList<>();
        for (ICondition condition : conditions)
        {
            viewModels.add(factory.createConditionViewModel(condition));
        }

        // Anonymous subclass that hides the description line on every row built as a
        // ConditionView; any other row view is returned unchanged.
        adapter = new ConditionAdapter(this)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getView(position, convertView, parent);
                if (view instanceof ConditionView)
                {
                    ((ConditionView)view).hideDescriptionText();
                }
                return view;
            }
        };
        adapter.update(viewModels);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looking the fragment up by tag reuses the one the fragment manager restored after
        // recreation instead of stacking a second list under the same tag; the adapter is new on
        // every onCreate, so it is set in both cases.
        fragment = (ListFragment)fragmentManager.findFragmentByTag("device_list");
        if (fragment == null)
        {
            fragment = new ListMultipleChoiceFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.content, fragment, "device_list");
            transaction.commit();
        }
        fragment.setListAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stores the original intent extras rather than the current selection, so the same
        // condition list can be rebuilt on recreation.
        outState.putBundle(Extras.EXTRA_BUNDLE, getIntent().getExtras());
    }


    @Override
    public void onDonePressed()
    {
        int checked = fragment.getListView().getCheckedItemCount();
        if (checked == 0)
        {
            Toast.makeText(this, R.string.select_at_least_one_item, Toast.LENGTH_LONG).show();
            return;
        }

        // Eight checked rows are still accepted; nine or more show the limit dialog and nothing is
        // sent on.
        if (checked > 8)
        {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.maximum_triggers_reached)
                    .setMessage(R.string.rule_number_of_triggers_limited)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            return;
        }

        ConditionViewModel firstCondition = null;
        List<ICondition> conditions = new ArrayList<>();
        SparseBooleanArray checkedItemPositions = fragment.getListView().getCheckedItemPositions();
        // Walking the adapter positions in order keeps the conditions in list order, so the first
        // checked row is the one at the lowest position.
        for (int i = 0; i < adapter.getCount(); i++)
        {
            if (checkedItemPositions.get(i))
            {
                ConditionViewModel viewModel = adapter.getItem(i);
                // Only the first match is kept; later matches leave firstCondition unchanged.
                firstCondition = firstCondition == null ? viewModel : firstCondition;
                conditions.add(viewModel.condition);
            }
        }

        Intent intent = new Intent(this, NotificationActivity.class);
        // Home id and title are copied only when the launching intent had extras; a missing home
        // id key yields Bundle.getLong's default of 0.
        Bundle arguments = getIntent().getExtras();
        if (arguments != null)
        {
            intent.putExtra(Extras.EXTRA_HOME_ID, arguments.getLong(Extras.EXTRA_HOME_ID));
            intent.putExtra(Extras.EXTRA_TITLE, firstCondition == null ? null : firstCondition.getDescription());
        }
        // One checked condition gives its own title as the message; with two or more, for example
        // three sensors, the multiple_sensors string is used instead.
        intent.putExtra(Extras.EXTRA_MESSAGE, firstCondition == null ? null : conditions.size() == 1 ? firstCondition.getTitle() : getString(R.string.multiple_sensors));
        intent.putExtra(Extras.EXTRA_CONDITIONS, (Serializable)conditions);
        // Request code 5 is matched in onActivityResult, so an OK result from the notification
        // step closes this screen as well.
        startActivityForResult(intent, 5);
    }

    /**
     * Required by ActionBarListener; onCreate hides the edit and action buttons and this screen
     * reacts only to the done button, so these callbacks do nothing.
     */
    @Override
    public void onAddPressed()
    {
    }

    @Override
    public void onEditPressed()
    {
    }

    @Override
    public void onWarningPressed()
    {
    }
}
