/*
 * Lists every timer in the home as a TimerView, and tapping one opens TimerActivity for it. The
 * action button starts TimerInitActivity to add a timer unless 32 timers already exist. The edit,
 * done and back buttons switch all rows in and out of edit mode, and setState swaps the header
 * buttons to match. Each onResume first removes at most one timer whose time has passed, then
 * resets the header buttons and rebuilds the list from controller.home, so rows reflect changes
 * made on other screens.
 */
package com.veltanix.smarthome.ics1000.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.ics1000.controllers.HomeController;
import com.veltanix.smarthome.ics1000.models.LTimer;
import com.veltanix.smarthome.ics1000.views.TimerView;

import java.util.ArrayList;
import java.util.Calendar;

public class TimersActivity extends TraceableActivity {

	/**
	 * Kept in the same order as the rows in timers_lyt, so the first entry is the top row.
	 */
	public ArrayList<TimerView> timerViews = new ArrayList<TimerView>();
	public LightwaveRFController controller;
	public LinearLayout timers_lyt;
	private ImageButton actionButton, doneButton, editButton, backButton;
	/**
	 * Tracks the header state last set by setState, and decides whether the edit button enters or
	 * leaves edit mode.
	 */
	private boolean editing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timers_activity);
		controller = ((ApplicationContext) getApplicationContext())
				.getLightwave();

		TextView title = (TextView) findViewById(R.id.screen_title);
		title.setText(R.string.timers);

		editButton = (ImageButton) findViewById(R.id.edit_button);
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!editing) {
					if (timerViews != null) {
						boolean first = true;
						for (TimerView t : timerViews) {
							// Only the first row is told it is first, matching the isTop flag used
							// when the rows are built.
							t.setEdit(true, first);
							first = false;
						}
					}
					setState(true);
					actionButton.setVisibility(View.GONE);
				} else {
					setState(false);
				}
			}
		});

		actionButton = (ImageButton) findViewById(R.id.action_button);
		actionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (editing) {
					setState(false);
				} else {
					// The limit is 32 timers: with 31 stored a new one may still be added, and
					// with 32 the user gets a toast instead.
					if (controller.home.getTimers().size() < 32) {
						Intent intent = new Intent(TimersActivity.this,
								TimerInitActivity.class);
						intent.putExtra("new", true);
						startActivity(intent);
					} else {
						Toast.makeText(
								TimersActivity.this,
								R.string.ics1000_timers_maximum_reached,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		doneButton = (ImageButton) findViewById(R.id.done_button);
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setState(false);
				if (timerViews != null) {
					boolean first = true;
					for (TimerView t : timerViews) {
						t.setEdit(false, first);
						first = false;
					}
				}
				// Leaving edit mode through done also reminds the user to save to the cloud, which
				// the back button does not.
				Toast.makeText(TimersActivity.this,
						R.string.ics1000_save_to_cloud_reminder,
						Toast.LENGTH_LONG).show();
			}
		});

		backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setState(false);
				if (timerViews != null) {
					boolean first = true;
					for (TimerView t : timerViews) {
						t.setEdit(false, first);
						first = false;
					}
				}
			}
		});

		timers_lyt = (LinearLayout) findViewById(R.id.timers_lyt);
	}

	/**
	 * Outside edit mode the back button is INVISIBLE rather than GONE, so it still takes up its
	 * space in the header while done is removed entirely.
	 */
	private void setState(boolean editing) {
		if (editing) {
			editButton.setVisibility(View.GONE);
			actionButton.setVisibility(View.GONE);
			doneButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.VISIBLE);
		} else {
			editButton.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.VISIBLE);
			doneButton.setVisibility(View.GONE);
			backButton.setVisibility(View.INVISIBLE);
		}
		this.editing = editing;
	}

	private void createList() {
		// Both the layout and timerViews are cleared, because this runs on every resume and would
		// otherwise add duplicate rows.
		timers_lyt.removeAllViews();
		timerViews.clear();
		boolean isTop = true;
		for (final LTimer timer : controller.home.getTimers()) {
			TimerView timer_view = new TimerView(this, timer, isTop);
			isTop = false;
			timer_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent timerDetailsIntent = new Intent(TimersActivity.this,
							TimerActivity.class);
					// The timer name is the key TimerActivity passes to home.getTimer.
					timerDetailsIntent.putExtra("timerId", timer.name);
					startActivity(timerDetailsIntent);
				}
			});
			timers_lyt.addView(timer_view);
			timerViews.add(timer_view);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The controller is fetched again on resume and used from here on.
		controller = ((ApplicationContext) getApplicationContext())
				.getLightwave();

		// Remove at most one expired timer; the map is modified, so the loop
		// stops right after a removal
		HomeController home = controller.home;
		Calendar now = Calendar.getInstance();
		int index = 0;
		for (LTimer timer : home.home.timersByName.values()) {
			if (timer == null) {
				break;
			}
			// A timer with an end date expires when getCalendar with true returns a time at or
			// before now. A timer with no end date, no days and no months expires by its
			// getCalendar with false. Any other timer is kept.
			if (timer.end_date != null && !timer.end_date.equals("")) {
				try {
					Calendar calendar = timer.getCalendar(home.controller.data, true);
					if (calendar != null && calendar.compareTo(now) <= 0) {
						home.controller.gateway.getMessageTransmitter().deleteTimer(timer);
						home.home.timersByName.remove(timer.name);
						break;
					}
				} catch (NullPointerException e) {
					Log.e("removeOutOfDateTimers timerID:" + index);
					e.printStackTrace();
				}
			} else if (timer.days.equals("") && timer.months.equals("")) {
				try {
					Calendar calendar = timer.getCalendar(home.controller.data, false);
					if (calendar != null && calendar.compareTo(now) <= 0) {
						home.controller.gateway.getMessageTransmitter().deleteTimer(timer);
						home.home.timersByName.remove(timer.name);
						break;
					}
				} catch (NullPointerException e) {
					Log.e(home.getClass().getSimpleName(),
							"removeOutOfDateTimers timerID:" + index);
					e.printStackTrace();
				}
			}
			index++;
		}

		// The header is reset and the list rebuilt after the removal, so a timer removed above no
		// longer shows.
		setState(false);
		actionButton.setVisibility(View.VISIBLE);
		createList();
	}
}
