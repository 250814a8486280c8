/*
 * Lets the user pick one or more conditions from a list passed in through the intent extras, then
 * returns the picked ones as the activity result. onCreate turns each incoming ICondition into a
 * view model with ConditionViewModelFactory and shows them through a ConditionAdapter. Rows are
 * shown without their description text, inside a multiple-choice list fragment tagged
 * "device_list". onSaveInstanceState stores the original intent extras, so a recreated activity
 * rebuilds the same list. When Done is pressed, the checked positions are mapped back to their
 * conditions and sent under EXTRA_CONDITIONS.
 */
package com.veltanix.smarthome.ics2000.features.rule.condition_types;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.adapters.ConditionAdapter;
import com.veltanix.smarthome.commons.fragments.ListMultipleChoiceFragment;
import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.ics2000.features.rule.ConditionView;
import com.veltanix.smarthome.ics2000.features.rule.ConditionViewModelFactory;
import com.veltanix.smarthome.views.CustomActionBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DevicesActivity extends TraceableActivity implements CustomActionBar.ActionBarListener {
    private ConditionAdapter adapter;
    private ListFragment fragment;

    public DevicesActivity() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.single_fragment_view_with_action_bar);
        CustomActionBar actionBar = (CustomActionBar)this.findViewById(R.id.action_bar);
        actionBar.setTitle(this.getTitle());
        actionBar.hideEditButton();
        actionBar.hideActionButton();
        actionBar.showDoneButton();
        actionBar.setViewListener(this);
        android.os.Bundle extras;
        // A fresh start reads the intent extras. After recreation, the copy stored by
        // onSaveInstanceState is used instead.
        if(savedInstanceState == null) {
            extras = this.getIntent().getExtras();
        } else {
            extras = savedInstanceState.getBundle(Extras.EXTRA_BUNDLE);
        }

        // Without extras there are no conditions to show, so the screen closes right after the
        // toast.
        if(extras == null) {
            Toast.makeText(this, "Missing arguments!", Toast.LENGTH_LONG).show();
            this.finish();
        } else {
            ConditionViewModelFactory factory = new ConditionViewModelFactory(this);
            // The conditions are converted to view models in the order received, so adapter
            // position i matches the i-th condition.
            List conditions = (List)extras.getSerializable(Extras.EXTRA_CONDITIONS);
            ArrayList viewModels = new ArrayList();
            Iterator iterator = conditions.iterator();

            while(iterator.hasNext()) {
                ICondition condition = (ICondition)iterator.next();
                viewModels.add(factory.createConditionViewModel(condition));
            }

            // This is an anonymous subclass so that every row view that is a ConditionView has its
            // description text hidden in this picker.
            this.adapter = new ConditionAdapter(this) {
                @Override
                public final View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    if (v instanceof ConditionView) {
                        ((ConditionView)v).hideDescriptionText();
                    }

                    return v;
                }
            };
            this.adapter.update(viewModels);
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            // After recreation the FragmentManager restores the fragment under this tag. Reusing
            // it avoids stacking a second list in R.id.content.
            this.fragment = (ListFragment)fragmentManager.findFragmentByTag("device_list");
            if(this.fragment == null) {
                this.fragment = new ListMultipleChoiceFragment();
                this.fragment.setListAdapter(this.adapter);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.content, this.fragment, "device_list");
                transaction.commit();
            } else {
                // The restored fragment does not keep the adapter created in this call, so the new
                // adapter has to be set on it.
                this.fragment.setListAdapter(this.adapter);
            }
        }

    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The intent extras are saved unchanged, so the same condition list can be read back after
        // the activity is recreated.
        outState.putBundle(Extras.EXTRA_BUNDLE, this.getIntent().getExtras());
    }

    public final void onAddPressed() {
    }

    public final void onDonePressed() {
        ListView listView = this.fragment.getListView();
        // This maps each list position to its checked state. A position the user unchecks can stay
        // in the array with the value false.
        SparseBooleanArray checkedPositions = listView.getCheckedItemPositions();
        // With nothing checked, the toast asks for a selection and the screen stays open.
        if(!hasChecked(checkedPositions)) {
            Toast.makeText(this, R.string.select_at_least_one_item, Toast.LENGTH_LONG).show();
        } else {
            ArrayList selected = new ArrayList();

            // get(i) returns false for positions that are not in the array. Selected conditions
            // keep their list order, so checked rows 0 and 2 give those two conditions in that
            // order.
            for(int i = 0; i < this.adapter.getCount(); ++i) {
                if(checkedPositions.get(i)) {
                    selected.add(this.adapter.getItem(i).condition);
                }
            }

            Intent result = new Intent();
            result.putExtra(Extras.EXTRA_CONDITIONS, (Serializable)selected);
            // The caller reads the checked conditions from EXTRA_CONDITIONS.
            this.setResult(RESULT_OK, result);
            this.finish();
        }
    }

    /**
     * Every entry is checked, because the size alone can count unchecked positions. For example,
     * {2: false} has size 1 but returns false.
     */
    private static boolean hasChecked(SparseBooleanArray checkedPositions) {
        for(int i = 0; i < checkedPositions.size(); ++i) {
            if(checkedPositions.valueAt(i)) {
                return true;
            }
        }
        return false;
    }

    public final void onEditPressed() {
    }

    public final void onWarningPressed() {
    }
}
