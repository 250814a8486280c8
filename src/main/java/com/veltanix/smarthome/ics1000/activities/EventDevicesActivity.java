/*
 * Lists every device of every zone in the home model as a checkable row for choosing actions, then
 * hands the checked rows back according to how the screen was opened. Mode 3 picks a single device
 * or event for the timer being set up in TimerInitActivity, and updateChecks keeps only one row
 * checked. In other modes the launchActivity extra decides. From EventsActivity, the checked rows
 * replace the event's actions and EventActionsActivity is opened; from EventActionsActivity, they
 * are appended to that open editor. Both other activities are reached through static fields on
 * Home, and nothing is delivered while those fields are null.
 */
package com.veltanix.smarthome.ics1000.activities;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.ViewUtils;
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

public class EventDevicesActivity extends TraceableActivity implements EventDeviceViewInterface {

    private LightwaveRFController controller;

    /**
     * In mode 3 the timer selection is made. Any other mode also reads the event name and
     * launchActivity, and mode 2 pre-fills the rows from the event.
     */
    private int mode;
    private Event event;
    /**
     * Names the calling screen and is compared in the done handler. It stays null in mode 3, where
     * that comparison is never reached.
     */
    private String launchActivity;
    /**
     * Holds the rows in display order, zone by zone, so the done handler and updateChecks can walk
     * all of them.
     */
    private ArrayList<EventDeviceView> eventDeviceViews;
    private LinearLayout devicesLayout;
    private ImageButton left_btn;
    private ImageButton right_btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_devices_view);

        controller = ((ApplicationContext) getApplicationContext()).getLightwave();

        Bundle extras = getIntent().getExtras();
        mode = extras.getInt("mode");
        if (mode != 3) {
            String eventName = extras.getString("eventName");
            launchActivity = extras.getString("launchActivity");
            event = controller.home.getEvent(eventName);
        }

        TextView screenTitle = (TextView) findViewById(R.id.screen_title);
        screenTitle.setText(getString(R.string.select_actions));

        left_btn = (ImageButton) findViewById(R.id.back_button);
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton actionsBtn = (ImageButton) findViewById(R.id.action_button);
        actionsBtn.setVisibility(View.GONE);

        right_btn = (ImageButton) findViewById(R.id.done_button);
        right_btn.setVisibility(View.VISIBLE);
        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mode == 3) {
                    for (EventDeviceView dev : eventDeviceViews) {
                        // Each checked row replaces the timer with a new LTimer, so if several
                        // were checked the last one in list order would win; updateChecks normally
                        // leaves only one checked.
                        if (dev.check && Home.timerInitActivity != null) {
                            TimerInitActivity timerInitActivity = Home.timerInitActivity;

                            timerInitActivity.timer = new LTimer();
                            // An event row sets only the timer's event name. A device row sets
                            // only its command, built from the device and its chosen setting.
                            if (dev.isEvent()) {
                                timerInitActivity.timer.event_name = dev.getEvent().name;
                            } else {
                                Action action = new Action(dev.getDevice(), dev.getSetting());
                                timerInitActivity.timer.cmd = action.getCommand();
                            }

                        }
                    }
                } else if (launchActivity.equals("EventsActivity")) { //Editing a single event

                    if (event != null) {
                        event.actions = new ArrayList<>();//Clear current actions to add new list

                        ArrayList<Action> actions = new ArrayList<>();

                        // Rows are read in display order, so the new action list follows zone and
                        // device order, not the order in which rows were checked.
                        for (EventDeviceView dev : eventDeviceViews) {
                            if (dev.check) {
                                actions.add(new Action(dev.getDevice(), dev.getSetting()));
                            }
                        }

                        event.actions = actions;
                    } else {
                        Log.d("Event null when attempting to edit");
                    }

                    if (event != null) {
                        Intent event_activity = new Intent(EventDevicesActivity.this, EventActionsActivity.class);
                        event_activity.putExtra("eventName", event.name);
                        event_activity.putExtra("mode", 1);
                        // Request code 22 tags the result, and the editor is opened in mode 1.
                        startActivityForResult(event_activity, 22);
                    }
                } else if (launchActivity.equals("EventActionsActivity")) {//Modify multiple event actions
                    EventActionsActivity eventActionsActivity = Home.eventActionsActivity;

                    ArrayList<Action> actions = new ArrayList<>();

                    for (EventDeviceView dev : eventDeviceViews) {
                        if (dev.check) {
                            actions.add(new Action(dev.getDevice(), dev.getSetting()));
                        }
                    }
                    // Nothing is removed from the editor here; the checked actions are added to
                    // whatever it already holds.
                    if (eventActionsActivity != null) {
                        eventActionsActivity.addActions(actions);
                    }
                }
                // Every branch ends by closing this screen, including when no row was checked.
                finish();
            }
        });

        devicesLayout = (LinearLayout) findViewById(R.id.products_lyt);
        eventDeviceViews = new ArrayList<>();
        // Each zone gets a header and a divider, followed by one row and one divider per device.
        for (Zone zone : controller.home.getZones()) {
            SectionHeaderView header = new SectionHeaderView(EventDevicesActivity.this);
            header.setTitle(zone.getName());
            devicesLayout.addView(header);
            addHorizontalDivider(devicesLayout);
            for (Device device : zone.devices) {

                // The defaults are off, not part of the event, and level 16.
                boolean on = false, stop = false, inEvent = false;
                int dimLevel = 16;
                // Rows are pre-filled only when editing an existing event in mode 2; otherwise
                // every row starts unchecked with the defaults.
                if (mode == 2 && event != null) {
                    inEvent = event.containsDevice(device);
                    if (inEvent) {
                        // A dimmer stored at 10 starts checked, on and at level 10. An open/close
                        // device stored at 2 starts on with stop set.
                        int state = event.getSettingForDevice(device);
                        // Any setting above 0 counts as on.
                        if (state > 0)
                            on = true;
                        if (device.isDimmer()) {
                            // Dimmers keep the stored setting as their level
                            dimLevel = state;
                        } else if (device.isOpenClose()) {
                            // For open/close devices, a setting of 2 sets stop.
                            if (state == 2) {
                                stop = true;
                            }
                        }
                    }
                }
                EventDeviceView deviceView = new EventDeviceView(EventDevicesActivity.this, device, on, inEvent, dimLevel, stop);
                devicesLayout.addView(deviceView);
                eventDeviceViews.add(deviceView);
                addHorizontalDivider(devicesLayout);
            }
        }
    }

    @Override
    public void updateChecks(EventDeviceView triggeredView) {
        // Single selection applies only in mode 3; in other modes any number of rows can stay
        // checked. The row that triggered the call keeps its own state.
        if (mode == 3) {
            for (EventDeviceView view : eventDeviceViews) {
                if (view != triggeredView)
                    view.setChecked(false);
            }
        }
    }

    private void addHorizontalDivider(LinearLayout layout) {
        int[] attrs = new int[]{android.R.attr.listDivider};

        // The theme's list divider drawable is read through the application context, and the
        // TypedArray is recycled once the drawable has been taken.
        TypedArray array = this.getApplicationContext().obtainStyledAttributes(attrs);
        Drawable divider = array.getDrawable(0);
        array.recycle();

        View v = new View(this);
        // FILL_PARENT and MATCH_PARENT have the same value. The height comes from
        // ViewUtils.getDensityScale.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // The cast truncates, so a returned scale of 1.5 gives a 1-pixel line and 3.0 gives 3
        // pixels.
        params.height = (int) ViewUtils.getDensityScale(EventDevicesActivity.this);
        v.setLayoutParams(params);
        v.setBackgroundDrawable(divider);
        layout.addView(v);
    }
}
