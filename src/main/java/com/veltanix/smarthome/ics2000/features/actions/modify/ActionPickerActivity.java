/*
 * Shows a single action picker fragment under a custom action bar and returns the actions chosen
 * in its list to the caller. onCreate builds the fragment from the launching intent's extras.
 * onDonePressed turns each checked row into action objects and finishes with RESULT_OK.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.views.CustomActionBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActionPickerActivity extends TraceableActivity implements CustomActionBar.ActionBarListener {

    private ActionPickerFragment2 actionPickerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.single_fragment_view_with_action_bar);

        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        // Hiding and then showing leaves the done button visible. Of the listener callbacks below,
        // only the done handler has a body.
        actionBar.hideDoneButton();
        actionBar.showDoneButton();
        actionBar.setViewListener(this);

        // After recreation the fragment manager has already restored the fragment into the content
        // container, so creating one here would stack a duplicate.
        actionPickerFragment = (ActionPickerFragment2) getSupportFragmentManager().findFragmentById(R.id.content);

        if (actionPickerFragment == null) {
            actionPickerFragment = ActionPickerFragment2.newInstance(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content, actionPickerFragment)
                    .commit();
        }
    }

    @Override
    public final void onWarningPressed() {

    }

    @Override
    public final void onAddPressed() {
    }

    @Override
    public final void onEditPressed() {
    }

    @Override
    public final void onDonePressed() {
        // The launching intent is reused as the result, so its original extras go back to the
        // caller along with the chosen actions.
        Intent data = getIntent();
        List value;
        ActionPickerFragment2 fragment = actionPickerFragment;

        if (fragment.isVisible()) {
            SparseBooleanArray checked = fragment.getListView().getCheckedItemPositions();
            value = new ArrayList<>();

            for (int i = 0; i < checked.size(); ++i) {
                int position = checked.keyAt(i);

                // The array can also hold positions that were checked and then unchecked, stored
                // as false, so only true entries are collected.
                if (checked.get(position)) {
                    value.addAll(ActionPickerFragment.Mapper.extractFrom(fragment.adapter.getItem(position)));
                }
            }
        }
        else {
            // A hidden fragment gives no selection, yet the result is still RESULT_OK with an
            // empty list.
            value = Collections.emptyList();
        }

        data.putExtra(Extras.EXTRA_OBJECTS, (Serializable) value);
        setResult(RESULT_OK, data);
        finish();
    }
}
