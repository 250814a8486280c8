/*
 * Shows a list of remote devices from the intent extras. Tapping one opens RemoteEditActivity for
 * that remote's "pressed" condition. RemoteListFragment, added under the tag "device_list", reads
 * EXTRA_DEVICES from its arguments and handles the tap. When the edit screen finishes with
 * RESULT_OK, this activity forwards that result to its own caller and closes. The Done button is
 * hidden, so leaving through a confirmed edit is the only way this screen returns a result.
 */
package com.veltanix.smarthome.ics2000.features.rule.condition_types;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.adapters.DeviceAdapter;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.components.Transmitter;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.ics2000.features.rule.modify.RemoteEditActivity;
import com.veltanix.smarthome.views.CustomActionBar;

import java.util.List;

public class RemotesActivity extends TraceableActivity implements CustomActionBar.ActionBarListener {
    /**
     * A result of RESULT_OK is passed on unchanged with its data, so the caller gets exactly what
     * the edit screen returned.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result leaves this list open for another choice.
        if(resultCode == RESULT_OK) {
            this.setResult(RESULT_OK, data);
            this.finish();
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.single_fragment_view_with_action_bar);
        CustomActionBar actionBar = (CustomActionBar)this.findViewById(R.id.action_bar);
        actionBar.setTitle(this.getTitle());
        actionBar.hideEditButton();
        actionBar.hideActionButton();
        actionBar.hideDoneButton();
        actionBar.setViewListener(this);
        android.os.Bundle extras;
        if(savedInstanceState == null) {
            extras = this.getIntent().getExtras();
        } else {
            // The saved bundle is used only for the null check below. The fragment still takes its
            // arguments from the intent.
            extras = savedInstanceState.getBundle(Extras.EXTRA_BUNDLE);
        }

        if(extras == null) {
            Toast.makeText(this, "Missing arguments!", Toast.LENGTH_LONG).show();
            this.finish();
            return;
        }

        // After recreation the fragment is already restored with its arguments, so adding another
        // would stack a second list.
        if(this.getSupportFragmentManager().findFragmentByTag("device_list") != null) {
            return;
        }

        RemoteListFragment fragment = new RemoteListFragment();
        // The arguments must contain EXTRA_DEVICES, since the fragment's onCreate reads the device
        // list from them.
        fragment.setArguments(this.getIntent().getExtras());
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.content, fragment, "device_list");
        transaction.commit();
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The intent extras are saved unchanged, so the missing-arguments check still passes after
        // recreation.
        outState.putBundle(Extras.EXTRA_BUNDLE, this.getIntent().getExtras());
    }

    public final void onAddPressed() {
    }

    public final void onDonePressed() {
    }

    public final void onEditPressed() {
    }

    public final void onWarningPressed() {
    }

    public static final class RemoteListFragment extends ListFragment {
        public RemoteListFragment() {
        }

        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The list is given to the adapter as is, so row positions match the order of the
            // devices in the extras.
            List devices = (List)this.getArguments().getSerializable(Extras.EXTRA_DEVICES);
            DeviceAdapter adapter = new DeviceAdapter(this.getContext());
            adapter.devices = devices;
            adapter.notifyDataSetChanged();
            this.setListAdapter(adapter);
        }

        public final void onListItemClick(ListView listView, View view, int position, long id) {
            super.onListItemClick(listView, view, position, id);
            Entity entity = (Entity)this.getListAdapter().getItem(position);
            // The tapped entity's Transmitter component supplies the condition that the edit
            // screen opens with. This assumes every listed entity has that component.
            Condition condition = entity.get(Transmitter.class).isPressed();
            Intent intent = new Intent(this.getContext(), RemoteEditActivity.class);
            intent.putExtra("condition", condition);
            // Because the request is started from the fragment, the result returns through the
            // host activity's onActivityResult, which forwards it when it is RESULT_OK.
            this.startActivityForResult(intent, 4);
        }
    }
}
