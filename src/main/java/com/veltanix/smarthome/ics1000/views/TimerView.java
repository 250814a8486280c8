/*
 * Shows one row of the timers list: the timer's icon, its name, and its action and time details,
 * plus up and delete buttons in edit mode. The host Context must be a TimersActivity. Its
 * timerViews list and timers_lyt layout are kept in step by the up and delete listeners, along
 * with the home's timer order and, on delete, the home and the gateway. setEdit and setFirst set
 * button visibility from the edit flag and from whether the row is first.
 */
package com.veltanix.smarthome.ics1000.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.ics1000.activities.TimersActivity;
import com.veltanix.smarthome.ics1000.models.Device;
import com.veltanix.smarthome.ics1000.models.Home;
import com.veltanix.smarthome.ics1000.models.LTimer;

import java.util.Collections;

/**
 * Shows a timer in the timer list
 * 
 */
public class TimerView extends RelativeLayout {

	/**
	 * Set only by the three-argument constructor.
	 */
	private LTimer timer;
	private boolean first;
	private boolean edit;

	private ImageView icon_img;
	private TextView name_txt;
	private TextView details_txt;
	private ImageButton up_btn;
	private ImageButton delete_btn;
	private ImageButton action_btn;

	private TimersActivity parent;
	private TextView zone_txt;

	/**
	 * Self reference read by the anonymous listeners to locate this row in the activity's list.
	 */
	private TimerView timerView;

	public TimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context);
	}

	public TimerView(Context context, LTimer timer, boolean first) {
		super(context);
		this.first = first;
		this.timer = timer;
		// inflate runs after the fields are assigned, so it can read timer and first.
		inflate(context);

		// Change background colour for disabled timers
		if (!timer.active) {
			RelativeLayout main_lyt = (RelativeLayout) findViewById(R.id.main_lyt);
			// Inactive timers get a tinted background.
			main_lyt.setBackgroundColor(Color.parseColor("#e2bfcb"));
		}
	}

	/*
	 * Init the view
	 */
	private void inflate(Context context) {

		// The controller is fetched from the application context and used to resolve the device,
		// name and action text.
		LightwaveRFController lightwave = ((ApplicationContext) context.getApplicationContext()).getLightwave();

		inflate(context, R.layout.timer_view, this);

		parent = (TimersActivity) context;
		timerView = this;

		action_btn = (ImageButton) findViewById(R.id.action_btn);
		up_btn = (ImageButton) findViewById(R.id.up_btn);
		up_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (parent != null) {
					TimersActivity activity = parent;
					TimerView moved = timerView;
					if (activity.timerViews != null) {
						int index = activity.timerViews.indexOf(moved);
						// Index 0 is already the top row and -1 means the row is not in the list,
						// so both cases leave everything unchanged.
						if (index <= 0) {
							return;
						}
						// Move the timer one place up in the list and in the layout
						int newIndex = index - 1;
						// Example: rows [A,B,C] with up pressed on C give index 2 and newIndex 1,
						// so the list becomes [A,C,B] and C is re-added at layout position 1. This
						// assumes the layout children follow the list order.
						Collections.swap(activity.timerViews, index, newIndex);
						activity.timers_lyt.removeView(moved);
						activity.timers_lyt.addView(moved, newIndex);
						if (activity.timerViews != null) {
							// First flags are recomputed so that only the new head hides its up
							// button.
							boolean isFirst = true;
							for (TimerView other : activity.timerViews) {
								other.setFirst(isFirst);
								isFirst = false;
							}
						}
						// Mirrors the move in the home's timersByName, keyed by the timer's name.
						com.veltanix.smarthome.commons.utils.Collections.moveKeyUp(activity.controller.home.home.timersByName, moved.getTimer().name);
					}
				}
			}
		});

		delete_btn = (ImageButton) findViewById(R.id.delete_btn);
		delete_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (parent != null) {
					TimersActivity activity = parent;
					TimerView removed = timerView;
					if (activity.timerViews != null) {
						int index = activity.timerViews.indexOf(removed);
						if (index != -1) {
							// Removed from the list, the layout, the home and the gateway.
							activity.timerViews.remove(index);
							activity.timers_lyt.removeView(removed);
							// If the head row was deleted, the next row becomes first and loses
							// its up button.
							boolean isFirst = true;
							for (TimerView other : activity.timerViews) {
								other.setFirst(isFirst);
								isFirst = false;
							}
							LTimer removedTimer = removed.getTimer();
							activity.controller.home.removeTimer(removedTimer);
							activity.controller.gateway.getMessageTransmitter().deleteTimer(removedTimer);
							removed.setVisibility(View.GONE);
						}
					}
				}
			}
		});

		icon_img = (ImageView) findViewById(R.id.icon_img);
		if (timer != null) {
			// Event timers get the scene icon. Other timers look up a device by timer.cmd; with no
			// cmd or no match, the icon is left as the layout sets it.
			if (timer.isEvent()) {
				icon_img.setImageResource(R.drawable.icon_scene);
			} else {
				// Set icon
				Device device;
				if (timer.cmd != null && !timer.cmd.isEmpty()) {
					device = lightwave.home.getDevice(timer.cmd);
				} else {
					device = null;
				}
				if (device != null) {
					Integer resId = null;
					if ("mood".equals(device.type)) {
						if (device.mood != null) {
							// Mood ids 1 to 4 have their own icons, and any other id uses the
							// generic mood icon.
							switch (device.mood.id) {
							case 1:
								resId = R.drawable.icon_mood1;
								break;
							case 2:
								resId = R.drawable.icon_mood2;
								break;
							case 3:
								resId = R.drawable.icon_mood3;
								break;
							case 4:
								resId = R.drawable.icon_mood4;
								break;
							default:
								resId = R.drawable.icon_mood;
								break;
							}
						} else {
							resId = R.drawable.icon_mood;
						}
					} else {
						// Device types missing from drawableLookup give null, which falls back to
						// the platform's small default button drawable.
						resId = Device.drawableLookup.get(device.type);
					}
					icon_img.setImageResource(resId == null ? 
							android.R.drawable.btn_default_small :resId);
				}
			}
		}

		name_txt = (TextView) findViewById(R.id.name);
		details_txt = (TextView) findViewById(R.id.details_txt);

		zone_txt = (TextView) findViewById(R.id.zone_txt);
		zone_txt.setVisibility(View.INVISIBLE);

		name_txt.setText(timer.getDisplayName(lightwave));
		// The first %s is either the action followed by a space, or empty for events, giving
		// "action at time" or just "at time".
		details_txt.setText(String.format(
				"%s%s %s",
				timer.isEvent() ? "" : String.format("%s ",
				timer.getActionString(lightwave)), 
				Home.getString(R.string.at),
				timer.getTimeString()));

		// Rows start in display mode.
		setEdit(false, first);
	}

	/**
	 * Sets the edit mode 
	 * 
	 * @param edit
	 * @param first
	 */
	public final void setEdit(boolean edit, boolean first) {
		// Outside edit mode the up button is hidden and delete is removed from the layout. In edit
		// mode a first row keeps up hidden, because this branch never makes it visible.
		this.first = first;
		this.edit = edit;
		if (this.edit) {
			if (!this.first) {
				up_btn.setVisibility(View.VISIBLE);
			}
			delete_btn.setVisibility(View.VISIBLE);
			action_btn.setVisibility(View.INVISIBLE);
		} else {
			up_btn.setVisibility(View.INVISIBLE);
			delete_btn.setVisibility(View.GONE);
			action_btn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the first flag in timer view
	 * 
	 * @param first If the timer is the first on the list
	 */
	public void setFirst(boolean first) {
		// The flag is always stored, but the up button changes only in edit mode; otherwise the
		// next setEdit call applies it.
		this.first = first;
		if (!edit) return;
		up_btn.setVisibility(this.first ? View.INVISIBLE : View.VISIBLE);
	}

	/*
	 * Returns the LTimer object
	 * 
	 * @return  LTimer
	 */
	public LTimer getTimer() {
		return timer;
	}

}
