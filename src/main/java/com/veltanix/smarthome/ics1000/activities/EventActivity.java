/*
 * Displays one named event from the home model. When opened with mode 2 it offers four choices:
 * send the event now through the gateway's message transmitter, pick a weekday and time on three
 * wheels to create a one-off timer, open TimerActivity to schedule it, or close. onCreate reads
 * the event name and mode from the intent extras, looks the event up in controller.home and wires
 * every button. The delay panel's done button builds a timer command from the wheels, then both
 * stores and transmits it. The activity is a gateway state listener only between onResume and
 * onPause, so stateChanged updates the status bar just while the screen is visible.
 */
package com.veltanix.smarthome.ics1000.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.commons.utils.Toasts;
import com.veltanix.smarthome.ics1000.activities.animation.SlideAnimation;
import com.veltanix.smarthome.ics1000.controllers.ICS1000StateListener;
import com.veltanix.smarthome.ics1000.controllers.State;
import com.veltanix.smarthome.ics1000.models.Event;
import com.veltanix.smarthome.ics1000.models.Home;
import com.veltanix.smarthome.ics1000.models.LTimer;
import com.veltanix.smarthome.ics1000.views.StatusBar;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Shows an event and lets the user start it, schedule it for later execution, or edit its action list
 * by launching into new activity EventActionsActivity.
 */

public class EventActivity extends TraceableActivity implements ICS1000StateListener {

    /**
     * Wheel positions map directly to values: days 0–6 starting from Sunday, hours 0–23 and
     * minutes 0–59. The done handler reads them back with getCurrentItem.
     */
    WheelView days_whl;
    WheelView hours_whl;
    WheelView mins_whl;

    private LightwaveRFController controller;
    private View buttons_view;
    private SlideAnimation slide_anim;
    private View delay_view;
    private SlideAnimation delay_anim;
    String eventName;
    private StatusBar statusBar;
    private Event event;

    /**
     * Only the value 2 shows the start, delay, schedule and cancel buttons; any other value hides
     * the button panel.
     */
    public int mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_view);

        controller = ((ApplicationContext) getApplicationContext()).getLightwave();

        Bundle extras = getIntent().getExtras();
        eventName = extras.getString("name");
        mode = extras.getInt("mode");

        // The event is looked up once here. onResume only refreshes its displayed name, so later
        // edits to the same Event object appear when the user returns.
        event = controller.home.getEvent(eventName);

        hours_whl = (WheelView) findViewById(R.id.hours);
        hours_whl.setViewAdapter(new NumericWheelAdapter(this, 0, 23, "%02d"));
        hours_whl.setCyclic(true);

        mins_whl = (WheelView) findViewById(R.id.mins);
        mins_whl.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));
        mins_whl.setCyclic(true);

        // The order must start on Sunday, because the done handler adds 1 to the wheel index to
        // match Calendar.DAY_OF_WEEK, where Sunday is 1.
        String[] dayLabels = new String[]{getString(R.string.sunday_short), getString(R.string.monday_short),
                getString(R.string.tuesday_short), getString(R.string.wednesday_short), getString(R.string.thursday_short),
                getString(R.string.friday_short), getString(R.string.saturday_short)};

        days_whl = (WheelView) findViewById(R.id.days);
        days_whl.setViewAdapter(new ArrayWheelAdapter<String>(this, dayLabels));
        days_whl.setCyclic(true);


        // Only hours, minutes and a weekday are chosen, so the seconds wheel from the layout is
        // hidden.
        findViewById(R.id.secs).setVisibility(View.GONE);

        TextView name = (TextView) findViewById(R.id.name);
        name.setText(event.getLocalizedName());

        TextView screenTitle = (TextView) findViewById(R.id.screen_title);
        screenTitle.setText(getString(R.string.event_info));

        ImageButton backBtn = (ImageButton) findViewById(R.id.back_button);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton action_btn = (ImageButton) findViewById(R.id.action_button);
        action_btn.setVisibility(View.GONE);

        ImageButton actions_btn = (ImageButton) findViewById(R.id.actions_btn);
        actions_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the event name rather than the object, so the action editor looks the
                // event up in the home model itself, and opens it in mode 2.
                Intent event_activity = new Intent(EventActivity.this, EventActionsActivity.class);
                event_activity.putExtra("eventName", eventName);
                event_activity.putExtra("mode", 2);
                startActivity(event_activity);
            }
        });

        buttons_view = findViewById(R.id.event_buttons_view);

        // The delay panel starts hidden. The delay button fills its wheels and shows it, and its
        // cancel button runs the slide animation on it again.
        delay_view = findViewById(R.id.start_time_view);
        delay_view.setVisibility(View.GONE);
        delay_anim = new SlideAnimation(delay_view, this);
        Button auto_done_btn = (Button) delay_view.findViewById(R.id.done_btn);
        auto_done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (event != null) {
                    Calendar date_now = Calendar.getInstance();
                    // The timer name is the creation moment as twelve digits: two each for day,
                    // month, year minus 2000, hour, minute and second.
                    String timerName = String.format("%02d%02d%02d%02d%02d%02d",
                            date_now.get(Calendar.DAY_OF_MONTH),
                            date_now.get(Calendar.MONTH) + 1,
                            date_now.get(Calendar.YEAR) - 2000,
                            date_now.get(Calendar.HOUR_OF_DAY), date_now.get(Calendar.MINUTE),
                            date_now.get(Calendar.SECOND));

                    EventActivity eventActivity = EventActivity.this;
                    Calendar now = Calendar.getInstance();
                    int hr = eventActivity.hours_whl.getCurrentItem();
                    int mn = eventActivity.mins_whl.getCurrentItem();
                    int day = eventActivity.days_whl.getCurrentItem() +1;


                    Calendar valid_date = Calendar.getInstance();
                    valid_date.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), hr, mn, 0);

                    int curDay = now.get(Calendar.DAY_OF_WEEK);

                    // Days ahead come from the weekday difference wrapped into 0–6. If today is
                    // Wednesday (4) and Monday is picked (index 1, so day 2), dayCount is -2 and
                    // becomes 5.
                    int dayCount = day - curDay;

                    if(dayCount<0){
                        dayCount = dayCount+7;
                    }
                    valid_date.add(Calendar.DAY_OF_MONTH, dayCount);

                    // Picking today's weekday gives dayCount 0. If the chosen time is then earlier
                    // than now, the user is told and the date moves a week ahead.
                    if (valid_date.compareTo(now) < 0) {
                        Toasts.userMessage(eventActivity, R.string.ics1000_time_already_passed);
                        valid_date.add(Calendar.DAY_OF_MONTH, 7);
                    }

                    // For 07:05 on the 9th of month 4 this yields T07:05,S09/04/ followed by the
                    // two-digit year. The date is read from valid_date, so it includes any week or
                    // month rollover.
                    String timeAndDate = String.format("T%02d:%02d,S%02d/%02d/%02d",
                            hr, mn,
                            valid_date.get(Calendar.DAY_OF_MONTH), valid_date.get(Calendar.MONTH) + 1, valid_date.get(Calendar.YEAR) - 2000);

                    // The command quotes the new timer name and then the event name with fixed
                    // prefixes, followed by the time and date part.
                    String timerCmd = "FiP\"" + timerName + "\"=!FqP\"" + event.name + "\"," + timeAndDate;

                    LTimer timer = new LTimer(timerCmd, true);
                    // The timer goes into the home model's list as well as to the gateway, so the
                    // 32-timer check on the delay and schedule buttons counts it.
                    controller.home.addTimer(timer);
                    controller.gateway.getMessageTransmitter().createTimer(timer);
                }
                // The screen closes even when event is null, in which case no timer is created.
                finish();
            }

        });
        Button auto_cancel_btn = (Button) delay_view.findViewById(R.id.cancel_btn);
        auto_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delay_anim.start(6, true);
            }

        });

        if (mode == 2) {
            Button startBtn = (Button) buttons_view.findViewById(R.id.start_btn);
            startBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (event != null) {
                        // The event is queued on the gateway's transmitter, and the screen closes.
                        controller.gateway.getMessageTransmitter().queue(event);
                    }
                    finish();

                }
            });
            Button btn_auto = (Button) buttons_view.findViewById(R.id.delay_btn);
            btn_auto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delay panel is offered only while fewer than 32 timers are stored in the
                    // home model; the schedule button uses the same limit.
                    if (controller.home.getTimers().size() < 32) {
                        Calendar date = Calendar.getInstance();
                        // The wheels are preset to one hour from now. At 23:30 on a Saturday this
                        // rolls over to 00:30 on Sunday, giving hour 0, minute 30 and day index 0,
                        // because DAY_OF_WEEK minus 1 turns Sunday's 1 into the first wheel entry.
                        date.add(Calendar.HOUR, 1);

                        int hr = date.get(Calendar.HOUR_OF_DAY);
                        int mn = date.get(Calendar.MINUTE);
                        int dy = date.get(Calendar.DAY_OF_WEEK)-1;

                        hours_whl.setCurrentItem(hr);
                        mins_whl.setCurrentItem(mn);
                        days_whl.setCurrentItem(dy);

                        delay_view.setVisibility(View.VISIBLE);
                        delay_anim.start(1, false);
                    } else {
                        Toast.makeText(EventActivity.this, R.string.ics1000_timers_maximum_reached, Toast.LENGTH_LONG).show();
                    }
                }
            });
            Button schedule_btn = (Button) buttons_view.findViewById(R.id.schedule_btn);
            schedule_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (controller.home.getTimers().size() < 32) {
                        Intent timer_activity = new Intent(EventActivity.this, TimerActivity.class);
                        timer_activity.putExtra("eventName", eventName);
                        startActivity(timer_activity);
                    } else {
                        Toast.makeText(EventActivity.this, R.string.ics1000_timers_maximum_reached, Toast.LENGTH_LONG).show();
                    }
                }
            });
            Button cancel_btn = (Button) buttons_view.findViewById(R.id.cancel_btn);
            cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The button panel's slide animation runs as soon as the screen is created.
            slide_anim = new SlideAnimation(buttons_view, this);
            slide_anim.start(1, false);
        } else {
            buttons_view.setVisibility(View.GONE);
        }

        statusBar = (StatusBar) findViewById(R.id.status_bar);

        Toasts.displayHelpMessage(this, R.string.ics1000_scene_intro);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (event != null) {
            TextView name = (TextView) findViewById(R.id.name);
            name.setText(event.getLocalizedName());
        }
        // Adding the listener here and removing it in onPause means stateChanged is called only
        // while the screen is in the foreground.
        controller.gateway.addListener(EventActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.gateway.removeListener(EventActivity.this);
    }

    @Override
    public void stateChanged(State state) {
        // The remote indicator is on for any state other than LOCAL.
        statusBar.updateRemoteUI(state != State.LOCAL);

        // The home indicator is on only when the state is LOCAL and the phone's current SSID
        // matches the one stored for the home; either condition alone leaves it off.
        boolean connected = Home.getCurrentSSID().equals(controller.home.getSSIDName());
        connected &= (state == State.LOCAL);
        statusBar.updateHomeUI(connected);
    }
}
