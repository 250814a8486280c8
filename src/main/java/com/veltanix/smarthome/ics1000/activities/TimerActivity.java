/*
 * Shows and edits one LTimer, chosen from the launching intent's extras: an event name gives mode
 * 1 with a new LTimer built from that Event, a timer ID gives mode 2 with the timer looked up in
 * controller.home, and a missing timer falls back to mode 0 with a blank LTimer. The four summary
 * TextViews are filled from the timer's string getters. In editing, a slide-in button bar opens
 * one picker panel at a time (time, date, days or months), and visiblePanel records which panel is
 * open so the edit button or hidePanel can slide it away again. The done, pause and delete buttons
 * send create or delete messages through the gateway's message transmitter, and done and delete
 * then close the screen.
 */
package com.veltanix.smarthome.ics1000.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.ics1000.activities.animation.SlideAnimation;
import com.veltanix.smarthome.ics1000.models.Event;
import com.veltanix.smarthome.ics1000.models.LTimer;
import com.veltanix.smarthome.ics1000.views.TimerDateView;
import com.veltanix.smarthome.ics1000.views.TimerDaysView;
import com.veltanix.smarthome.ics1000.views.TimerMonthsView;
import com.veltanix.smarthome.ics1000.views.TimerTimeView;

import java.util.Locale;

public class TimerActivity extends TraceableActivity {

	private Event event;
	/**
	 * 1 when opened for an event, 2 when opened by timer ID, 0 when no timer was found and a blank
	 * one is used.
	 */
	private int mode;
	/**
	 * The timer being shown; it is public so that other classes can reach it through this
	 * activity.
	 */
	public LTimer timer;

	public TextView time_txt;

	public TextView dates_txt;

	public TextView days_txt;

	public TextView months_txt;

	private Button pauseButton;
	private Button doneButton;
	private Button deleteButton;
	private LinearLayout timer_buttons;

	private SlideAnimation time_anim;

	private TimerTimeView timer_time_view;

	private SlideAnimation days_anim;

	private TimerDaysView timer_days_view;

	private SlideAnimation months_anim;

	private TimerMonthsView timer_months_view;

	private SlideAnimation date_anim;

	private TimerDateView timer_date_view;

	/**
	 * Set to 1 when the date panel was opened for the start date and to 2 for the end date, so
	 * whoever reads it knows which field the chosen date belongs to.
	 */
	public int dateMode;

	private SlideAnimation buttons_anim;

	/**
	 * Which picker panel is on screen: 0 none, 1 time, 2 date, 3 days, 4 months, matching the
	 * switch cases in the edit handler and in hidePanel.
	 */
	private int visiblePanel = 0;

	private LightwaveRFController controller;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_activity);
		controller = ((ApplicationContext) getApplicationContext())
				.getLightwave();

		Bundle extras = getIntent().getExtras();

		String timerID = extras.getString("timerId");

		String eventName = extras.getString("eventName");

		final boolean edit = extras.getBoolean("edit");

		// A non-empty event name takes priority over timerId, so both extras may be present and
		// the event still wins.
		if (eventName != null && !eventName.isEmpty()) {
			event = controller.home.getEvent(eventName);

			if (event == null) {
				finish();
			}

			mode = 1;
			timer = new LTimer(event);

		} else {
			mode = 2;
			timer = controller.home.getTimer(timerID);
		}

		// Covers a timerId that home does not know, or a null timerId, by falling back to a blank
		// timer so the views below always have something to render.
		if (timer == null) {
			mode = 0;
			timer = new LTimer();
		}

		time_txt = (TextView) findViewById(R.id.time_txt);
		dates_txt = (TextView) findViewById(R.id.dates_txt);
		days_txt = (TextView) findViewById(R.id.days_txt);
		months_txt = (TextView) findViewById(R.id.months_txt);

		time_txt.setText(timer.getTimeString());
		dates_txt.setText(timer.getDatesString());
		days_txt.setText(timer.getDaysString());
		// The hint shows the weekday list (Monday to Friday, in short form) while the timer has no
		// days set; Locale.US only fixes the format, and the day names come from localized
		// resources.
		days_txt.setHint(String.format(Locale.US, "%s, %s, %s, %s, %s",
				getString(R.string.monday_short),
				getString(R.string.tuesday_short),
				getString(R.string.wednesday_short),
				getString(R.string.thursday_short),
				getString(R.string.friday_short)));

		months_txt.setText(timer.getMonthsString());
		// The months hint likewise shows a short January, February example when no months are set.
		months_txt.setHint(String.format(Locale.US, "%s, %s",
				getString(R.string.january_short),
				getString(R.string.february_short)));

		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pauseButton = (Button) findViewById(R.id.pause_btn);
		pauseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Toggling acts on the gateway at once, without waiting for done: an active timer
				// is sent with createTimer and a paused one is removed with deleteTimer, and the
				// label switches to offer the opposite action.
				timer.active = !timer.active;
				pauseButton.setText(timer.active ? R.string.pause
						: R.string.activate);
				if (timer.active) {
					controller.gateway.getMessageTransmitter().createTimer(
							timer);
				} else {
					controller.gateway.getMessageTransmitter().deleteTimer(
							timer);
				}
			}
		});
		pauseButton.setText(timer.active ? R.string.pause : R.string.activate);

		doneButton = (Button) findViewById(R.id.done_btn);
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// For an active timer in mode 2, createTimer is sent again only when home still
				// holds a timer under this name. In modes 0 and 1 the timer is linked to the
				// event, added to home and sent only when an event exists, so a blank mode 0 timer
				// is dropped.
				if (timer.active) {
					if (mode == 2) {
						LTimer storedTimer = controller.home.getTimer(timer.name);
						if (storedTimer != null) {
							controller.gateway.getMessageTransmitter()
									.createTimer(timer);
						}
					} else {
						if (event != null) {
							timer.event_name = event.name;
							controller.home.addTimer(timer);
							controller.gateway.getMessageTransmitter()
									.createTimer(timer);
						}
					}
				} else {
					// For an inactive timer, all edited fields are copied onto the stored entry of
					// the same name, if there is one, and a delete is sent so the gateway no
					// longer runs it.
					LTimer storedTimer = controller.home.getTimer(timer.name);
					if (storedTimer != null) {
						storedTimer.name = timer.name;
						storedTimer.cmd = timer.cmd;
						storedTimer.time = timer.time;
						storedTimer.start_date = timer.start_date;
						storedTimer.end_date = timer.end_date;
						storedTimer.days = timer.days;
						storedTimer.months = timer.months;
						storedTimer.event_name = timer.event_name;
						storedTimer.active = timer.active;
					}
					controller.gateway.getMessageTransmitter().deleteTimer(
							timer);
				}
				finish();
			}
		});

		deleteButton = (Button) findViewById(R.id.delete_btn);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Removal from home and from the gateway only happens when the screen was opened
				// for an event; in every case the screen closes.
				if (event != null) {
					controller.home.removeTimer(timer);
					controller.gateway.getMessageTransmitter()
							.deleteTimer(timer);
				}
				finish();
			}
		});

		// Hidden here first; the final visibility is decided further down, once edit mode is
		// known.
		deleteButton.setVisibility(View.GONE);

		TextView title = (TextView) findViewById(R.id.screen_title);
		title.setText(getString(R.string.timer_details));

		ImageButton action_button = (ImageButton) findViewById(R.id.action_button);
		action_button.setVisibility(View.GONE);

		ImageButton edit_button = (ImageButton) findViewById(R.id.edit_button);
		edit_button.setVisibility(View.VISIBLE);

		edit_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Swaps the bottom action buttons for the slide-in button bar, and slides out
				// whichever picker panel is open so that only the bar remains.
				timer_buttons.setVisibility(View.VISIBLE);
				doneButton.setVisibility(View.GONE);
				pauseButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				// The pair (1, false) is used throughout this class when a view slides into place,
				// and (6, true) when it slides away.
				buttons_anim.start(1, false);

				switch (visiblePanel) {
				case 1:
					time_anim.start(6, true);
					break;
				case 2:
					date_anim.start(6, true);
					break;
				case 3:
					days_anim.start(6, true);
					break;
				case 4:
					months_anim.start(6, true);
					break;
				}

				visiblePanel = 0;
			}
		});

		// The button bar and its animation must exist before the edit check below, which starts
		// buttons_anim straight away.
		timer_buttons = (LinearLayout) findViewById(R.id.timer_buttons_view);
		buttons_anim = new SlideAnimation(timer_buttons, this);

		doneButton.setVisibility(View.GONE);
		pauseButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);

		Button b = (Button) timer_buttons.findViewById(R.id.start_time_btn);
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				timer_time_view.setVisibility(View.VISIBLE);
				// Each picker is loaded with the timer's current value before it slides in, and
				// the bar slides out so that only one of the two is on screen.
				timer_time_view.setTime(timer.time);
				time_anim.start(1, false);
				buttons_anim.start(6, true);

				visiblePanel = 1;
			}
		});

		b = (Button) timer_buttons.findViewById(R.id.start_date_btn);
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				timer_date_view.setVisibility(View.VISIBLE);
				timer_date_view.setDate(timer.start_date);
				// The forever option is offered only when picking the end date, not the start
				// date.
				timer_date_view.showForever(false);
				date_anim.start(1, false);
				buttons_anim.start(6, true);

				dateMode = 1;

				visiblePanel = 2;
			}
		});

		b = (Button) timer_buttons.findViewById(R.id.end_date_btn);
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				timer_date_view.setVisibility(View.VISIBLE);
				timer_date_view.setDate(timer.end_date);
				timer_date_view.showForever(true);
				date_anim.start(1, false);
				buttons_anim.start(6, true);

				dateMode = 2;

				visiblePanel = 2;
			}
		});

		b = (Button) timer_buttons.findViewById(R.id.set_days_btn);
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				timer_days_view.setVisibility(View.VISIBLE);
				timer_days_view.setDays(timer.days);
				days_anim.start(1, false);
				buttons_anim.start(6, true);

				visiblePanel = 3;
			}
		});

		b = (Button) timer_buttons.findViewById(R.id.set_months_btn);
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				timer_months_view.setVisibility(View.VISIBLE);
				timer_months_view.setMonths(timer.months);
				months_anim.start(1, false);
				buttons_anim.start(6, true);

				visiblePanel = 4;
			}
		});

		b = (Button) timer_buttons.findViewById(R.id.cancel_btn);
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("Cancel");
				buttons_anim.start(6, true);
				doneButton.setVisibility(View.VISIBLE);
				// In edit mode only done comes back, because that mode is for setting up a timer
				// rather than pausing or deleting it.
				if (!edit) {
					pauseButton.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.VISIBLE);
				}
			}
		});

		// Edit mode, which TimerInitActivity requests for a new timer, opens with the button bar
		// already shown. Otherwise done and pause are shown, and delete only for an event-based
		// timer.
		if (edit) {
			timer_buttons.setVisibility(View.VISIBLE);
			buttons_anim.start(1, false);
		} else {
			timer_buttons.setVisibility(View.GONE);
			doneButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.VISIBLE);
			if (event != null) {
				deleteButton.setVisibility(View.VISIBLE);
			} else {
				deleteButton.setVisibility(View.GONE);
			}
		}

		// The picker panels start hidden, and their animations are created here. Their click
		// handlers only run after onCreate has returned, so these fields are set by then.
		timer_time_view = (TimerTimeView) findViewById(R.id.timer_time_view);
		timer_time_view.setVisibility(View.GONE);
		time_anim = new SlideAnimation(timer_time_view, this);

		timer_days_view = (TimerDaysView) findViewById(R.id.timer_days_view);
		timer_days_view.setVisibility(View.GONE);
		days_anim = new SlideAnimation(timer_days_view, this);

		timer_months_view = (TimerMonthsView) findViewById(R.id.timer_months_view);
		timer_months_view.setVisibility(View.GONE);
		months_anim = new SlideAnimation(timer_months_view, this);

		timer_date_view = (TimerDateView) findViewById(R.id.timer_date_view);
		timer_date_view.setVisibility(View.GONE);
		date_anim = new SlideAnimation(timer_date_view, this);
	}

	/**
	 * Slides away the given panel (1 time, 2 date, 3 days, 4 months; any other value slides
	 * nothing away), brings the button bar back and records that no panel is open.
	 */
	public final void hidePanel(int panel) {
		switch (panel) {
		case 1:
			time_anim.start(6, true);
			break;
		case 2:
			date_anim.start(6, true);
			break;
		case 3:
			days_anim.start(6, true);
			break;
		case 4:
			months_anim.start(6, true);
			break;
		}

		buttons_anim.start(1, false);

		visiblePanel = 0;
	}
}
