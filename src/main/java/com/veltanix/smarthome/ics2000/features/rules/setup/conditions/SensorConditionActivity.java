/*
 * Hosts a list of devices taken from the intent extras and, when one is tapped, opens
 * SensorIndexActivity for that device with an index and a comparison direction read from this
 * activity's intent. A RESULT_OK result from that screen is passed straight back to this
 * activity's caller and closes it. The index and direction sit in static fields so the nested
 * fragment can read them, which also means every instance shares the same values.
 */
package com.veltanix.smarthome.ics2000.features.rules.setup.conditions;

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
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeSensor;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.views.CustomActionBar;

import java.util.List;

public class SensorConditionActivity extends TraceableActivity implements
        CustomActionBar.ActionBarListener {

    /**
     * These defaults match those used when the intent lacks the extras: 3 and false.
     */
    private static int index = 3;
    private static boolean isGreater = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, such as a cancel, keeps this list open so another device can be
        // chosen.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_view_with_action_bar);

        // Adjust action bar.
        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideEditButton();
        actionBar.hideActionButton();
        actionBar.hideDoneButton();
        actionBar.setViewListener(this);

        // Restore instance state.
        Bundle bundle = savedInstanceState == null ? getIntent().getExtras() :
                savedInstanceState.getBundle(Extras.EXTRA_BUNDLE);

        if (bundle == null) {
            Toast.makeText(this, "Missing arguments!", Toast.LENGTH_LONG).show();
            finish();
        }

        // Read from the current intent, not from the restored bundle, every time the activity is
        // created.
        index = getIntent().getIntExtra(Extras.EXTRA_INDEX, 3);
        isGreater = getIntent().getBooleanExtra(Extras.EXTRA_BOOLEAN,false);


        SensorListFragment fragment = new SensorListFragment();
        // The fragment gets the full intent extras and reads the device list from them.
        fragment.setArguments(getIntent().getExtras());

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After re-creation the fragment manager already holds the tagged fragment, so the new one
        // built above is not added.
        if (fragmentManager.findFragmentByTag("device_list") == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.content, fragment, "device_list");
            transaction.commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved copy is the bundle onCreate checks for null after re-creation.
        outState.putBundle(Extras.EXTRA_BUNDLE, getIntent().getExtras());
    }

    @Override
    public void onWarningPressed() {
        // Unused.
    }

    @Override
    public void onEditPressed() {
        // Unused.
    }

    @Override
    public void onDonePressed() {
        // Unused.
    }

    @Override
    public void onAddPressed() {
        // Unused.
    }

    public static final class SensorListFragment extends ListFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Retrieve arguments from extras.
            Bundle extras = getArguments();
            // Items are cast to ZigbeeSensor on click, so the list must hold only such sensors.
            List devices = (List) extras.getSerializable(Extras.EXTRA_DEVICES);

            DeviceAdapter adapter = new DeviceAdapter(getContext());
            adapter.devices = devices;
            adapter.notifyDataSetChanged();
            setListAdapter(adapter);
        }



        @Override
        public void onListItemClick(ListView listView, View view, int position, long id) {
            super.onListItemClick(listView, view, position, id);

            // Create intent to select condition.
            Intent intent = new Intent(getContext(), SensorIndexActivity.class);
            intent.putExtra(Extras.EXTRA_BOOLEAN, isGreater);
            intent.putExtra(Extras.EXTRA_INDEX, index);
            ZigbeeSensor device = (ZigbeeSensor) getListAdapter().getItem(position);
            intent.putExtra(Extras.EXTRA_DEVICE, device);
            // Started through the activity rather than the fragment, so the result arrives in
            // SensorConditionActivity.onActivityResult, which does not check request code 1.
            getActivity().startActivityForResult(intent, 1);


        }

    }
}
