/*
 * Builds a panel for choosing a timer's time, either as a fixed hour and minute or as a minute
 * offset before or after dawn or dusk, and writes the choice back to the owning TimerActivity.
 * setTime parses a stored "HH:MM" string and switches the panel into the matching mode. The dawn,
 * dusk and time radio buttons save the hours wheel position for the mode being left, then call
 * setDisplayMode, which swaps the hours wheel between a 0–23 hour adapter and the 25 offset
 * labels. The mode field is shared by every listener: the before and after buttons set it within
 * the dawn or dusk pair, and the done button encodes it into the string stored on the activity's
 * timer.
 */
package com.veltanix.smarthome.ics1000.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.ics1000.activities.TimerActivity;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Lets the user pick the time of a timer
 * 
 */
public class TimerTimeView extends LinearLayout {

	// 1 = fixed time, 2 = before dawn, 3 = after dawn, 4 = before dusk, 5 = after dusk
	private int mode = 1;
	/**
	 * Wheel positions remembered per kind of mode, so switching between fixed time, dawn and dusk
	 * restores the last choice. Dawn and dusk offsets are indexes into minutes.
	 */
	private int timeHours = 6, dawnOffset = 0, duskOffset = 0;
	/**
	 * Offset labels in 5-minute steps, so index i shows i*5 minutes; for example index 3 shows 15
	 * followed by the localized minutes word.
	 */
	private String[] minutes;

	private TextView hours_lbl, mins_lbl;
	private WheelView hours_whl, mins_whl;
	private RadioButton dawn_btn, dusk_btn, time_btn;
	private RadioButton after_btn, before_btn;
	private RadioGroup before_after_grp;
	private Button done_btn, cancel_btn;

	/**
	 * Null when the view is rendered in a layout editor, since the cast in inflate is skipped
	 * there; setDisplayMode and the done and cancel buttons rely on a real TimerActivity host.
	 */
	private TimerActivity delegate;

	private TimerTimeView me;

	public TimerTimeView(Context context) {
		super(context);
		inflate(context);
	}
	
	public TimerTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context);
	}
	
	@SuppressLint("NewApi")
	public TimerTimeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(context);
	}

	/**
	 * Every constructor calls this, so the view is fully wired once construction returns. The
	 * initial adapters are numeric hours and minutes, which matches the starting mode value of 1.
	 */
	private void inflate(Context context) {
		if(!this.isInEditMode()) {
			delegate = (TimerActivity)context;
		}
		inflate(context, R.layout.timer_time_buttons,this);
		me = this;
		// Fill up minutes array for dawn & dusk wheel
		minutes = new String[25];
		// 25 entries cover offsets from 0 through 120 minutes.
		for(int a=0; a<25; a++) {
			minutes[a] = String.format("%d %s",a*5,getResources().getString(R.string.minutes));
		}
		
		hours_lbl = (TextView) findViewById(R.id.hours_lbl);
		mins_lbl = (TextView) findViewById(R.id.mins_lbl);
		hours_whl = (WheelView) findViewById(R.id.hours);
		// Hours run 0 to 23, so in fixed-time mode the wheel position equals the hour.
		hours_whl.setViewAdapter(new NumericWheelAdapter(context, 0, 23, "%02d"));
		hours_whl.setCyclic(true);
		mins_whl = (WheelView) findViewById(R.id.mins);
		mins_whl.setViewAdapter(new NumericWheelAdapter(context, 0, 59, "%02d"));
		mins_whl.setCyclic(true);
		
		dawn_btn = (RadioButton) findViewById(R.id.dawn_btn);
		dawn_btn.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// Save the wheel position under the mode being left before setDisplayMode replaces
	        	// the adapter. Modes 2 and 3 share dawnOffset, and 4 and 5 share duskOffset.
	        	switch(mode) {
	        	case 1: timeHours = hours_whl.getCurrentItem(); break;
	        	case 2:
	        	case 3: dawnOffset = hours_whl.getCurrentItem(); break;
	        	case 4:
	        	case 5: duskOffset = hours_whl.getCurrentItem(); break;
	        	}
	        	// setDisplayMode(2) always checks "before dawn", so a return to dawn restores the
	        	// saved offset but not the earlier before or after choice. The offset is set after
	        	// the call because the call installs a new adapter.
	        	setDisplayMode(2);
	        	hours_whl.setCurrentItem(dawnOffset);
	        }
	      });
		
		dusk_btn = (RadioButton) findViewById(R.id.dusk_btn);
		dusk_btn.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	switch(mode) {
	        	case 1: timeHours = hours_whl.getCurrentItem(); break;
	        	case 2:
	        	case 3: dawnOffset = hours_whl.getCurrentItem(); break;
	        	case 4:
	        	case 5: duskOffset = hours_whl.getCurrentItem(); break;
	        	}
	        	// Same as dawn but for dusk: the offset is restored onto the new adapter, and
	        	// "before dusk" is reselected.
	        	setDisplayMode(4);
	        	hours_whl.setCurrentItem(duskOffset);
	        }
	      });
		
		time_btn = (RadioButton) findViewById(R.id.time_btn);
		time_btn.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	switch(mode) {
	        	case 1: timeHours = hours_whl.getCurrentItem(); break;
	        	case 2:
	        	case 3: dawnOffset = hours_whl.getCurrentItem(); break;
	        	case 4:
	        	case 5: duskOffset = hours_whl.getCurrentItem(); break;
	        	}
	        	setDisplayMode(1);
	        	// Only the hour needs restoring, because the minutes wheel is only hidden in the
	        	// other modes and keeps its position.
	        	hours_whl.setCurrentItem(timeHours);
	        }
	      });
		
		before_after_grp = (RadioGroup) findViewById(R.id.before_after_grp);
		// Hidden at start because the initial mode is fixed time.
		before_after_grp.setVisibility(View.GONE);
		
		before_btn = (RadioButton) findViewById(R.id.before_btn);
		before_btn.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {   	
	        	// Only mode changes here. The wheel and its adapter stay as they are, since both
	        	// sides of dawn or dusk use the same offset list. The checked dawn button decides
	        	// between dawn and dusk.
	        	if(dawn_btn.isChecked()) {
	        		mode = 2;
	        	} else {
	        		mode = 4;
	        	}
	        }
	      });
		
		after_btn = (RadioButton) findViewById(R.id.after_btn);
		after_btn.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {    	
	        	if(dawn_btn.isChecked()) {
	        		mode = 3;
	        	} else {
	        		mode = 5;
	        	}
	        }
	      });
		
		done_btn = (Button) findViewById(R.id.done_btn);
		done_btn.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {	
	        	// Dawn & dusk times are stored with a pseudo hour followed by the offset
	        	String time = "";
	        	// Example: in mode 1 with the wheels at 7 and 30 the result is "07:30"; in mode 3
	        	// with the hours wheel at index 4 it is "93:04", an index that the labels show as
	        	// 20 minutes.
	        	switch(mode) {
	        	case 1: time = String.format("%02d:%02d",hours_whl.getCurrentItem(),mins_whl.getCurrentItem()); break;
	        	case 2: time = String.format("92:%02d",hours_whl.getCurrentItem()); break;
	        	case 3: time = String.format("93:%02d",hours_whl.getCurrentItem()); break;
	        	case 4: time = String.format("94:%02d",hours_whl.getCurrentItem()); break;
	        	case 5: time = String.format("95:%02d",hours_whl.getCurrentItem()); break;
	        	}
	        	Log.d("setTime " + time);
	        	// Stores the string on the activity's timer, refreshes the activity's time label
	        	// from it, then closes panel 1.
	        	delegate.timer.time = time;
	        	delegate.time_txt.setText(delegate.timer.getTimeString());
	        	delegate.hidePanel(1);
	        }
	      });
		
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {    	
	        	// Closes the panel and leaves the timer's time unchanged.
	        	delegate.hidePanel(1); 
	        }
	      });
	}

	
	/*
	 * Updates the time view with the desired display mode
	 * 
	 * @param newMode The new display mode
	 */
	private void setDisplayMode(int newMode) {
		// The mode is set first so that later reads see the new value. Callers position the hours
		// wheel after this call, because a fresh adapter is installed in both branches.
		mode = newMode;
        if(mode == 1) {
        	before_after_grp.setVisibility(View.GONE);
        	mins_whl.setVisibility(View.VISIBLE);
        	mins_lbl.setVisibility(View.VISIBLE);
        	hours_lbl.setText(delegate.getString(R.string.hours));
    		hours_whl.setViewAdapter(new NumericWheelAdapter(delegate, 0, 23, "%02d"));
        } else {
        	before_after_grp.setVisibility(View.VISIBLE);
        	mins_whl.setVisibility(View.GONE);
        	mins_lbl.setVisibility(View.GONE);
        	hours_lbl.setText(delegate.getString(R.string.minutes));
    		hours_whl.setViewAdapter(new ArrayWheelAdapter<String>(delegate, minutes));
        	// Checks the before or after button to match newMode and titles both buttons for dawn
        	// or dusk; mode 1 never reaches this switch.
        	switch(newMode) {
	    	case 2: 
	            before_btn.setText(delegate.getString(R.string.before_dawn)); 
	            after_btn.setText(delegate.getString(R.string.after_dawn)); 
	            before_btn.setChecked(true); 
	            break;
	    	case 3: 
	            before_btn.setText(delegate.getString(R.string.before_dawn)); 
	            after_btn.setText(delegate.getString(R.string.after_dawn)); 
	            after_btn.setChecked(true); 
	            break;
	    	case 4: 
	            before_btn.setText(delegate.getString(R.string.before_dusk)); 
	            after_btn.setText(delegate.getString(R.string.after_dusk)); 
	            before_btn.setChecked(true); 
	            break;
	    	case 5: 
	            before_btn.setText(delegate.getString(R.string.before_dusk)); 
	            after_btn.setText(delegate.getString(R.string.after_dusk)); 
	            after_btn.setChecked(true); 
	            break;
	        }
        }
	}
	
	/*
	 * Updates the time view display based on the timer time provided
	 * 
	 * @param time The time of the timer
	 */
	public void setTime(String time) {
		// A string without exactly two colon-separated parts is ignored and leaves the view
		// unchanged. Non-numeric parts make parseInt throw NumberFormatException. For example,
		// "18:45" takes the default branch and sets the wheels to 18 and 45.
		String parts[] = time.split(":");
		int hours = 0, mins = 0;
		if(parts.length == 2) {
			hours = Integer.parseInt(parts[0]);
			mins = Integer.parseInt(parts[1]);
			// 92 to 95, the codes done writes, select the dawn and dusk modes, with the second part
			// used as the offset index. Any other first number is shown as a fixed time.
			// setDisplayMode runs first so the position applies to the right adapter.
			switch(hours) {
			// setChecked does not fire the click listeners, so the saved timeHours, dawnOffset and
			// duskOffset values are left untouched here.
			case 92: dawn_btn.setChecked(true); setDisplayMode(2); hours_whl.setCurrentItem(mins); break;
			case 93: dawn_btn.setChecked(true); setDisplayMode(3); hours_whl.setCurrentItem(mins); break;
			case 94: dusk_btn.setChecked(true); setDisplayMode(4); hours_whl.setCurrentItem(mins); break;
			case 95: dusk_btn.setChecked(true); setDisplayMode(5); hours_whl.setCurrentItem(mins); break;
			default: setDisplayMode(1); hours_whl.setCurrentItem(hours); mins_whl.setCurrentItem(mins); break;
			}
		}
	}
	
}
