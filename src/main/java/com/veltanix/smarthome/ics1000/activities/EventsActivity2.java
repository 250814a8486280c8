/*
 * Shows the scenes tab: the home's events in a list that can switch into an edit mode. The edit,
 * action, done and back buttons toggle the `editing` flag, and each row is redrawn from it. In
 * edit mode, rows become text fields whose valid edits gather in the adapter's `nameChanges` map.
 * Leaving edit mode through done, back or action pushes each rename to the gateway and the home
 * model. Outside edit mode, the action button opens an add-scene dialog handled by
 * AddEventListener.
 */
package com.veltanix.smarthome.ics1000.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.commons.utils.Collections;
import com.veltanix.smarthome.commons.utils.Locales;
import com.veltanix.smarthome.commons.utils.Toasts;
import com.veltanix.smarthome.ics1000.models.Action;
import com.veltanix.smarthome.ics1000.models.Event;
import com.veltanix.smarthome.ics1000.models.Home;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventsActivity2 extends TraceableActivity {
  /**
   * Read by the row views and click handlers to choose between the browse and edit behaviour, so
   * it must be set before the list is rebuilt or redrawn.
   */
  private boolean editing = false;
  private EventArrayAdapter eventsAdapter;
  protected ListView eventList;
  /**
   * The controller is fetched again in onResume, so the list always reads the current home model.
   */
  LightwaveRFController controller;
  private ImageButton editButton;
  private ImageButton actionButton;
  private ImageButton doneButton;
  private ImageButton backButton;
  private Button stop_btn;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.scenes_view);

    controller = ((ApplicationContext) getApplicationContext()).getLightwave();

    ((TextView) (findViewById(R.id.screen_title))).setText(R.string.scenes);

    editButton = (ImageButton) findViewById(R.id.edit_button);
    editButton.setOnClickListener(new View.OnClickListener() {
      @Override public final void onClick(View view) {
        // Entering edit mode rebuilds the list so every row is inflated again with its editable
        // name field and buttons.
        if (!editing) {
          editing = true;
          setState(true);
          recreateList();
        } else {
          editing = false;
          // Leaving through the edit button drops pending renames without sending anything to the
          // gateway.
          eventsAdapter.nameChanges.clear();
          setState(false);
        }
      }
    });

    actionButton = (ImageButton) findViewById(R.id.action_button);
    actionButton.setOnClickListener(new View.OnClickListener() {
      @Override public final void onClick(View view) {
        if (editing) {
          // Update the event names
          for (final Event event : eventsAdapter.nameChanges.keySet()) {
            // Snapshot of the event under its old name, which updateTimersForEvent uses to find
            // the timers that point at it.
            Event oldEvent = new Event(event);
            // Holding the actions list and assigning it back afterwards keeps the renamed event on
            // the same list, whatever removal or renaming does to the field.
            List<Action> actions = event.actions;
            controller.gateway.getMessageTransmitter().deleteEvent(event);
            // Removal happens before setName because the home model keeps events keyed by name
            // (see eventsByName in moveEventUp); renaming first would leave the old key behind.
            controller.home.removeEvent(event);
            event.setName(eventsAdapter.nameChanges.get(event));
            event.actions = actions;
            controller.home.updateTimersForEvent(oldEvent, event);
            controller.home.addEvent(event);
            // A rename reaches the gateway as a delete under the old name followed by a create
            // under the new name.
            controller.gateway.getMessageTransmitter().createEvent(event);
          }
          // Rebuilding makes a new adapter, which also empties nameChanges, so applied renames are
          // not sent twice.
          recreateList();
          editing = false;
          setState(false);
        } else {
          // At most 32 events are allowed; with 32 present, only the maximum-reached toast is
          // shown.
          if (controller.home.getEvents().size() < 32) {
            AlertDialog.Builder alert = new AlertDialog.Builder(EventsActivity2.this);

            alert.setTitle(getResources().getString(R.string.add_scene));

            View setView = View.inflate(EventsActivity2.this, R.layout.set_text_view, null);
            final TextView eventNameView = (TextView) setView.findViewById(R.id.name);

            alert.setView(setView);
            // AddEventListener reads eventNameView when Add is pressed, so the typed text is taken
            // at that moment and not when the dialog opens.
            alert.setPositiveButton(getResources().getString(R.string.add), new AddEventListener(EventsActivity2.this, eventNameView));
            alert.setNegativeButton(getResources().getString(R.string.cancel), new CancelDialogListener(EventsActivity2.this));
            alert.show();

            Toasts.displayHelpMessage(EventsActivity2.this, R.string.ics1000_save_to_cloud_reminder);
          } else {
            Toast.makeText(EventsActivity2.this, R.string.ics1000_scenes_maximum_reached, Toast.LENGTH_LONG).show();
          }
        }
      }
    });

    stop_btn = (Button) findViewById(R.id.stop);
    stop_btn.setOnClickListener(new View.OnClickListener() {
      @Override public final void onClick(View view) {
        // Sends one gateway command to stop everything running, without changing the home model.
        controller.gateway.getMessageTransmitter().cancelAllEventsAndTimers();
        com.veltanix.smarthome.commons.utils.Toasts.userMessage(EventsActivity2.this, R.string.all_events_stopped);
      }
    });

    doneButton = (ImageButton) findViewById(R.id.done_button);
    doneButton.setOnClickListener(new View.OnClickListener() {
      @Override public final void onClick(View view) {
        // Update the event names
        for (final Event event : eventsAdapter.nameChanges.keySet()) {
          // Same rename steps as in the action button's edit branch; the done path also reminds
          // the user to save to the cloud afterwards.
          Event oldEvent = new Event(event);
          List<Action> actions = event.actions;
          controller.gateway.getMessageTransmitter().deleteEvent(event);
          controller.home.removeEvent(event);
          event.setName(eventsAdapter.nameChanges.get(event));
          event.actions = actions;
          controller.home.updateTimersForEvent(oldEvent, event);
          controller.home.addEvent(event);
          controller.gateway.getMessageTransmitter().createEvent(event);
        }
        recreateList();
        editing = false;
        setState(false);
        Toast.makeText(EventsActivity2.this, R.string.ics1000_save_to_cloud_reminder, Toast.LENGTH_LONG).show();
      }
    });

    backButton = (ImageButton) findViewById(R.id.back_button);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override public final void onClick(View view) {
        // Update the event names
        for (final Event event : eventsAdapter.nameChanges.keySet()) {
          // The back button commits pending renames in the same way, so leaving edit mode by back
          // does not lose edits.
          Event oldEvent = new Event(event);
          List<Action> actions = event.actions;
          controller.gateway.getMessageTransmitter().deleteEvent(event);
          controller.home.removeEvent(event);
          event.setName(eventsAdapter.nameChanges.get(event));
          event.actions = actions;
          controller.home.updateTimersForEvent(oldEvent, event);
          controller.home.addEvent(event);
          controller.gateway.getMessageTransmitter().createEvent(event);
        }
        recreateList();
        editing = false;
        setState(false);
      }
    });

    Toasts.displayHelpMessage(this, R.string.ics1000_scenes_intro);
  }

  /**
   * Swaps the header buttons between the browse and edit sets; the list rows pick up the mode from
   * `editing` when they are drawn.
   */
  private void setState(boolean isEditing) {
    if (isEditing) {
      editButton.setVisibility(View.GONE);
      actionButton.setVisibility(View.GONE);
      doneButton.setVisibility(View.VISIBLE);
      backButton.setVisibility(View.VISIBLE);
    } else {
      editButton.setVisibility(View.VISIBLE);
      actionButton.setVisibility(View.VISIBLE);
      doneButton.setVisibility(View.GONE);
      // INVISIBLE rather than GONE keeps the back button's space in the header layout.
      backButton.setVisibility(View.INVISIBLE);
    }
    findViewById(R.id.event_list).invalidate();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Resetting to browse mode and rebuilding here means events added or changed on other screens
    // show up on return, and pending renames are dropped.
    controller = ((ApplicationContext) getApplicationContext()).getLightwave();
    editing = false;
    setState(false);
    recreateList();
  }

  private void recreateList() {
    // A new adapter is created each time, so the rows and nameChanges start from the home model's
    // current events and order.
    eventsAdapter = new EventArrayAdapter();
    eventList = (ListView) findViewById(R.id.event_list);
    eventList.setAdapter(eventsAdapter);
    for (Event value : controller.home.getEvents()) {
      eventsAdapter.add(value);
    }
  }

  /**
   * Moves an event one place up in both the list and the home model's ordering. Position 0 is
   * ignored.
   */
  public final void moveEventUp(int pos, Event event) {
    if (eventList == null) {
      return;
    }
    if (pos <= 0) {
      return;
    }

    // The adapter is changed first for an immediate effect, but recreateList then rebuilds it from
    // home, so the home map's order is what lasts.
    eventsAdapter.remove(event);
    eventsAdapter.insert(event, pos - 1);
    // Reorders home's eventsByName by event name, then rebuilds the list from home.
    Collections.moveKeyUp(controller.home.home.eventsByName, event.name);
    recreateList();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Focus is read before dispatch, so only touches that begin while a text field has focus can
    // close the keyboard.
    View v = getCurrentFocus();
    boolean ret = super.dispatchTouchEvent(ev);
    if (v instanceof EditText) {
      View w = getCurrentFocus();
      int scrcoords[] = new int[2];
      w.getLocationOnScreen(scrcoords);
      // Converts the raw screen coordinate into the view's parent coordinates. Example: with the
      // view at screen x 100, left 20 and a tap at raw x 50, x = 50 + 20 - 100 = -30, which is
      // left of 20, so the touch is outside.
      float x = ev.getRawX() + w.getLeft() - scrcoords[0];
      float y = ev.getRawY() + w.getTop() - scrcoords[1];
      // The keyboard is hidden only when the finger lifts outside the focused field's bounds, so
      // taps inside it keep the keyboard open.
      if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
      }
    }
    return ret;
  }

  final class EventArrayAdapter extends ArrayAdapter<Event> {
    /**
     * Holds pending renames from event to new name. It is filled by EventNameChangeWatcher and
     * applied and discarded when edit mode ends.
     */
    Map<Event, String> nameChanges = new HashMap<>();

    public EventArrayAdapter() {
      super(EventsActivity2.this, R.layout.editable_text_item, R.id.item_name_view);
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
      final Event event = getItem(position);
      // Each row is inflated fresh instead of reusing convertView, so every row gets its own
      // listeners bound to the right event and position.
      View rowView = View.inflate(EventsActivity2.this, R.layout.editable_text_item, null);

      rowView.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          // Both branches open EventActivity for this event by name; mode 3 is sent in edit mode
          // and mode 2 when browsing.
          if (editing) {
            Intent launch = new Intent(EventsActivity2.this, EventActivity.class);
            launch.putExtra("name", event.name);
            launch.putExtra("mode", 3);
            startActivity(launch);
          }
					else {
						Intent launch = new Intent(EventsActivity2.this, EventActivity.class);
						launch.putExtra("name", event.name);
						launch.putExtra("mode", 2);
						startActivity(launch);
					}
        }
      });

      EditText eventName = (EditText) rowView.findViewById(R.id.item_view);
      eventName.setText(event.getLocalizedName());
      eventName.addTextChangedListener(new EventNameChangeWatcher(event));

      final ImageButton deleteButton = (ImageButton) rowView.findViewById(R.id.delete_button);
      deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          // Home and Away can never be deleted; other events are removed from the gateway and the
          // home model, and the list is rebuilt.
          if (!event.isHome() && !event.isAway()) {
            controller.gateway.getMessageTransmitter().deleteEvent(event);
            controller.home.removeEvent(event);
            recreateList();
          } else {
            // The message is shown against the main tab activity that LightWaveRFActivity
            // registers with Home.
            Toasts.userMessage(Home.getMainActivity(), R.string.ics1000_cannot_delete_home_and_away);
          }
        }
      });

      final ImageButton upButton = (ImageButton) rowView.findViewById(R.id.up_button);
      upButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          moveEventUp(position, event);
        }
      });

      ImageView arrow = (ImageView) rowView.findViewById(R.id.arrow_right);
      TextView tv = (TextView) rowView.findViewById(R.id.item_name_view);

      if (editing) {
        tv.setVisibility(View.GONE);
        // Home and Away rows are found by comparing localized names, and their name field is
        // locked and their delete button hidden.
        if (Locales.equalsLocalizedResource(event.name, R.string.home) || Locales.equalsLocalizedResource(event.name, R.string.away)) {
          eventName.setEnabled(false);
          deleteButton.setVisibility(View.INVISIBLE);
        } else {
          eventName.setEnabled(true);
          deleteButton.setVisibility(View.VISIBLE);
        }
        eventName.setVisibility(View.VISIBLE);
        arrow.setVisibility(View.GONE);
        // The first row has no up button, which matches moveEventUp ignoring position 0.
        upButton.setVisibility((position == 0) ? View.GONE : View.VISIBLE);
      } else {
        tv.setVisibility(View.VISIBLE);
        tv.setText(event.getLocalizedName());
        deleteButton.setVisibility(View.GONE);
        eventName.setVisibility(View.GONE);
        arrow.setVisibility(View.VISIBLE);
        upButton.setVisibility(View.GONE);
        // In browse mode the keyboard is dismissed for each row's hidden text field.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(eventName.getWindowToken(), 0);
      }
      return rowView;
    }

    private final class EventNameChangeWatcher implements TextWatcher {
      private Event event;

      private EventNameChangeWatcher(Event event) {
        this.event = event;
      }

      /**
       * Runs on every keystroke, so invalid or duplicate names show a message while typing and are
       * simply not recorded.
       */
      @Override public final void onTextChanged(CharSequence s, int start, int before, int count) {
        String newName = s.toString();
        if (Locales.equalsLocalizedResource(newName, R.string.home) || Locales.equalsLocalizedResource(newName, R.string.away) || newName.isEmpty() || newName.length() > 16) {
          Toasts.userMessage(EventsActivity2.this, R.string.enter_a_valid_event_name);
        } else {
          // A name that matches this event's own current name is not counted as a duplicate.
          if (!newName.equals(event.name) && controller.home.containsEventName(newName)) {
            Toast.makeText(EventsActivity2.this, R.string.ics1000_event_with_name_already_exist, Toast.LENGTH_LONG).show();
          } else {
            // Typing back the original name removes the pending entry, so no rename is sent for
            // it.
            if (!s.toString().equals(event.name)) {
              nameChanges.put(event, s.toString());
            } else {
              nameChanges.remove(event);
            }
          }
        }
      }

      @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public final void afterTextChanged(Editable s) {
      }
    }
  }
}
