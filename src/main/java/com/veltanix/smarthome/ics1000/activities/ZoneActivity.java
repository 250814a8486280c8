/*
 * Shows the devices of one zone as a vertical list of rows and lets the user add devices, reorder
 * or edit them, and drop a deleted device from the gateway's events and timers. Rows are always
 * rebuilt from the zone's device list by createListItems, which also refills editableDevices, so
 * edit-mode calls act on exactly the rows on screen. Adding a device takes two steps: a name
 * dialog, then the type picker, whose choice changes the zone and triggers a rebuild. Between
 * onResume and onPause the activity listens to the gateway so the status bar can follow connection
 * changes, and it publishes itself in Home.zoneActivity until destroyed.
 */
package com.veltanix.smarthome.ics1000.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.Toasts;
import com.veltanix.smarthome.commons.utils.ViewUtils;
import com.veltanix.smarthome.ics1000.controllers.ICS1000StateListener;
import com.veltanix.smarthome.ics1000.models.Action;
import com.veltanix.smarthome.ics1000.models.Device;
import com.veltanix.smarthome.ics1000.models.Event;
import com.veltanix.smarthome.ics1000.models.Home;
import com.veltanix.smarthome.ics1000.models.LTimer;
import com.veltanix.smarthome.ics1000.models.Mood;
import com.veltanix.smarthome.ics1000.models.Zone;
import com.veltanix.smarthome.ics1000.views.BaseDeviceView;
import com.veltanix.smarthome.ics1000.views.DeviceView;
import com.veltanix.smarthome.ics1000.views.DimmerView;
import com.veltanix.smarthome.ics1000.views.EditableView;
import com.veltanix.smarthome.ics1000.views.MoodView;
import com.veltanix.smarthome.ics1000.views.OpenCloseView;
import com.veltanix.smarthome.ics1000.views.StatusBar;

import java.util.ArrayList;

public class ZoneActivity extends TraceableActivity
	implements ICS1000StateListener
{
	/**
	 * Created on the first removal request and reused after that; the background task dismisses it
	 * when its loop ends.
	 */
	ProgressDialog progressDialog;
	/**
	 * Holds the name typed in the add-device dialog until the user picks a device type.
	 */
	protected String deviceName;
	
	protected ListView deviceTypePicker;
	protected View zoneItemsScrollView;
	protected LinearLayout zoneView;
	protected Zone zone;
	protected ViewGroup.LayoutParams layoutParams;
	
	private ImageButton backButton;
	private ImageButton actionButton;
	private ImageButton doneButton;
	private ImageButton editButton;
	
	private LightwaveRFController controller;
	private boolean editing = false;
	/**
	 * Holds the views on screen, in display order, with heating devices left out. It is cleared
	 * and refilled by every createListItems call.
	 */
	private ArrayList<EditableView> editableDevices = new ArrayList<EditableView>(10);
	private RemoveDeviceFromEvents removeDeviceFromEventsAS;
	private StatusBar statusBar;

	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.zone_view);
		
		this.controller = ((ApplicationContext) getApplicationContext()).getLightwave();

		// The launching intent must carry extras. A missing "zoneID" key reads as 0.
		int zoneId = getIntent().getExtras().getInt("zoneID");
		this.zone = controller.home.getZone(zoneId);
		// An unknown id gets a placeholder zone so the screen still opens. For example, zoneID 12
		// with no match shows a zone named "invalid 12" with id -1.
		if (this.zone == null)
		{
			this.zone = new Zone("invalid " + zoneId, -1);
		}
			
		zoneItemsScrollView = findViewById(R.id.zoneItemsScrollView);
		zoneView = (LinearLayout) findViewById(R.id.zoneItems);

        TextView screenTitleView = (TextView) findViewById(R.id.screen_title);
        screenTitleView.setText(zone.getName());

        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener()
		{
	        @Override
	        public void onClick (View v)
	        {
	        	// Leaving edit mode this way rebuilds the rows from the zone's data without
	        	// running makeDevicesNormal. That skips endEdit, checkPairing, listing-position
	        	// updates and the zone update calls.
	        	if (editing)
	        	{
	        		editing = !editing;
	        		createListItems ();
	        		setEditing (false);
	        	}
	        	else
	            	finish();
	        }
	    });

        actionButton = (ImageButton) findViewById(R.id.action_button);
        actionButton.setOnClickListener(new View.OnClickListener()
		{
	        @Override
	        public void onClick (View v)
	        {
	        	// Outside edit mode this button asks for a device name. Inside edit mode it
	        	// commits the edits the same way the done button does.
	        	if (!editing)
	        	{
					// setup popup to get device name
				    AlertDialog.Builder builder = new AlertDialog.Builder(ZoneActivity.this);
				    builder.setTitle(String.format("%s %s", getString(R.string.add), getString(R.string.device)));
	            	View view = View.inflate(ZoneActivity.this, R.layout.set_text_view, null);
				    builder.setView(view);
					final EditText deviceNameView = (EditText) view.findViewById(R.id.name);
				    
					builder.setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener()
	                {
	                    public void onClick(DialogInterface dialog, int id) {
	                		// The typed text is passed as it is, so an empty name reaches the
	                		// picker unchanged.
	                		displayDeviceTypePicker (deviceNameView.getText().toString());
	                    }
	                });
					
					builder.setNegativeButton(getResources().getString(R.string.cancel), null);
				    builder.show();
	        	}
	        	else
	        	{
	        		editing = !editing;
	        		makeDevicesNormal ();
	        		setEditing (false);
	        	}
	        }
		});

        doneButton = (ImageButton) findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener()
		{
	        @Override
	        public void onClick (View v)
	        {
	        	if (!editing)
	        	{
					// setup popup to get device name
				    AlertDialog.Builder builder = new AlertDialog.Builder(ZoneActivity.this);
				    builder.setTitle(String.format("%s %s", getString(R.string.add), getString(R.string.device)));
	            	View view = View.inflate(ZoneActivity.this, R.layout.set_text_view, null);
				    builder.setView(view);
					final EditText deviceNameView = (EditText) view.findViewById(R.id.name);
				    
					builder.setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener()
	                {
	                    public void onClick(DialogInterface dialog, int id) {
	                		displayDeviceTypePicker (deviceNameView.getText().toString());
	                    }
	                });
					
					builder.setNegativeButton(getResources().getString(R.string.cancel), null);
				    builder.show();
	        	}
	        	else
	        	{
	        		// Commits edits: makeDevicesNormal writes mood positions back and updates the
	        		// zone before the list is rebuilt.
	        		editing = !editing;
	        		makeDevicesNormal ();
	        		setEditing (false);
	        		actionButton.setVisibility(View.VISIBLE);
	        	}
	        }
	    });

        editButton = (ImageButton) findViewById(R.id.edit_button);
        editButton.setOnClickListener(new View.OnClickListener()
		{
	        @Override
	        public void onClick (View v)
	        {
	        	// Flips the flag rather than setting it to true; the layout hides this button
	        	// while editing, which keeps the flag and the UI in step.
	        	editing = !editing;
	        	makeDevicesEditable ();
	        	setEditing (true);
	        	actionButton.setVisibility(View.GONE);
	        }
	    });

        Toasts.displayHelpMessage(this, R.string.ics1000_room_intro);
        
        statusBar = (StatusBar) findViewById(R.id.status_bar);
        
        // A static handle that other code can use to reach this screen. It is cleared in
        // onDestroy.
        Home.zoneActivity = this;
	}

	/**
	 * Shows a wait dialog and starts a new background task that strips the device from events and
	 * timers. Any earlier task reference is replaced, not cancelled, so an earlier task keeps
	 * running until its own loop ends.
	 */
	public final void removeDeviceFromEvents (Device device)
	{
		Log.d("removeDeviceFromEvents " + device.name);
		if (this.removeDeviceFromEventsAS != null)
			this.removeDeviceFromEventsAS = null;

		if (progressDialog == null)
		{
			progressDialog = Dialogs.createProgressDialog (this);
			progressDialog.setTitle("");
			progressDialog.setMessage(Home.getString(R.string.please_wait));
		}
		
		progressDialog.show();

        removeDeviceFromEventsAS = new RemoveDeviceFromEvents ();
        removeDeviceFromEventsAS.execute(device);
	}
	
	/**
	 * Rebuilds every row from zone.devices. editableDevices is cleared first so it never holds
	 * views that were removed from the layout.
	 */
	private void createListItems()
	{
		this.editableDevices.clear();
		this.zoneView.removeAllViews();
		
		// addHorizontalDivider copies this.layoutParams, so it must exist before any divider is
		// added.
		if (this.layoutParams == null) 
			this.layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// With an empty zone nothing is added, not even the leading divider.
		if (this.zone.devices.size() > 0)
		{
			LinearLayout linearLayout = new LinearLayout(this);
        	linearLayout.setOrientation(LinearLayout.VERTICAL);
        	linearLayout.setLayoutParams(layoutParams);

        	ArrayList<Device> addedDevices = this.zone.devices;
        	if (addedDevices.size() > 0)
        	{
        		addDevicesToDisplay(this.zoneView, addedDevices);
        	}
    
        	this.zoneView.addView(linearLayout);
		}
	}
	
    /**
     * The edit button becomes INVISIBLE rather than GONE, so it keeps its space and the header
     * does not shift while done is shown.
     */
    protected final void setEditing(boolean edit)
    {
        ImageButton editButton = (ImageButton) findViewById(R.id.edit_button);
        if (edit)
        {
        	this.actionButton.setVisibility(View.GONE);
        	editButton.setVisibility(View.INVISIBLE);
        	doneButton.setVisibility(View.VISIBLE);
        }
        else
        {
        	this.actionButton.setVisibility(View.VISIBLE);
        	editButton.setVisibility(View.VISIBLE);
        	doneButton.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a divider before the first row and after each row, so n listed devices produce n rows
     * and n + 1 dividers. Heating devices are skipped, so positions in editableDevices can differ
     * from positions in zone.devices.
     */
    private void addDevicesToDisplay(LinearLayout listLayout, ArrayList<Device> devices)
    {
    	addHorizontalDivider(listLayout);
    	
    	for (Device device : devices)
    	{
			if (!device.isHeating()) // don't list the heating devices
			{				
				BaseDeviceView deviceView;
				// Dimmer is tested first, then mood, then open/close; a device matching several of
				// these gets the first view type that matches.
				if (device.isDimmer())
					deviceView = new DimmerView(this, device);
				else if (device.isMood())
					deviceView = new MoodView(this, device);
				else if (device.isOpenClose())
					deviceView = new OpenCloseView(this, device);
				else
					deviceView = new DeviceView(this, device);
				
				this.editableDevices.add((EditableView) deviceView);
				listLayout.addView(deviceView);
				addHorizontalDivider(listLayout);
			}
    	}
    }
    
    /**
     * Stores the name, builds the picker on first use only (the adapter and listener are reused
     * afterwards), and then swaps the device list out for the picker.
     */
    protected final void displayDeviceTypePicker (String deviceName)
    {
    	this.deviceName = deviceName;
    	Log.d("displayDeviceTypePicker deviceName=" + this.deviceName);
    	
    	if (deviceTypePicker == null)
    	{
	    	this.deviceTypePicker = (ListView) findViewById(R.id.deviceTypePicker);
	    	
			// ArrayAdapter reports each item's id as its position, so the entries below give ids
			// 0, 1 and 2, which index "light-dimmer", "socket" and "open-close" in deviceTypes.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.name);
	    	adapter.add(getString(R.string.dimmer));
	    	adapter.add(getString(R.string.on_off));
	    	adapter.add(getString(R.string.open_close));
	    	
	    	deviceTypePicker.setAdapter(adapter);
	    	
	    	deviceTypePicker.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
		        public void onItemClick(AdapterView<?> parent, View view, int index, long id)
		        {
		        	// Once the zone already has 7 or more devices, nothing is added. The picker is
		        	// still closed and the list rebuilt below.
		        	if (zone.devices.size() >= 7)
		        	{
		        		Toasts.userMessage(ZoneActivity.this, String.format("%s %d %s", getString(R.string.sorry_only), 6, getString(R.string.slots_for_devices_per_room)));
		        	}
		        	else
		        	{
			        	String deviceName = ZoneActivity.this.deviceName;
			        	String[] deviceTypes = {"light-dimmer", "socket", "open-close", "mood", "mood", "mood", "radiator",
			        			"colour-leds", "heating", "camera", "mag-switch", "pir-sensor"};
			        	String deviceType = deviceTypes[(int) id];
			        	
			        	// Only one heating device is allowed per zone; a second request of this
			        	// type is ignored without a message.
			        	if ((int) id == 6) // Heating device, don't add more than one of this type
			        	{
			    			boolean heatingAdded = false;
			    			for (Device addedDevice : zone.devices)
			    			{
			    				if (addedDevice.isHeating())
			    				{
			    					heatingAdded = true;
			    					break;
			    				}
			    			}
	
			    			if (!heatingAdded)
			    			{
					            Device device = new Device(deviceName, zone.getFreeDeviceId(), deviceType, false, zone);
					            zone.devices.add(device);
			    			}
			        	}
			        	else if ((int) id >= 3 && (int) id  < 6)
			        	{
	
				            int moodNumber = ((int) id) - 3;

				            boolean moodAdded = false;
			        		if (zone.moods != null && zone.moods.size() != 0)
			        		{
			        			for (Mood mood : zone.moods)
			        			{
			        				if (mood.id == moodNumber)
			        				{
			        					moodAdded = true;
			        					break;
			        					
			        				}
			        			}
			        		}
			        		
			        		if (!moodAdded)
			        		{
					            // The new mood's listing position is the current device count. For
					            // example, a zone with 4 devices gives position 4, which places
					            // the mood at the end.
					            Mood mood = new Mood(moodNumber, deviceName, zone.devices.size());
					            mood.zone = zone;
					            mood.zone = zone;
					            zone.moods.add(mood);
					            Device device = new Device(mood);
					            device.zone = zone;
					            zone.devices.add(device);
			        		}
			        	}
			        	else
			        	{
				            Device device = new Device(deviceName, zone.getFreeDeviceId(), deviceType, false, zone);
				            zone.devices.add(device);
			        	}
		        	}
		        	
		        	// All branches end here, so the picker always closes and the normal controls
		        	// come back, whether or not a device was added.
		        	ZoneActivity.this.deviceTypePicker.setVisibility(View.GONE);
		            ZoneActivity.this.editButton.setVisibility(View.VISIBLE);
		        	ZoneActivity.this.actionButton.setVisibility(View.VISIBLE);
		            ZoneActivity.this.zoneItemsScrollView.setVisibility(View.VISIBLE);
		            
		        	createListItems ();
		        }
			});
    	}

    	this.zoneItemsScrollView.setVisibility(View.GONE);
    	this.editButton.setVisibility(View.GONE);
    	this.actionButton.setVisibility(View.GONE);
    	this.deviceTypePicker.setVisibility(View.VISIBLE);
    }

    /**
     * Reordering changes the zone, so the rows are rebuilt; they are then put back into edit mode
     * because the rebuilt views start out normal.
     */
    public final void itemWasMoved()
    {
    	createListItems ();
    	makeDevicesEditable ();
    }

    private void makeDevicesEditable()
    {
    	boolean first = true;
    	for (EditableView ev : this.editableDevices)
    	{
    		// Only the first row receives true, so startEdit can tell the top row from the others.
    		ev.startEdit(first);
    		first = false;
    	}
    }
    
    /**
     * Ends editing on each row, writes each mood view's on-screen index back as its listing
     * position, then lets the zone update and make device names unique before the rows are rebuilt
     * from the result.
     */
    private void makeDevicesNormal()
    {
    	int idx = 0;
    	for (EditableView ev : this.editableDevices)
    	{
    		ev.endEdit();
    		ev.checkPairing();
    		if (ev instanceof MoodView)
    		{
    			Log.d("makeDevicesNormal() updating Mood listingPosition to " + idx);
    			MoodView moodView = (MoodView) ev;

    			Mood mood = moodView.getMood();
    			if (mood != null)
    			{
    				// idx counts listed rows only, so with rows [dimmer, mood, socket] the mood
    				// gets position 1.
    				mood.listingPosition = idx; 
    			}
    		}
    		idx++;
    	}
    	
    	zone.updateDevicesAndMoods();
    	zone.ensureUniqueDeviceNames();
    	createListItems ();

    	// keep the soft keyboard hidden
    	getWindow().setSoftInputMode (
    		    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void addHorizontalDivider(LinearLayout listLayout)
    {
		// Reads the current theme's listDivider drawable so dividers match the platform list
		// style.
		int[] attrs = new int[] { android.R.attr.listDivider };
		TypedArray ta = getApplicationContext().obtainStyledAttributes(attrs);
		Drawable divider = ta.getDrawable(0);
		ta.recycle();
    	
    	// add horizontal divider
        View dividerView =new View(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.layoutParams);
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // The height is the density scale cast to int, so a scale of 2.5 gives a 2-pixel line.
        params.height = (int) ViewUtils.getDensityScale(this);
        dividerView.setLayoutParams(params);
        dividerView.setBackgroundDrawable(divider);

        listLayout.addView(dividerView);
    }

    /**
     * Runs removal passes off the UI thread, and each pass removes at most one item. It first
     * looks for one event action that uses the device; if none is found it looks for one timer.
     * Then it waits one second and repeats while the last pass removed something. For example, a
     * device used in two events and one timer takes four passes: event, event, timer, then an
     * empty pass.
     */
    private final class RemoveDeviceFromEvents extends AsyncTask<Device, Void, Long>
    {
        /**
         * Filled on the worker thread and read in onPostExecute. A name appears once per removed
         * action, so an event holding the device twice is listed twice.
         */
        ArrayList<String> eventsAffected = new ArrayList<String>();
        
        @Override
        protected Long doInBackground(Device... devices)
        {
        	Device device = devices[0];
        	if (null == device)
        		return 0L;
        	
        	// Devices are matched by hardware key, not by object identity, so actions that refer
        	// to another Device object for the same hardware are matched too.
        	String hwKey = device.getHwKey();
        	boolean removed = false;
        	while (true)
        	{
        		Log.d("removeDeviceFromEvents AsyncTask " + device.name);
        		
        		try
				{
					removed = false;
					
        			for (Event event : controller.home.getEvents())
	                {
	                    for (Action action : event.actions)
	                    {
	                        if (action.device == null)
	                            continue;
	                            
	                    	String actionHwKey = action.device.getHwKey();
	                        Log.d(String.format("removeDeviceFromEvents AS %s %s >> %s", action.device.name, actionHwKey, hwKey));
	                    	if (actionHwKey.equals(hwKey))  
	                    	{
	                    		removed = true;
	                    		eventsAffected.add(event.name);
	                    		// The loop breaks right after removing the action, so the for-each
	                    		// over event.actions does not continue over a modified list.
	                    		event.actions.remove(action);
	                    		removed = true;
	                            break;
	                        }
	                    }
	
	                    if (removed)
	                    {
	                        // Sends the shortened event back to the gateway, and only one event is
	                        // handled per pass.
	                        controller.gateway.getMessageTransmitter().createEvent(event);
	                        break;
	                    }
	                }
				}
				catch (RuntimeException e)
				{
					Log.e("RemoveDeviecFromEvents RuntimeException: " + e.getMessage());
					e.printStackTrace();
				}
				
	            // find Timers with the device in them
	            if (!removed)
	            {
		        	for (LTimer timer : controller.home.getTimers())
		        	{
		        		if (timer.cmd == null || timer.cmd.equals(""))
		        			continue;
		        		
		                Log.d(String.format("removing timers that include this device AS %s >> %s", timer.cmd, hwKey));
	
		                // A timer belongs to the device when its command text begins with the
		                // device's hardware key, with or without the leading '!' that a timer read
		                // from the gateway keeps. Only one timer is deleted per pass.
		                if (timer.cmd.startsWith(hwKey) || timer.cmd.startsWith("!" + hwKey))
	                    {
	                    	controller.home.removeTimer(timer);
	                        controller.gateway.getMessageTransmitter().deleteTimer(timer);
	                        removed = true;
	                        break;
	                    }
	                }
	            }
	            
	            try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				
				// Stops as soon as a pass finds nothing, or when the task is cancelled; otherwise
				// it scans again from the start of both lists.
				if (!removed || isCancelled())
            		break;
        	}

            progressDialog.dismiss();
			return 0L;
        }

        @Override
        protected void onProgressUpdate(Void... progress)
        {
        }

        protected void onPostExecute(Long result)
        {
            // Stays silent if the screen is closing or no event was changed; timer removals alone
            // produce no dialog.
            if (!ZoneActivity.this.isFinishing() && eventsAffected.size() > 0)
        	{
            	String events = "";
            	for (String eventName : eventsAffected)
            	{
            		// Joins names with commas. For example, ["Evening", "Away"] gives "Evening,
            		// Away".
            		if (events.equals(""))
            			events = eventName;
            		else
            			events = events + ", " + eventName;
            	}
            	
            	String message = getString(R.string.ics1000_scenes_removing_affects) + events + getString(R.string.please_check_these_scenes);
            	Log.d("removeDeviceFromEvents ended " + message);
            	Dialogs.createAlertDialog(Home.getString(R.string.error), message, ZoneActivity.this).show();
        	}
        }
    }
    
	@Override
	protected void onResume()
	{
		super.onResume();

		// Each resume returns to normal mode. makeDevicesNormal commits any views left over from
		// an interrupted edit before the list is rebuilt.
		editing = false;
		setEditing (false);
		makeDevicesNormal ();
		createListItems ();

		// Paired with removeListener in onPause, so state changes reach this screen only while it
		// is in the foreground.
		this.controller.gateway.addListener(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		if (this.removeDeviceFromEventsAS != null)
			this.removeDeviceFromEventsAS = null;
		
		this.controller.gateway.removeListener(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Home.zoneActivity = null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// The focus is captured before dispatch so that hiding the keyboard depends on whether a
		// text field had focus when the touch started.
		View v = getCurrentFocus();
    	boolean ret = super.dispatchTouchEvent(ev);

    	if (v instanceof EditText)
    	{
    	    View w = getCurrentFocus();
    	    int scrcoords[] = new int[2];
    	    w.getLocationOnScreen(scrcoords);
    	    // Converts the raw screen point into the focused view's parent coordinates, so it can
    	    // be compared directly with getLeft, getRight, getTop and getBottom.
    	    float x = ev.getRawX() + w.getLeft() - scrcoords[0];
    	    float y = ev.getRawY() + w.getTop() - scrcoords[1];

    	    // The keyboard is hidden only when a finger lifts outside the focused field; touches
    	    // inside it keep the keyboard open.
    	    if (ev.getAction() == MotionEvent.ACTION_UP
    	            && (x < w.getLeft() || x >= w.getRight()
    	            || y < w.getTop() || y > w.getBottom()) )
    	    {
    	        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	        imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
    	    }
    	}
    	return ret;
	}

	@Override
    public final void stateChanged(final com.veltanix.smarthome.ics1000.controllers.State state)
    {
	    // Gateway callbacks may arrive off the UI thread, so the status bar is updated on the UI
	    // thread.
	    runOnUiThread(new Runnable ()
		{
			public void run()
			{
				// The remote indicator is on for any state other than LOCAL. The home indicator is
				// on when the phone's current SSID equals the home's SSID.
				statusBar.updateRemoteUI(state != com.veltanix.smarthome.ics1000.controllers.State.LOCAL);
				String currentSSID = Home.getCurrentSSID();
				statusBar.updateHomeUI(currentSSID.equals(controller.home.getSSIDName()));
			}
	    });
    }
}
