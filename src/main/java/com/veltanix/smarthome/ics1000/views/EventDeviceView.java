package com.veltanix.smarthome.ics1000.views;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ics1000.models.Device;
import com.veltanix.smarthome.ics1000.models.Event;

/**
 * A selectable row for either a device, with on, off, stop and dimmer controls, or an event.
 */
public final class EventDeviceView extends RelativeLayout {

	private EventDeviceViewInterface parent;
	
	private EventDeviceView deviceView;
	
	/**
	 * The device this view represents
	 */
	private Device device;
	
	/**
	 * Context of the activity
	 */
	protected Context context;

	/**
	 * The event this view represents
	 */
	private Event event;

	/**
	 * Device name
	 */
	private TextView name_txt;

	/**
	 * Dimming percentage
	 */
	private TextView percent_txt;

	/**
	 * The on button
	 */
	private ImageButton on_btn;

	/**
	 * The off button
	 */
	private ImageButton off_btn;

	/**
	 * The stop button
	 */
	private ImageButton stop_btn;
	
	/**
	 * Check button
	 */
	private CheckBox check_btn;

	/**
	 * Device icon
	 */
	private ImageView icon_img;

	/**
	 * The container around the dimmer
	 */
	private View dimmerLayout;

	/**
	 * Dimmer slider
	 */
	private SeekBar dimmer_skb;

	/**
	 * Whether or not the device is turned on
	 */
	private boolean on;
	
	/**
	 * Whether or not the device is turned off
	 */
	private boolean off;

	/**
	 * Whether or not the opening / closing is stopped
	 */
	private boolean stop = false;

	/**
	 * Settings assigned to this view
	 */
	private int setting1, setting2;

	/**
	 * Represents whether or not this device is added as command for an event
	 */
	public boolean check;

	/**
	 * The initial dimmer level
	 */
	private int dimmerLevel;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param device
	 * @param on
	 * @param check
	 * @param dimmerLevel
	 * @param stop
	 */
	public EventDeviceView(Context context, Device device, boolean on, boolean check, int dimmerLevel, boolean stop) {
		super(context);

		// These fields are set before init because init pushes check, on, off and stop into the
		// widgets. device and its type must be non-null.
		this.check = check;
		this.on = on;
		this.off = !on;
		this.stop = stop;
		this.dimmerLevel = dimmerLevel;
		this.device = device;
		String type = this.device.type;

		init(context);

		name_txt.setText(this.device.name);

		if(this.device.isOpenClose()){
			stop_btn.setVisibility(View.VISIBLE);
		}

		if (type.equals("open-close")) {
			icon_img.setImageResource(R.drawable.icon_actuator);
			setOn(this.on);
			setOff(this.off);
		} else if (type.equals("socket")) {
			icon_img.setImageResource(R.drawable.icon_switch);
		} else if (type.equals("radiator")) {
			icon_img.setImageResource(R.drawable.icon_unknown);
		} else if (type.equals("mood")) {
			switch (device.mood.id) {
			case 1:
				icon_img.setImageResource(R.drawable.icon_switch);
				break;

			case 2:
				icon_img.setImageResource(R.drawable.icon_switch);
				break;

			case 3:
				icon_img.setImageResource(R.drawable.icon_switch);
				break;

			case 4:
				icon_img.setImageResource(R.drawable.icon_switch);
				break;
				
			default:
				icon_img.setImageResource(R.drawable.icon_switch);
				break;
			}
			on_btn.setVisibility(GONE);
			off_btn.setVisibility(GONE);
		} else if (type.equals("colour-leds")) {
			dimmerLayout.setVisibility(View.VISIBLE);
			icon_img.setImageResource(R.drawable.icon_unknown);
		} else if (type.equals("light-dimmer")) {
			dimmerLayout.setVisibility(View.VISIBLE);
		} else {
			dimmerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param event
	 */
	public EventDeviceView(Context context, Event event) {
		super(context);
		init(context);
		// device stays null here, so setOn and setOff return early, and getSetting needs a device.
		this.event = event;
		name_txt.setText(this.event.getLocalizedName());
		on_btn.setVisibility(INVISIBLE);
		off_btn.setVisibility(INVISIBLE);
		icon_img.setImageResource(R.drawable.icon_scene);
	}

	private void init(Context context) {
		this.context = context;
		// The context must implement EventDeviceViewInterface.
		parent = (EventDeviceViewInterface) this.context;
		deviceView = this;
		View.inflate(this.context, R.layout.event_device_view, this);

		check_btn = (CheckBox) findViewById(R.id.check_btn);
		check_btn.setChecked(check);
		check_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The box toggles check, and the parent is told only when it becomes checked.
				check = !check;
				if(check && parent != null && deviceView != null){
					parent.updateChecks(deviceView);
				}
			}
			
		});
		icon_img = (ImageView) findViewById(R.id.icon_img);
		name_txt = (TextView) findViewById(R.id.name);

		on_btn = (ImageButton) findViewById(R.id.open);
		on_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// On, off and stop are exclusive. Pressing one clears the others and checks the
				// row.
				on = true;
				setOn(on);
				off = !on;
				setOff(off);
				setChecked(true);
				if(on){
					stop = false;
					setStop(stop);
				}
			}

		});
		// Setup order matters. setOn touches only on_btn, setOff only off_btn, and setStop uses
		// both plus stop_btn, so each runs only after the views it uses are found.
		setOn(this.on);

		off_btn = (ImageButton) findViewById(R.id.close);
		off_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				off = true;
				setOff(off);
				setChecked(true);
				on = !off;
				setOn(on);
				if(off){
					stop = false;
					setStop(stop);
				}
			}

		});
		setOff(this.off);

		stop_btn = (ImageButton) findViewById(R.id.stop);
		stop_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				stop = true;
				setStop(stop);
				setChecked(true);
				if(stop){
					on = off = false;
					setOn(on);
					setOff(off);
				}
			}

		});
		setStop(this.stop);

		dimmerLayout = findViewById(R.id.dimmer_layout);
		dimmerLayout.setVisibility(View.GONE);
		percent_txt = (TextView) findViewById(R.id.percent);
		percent_txt.setVisibility(View.VISIBLE);

		dimmer_skb = (SeekBar) findViewById(R.id.dimmer_slider);
		// Progress 0..31 plus one gives the dim level 1..32 that getSetting returns and
		// EventActionView labels.
		dimmer_skb.setMax(31);
		// Set before the listener is attached, so neither the default of 17 nor a stored level
		// clears on and off. The default does not write the percent text. The level is applied
		// only for a device already in the event; callers pass 16 for every other row.
		dimmer_skb.setProgress(17);
		if (check && dimmerLevel > 0) {
			dimmer_skb.setProgress(dimmerLevel - 1);
			percent_txt.setText(((int)(dimmer_skb.getProgress() / 31.0f * 20) * 5) + "%");
			// A dimmer's stored level stands as after a slider move, so getSetting reports the
			// level and not on.
			if (device.isDimmer()) {
				on = off = false;
				setOff(off);
				setOn(on);
			}
		}
		dimmer_skb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Moving the slider clears on and off so getSetting reports the slider level.
				// fromUser is not checked, so later setProgress calls do this too. For example,
				// progress 16 gives 16/31*20 = 10.3, truncated to 10, times 5 = 50%.
				on = off = false;
				setOff(off);
				setOn(on);
				setChecked(true);
				if(percent_txt == null){
					percent_txt = (TextView) findViewById(R.id.percent);
				}
				// Progress 0..31 shown as a percentage in steps of 5
				percent_txt.setText(((int)(progress / 31.0f * 20) * 5) + "%");
			}
			
		});
		
	}

	public void setChecked(boolean checked){
		check = checked;
		check_btn.setChecked(check);
	}
	
	/**
	 * Sets the off-button enabled or disabled
	 * 
	 * @param off
	 */
	public void setOff(boolean off) {
		if(device == null){
			return;
		}
		String type = device.type;
		this.off = off;
		if (this.off) {
			if (type.equals("open-close"))
				off_btn.setImageResource(R.drawable.device_close);
			else
				off_btn.setImageResource(R.drawable.device_off);
			off_btn.setSelected(true);
		} else {
			if (type.equals("open-close"))
				off_btn.setImageResource(R.drawable.device_close);
			else
				off_btn.setImageResource(R.drawable.device_off);
			off_btn.setSelected(false);
		}
	}

	/**
	 * Sets the on-button enabled or disabled
	 * 
	 * @param on
	 */
	public void setOn(boolean on) {
		if(device == null){
			return;
		}
		String type = device.type;
		this.on = on;
		if (this.on) {
			if (type.equals("open-close"))
				on_btn.setImageResource(R.drawable.device_open);
			else
				on_btn.setImageResource(R.drawable.device_on);
			on_btn.setSelected(true);
		} else {
			if (type.equals("open-close"))
				on_btn.setImageResource(R.drawable.device_open);
			else
				on_btn.setImageResource(R.drawable.device_on);
			on_btn.setSelected(false);
		}
	}

	/**
	 * Sets the stop-button enabled or disabled
	 * 
	 * @param stop
	 */
	public void setStop(boolean stop) {
		this.stop = stop;
		if (this.stop) {
			// Stop resets both buttons to the open and close images, whatever the device type.
			off_btn.setImageResource(R.drawable.device_close);
			on_btn.setImageResource(R.drawable.device_open);
			stop_btn.setSelected(true);
		} else {
			stop_btn.setSelected(false);
		}
	}

	/**
	 * Returns the the device this view represents
	 * 
	 * @return device
	 */
	public Device getDevice() {
		return device;
	}

	/**
	 * Gets the state settings for this view
	 * 
	 * @return setting, 0 off, 1 on, -2 on for dimmers and colour LEDs,
	 *         2 stop or plain device, otherwise the dim level 1..32
	 */
	public int getSetting() {

		int settingInt = 0;
		if (off) {
			settingInt = 0;
		} else if (on) {
			if(device.isDimmer() || device.isColourLEDs()){
				settingInt = -2;
			} else {
				settingInt  = 1;
			}
		} else {
			if (stop || (!device.isDimmer() && !device.isColourLEDs())) {
				settingInt = 2;
			} else {
				settingInt = 1 + dimmer_skb.getProgress();
			}
		}

		return settingInt;
	}

	public void setSetting1(int s) {
		setting1 = s;
	}

	public void setSetting2(int s) {
		setting2 = s;
	}

	/**
	 * Gets the stop state
	 * 
	 * @return
	 */
	public boolean getStop() {
		return stop;
	}

	/**
	 * Returns true if this view represents an event
	 * 
	 * @return
	 */
	public boolean isEvent() {
		return event != null;
	}

	/**
	 * Returns the event this view represents
	 * 
	 * @return
	 */
	public Event getEvent() {
		return event;
	}
	
}
