/*
 * Lets the user rename, reorder and delete the areas (rooms) of one Zone, then saves the changes
 * when leaving. The zone arrives as a serialized extra; a copy of it is kept as the baseline, and
 * both survive recreation through the saved state. The adapter shows a filtered list (all areas
 * for developers, otherwise only visible ones), and its callbacks edit the zone in place. Done and
 * Back both compare the baseline with the working zone and run SaveAreas only when they differ;
 * SaveAreas closes the screen when it ends.
 */
package com.veltanix.smarthome.ics2000.features.home;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.adapters.AreaEditAdapter;
import com.veltanix.smarthome.commons.business.UpdateArea;
import com.veltanix.smarthome.commons.business.UpdateZone;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Zone;
import com.veltanix.smarthome.commons.tasks.DeleteArea;
import com.veltanix.smarthome.commons.tasks.QueuedTask;
import com.veltanix.smarthome.commons.utils.Debugging;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.views.CustomActionBar;
import com.veltanix.smarthome.views.ics2000.dialogs.SelectZoneDialogView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Edit Areas of Rooms
 */
public class RoomsEditActivity extends TraceableActivity
		implements AreaEditAdapter.Callback, CustomActionBar.ActionBarListener {

	/**
	 * Lists the filtered areas; its row positions are indexes into the filtered list, not into
	 * zone.areas.
	 */
	private AreaEditAdapter areaEditAdapter;

	private static final String STATE_ORIGINAL_ZONE = "original_zone";

	/**
	 * Working zone that the edits change; original is the baseline that Done compares against.
	 */
	private Zone zone;
	private Zone original;

	/**
	 * The filtered list shown by the adapter, rebuilt by updateView; onMoveUpPressed checks
	 * positions against its size.
	 */
	private List<Area> areas;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_fragment_view_with_action_bar);

		CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
		actionBar.setTitle(getTitle());
		actionBar.hideActionButton();
		actionBar.showDoneButton();
		actionBar.setViewListener(this);

		// A saved state wins over the intent, so edits made before recreation are kept.
		Bundle bundle = savedInstanceState != null
				? savedInstanceState
				: getIntent().getExtras();
		// Without a zone there is nothing to edit, so the screen closes at once.
		if (bundle == null || !bundle.containsKey(Extras.EXTRA_ZONE)) {
			Toast.makeText(this, "Missing argument!", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		this.zone = (Zone) bundle.getSerializable(Extras.EXTRA_ZONE);
		if (zone == null) {
			Toast.makeText(this, "Missing argument!", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		Zone savedOriginal = savedInstanceState != null
				? (Zone) savedInstanceState.getSerializable(STATE_ORIGINAL_ZONE)
				: null;
		// The baseline comes from saved state when there is one; otherwise edits made before a
		// rotation would count as unchanged and would never be saved.
		this.original = savedOriginal != null ? savedOriginal : zone.copy();

		// Points each area back at this zone instance before the list is built.
		for (Area area : zone.areas) {
			area.zone = zone;
			area.post(area);
		}

		areaEditAdapter = new AreaEditAdapter(this);
		areaEditAdapter.callback = this;
		updateView();

		FragmentManager fragmentManager = getSupportFragmentManager();
		// A ListFragment restored by the framework is found again by its tag, so a second one is
		// not added; in either case it gets the new adapter.
		ListFragment areaList = (ListFragment) fragmentManager.findFragmentByTag("area_list");
		if (areaList == null) {
			areaList = new ListFragment();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.content, areaList, "area_list");
			transaction.commit();
		}
		areaList.setListAdapter(areaEditAdapter);
	}


	/**
	 * Rebuilds the shown list from zone.areas in zone order: developer accounts see every area,
	 * and other accounts see only visible ones.
	 */
	private void updateView() {
		boolean isDev = Debugging.isDeveloper(ApplicationContext.getInstance().getSmartHomeContext().account.email);

		List<Area> areas = new ArrayList<>();
		for (Area area : zone.areas) {
			if(isDev || area.isVisible()) {
				areas.add(area);
			}
		}
		this.areas = areas;

		areaEditAdapter.areas = areas;
		areaEditAdapter.notifyDataSetChanged();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(Extras.EXTRA_ZONE, zone);
		outState.putSerializable(STATE_ORIGINAL_ZONE, original);
	}


	@Override
	public void onBackPressed() {
		onDonePressed();
	}


	/**
	 * When nothing changed, the screen closes with no server call and no animation.
	 */
	@Override
	public void onDonePressed() {
		if (!original.isEqualTo(zone)) {
			new SaveAreas().execute();
		}
		else {
			finish();
			overridePendingTransition(0, 0);
		}
	}


	@Override
	public void onAddPressed() {}

	@Override
	public void onEditPressed() {}

	@Override
	public void onWarningPressed() {}


	/**
	 * After the server deletion succeeds, the area is removed from both the zone and the baseline,
	 * so the deletion alone does not start a save on Done. If no listable area is left, the screen
	 * is left through the Back path.
	 */
	@Override
	public void onDeletePressed(final int position) {
		final Area area = areaEditAdapter.getItem(position);
		new DeleteArea(this, area) {
			@Override
			protected void onSuccess() {
				super.onSuccess();
				zone.removeArea(area);
				original.removeArea(area);

				List<Area> listedAreas = new ArrayList<>();
				for (Area zoneArea : zone.areas) {
					if(Debugging.isDeveloper() || zoneArea.isVisible()) {
						listedAreas.add(zoneArea);
					}
				}

				if (listedAreas.isEmpty()) {
					onBackPressed();
				}
				else {
					updateView();
				}
			}
		}.execute();
	}


	@Override
	public void onMoveUpPressed(int position) {
		// Positions refer to the filtered list, so each neighbour is found by its index in
		// zone.areas. For example, with zone.areas [A, H(hidden), B] the shown list is [A, B];
		// moving B (position 1) up swaps indexes 2 and 0, which gives [B, H, A].
		if (position > 0 && position < areas.size()) {
			Area currentItem = areaEditAdapter.getItem(position);
			Area previousItem = areaEditAdapter.getItem(position - 1);
			int currentIndex = zone.areas.indexOf(currentItem);
			int previousIndex = zone.areas.indexOf(previousItem);
			Collections.swap(zone.areas, currentIndex, previousIndex);
			zone.post(zone);
			updateView();
		}
	}


	@Override
	public void onMoveToPressed(final int position) {
		final SelectZoneDialogView selectZoneDialog = new SelectZoneDialogView(this);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(String.format("%s %s", getString(R.string.move), getString(R.string.room)));
		alert.setView(selectZoneDialog);
		alert.setPositiveButton(R.string.move, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The selection is read but not applied
				Area area = areaEditAdapter.getItem(position);
				Zone zone = selectZoneDialog.getSelectedZone();
			}
		});
		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		alert.show();
	}


	@Override
	public void onNameChanged(int position, Editable after) {
		final String name = after.toString();
		// A name longer than 111 characters is rejected with a toast and not applied, so the area
		// keeps its previous name.
		if (name.length() > 111) {
			Toast.makeText(this, R.string.enter_a_valid_room_name, Toast.LENGTH_LONG).show();
			return;
		}

		Area area = areaEditAdapter.getItem(position);
		area.setName(name);
	}


	/**
	 * Sends the changes to the server behind a progress dialog the user cannot cancel, then closes
	 * the activity.
	 */
	private class SaveAreas extends QueuedTask<Void, Void> {

		public SaveAreas() {
			super(RoomsEditActivity.this);
		}


		@Override
		protected void onPreExecute() {
			ProgressDialog dialog = Dialogs.createProgressDialog(getContext());
			dialog.setTitle(R.string.updating_areas);
			dialog.setMessage(getContext().getString(R.string.please_wait));
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			setDialog(dialog);
			super.onPreExecute();
		}


		@Override
		protected Integer call() throws Exception {
			Zone original = RoomsEditActivity.this.original;
			Zone current = RoomsEditActivity.this.zone;

			// The size check runs first, and its short-circuit keeps allMatch from indexing past
			// the shorter list. The zone is sent when the areas have a different count or a
			// different id order.
			if (!((original.areas.size() == current.areas.size()) && allMatch(original, current))) {
				// Update the order
				new UpdateZone(current).execute();
			}

			// An area whose id matches a baseline area with a different name is sent once; areas
			// that have no match in the baseline are not sent.
			for (Area area : current.areas) {
				String name = area.getName();
				for (Area areaOrig : original.areas) {
					if (area.id == areaOrig.id && !areaOrig.getName().equals(name)) {
						new UpdateArea(area).execute();
						break;
					}
				}
			}
			return 200;
		}


		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			finish();
			overridePendingTransition(0, 0);
		}
	}


	/**
	 * Compares area ids position by position over zone1's length; the caller makes sure both lists
	 * have the same size.
	 */
	private boolean allMatch(Zone zone1, Zone zone2) {
		int i = 0;
		while (i < zone1.areas.size()) {
			if (zone1.areas.get(i).id != zone2.areas.get(i).id) {
				return false;
			}
			i++;
		}
		return true;
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Check if we need to apply the hide keyboard code
		View view = getCurrentFocus();
		// Focus is read before and after dispatch, so only a field that held focus before the
		// touch is checked.
		boolean result = super.dispatchTouchEvent(event);
		if (view instanceof EditText) {
			view = getCurrentFocus();
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			// Turns the raw screen coordinates into the coordinate space of the view's parent, so
			// they can be compared with getLeft/getRight/getTop/getBottom.
			float x = event.getRawX() + view.getLeft() - location[0];
			float y = event.getRawY() + view.getTop() - location[1];
			// The keyboard hides only when a touch is released outside the focused field.
			if (event.getAction() == MotionEvent.ACTION_UP && (x < view.getLeft() || x >= view.getRight() || y < view.getTop() || y > view.getBottom())) {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
			}
		}
		return result;
	}
}
