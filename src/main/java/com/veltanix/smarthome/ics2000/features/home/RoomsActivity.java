/*
 * Lists the rooms of a home's default zone, lets the user add rooms up to a limit of 16, and opens
 * the room and edit screens. onCreate reads the gateway and home id. onResume loads the default
 * zone from the database, repairs ghost areas and starts ghost-group recovery in the background,
 * and onPostResume renders the list. Sticky event handlers merge zone and area updates into the
 * held `zone` and re-render it.
 */
package com.veltanix.smarthome.ics2000.features.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.adapters.AreaAdapter;
import com.veltanix.smarthome.commons.business.commands.DeleteZone;
import com.veltanix.smarthome.commons.business.commands.UpdateArea;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.controllers.Injection;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.fragments.TextFragment;
import com.veltanix.smarthome.commons.fragments.dialogs.NameDialogFragment;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Zone;
import com.veltanix.smarthome.commons.tasks.CreateArea;
import com.veltanix.smarthome.commons.tasks.DeleteAreaWithoutZone;
import com.veltanix.smarthome.commons.tasks.UpdateZone;
import com.veltanix.smarthome.commons.utils.Debugging;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.StandardCharsets;
import com.veltanix.smarthome.ics2000.features.devices.RoomActivity;
import com.veltanix.smarthome.login.LoginActivity;
import com.veltanix.smarthome.views.CustomActionBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomsActivity extends TraceableActivity implements AreaAdapter.Callback, NameDialogFragment.Callback, CustomActionBar.ActionBarListener {

    private Gateway gateway;
    private long homeId;
    private Zone zone;
    private CustomActionBar actionBar;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_view_with_action_bar);
        gateway = ApplicationContext.getInstance().getSmartHomeContext().gateway;
        // The home id defaults to -1 when the intent has no such extra.
        homeId = getIntent().getLongExtra(Extras.EXTRA_HOME_ID, -1);
        actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.showActionButton();
        actionBar.hideEditButton();
        actionBar.hideDoneButton();
        actionBar.setViewListener(this);

        final Account account = ApplicationContext.getInstance().getSmartHomeContext().account;
        // The back button is hidden when the account already has gateways.
        if (account.getGateways().size() > 0) {
            actionBar.hideBackButton();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (gateway != null) {
            gateway.addObserver(this);
        }
        final Database database = ApplicationContext.getInstance().database;
        final HomeDataController homeDataController = new HomeDataController(database, homeId);
        zone = homeDataController.getDefaultZone();
        // Without a default zone this screen cannot work, so it shows a toast, sends the user to
        // login and finishes. The return skips the ghost checks, which would dereference `zone`.
        if (zone == null) {
            Toast.makeText(RoomsActivity.this, "Invalid data: No default zone", Toast.LENGTH_LONG).show();
            startActivity(new Intent(RoomsActivity.this, LoginActivity.class));
            finish();
            return;
        }
        /*
         * Areas that are missing from the default zone are deleted when they
         * are empty, otherwise they are added back into the zone.
         */
        Log.d("checking for ghost rooms....");
        final List<Area> ghostAreas = homeDataController.getGhostAreas(zone.id);
        for (final Area area : ghostAreas) {
            // Empty ghost areas are deleted. Each non-empty one is added back into the zone and
            // starts its own zone update, so two such areas start two UpdateZone tasks.
            if (area.isEmpty()) {
                new DeleteAreaWithoutZone(this, area).execute();
            } else {
                zone.addArea(area);
                new UpdateZone(this, zone).execute();
            }
        }
        /*
         * Put ghost groups back into the first visible area
         */
        final Area firstVisibleArea = zone.getFirstVisibleArea();
        // Group recovery runs on the shared executor and only when the zone has a visible area to
        // take the groups.
        if (firstVisibleArea != null) {
            Injection.EXECUTOR.submit(RecoverGroupsTask.newTask(homeId, firstVisibleArea));
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after onResume; if onResume finished the activity because there was no zone,
        // updateView returns at its null check.
        updateView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (gateway != null) {
            gateway.removeObserver(this);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final Gateway gateway) {
        if (Debugging.isDeveloper()) {
            // Only developers see the cloud button, which is hidden while the gateway is reachable
            // over LAN.
            if (gateway.isAccessibleByLAN()) {
                actionBar.hideCloudButton();
            } else {
                actionBar.showCloudButton();
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final DeleteZone event) {}

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final com.veltanix.smarthome.commons.business.commands.UpdateZone event) {
        final Zone zone = event.zone;
        // Updates for other zones are ignored; a matching one is merged into the held zone object
        // rather than replacing it.
        if (this.zone.equals(zone)) {
            this.zone.consume(zone);
            Log.d("Update received " + zone);
            updateView();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final UpdateArea event) {
        Entity area = event.area;
        Area existing = null;
        // Finds the displayed area by id; updates for areas not in this zone are dropped.
        for (Area eachExisting : this.zone.areas) {
            if (eachExisting.id == area.id) {
                existing = eachExisting;
                break;
            }
        }
        if (existing != null) {
            existing.consume(area);
            Log.d("Update received " + area);
            updateView();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onEditPressed() {
        final Intent intent = new Intent(this, RoomsEditActivity.class);
        intent.putExtra(Extras.EXTRA_ZONE, zone.copy());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    public final void onAddPressed() {
        // Showing a DialogFragment after the state is saved throws IllegalStateException, so the
        // press is ignored then.
        if (!getSupportFragmentManager().isStateSaved()) {
            final Database database = ApplicationContext.getInstance().database;
            final HomeDataController homeDataController =
                new HomeDataController(database, homeId);
            int count = homeDataController.getAreaCount();
            // The count comes from the database: 15 existing areas still opens the name dialog,
            // while 16 or more shows the "maximum reached" alert.
            if (count < 16) {
                NameDialogFragment
                    .newInstance(getString(R.string.add_room), getString(R.string.name), "", getString(R.string.add),
                        getString(R.string.cancel))
                    .show(getSupportFragmentManager(), "NAME_DIALOG");
            } else {
                Dialogs.createAlertDialog(R.string.error, R.string.rooms_maximum_reached, this).show();
            }
        }
    }

    @Override
    public final void onAreaPressed(final Area area) {
        final Intent intent = new Intent(this, RoomActivity.class);
        intent.putExtra(Extras.EXTRA_HOME_ID, homeId);
        intent.putExtra(Extras.EXTRA_AREA_ID, area.id);
        intent.putExtra(Extras.EXTRA_NAME, area.getName());
        startActivity(intent);
    }

    final void updateView() {
        if (zone == null) {
            return;
        }
        final FragmentManager fm = getSupportFragmentManager();
        final List<Area> areas = new ArrayList<>();
        for (final Area area : zone.areas) {
            // In developer mode hidden areas are listed too.
            if (area.isVisible() || Debugging.isDeveloper()) {
                areas.add(area);
            }
        }
        // With no areas to list, an intro text replaces the list and editing is hidden. Otherwise
        // an existing list fragment is updated in place and editing is shown.
        if (areas.isEmpty()) {
            final Fragment fragment = fm.findFragmentByTag("TEXT_FRAGMENT");
            if (fragment == null) {
                fm.beginTransaction().replace(R.id.content, TextFragment.newInstance(R.string.rooms_intro), "TEXT_FRAGMENT").commit();
            }
            actionBar.hideEditButton();
        } else {
            final AreaListFragment fragment = (AreaListFragment) fm.findFragmentByTag("AREA_LIST_FRAGMENT");
            if (fragment == null) {
                fm.beginTransaction().replace(R.id.content, AreaListFragment.newInstance(areas), "AREA_LIST_FRAGMENT").commit();
            } else {
                fragment.updateView(areas);
            }
            actionBar.showEditButton();
        }
    }

    @Override
    public final void onNameEntered(final String name) {

        // The limit counts UTF-8 bytes, not characters: 111 ASCII letters pass, while 40
        // characters that take 3 bytes each come to 120 bytes and are rejected.
        if (TextUtils.isEmpty(name) || name.getBytes(StandardCharsets.UTF_8).length > 111) {
            Toast.makeText(RoomsActivity.this, R.string.enter_a_valid_room_name, Toast.LENGTH_LONG).show();
            return;
        }
        final Area area = new Area();
        area.setName(name);
        // The subclass refreshes the room list once the area has been created.
        final CreateArea createArea = new CreateArea(this, zone, area) {

            @Override
            protected final void onSuccess() {
                super.onSuccess();
                RoomsActivity.this.updateView();
            }
        };
        createArea.execute();
    }

    @Override
    public final void onNameChanged(final EditText editText, final Editable theName) {}

    @Override
    public final void onWarningPressed() {}

    @Override
    public final void onDonePressed() {}
}
