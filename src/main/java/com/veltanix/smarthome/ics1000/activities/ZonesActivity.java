/*
 * Shows the home's rooms (zones), read from the shared controller's home model, with an edit mode
 * for renaming, deleting, reordering and adding rooms, plus buttons that trigger the home and away
 * scenes and a checkbox for at-home mode. Every model change is followed by recreateList, which
 * builds a fresh adapter from controller.home.getZones(). setEditing only toggles the header
 * buttons, and the adapter reads the editing flag when it builds rows. Renames are staged in the
 * adapter's nameChanges map and written to the zones only by the done button. The activity
 * registers as a gateway state listener in onResume and unregisters in onPause, and stateChanged
 * and updateUI_rn refresh the connection icons and the checkbox.
 */
package com.veltanix.smarthome.ics1000.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.commons.utils.Collections;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.Toasts;
import com.veltanix.smarthome.ics1000.controllers.ICS1000StateListener;
import com.veltanix.smarthome.ics1000.controllers.State;
import com.veltanix.smarthome.ics1000.models.Event;
import com.veltanix.smarthome.ics1000.models.Home;
import com.veltanix.smarthome.ics1000.models.Zone;
import com.veltanix.smarthome.ics1000.utils.Ics1000Preferences;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ZonesActivity extends TraceableActivity implements ICS1000StateListener {

	private ImageButton backButton, editButton, actionButton, doneButton;
	private TextView titleTextView;
	
	ZoneArrayAdapter zonesAdapter;
		
	LightwaveRFController controller;
	
	private boolean editing = false; //when this is true the list-item will become editable and delete-buttons will appear.

	private boolean home;
	private boolean remote;
	
	private ImageView remote_img, home_img;
	private Button homeButton, awayButton;
	private RelativeLayout switch_lyt;
	private CheckBox athome_chk;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.zones_view);
		
		// The controller is fetched again in onResume, so the handlers below use whichever
		// instance the application held at the last resume.
		controller = ((ApplicationContext) getApplicationContext()).getLightwave();
		
		titleTextView = (TextView) findViewById(R.id.screen_title);
		titleTextView.setText(R.string.rooms);
		
		backButton = (ImageButton) findViewById(R.id.back_button);		
		backButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Discards staged renames. The zones were never changed, so the rebuilt rows show
				// the old names.
				zonesAdapter.nameChanges.clear();
				setEditing(false);
				recreateList();
			}
		});
		
		editButton = (ImageButton) findViewById(R.id.edit_button);
		editButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				setEditing(true);
				recreateList();
			}
		});
			
		actionButton = (ImageButton) findViewById(R.id.action_button);
		actionButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Caps the home at 8 rooms, which matches the id range 1 to 8 searched when a room
				// is added.
				if(controller.home.getZones().size() < 8) {
					AlertDialog.Builder b = new AlertDialog.Builder(ZonesActivity.this);
					
					b.setTitle(String.format("%s %s", getString(R.string.add), getString(R.string.room)));
					
					View setTextView = View.inflate(ZonesActivity.this, R.layout.set_text_view, null);
					final TextView nameView = (TextView) setTextView.findViewById(R.id.name);
					
					b.setView(setTextView);
					
					b.setPositiveButton(getResources().getString(R.string.add), new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int whichButton) {
					        String name = nameView.getText().toString();
					        // A name is accepted only if no zone already uses it, it is non-empty
					        // and it has at most 16 characters. For example, a 17-character name
					        // is rejected with a toast and no zone is created.
					        if(!controller.home.containsZoneName(name) && !name.isEmpty() && name.length() <= 16) {
						        // first free zone id in 1..8
						        int id = -1;
						        for(int i = 1; i < 9; i++) {
						        	if(!controller.home.home.zonesById.containsKey(i)) {
						        		id = i;
						        		break;
						        	}
						        }
								
						        Zone zone = new Zone(name, id);
								
								// The new zone goes straight into the model's zonesById, keyed by
								// its id. Unlike renames, an added room is not staged.
								controller.home.home.zonesById.put(zone.id, zone);
								
								recreateList();
					        }
					        else {
					        	Toasts.userMessage(ZonesActivity.this, R.string.enter_a_valid_room_name);
					        }
					    }
					});
					
					b.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int whichButton) {
					    }
					});

					b.show();
				}
				else {
					Dialogs.createAlertDialog(R.string.error, R.string.rooms_maximum_reached, ZonesActivity.this).show();
				}
			}
		});
		
		doneButton = (ImageButton) findViewById(R.id.done_button);
		
		doneButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Applies the staged renames from the current adapter. This must happen before
				// recreateList, which replaces the adapter along with its nameChanges map.
				for(Zone zone : zonesAdapter.nameChanges.keySet()) {
					zone.setName(zonesAdapter.nameChanges.get(zone));
				}
				
				setEditing(false);
				recreateList();
				
				Toast.makeText(ZonesActivity.this, R.string.ics1000_save_to_cloud_reminder, Toast.LENGTH_LONG).show();
			}
		});
		
		remote_img = (ImageView) findViewById(R.id.remote);
		home_img = (ImageView) findViewById(R.id.home);
		athome_chk = (CheckBox) findViewById(R.id.athome_chk);
		athome_chk.setOnClickListener(new View.OnClickListener()  {
		    public void onClick(View v) {
		    	// Setting atHomeClicked makes updateUI_rn show the user's choice instead of the
		    	// value it derives. An unchecked box forces remote mode on the gateway.
		    	Home.atHomeClicked = true;
		    	Home.atHome = athome_chk.isChecked();
		    	controller.gateway.setRemoteForced(!athome_chk.isChecked());
		    }
		});
		homeButton = (Button) findViewById(R.id.zoneHomeProfileButton);	
		homeButton.setOnClickListener(new View.OnClickListener()  {
		    public void onClick(View v) {
		    	Log.d("Arrive Home pressed");
		    	Event activatedScene = null;
		    	// The first event flagged as home is used. If several are flagged, the iteration
		    	// order of eventsByName decides which one.
		    	for (Event scene : controller.home.home.eventsByName.values()) {
					if (scene.isHome()) {
						activatedScene = scene;
						break;
					}
				}
				if (activatedScene != null) {
					// A home scene with no actions opens EventActionsActivity for that event in
					// mode 2 instead of transmitting anything. The return skips the "triggered"
					// toast.
					if (activatedScene.actions.size() == 0) {
						Intent i = new Intent(ZonesActivity.this, EventActionsActivity.class);
						i.putExtra("eventName", activatedScene.name);
						i.putExtra("mode", 2);
						startActivity(i);
						return;
					}
					// Otherwise the scene is queued on the gateway's message transmitter and the
					// user gets a short confirmation.
					controller.gateway.getMessageTransmitter().queue(activatedScene);
					Toast.makeText(ZonesActivity.this, R.string.scene_triggered, Toast.LENGTH_SHORT).show();
				}
		    }});
		       
		awayButton = (Button) findViewById(R.id.zoneAwayProfileButton);		 
		awayButton.setOnClickListener(new View.OnClickListener()  {
			public void onClick(View v) {
		    	Log.d("Leave Home pressed");
		    	Event activatedScene = null;
				// Mirrors the home button but picks the first event flagged as away, in the
				// iteration order of eventsByName.
				for(Event scene: controller.home.home.eventsByName.values()) {
					if(scene.isAway()) {
						activatedScene = scene;
						break;
					}
				}
				if(activatedScene != null) {
					if (activatedScene.actions.size() == 0) {
						Intent i = new Intent(ZonesActivity.this, EventActionsActivity.class);
						i.putExtra("eventName", activatedScene.name);
						i.putExtra("mode", 2);
						startActivity(i);
						return;
					}
					controller.gateway.getMessageTransmitter().queue(activatedScene);
					Toast.makeText(ZonesActivity.this, R.string.scene_triggered, Toast.LENGTH_SHORT).show();
				}
		    }});
		
		
		switch_lyt=(RelativeLayout)findViewById(R.id.switch_lyt);
		// The panel stays hidden until onResume reads the showSwitchPanel preference.
		switch_lyt.setVisibility(View.GONE);
	}
	
	/**
	 * Callers follow this with recreateList, because rows read the editing flag only when they are
	 * built. Outside edit mode the back button is INVISIBLE rather than GONE, so it keeps its
	 * space in the header.
	 */
	final void setEditing(boolean editing) {
		this.editing = editing;
		
		if(this.editing) {
			backButton.setImageResource(R.drawable.icon_back_unselected);
			backButton.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.GONE);
			actionButton.setVisibility(View.GONE);
			doneButton.setVisibility(View.VISIBLE);
		}
		else {
			backButton.setImageResource(R.drawable.icon_edit_unselected);
			backButton.setVisibility(View.INVISIBLE);
			editButton.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.VISIBLE);
			doneButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		controller = ((ApplicationContext) getApplicationContext()).getLightwave();
		
		// Each resume starts outside edit mode with a list rebuilt from the current model.
		setEditing(false);
		
		recreateList();
		
		// This registration is paired with removeListener in onPause. Posting updateUI_rn
		// refreshes the checkbox at once, before any state change arrives.
		controller.gateway.addListener(this);
		updateUI_hdlr.post(updateUI_rn);
		
		SharedPreferences p = getSharedPreferences(Home.getPreferencesFileName(), Context.MODE_PRIVATE);
		// When the preference has never been written, the switch panel is shown by default.
		boolean switchVisible = p.getBoolean("showSwitchPanel", true);
		if(switchVisible) {
			switch_lyt.setVisibility(View.VISIBLE);
		}else {
			switch_lyt.setVisibility(View.GONE);
		}
		
		
		 
		// With no home SSID configured, the checkbox is shown and enabled only when the gateway
		// reports a switch. This is the same rule as the first branch of updateUI_rn.
		if(TextUtils.isEmpty(controller.home.getSSIDName()))
		{
			athome_chk.setVisibility(View.VISIBLE);
			
			if(controller.gateway.switchAvailable) {
				athome_chk.setEnabled(true);
				athome_chk.setAlpha(1f);
			}else {
				athome_chk.setEnabled(false);
				athome_chk.setAlpha(0.5f);
			}
		}
		
		
		
		Calendar cal = Calendar.getInstance();
		// Builds a day/month/two-digit-year string. The month is zero-based in Calendar, hence the
		// +1, and the year is reduced by 2000.
		String cTime =	String.format("%02d/%02d/%02d", 
				cal.get(Calendar.DAY_OF_MONTH),
				cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.YEAR) - 2000);
		
		controller.data.getDawnDuskUpdateDate().equals(cTime);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops state callbacks while the activity is not in the foreground.
		controller.gateway.removeListener(this);
	}
	
	@Override
	public void stateChanged(final State state) {
		boolean atHome=false;
		// When Wi-Fi equality checking is on, "at home" means the stored current SSID equals the
		// home's configured SSID. When it is off, the user always counts as at home.
		if(controller.gateway.checkWifiEquality)
		{
			atHome=new Ics1000Preferences(ZonesActivity.this).currentSSIDName.equals(controller.home.getSSIDName());
		}
		else
			atHome=true;
		
		// Any state other than LOCAL counts as remote.
		this.remote = state != State.LOCAL;
		this.home = atHome;
		final boolean isHome = atHome;
		updateUI_hdlr.post(updateUI_rn);
		
		
		
		// The icon updates are wrapped in runOnUiThread so they touch views on the UI thread
		// whichever thread delivered the state change.
		runOnUiThread(new Runnable() {
			public void run() {
				((ImageView)findViewById(R.id.home)).setImageResource(isHome?R.drawable.icon_wifi_home:R.drawable.icon_home2);
				((ImageView)findViewById(R.id.remote)).setImageResource((state == State.LOCAL)?R.drawable.icon_wifi:R.drawable.icon_wifi0002);
				
			}
		});
		
	}
	
	/**
	 * Each recreateList creates a new adapter, so nameChanges only holds renames typed since the
	 * last rebuild. It maps each zone to its pending name.
	 */
	final class ZoneArrayAdapter extends ArrayAdapter<Zone> {
		Map<Zone, String> nameChanges = new HashMap<Zone, String>(); 
		
		public ZoneArrayAdapter() {
			super(ZonesActivity.this, R.layout.editable_text_item, R.id.item_name_view);
		}
		
		/**
		 * A new row is inflated on every call and convertView is ignored, so each row's listeners
		 * are bound to its own zone. Tapping a row opens ZoneActivity with that zone's id.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final Zone zone = getItem(position);
			
			View rowView = View.inflate(ZonesActivity.this, R.layout.editable_text_item, null);
			
			rowView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(ZonesActivity.this, ZoneActivity.class);
					i.putExtra("zoneID", zone.id);
					startActivity(i);
				}
			});
			
			final TextView nameTextView = (TextView) rowView.findViewById(R.id.item_name_view);
			nameTextView.setText(zone.getName());
			
			EditText nameEditText = (EditText) rowView.findViewById(R.id.item_view);
			nameEditText.setText(zone.getName());
			nameEditText.addTextChangedListener(new ZoneNameChangeWatcher(zone));
			
			ImageButton delete = (ImageButton) rowView.findViewById(R.id.delete_button);
			delete.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					// Deletion changes the model immediately. The rebuild that follows creates a
					// new adapter, so renames still staged for other rows are dropped.
					controller.home.home.zonesById.remove(Integer.valueOf(zone.id));
					recreateList();
				}
			});
			
			ImageButton up = (ImageButton) rowView.findViewById(R.id.up_button);
			up.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					// The reorder is done on zonesById itself. getZones then yields the new order
					// when recreateList refills the adapter.
					Collections.moveKeyUp(controller.home.home.zonesById, zone.id);
					recreateList();
				}
			});
			
			ImageView arrow = (ImageView) rowView.findViewById(R.id.arrow_right);
			
			if(editing) {
				nameTextView.setVisibility(View.GONE);
				delete.setVisibility(View.VISIBLE);
				nameEditText.setVisibility(View.VISIBLE);
				arrow.setVisibility(View.GONE);
				// The first row has nothing above it, so its up button is hidden.
				up.setVisibility((position == 0) ? View.GONE : View.VISIBLE);
			}
			else {			
				nameTextView.setVisibility(View.VISIBLE);
				arrow.setVisibility(View.VISIBLE);
				delete.setVisibility(View.GONE);
				nameEditText.setVisibility(View.GONE);
				up.setVisibility(View.GONE);
				
				String result = nameEditText.getText().toString();
				if(!zone.getName().equals(result)) {
					zone.setName(result);
					nameTextView.setText(result);
				}
				
				// Leaving edit mode hides the soft keyboard through this row's window token.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
			}
			
			return rowView;
		}
		
		private final class ZoneNameChangeWatcher implements TextWatcher {
			private Zone zone;

			private ZoneNameChangeWatcher(Zone zone) {
				this.zone = zone;
			}

			public void afterTextChanged(Editable s) {}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
		        String name = s.toString();
		        // A name is valid when it is non-empty, at most 16 characters long, and either
		        // equal to the zone's current name or unused by other zones. Typing the original
		        // name back removes the staged entry. An invalid name, such as an emptied field,
		        // shows a toast on each keystroke and leaves any earlier staged value in place.
		        if(!name.isEmpty() && name.length() <= 16 && (name.equals(zone.getName()) || !controller.home.containsZoneName(name))) {
		        	if(!s.toString().equals(zone.getName())) {
		        		nameChanges.put(zone, s.toString());
		        	}
		        	else {
		        		nameChanges.remove(zone);
		        	}
		        }
		        else {
		        	Toasts.userMessage(ZonesActivity.this, R.string.enter_a_valid_room_name);
		        }
			}
		}
	}
	
	/**
	 * Recreate the list.  Ignoring the previous adapters content.
	 */
	final void recreateList() {
		// Replacing the adapter discards its nameChanges. Rows appear in the order getZones
		// returns.
		zonesAdapter = new ZoneArrayAdapter();
		ListView listView = (ListView) findViewById(R.id.zones_list);
		listView.setAdapter(zonesAdapter);
		
		for(Zone zone : controller.home.getZones()) {
			zonesAdapter.add(zone);
		}
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	      // Focus is sampled before dispatch so the keyboard is only considered when an EditText
	      // was focused as the touch arrived.
	      View v = getCurrentFocus();
	      boolean ret = super.dispatchTouchEvent(ev);
	      
	      if (v instanceof EditText) {
	        View w = getCurrentFocus();
	        int scrcoords[] = new int[2];
	        w.getLocationOnScreen(scrcoords);
	        // Converts the raw screen touch into the parent's coordinates so it can be compared
	        // with getLeft/getRight. For example, with left 20 and the view at screen x 100, a
	        // rawX of 90 gives x = 90 + 20 − 100 = 10, which is below left, so the touch lies
	        // outside.
	        float x = ev.getRawX() + w.getLeft() - scrcoords[0];
	        float y = ev.getRawY() + w.getTop() - scrcoords[1];

	        // The keyboard is hidden only when the finger lifts outside the focused field's
	        // bounds.
	        if (ev.getAction() == MotionEvent.ACTION_UP 
	            && (x < w.getLeft() || x >= w.getRight() 
	            || y < w.getTop() || y > w.getBottom()) ) { 

	          InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	          imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
	        }
	      }
	      return ret;
	}



	/**
	 * The Handler is bound to the thread that constructs the activity, and updateUI_rn runs on
	 * that thread when posted.
	 */
	private final Handler updateUI_hdlr = new Handler();
	
	private final Runnable updateUI_rn = new Runnable(){
		@Override
		public final void run() {
			// With no home SSID configured, the rule matches onResume: the checkbox is shown and
			// enabled only when the gateway reports a switch.
			if(TextUtils.isEmpty(controller.home.getSSIDName()))
			{
				athome_chk.setVisibility(View.VISIBLE);
				
				if(controller.gateway.switchAvailable) {
					athome_chk.setEnabled(true);
					athome_chk.setAlpha(1f);
				}else {
					athome_chk.setEnabled(false);
					athome_chk.setAlpha(0.5f);
				}
				
				
			}
			else
			{
				home_img.setVisibility(View.VISIBLE);
								
				// The checkbox is hidden only when the device reports a real SSID (not empty and
				// not "no wifi"), equality checking is on, and that SSID matches the home's. In
				// every other case it stays visible.
				if(!Home.getCurrentSSID().isEmpty() && !Home.getCurrentSSID().equals("no wifi") 
						&& controller.gateway.checkWifiEquality
						&&Home.getCurrentSSID().equals(controller.home.getSSIDName())
						)
					athome_chk.setVisibility(View.INVISIBLE);
				else
					athome_chk.setVisibility(View.VISIBLE);
			}
			
			// Once the user has clicked the checkbox, the static Home.atHome value wins. Otherwise
			// the box is checked only when the gateway is not forced remote, has a switch, is
			// registered, and the current SSID equals the home SSID.
			if (Home.atHomeClicked) {
				athome_chk.setChecked(Home.atHome);
			} else {
				athome_chk
						.setChecked(!(controller.gateway.forceRemote 
								|| !controller.gateway.switchAvailable 
								||controller.gateway.notRegistered) 
								&& Home.getCurrentSSID().equals(controller.home.getSSIDName()) 
								);
			}
				
			
			
		}
	};
	
}
