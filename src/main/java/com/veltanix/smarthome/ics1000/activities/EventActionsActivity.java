/*
 * Lets the user edit the ordered list of device actions and delays for one scene event. onCreate
 * looks the event up by name in the controller's home, wires the buttons and wheels, and calls
 * createList to fill actionsLayout with EventActionView rows: one per action, plus a delay row
 * after each action whose delay is non-zero. The edit and done buttons toggle an edit mode;
 * leaving it trims and de-duplicates the name and merges adjacent delay rows. Pressing done
 * outside edit mode folds the rows back into actions with buildActions, replaces the event in
 * home, updates its timers and sends it to the gateway. Home.eventActionsActivity holds this
 * screen from onCreate until onDestroy.
 */
package com.veltanix.smarthome.ics1000.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.Toasts;
import com.veltanix.smarthome.commons.utils.ViewUtils;
import com.veltanix.smarthome.ics1000.activities.animation.SlideAnimation;
import com.veltanix.smarthome.ics1000.models.Action;
import com.veltanix.smarthome.ics1000.models.Event;
import com.veltanix.smarthome.ics1000.models.Home;
import com.veltanix.smarthome.ics1000.views.EventActionView;

import java.util.ArrayList;
import java.util.Iterator;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class EventActionsActivity extends TraceableActivity {

    private LightwaveRFController controller;

    protected ViewGroup.LayoutParams layoutParams;

    /**
     * True from the edit press until the next done press; it picks which branch done takes and
     * whether back discards a new event.
     */
    boolean editing;

    TextView titleText;
    EditText name_txt;
    ImageButton edit_btn, left_btn, right_btn;
    Button action_btn, delay_btn;

    public LinearLayout actionsLayout;
    /**
     * Same order as the rows in actionsLayout after the name field; buildActions and
     * updateUpButton depend on that order.
     */
    public ArrayList<EventActionView> eventActionViews;
    /**
     * Row whose delay the delay sheet overwrites; null makes the sheet append a new delay row
     * instead.
     */
    public EventActionView actionView;
    Event event;

    public View delay_view;
    public SlideAnimation delay_anim;
    Button cancel_delay_btn, set_delay_btn, random_btn;
    public WheelView hours_whl, mins_whl, secs_whl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_actions_activity);

        controller = ((ApplicationContext) this.getApplicationContext()).getLightwave();

        // Get name of event to edit (if provided)
        Bundle extras = this.getIntent().getExtras();
        String eventToEdit = extras.getString("eventName");
        // Mode 2 means an existing event is being edited; any other value is treated as a new
        // scene.
        final int mode = extras.getInt("mode");

        event = controller.home.getEvent(eventToEdit);

        // Set the title (this is not editable)
        titleText = (TextView)findViewById(R.id.screen_title);
        // Mode 2 shows the event's own name; otherwise the generic add-scene title is shown.
        titleText.setText(mode == 2 ? event.name : getString(R.string.add_scene));

        // Set the name editor field
        name_txt = (EditText)findViewById(R.id.name);
        name_txt.setText(event.name);

        edit_btn = (ImageButton)findViewById(R.id.edit_button);
        edit_btn.setVisibility(View.VISIBLE);
        edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editing = true;
                // Only the first view gets first set to true.
                boolean first = true;

                // Only show name and buttons if not Home or Away Action
                if (!event.isHome() && !event.isAway()) {
                    name_txt.setVisibility(View.VISIBLE);
                }

                // The add buttons stay hidden while editing; done restores them.
                action_btn.setVisibility(View.INVISIBLE);
                delay_btn.setVisibility(View.INVISIBLE);
                edit_btn.setVisibility(View.INVISIBLE);
                
                for (EventActionView eav : eventActionViews) {
                    // Each row learns whether it is first in the list, as updateUpButton also
                    // does.
                    eav.setMode(editing, first);
                    first = false;
                }
            }
        });

        action_btn = (Button)findViewById(R.id.action_btn);
        action_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Action pressed");
                EventActionsActivity parent = EventActionsActivity.this;
                Intent intent = new Intent(parent, EventDevicesActivity.class);
                intent.putExtra("eventName", parent.event.name);
                // Opens the device picker for this event in mode 1, naming this screen as the one
                // that launched it.
                intent.putExtra("mode", 1);
                intent.putExtra("launchActivity", "EventActionsActivity");
                parent.startActivity(intent);
            }
        });
        
        delay_btn = (Button)findViewById(R.id.delay_btn);
        delay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Delay pressed");
                // slide delay control into view
                delay_view.setVisibility(View.VISIBLE);
                delay_anim = new SlideAnimation(delay_view, EventActionsActivity.this);
                delay_anim.start(1, false);
                // Only hours and minutes are reset to zero; the seconds wheel keeps its last
                // value.
                hours_whl.setCurrentItem(0, true);
                mins_whl.setCurrentItem(0, true);
                // Null makes the set and random buttons append a new delay row rather than change
                // an existing one.
                actionView = null; // creating new action
            }
        });
        
        left_btn = (ImageButton)findViewById(R.id.back_button);
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backing out of a new event without editing discards it. Home and Away events are never
                // removed and only show a message. The screen closes in every case.
                if (!editing && mode != 2) {
                // Delete the new event if the actions was not completed.
                	
                	if (!event.isHome() && !event.isAway()) {
                		// Only events that are neither Home nor Away are removed; the event is
                		// never sent to the gateway here.
                		controller.home.removeEvent(event);
                	} else {
                		Toasts.userMessage(EventActionsActivity.this, R.string.ics1000_cannot_delete_home_and_away);
                	}
                }
                finish();
            }
        });
        
        ImageButton imageButton = (ImageButton) findViewById(R.id.action_button);
        imageButton.setVisibility(View.GONE);
        
        right_btn = (ImageButton)findViewById(R.id.done_button);
        right_btn.setVisibility(View.VISIBLE);
        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editing) {
                    editing = false;
                    
                    String newName = name_txt.getText().toString();
                    // Names are capped at 16 characters before the uniqueness check.
                    if (newName.length() > 16) {
                    	newName = newName.substring(0, 16);
                    }
                    
                    if (!newName.equals(event.name)) {
                        int n = 1;
                        // Suffixes build up: if "Lounge" is taken it becomes "Lounge 1", and if
                        // that is taken too it becomes "Lounge 1 2", because n is appended to the
                        // already changed name.
                        while (!isNameFree(newName)) {
                            newName = String.format("%s %d", newName, n++);
                        }
                        name_txt.setText(newName);
                        titleText.setText(newName);
                    }

                    name_txt.setVisibility(View.GONE);
                    action_btn.setVisibility(View.VISIBLE);
                    delay_btn.setVisibility(View.VISIBLE);
                    edit_btn.setVisibility(View.VISIBLE);

                    // Adjacent delay rows can appear after rows are moved or removed, so they are
                    // combined before the normal view returns.
                    mergeDelayViews();
                    
                    boolean first = true;
                    for (EventActionView eav : eventActionViews) {
                        eav.setMode(editing, first);
                        first = false;
                    }
                } else {
                	// False when more than 10 actions exist; then nothing is saved and the screen
                	// stays open.
                	if (checkActionCount()) {
	                    // Keep a copy of the old event for updating its timers
	                    Event oldEvent = new Event(event);
	                    // The event is removed, renamed, rebuilt and added back, so home never
	                    // holds it under its old name at the same time.
	                    controller.home.removeEvent(event);
	                    
	                    String newName = name_txt.getText().toString();
	                    
	                    // Only send new name if not Home or Away Action
	                    if (!event.isHome() && !event.isAway()) {
	                        if (!newName.equals(event.name )) {
	                        	if (newName.length() > 16) {
	                        		newName = newName.substring(0, 16);
	                        	}
	                            event.setName(newName);
	                        }
	                    }
	                    
	                    event.actions = buildActions(event);
	                    // Runs before addEvent, while home still lacks the rebuilt event.
	                    controller.home.updateTimersForEvent(oldEvent, event);
	                    controller.home.addEvent(event);
	                    controller.gateway.getMessageTransmitter().createEvent(event);
	                    
	                    finish();
                	}
                }
            }
        });

        hours_whl = (WheelView)findViewById(R.id.hours);
        // Cyclic wheels wrap, so scrolling past 23 hours returns to 00.
        hours_whl.setViewAdapter(new NumericWheelAdapter(this, 0, 23, "%02d"));
        hours_whl.setCyclic(true);
        
        mins_whl = (WheelView)findViewById(R.id.mins);
        mins_whl.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));
        mins_whl.setCyclic(true);

        secs_whl = (WheelView)findViewById(R.id.secs);
        secs_whl.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));
        secs_whl.setCyclic(true);
		TextView view = (TextView)findViewById(R.id.seconds);
		view.setText(getString(R.string.seconds));
		// Delays use only hours, minutes and seconds, so the days column is hidden.
		findViewById(R.id.days).setVisibility(View.GONE);
        
        actionsLayout = (LinearLayout)findViewById(R.id.actions_lyt);
        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        delay_view = findViewById(R.id.delay_time_view);
        // The delay sheet starts hidden and is shown only by delay_btn.
        delay_view.setVisibility(View.GONE);
        
        cancel_delay_btn = (Button)delay_view.findViewById(R.id.cancel_btn);
        cancel_delay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delay_anim = new SlideAnimation(delay_view, EventActionsActivity.this);
                delay_anim.start(6, true);
            }
        });

        set_delay_btn = (Button)delay_view.findViewById(R.id.done_btn);
        set_delay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String delay = getTimeString();
                Log.d("Delay " + delay);

                // Changing an existing delay row skips the three-second minimum applied to new
                // rows.
                if (actionView != null) {
                    actionView.setDelay(delay);
                    actionView = null;
                } else {
                    EventActionView actionView = new EventActionView(EventActionsActivity.this, null, true);

                    // A new delay under three seconds is raised to the minimum, for example
                    // 00:00:02 gives 2, which is less than 3, so the row gets 00:00:03 and the
                    // user sees a message.
                    if(parseDelaySeconds(delay) < 3){
                    	delay = "00:00:03";
                    	Toasts.userMessage(EventActionsActivity.this, R.string.ics1000_scene_minimum_delay);
                    }
                    
                    actionView.setDelay(delay);
                    if (eventActionViews == null) {
                        eventActionViews = new ArrayList<EventActionView>();
                    }

                    eventActionViews.add(actionView);
                    actionsLayout.addView(actionView);
                }
                delay_anim = new SlideAnimation(delay_view, EventActionsActivity.this);
                delay_anim.start(6, true);
            }
        });
        
        random_btn = (Button)delay_view.findViewById(R.id.random_btn);
        random_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A random delay carries an "r" prefix, e.g. "r00:05:00", and no minimum is
                // checked for it.
                String delay = "r" + getTimeString();
                Log.d("Delay " + delay);

                if (actionView != null) {
                    actionView.setDelay(delay);
                    actionView = null;
                } else {
                    EventActionView actionView = new EventActionView(EventActionsActivity.this, null, true);
                    actionView.setDelay(delay);
                    eventActionViews.add(actionView);
                    actionsLayout.addView(actionView);
                }
                delay_anim = new SlideAnimation(delay_view, EventActionsActivity.this);
                delay_anim.start(6, true);
            }
        });
        
        // Static reference to the open screen; onDestroy clears it.
        Home.eventActionsActivity = this;
        Toasts.displayHelpMessage(this, R.string.ics1000_scene_actions_intro);
        
        // Runs last, because it moves name_txt into actionsLayout and checkActionCount needs
        // action_btn to exist.
        createList();
    }

    /**
     * Formats the three wheels as zero-padded HH:MM:SS, e.g. 1 h, 5 min, 9 s gives "01:05:09".
     */
    public final String getTimeString() {
        int h = hours_whl.getCurrentItem();
        int m = mins_whl.getCurrentItem();
        int s = secs_whl.getCurrentItem();
        return String.format("%02d:%02d:%02d", h, m, s);
    }

    /**
     * Rebuilds every row from event.actions; nothing is shown if the event was not found.
     */
    private void createList() {

        if (event == null) {
            return;
        }

        // base margin size on screen density
        int m = ViewUtils.getPixels(5.0F, this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(m, m, m, m);

        // Clearing the layout also removes name_txt, so it is added back as the first child above
        // the action rows.
        actionsLayout.removeAllViewsInLayout();
        
        actionsLayout.addView(name_txt, params);
        
        // Do not show Edit name view if Home or Away
        if (event.isHome() || event.isAway()) {
            name_txt.setVisibility(View.GONE);
        }

        // create event action views
        eventActionViews = new ArrayList<EventActionView>();
        for (final Action action : event.actions) {
            EventActionView eav = new EventActionView(this, action, false);
            actionsLayout.addView(eav);
            eventActionViews.add(eav);
            if (!action.getDelay().equals("00:00:00")) {
                // A second row for the same Action with the delay flag set shows its delay;
                // buildActions turns such rows back into the delay of the action before them.
                EventActionView deav = new EventActionView(this, action, true);
                actionsLayout.addView(deav);
                eventActionViews.add(deav);
            }
        }
        
        // Sets action_btn visibility for the loaded number of actions.
        checkActionCount();
    }

    /**
     * Delay rows add up into the delay of the nearest action row above them. Rows [A, delay
     * 00:00:10, delay 00:01:00, B] give A with 00:01:10 and B with 00:00:00. Delay rows before the
     * first action are dropped, as no action exists yet to take them.
     */
    private ArrayList<Action> buildActions(Event event) {

        ArrayList<Action> newActions = new ArrayList<Action>();

        /*
         * rebuild the event actions from the event action views. To cope with
         * delays and multiple actions with delays between we add up all the
         * delay values between action views
         */
        Action action = null;
        String delay = "00:00:00";
        if (eventActionViews != null) {
            for (EventActionView eav : eventActionViews) {
                if (eav.isDelay) {
                    delay = Event.sumDelays(delay, eav.getDelay());

                } else {
                    if (action != null) {
                        action.delay = delay;
                        newActions.add(action);
                    }

                    // reset for the next action
                    action = eav.getAction();
                    delay = "00:00:00";

                }
            }

            // The last action is added after the loop with whatever delay followed it.
            if (action != null) {
                action.delay = delay;
                newActions.add(action);
            }
        }

        return newActions;
    }
    
    /**
     * Appends one non-delay row per action and leaves actionView on the last one; eventActionViews
     * must already exist, as createList makes it.
     */
    public final void addActions(ArrayList<Action> actions) {
        for (Action action : actions) {
            EventActionView eav = new EventActionView(this, action, false);
            actionView = eav;
            actionsLayout.addView(eav);
            eventActionViews.add(eav);
        }
        
        checkActionCount();
    }

    /**
     * Null is ignored; after removal the first-row flags are recomputed.
     */
    public final void removeActionView(final EventActionView eav) {
        if (eav == null)
            return;
        eventActionViews.remove(eav);
        actionsLayout.removeView(eav);
        updateUpButton();
    }

    /** enable the "up" button only in the first view */
    public final void updateUpButton() {
        boolean isFirst = true;
        for (EventActionView eav : eventActionViews) {
            eav.setFirst(isFirst);
            isFirst = false;
        }
    }
    
    /**
     * Counts only non-delay rows. More than 10 shows an error, hides the add-action button and
     * returns false; exactly 10 hides it but returns true; fewer shows it. Before onCreate sets
     * action_btn it returns true without counting.
     */
    private boolean checkActionCount() {
    	
    	if (action_btn == null) {
    		return true;
    	}
    	
    	int actionCount = 0;
    	
        if (eventActionViews != null) {
	        for (EventActionView eav : eventActionViews) {
		        if (!eav.isDelay) {
		        	actionCount++;
		        }
	        }
	    }
	        
        if (actionCount > 10) {
        	Toasts.userMessage(EventActionsActivity.this, getString(R.string.error_maximum_actions_reached, 10));
        	action_btn.setVisibility(View.INVISIBLE);
        	return false;
        	
        } else if (actionCount == 10) {
        	action_btn.setVisibility(View.INVISIBLE);
        } else {
        	action_btn.setVisibility(View.VISIBLE);
        }
	    
	    return true;
    }

    private boolean isNameFree(final String name) {
        for (Event e : controller.home.getEvents()) {
            // Exact, case-sensitive match against every event in home, including the one being
            // edited.
            if (e.name.equals(name))
                return false;
        }
        return true;
    }
    
    /** merge directly consecutive delay views into a single delay view */
    private void mergeDelayViews() {
        // The loop restarts after each merge because removeActionView changes eventActionViews,
        // which the running iterator cannot survive. Rows [A, 10 s, 20 s, 5 s] take three passes:
        // 30 s after the first, 35 s after the second, and no change in the third.
        boolean merged;

        do {
            merged = false;

            EventActionView precedingDelay = null;
            EventActionView view;
            for (Iterator<EventActionView> iterator = eventActionViews.iterator(); iterator.hasNext();) {
                view = iterator.next();
                if (view.isDelay) {
                    if (precedingDelay == null) {
                        precedingDelay = view;
                        continue;
                    }
                    String delay = view.getDelay();
                    removeActionView(view);
                    if (precedingDelay.isDelay) {
                        precedingDelay.setDelay(Event.sumDelays(delay, precedingDelay.getDelay()));
                    }
                    merged = true;
                    break;
                } else {
                    // An action row ends a run of delays, so only directly adjacent delays are
                    // merged.
                    precedingDelay = null;
                }
            }
        } while (merged);
        
        checkActionCount();
    }
    
    /**
     * Expects three colon-separated integers, e.g. "01:02:03" gives 3600 + 120 + 3 = 3723 seconds.
     */
    private static int parseDelaySeconds(String delay) {

        String[] split = delay.split(":");
        return(Integer       .parseInt(split[0]) * 60 * 60  +
               Integer       .parseInt(split[1]) * 60       +
               Integer       .parseInt(split[2]));
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points at this instance, so a reference to a newer screen is
        // kept.
        if (Home.eventActionsActivity == this) {
            Home.eventActionsActivity = null;
        }
        super.onDestroy();
    }
}
