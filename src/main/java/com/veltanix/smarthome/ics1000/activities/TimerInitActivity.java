/*
 * Lets the user pick one scene (event) or one zone device as the basis of a new timer. The list
 * starts with a scenes header and one EventDeviceView for each event, then for each zone a header
 * and one view for each of its devices, with a 1 dp divider after every item. updateChecks keeps
 * at most one item checked. Done turns the first checked item into a new LTimer, adds it to home
 * and opens TimerActivity in edit mode for it. The activity registers itself in the static
 * Home.timerInitActivity while it is alive.
 */
package com.veltanix.smarthome.ics1000.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.commons.utils.Dimensions;
import com.veltanix.smarthome.ics1000.models.Action;
import com.veltanix.smarthome.ics1000.models.Device;
import com.veltanix.smarthome.ics1000.models.Event;
import com.veltanix.smarthome.ics1000.models.Home;
import com.veltanix.smarthome.ics1000.models.LTimer;
import com.veltanix.smarthome.ics1000.models.Zone;
import com.veltanix.smarthome.ics1000.views.EventDeviceView;
import com.veltanix.smarthome.ics1000.views.EventDeviceViewInterface;
import com.veltanix.smarthome.views.ics2000.SectionHeaderView;

import java.util.ArrayList;

public class TimerInitActivity extends TraceableActivity implements
		EventDeviceViewInterface {
	private LightwaveRFController controller;
	private ArrayList<EventDeviceView> views;
	/**
	 * Replaced by a fresh LTimer when done is pressed, so the instance made in onCreate is never
	 * stored.
	 */
	LTimer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_init_activity);
		controller = ((ApplicationContext) getApplicationContext())
				.getLightwave();

		timer = new LTimer();

		final CharSequence title = getResources().getString(
				R.string.add_timer);
		TextView titleText = (TextView) findViewById(R.id.screen_title);
		titleText.setText(title);

		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		ImageButton action_button = (ImageButton) findViewById(R.id.action_button);
		action_button.setVisibility(View.GONE);

		ImageButton doneButton = (ImageButton) findViewById(R.id.done_button);
		doneButton.setVisibility(View.VISIBLE);
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the first checked view is used, because the loop breaks after it. With
				// nothing checked no timer is created, and the screen closes either way.
				for (EventDeviceView view : views) {
					if (view.check) {
						timer = new LTimer();
						// A scene timer stores only the event name, while a device timer stores
						// the command built from the device and its chosen setting.
						if (view.isEvent()) {
							timer.event_name = view.getEvent().name;
						} else {
							Action action = new Action(view.getDevice(),
									view.getSetting());
							timer.cmd = action.getCommand();
						}
						controller.home.addTimer(timer);
						Intent timerDetailsIntent = new Intent(
								TimerInitActivity.this, TimerActivity.class);
						// TimerActivity finds the timer again through home.getTimer using this
						// name, and edit=true opens it with the setup button bar showing.
						timerDetailsIntent.putExtra("timerId", timer.name);
						timerDetailsIntent.putExtra("edit", true);
						startActivity(timerDetailsIntent);
						break;
					}
				}
				finish();
			}
		});

		// Set before the list is built, so the static reference points at this screen while its
		// views exist.
		Home.timerInitActivity = this;
		views = new ArrayList<EventDeviceView>();

		SectionHeaderView h = new SectionHeaderView(this);
		h.setTitle(R.string.scenes);

		LinearLayout options_scenes = (LinearLayout) findViewById(R.id.options_lyt);
		options_scenes.addView(h);

		for (Event e : controller.home.getEvents()) {
			EventDeviceView event_button = new EventDeviceView(this, e);
			options_scenes.addView(event_button);
			views.add(event_button);
			addHorizontalDivider(options_scenes);
		}

		for (Zone z : controller.home.getZones()) {
			SectionHeaderView header = new SectionHeaderView(this);
			header.setTitle(z.getName());
			options_scenes.addView(header);

			for (Device d : z.devices) {
				EventDeviceView deviceView = new EventDeviceView(this, d, true,
						false, 16, false);
				options_scenes.addView(deviceView);
				views.add(deviceView);
				addHorizontalDivider(options_scenes);
			}
		}
	}

	/**
	 * Appends an empty TextView that is the full width of the layout and 1 dp high (converted to
	 * pixels), used as a thin gap between list rows.
	 */
	private void addHorizontalDivider(final LinearLayout layout) {
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView v = new TextView(this);
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(lp);
		dividerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		dividerParams.height = Dimensions.dpToPixels(this, 1);
		v.setLayoutParams(dividerParams);
		layout.addView(v);
	}

	/**
	 * Interface implementation for notifying the change of device/event/group
	 * selection: must disable all the other which has been previously checked
	 */
	@Override
	public final void updateChecks(EventDeviceView itemChecked) {
		for (EventDeviceView view : views) {
			if (view != itemChecked) {
				view.setChecked(false);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points at this instance, so a newer TimerInitActivity that
		// registered itself meanwhile is not cleared when an older one is destroyed.
		if (Home.timerInitActivity == this) {
			Home.timerInitActivity = null;
		}
		super.onDestroy();
	}

}
