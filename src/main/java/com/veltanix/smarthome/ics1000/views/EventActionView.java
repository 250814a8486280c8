package com.veltanix.smarthome.ics1000.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.ics1000.activities.EventActionsActivity;
import com.veltanix.smarthome.ics1000.activities.animation.SlideAnimation;
import com.veltanix.smarthome.ics1000.models.Action;
import com.veltanix.smarthome.ics1000.models.Home;

/**
 * Represents an action or a delay in the action list of an event
 */
public final class EventActionView extends RelativeLayout {

	/**
	 * Parent
	 */
	EventActionsActivity parent;

	/**
	 * The action this view represents
	 */
	Action action;
	
	/**
	 * All the action buttons are visible when true
	 */
	boolean editing;
	
	/**
	 * Determines if this view represents a delay or not
	 */
	public boolean isDelay;
	
	/**
	 * A reference to this view
	 */
	EventActionView actionView;
	
	/**
	 * The delay of this view
	 * null means nothing is set
	 */
	String delay;

	/**
	 * Button to set the delay
	 */
	Button setdelay_btn;
	
	/**
	 * Move action up button
	 */
	ImageButton up_btn;
	
	/**
	 * Action description
	 */
	TextView details_txt;
	
	/**
	 * The device's zone
	 */
	TextView zone_txt;
	
	/**
	 * Delete action button
	 */
	ImageButton delete_btn;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param action
	 * @param isDelay
	 */
	public EventActionView(Context context, Action action, boolean isDelay){
		super(context);
		
		// The context must be an EventActionsActivity, because the click handlers use its wheels,
		// delay panel and action list directly.
		parent = (EventActionsActivity) context;
		
		View.inflate(context, R.layout.event_action_view, this);

		this.action = action;
		editing = false;
		this.isDelay = isDelay;
		actionView = this;
		if(action != null){
			// A null action leaves delay null, so the view then shows no delay text.
			delay = action.getDelay();
		}
		
		TextView title;
		ImageView icon;
		title = (TextView) findViewById(R.id.name);
		details_txt = (TextView) findViewById(R.id.details_txt);
		zone_txt = (TextView) findViewById(R.id.zone_txt);
		setdelay_btn = (Button) findViewById(R.id.setdelay_btn);
		setdelay_btn.setVisibility(View.GONE);
		setdelay_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Log.d("Set delay");
				if(parent != null && actionView != null && actionView.isDelay){
					// Wheel positions are set to the raw values, so each wheel's item index must
					// equal the hours, minutes or seconds it shows. Non-delay views get null from
					// getDelayValues, so nothing happens.
					int[] delayValues = actionView.getDelayValues();
					if(delayValues != null){
						parent.hours_whl.setCurrentItem(delayValues[0]);
						parent.mins_whl.setCurrentItem(delayValues[1]);
						parent.secs_whl.setCurrentItem(delayValues[2]);
						// Records this view on the parent before the delay panel slides in.
						parent.actionView = actionView;
						parent.delay_view.setVisibility(View.VISIBLE);
						parent.delay_anim = new SlideAnimation(parent.delay_view, parent);
						parent.delay_anim.start(1, false);
					}
				}
			}
			
		});
		if(isDelay){

			title.setText(R.string.delay);

			if(action != null){
				String delayString = getDelayString();
				details_txt.setText(delayString);
				// Delay text goes into both fields because setMode shows zone_txt and hides
				// details_txt while editing, and does the reverse otherwise.
				zone_txt.setText(delayString);
			}
			zone_txt.setVisibility(View.GONE);
		} else {
			if(action != null){
				title.setText((action.device == null) ? "" : action.device.name);
				String state;
				// The setting maps to a label. Open-close uses 0 close, 1 open, anything else
				// (such as 2) stop. Other devices use 0 off, -2 on, and 1..32 as a dim level: 17
				// gives (16/31*20 = 10.3, truncated to 10) * 5 = 50%, 32 gives 100% and 1 gives
				// 0%.
				if(action.isOpenClose()){
					if(action.setting == 0){
						state = Home.getString(R.string.close).toUpperCase();
					} else if(action.setting == 1){
						state = Home.getString(R.string.open).toUpperCase();
					} else {
						state = Home.getString(R.string.stop).toUpperCase();
					}
				} else if(action.setting == 0){
					state = Home.getString(R.string.off).toUpperCase();
				} else if(!action.device.isDimmer() && !action.device.isColourLEDs()){
					if(action.device.isMood()){
						state = action.device.mood.allOff ? Home.getString(R.string.off).toUpperCase()
								: Home.getString(R.string.start_mood).toUpperCase();
					} else {
						state = Home.getString(R.string.on).toUpperCase();
					}
				} else if(action.setting != -2){
					// Dim level 1..32 shown as a percentage in steps of 5
					state = ((int)((action.setting - 1) / 31.0f * 20) * 5) + "%";
				} else {
					state = Home.getString(R.string.on).toUpperCase();
				}
				details_txt.setText(state);
				zone_txt.setText((action.device == null) ? "" : (action.device.zone == null) ? "" : action.device.zone.getName());
			}
		}
		icon = (ImageView) findViewById(R.id.icon_img);

		if(isDelay){
			icon.setImageResource(R.drawable.icon_clock);
		} else {
			if(action != null && action.isMood()){
				// A missing device or mood is logged, and the icon from the layout stays.
				try{
					switch (action.device.mood.id) {
					case 1:
						icon.setImageResource(R.drawable.icon_switch);
						break;
		
					case 2:
						icon.setImageResource(R.drawable.icon_switch);
						break;
		
					case 3:
						icon.setImageResource(R.drawable.icon_switch);
						break;
		
					case 4:
						icon.setImageResource(R.drawable.icon_switch);
						break;
						
					default:
						icon.setImageResource(R.drawable.icon_switch);
						break;
					}
				} catch (NullPointerException e){
					Log.e(e.toString());
				}
			} else if(action != null && action.isDimmer()){
				icon.setImageResource(R.drawable.icon_dimmer);
			} else if(action != null && action.isOpenClose()){
				icon.setImageResource(R.drawable.icon_actuator);
			} else if(action != null && action.isColourLEDs()){
				icon.setImageResource(R.drawable.icon_unknown);
			} else {
				// Defaults to Switch
				icon.setImageResource(R.drawable.icon_switch);
			}
		}

		up_btn = (ImageButton) findViewById(R.id.up_btn);
		up_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Log.d("Move action up");
				if(parent != null && actionView != null){
					int index = parent.eventActionViews.indexOf(actionView);
					if(index == -1){
						Log.d("moveActionViewUp view not found in list.");
						return;
					}
					if(index == 0){
						Log.d("Trying to move index 0");
					}
					// The list and the layout are reordered together so they stay in step.
					// updateUpButton then refreshes which view hides its up button.
					parent.eventActionViews.remove(actionView);
					parent.eventActionViews.add(index - 1, actionView);
					parent.actionsLayout.removeView(actionView);
					parent.actionsLayout.addView(actionView, index);
					parent.updateUpButton();
				}
			}
			
		});

		delete_btn = (ImageButton) findViewById(R.id.delete_btn);
		delete_btn.setOnClickListener(new OnClickListener(){
	
			@Override
			public void onClick(View v) {
				Log.d("Delete action");
				if(parent != null){
					parent.removeActionView(actionView);
				}
			}
			
		});


		// Starts in display mode with every edit button hidden.
		setMode(false, false);

	}

	/**
	 * Returns "" unless this is a delay view with an action. In that case delay must be non-null.
	 */
	private String getDelayString(){
		boolean random = false;
		String delayString = "";
		if(isDelay && action != null){
			delayString = delay;
			// A delay is "h:m:s" with an optional R or r marking it random. A random delay is
			// shown as the up_to text plus everything after the first character, e.g. "R0:10:0"
			// becomes up_to + " 0:10:0".
			random = (delayString.indexOf("R") != -1) || (delayString.indexOf("r") != -1);
			if(random){
				delayString = getResources().getString(R.string.up_to) + " " +  delayString.substring(1);
			}
		}
		return delayString;
	}
	
	/**
	 * Sets the mode, 
	 * 
	 * @param editing, when true the buttons are visible when false they are not
	 * @param first its the first action and the up btn should be disabled
	 */
	public void setMode(boolean editing, boolean first){
		if(editing){
			// INVISIBLE rather than GONE, so the first row keeps the button's space.
			if(first){
				up_btn.setVisibility(View.INVISIBLE);
			} else {
				up_btn.setVisibility(View.VISIBLE);
			}
			delete_btn.setVisibility(View.VISIBLE);
			if(isDelay){
				setdelay_btn.setVisibility(View.VISIBLE);
				zone_txt.setVisibility(View.VISIBLE);
			}
			details_txt.setVisibility(View.GONE);
		} else {
			up_btn.setVisibility(View.GONE);
			delete_btn.setVisibility(View.GONE);
			if(isDelay){
				setdelay_btn.setVisibility(View.GONE);
				zone_txt.setVisibility(View.GONE);
			}
			details_txt.setVisibility(View.VISIBLE);
		}
	}
	
	public void setDelay(String delay){
		if(isDelay){
			boolean random = (delay.indexOf("R") != -1) || (delay.indexOf("r") != -1);
			this.delay = delay;
			if(random){
				zone_txt.setText(getResources().getString(R.string.up_to) + " " +  delay.substring(1));
				details_txt.setText(getResources().getString(R.string.up_to) + " " +  delay.substring(1));
			} else {
				zone_txt.setText(delay);
				details_txt.setText(delay);
			}
		} else {
			Log.d("Trying to set a delay for a none delay view");
		}
	}
	
	/**
	 * If true this action view is the very first of the list, thus its up button should be disabled
	 * 
	 * @param first
	 */
	public void setFirst(boolean first){
		if(first){
			up_btn.setVisibility(View.INVISIBLE);
		} else {
			up_btn.setVisibility(View.VISIBLE);
		}
	}
	
	public String getDelay(){
		// Non-delay views always get an empty string. Delay views may get null.
		return (isDelay) ? delay : "";
	}
	
	/**
	 * Returns the action delay in an int array: [ hours, mins, secs], a random indicator is ignored
	 * @return
	 */
	public int[] getDelayValues(){
		// Expects "h:m:s" with an optional leading R or r, e.g. "R1:30:5" gives {1, 30, 5}. Only
		// the first character is checked for the marker.
		if(!isDelay){
			return null;
		}
		String values[];
		
		String valueString = delay;
		if(delay.charAt(0) == 'r'|| delay.charAt(0) == 'R'){ // Remove the random indicator
			valueString = delay.substring(1);
		}
		values = valueString.split(":"); 
		return new int[]{ Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]) };
	}
	
	public Action getAction() {
		return action;
	}
	
}
