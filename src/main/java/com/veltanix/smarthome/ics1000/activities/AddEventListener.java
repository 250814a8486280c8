/*
 * Handles the Add button of the add-scene dialog. It checks the typed name and rejects it if it is
 * empty, too long, a taken name, or the localized Home or Away name. A valid name is added to the
 * shared home model as a new Event. The devices screen then opens so the user can fill in the
 * event.
 */
package com.veltanix.smarthome.ics1000.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.utils.Locales;
import com.veltanix.smarthome.commons.utils.Toasts;
import com.veltanix.smarthome.ics1000.models.Event;

final class AddEventListener implements DialogInterface.OnClickListener {
  final TextView eventNameView;
  final EventsActivity2 activity;

  AddEventListener(EventsActivity2 activity, TextView eventNameView) {
    this.activity = activity;
    this.eventNameView = eventNameView;
  }

  @Override
  public final void onClick(DialogInterface dialog, int id) {

    String name = eventNameView.getText().toString();
    // A name is valid only if it is 1 to 16 characters and not the localized Home or Away word. A
    // 17-character name shows the generic invalid-name message.
    if (Locales.equalsLocalizedResource(name, R.string.home) || Locales.equalsLocalizedResource(name, R.string.away) || name.isEmpty() || name.length() > 16) {
      Toasts.userMessage(activity, R.string.enter_a_valid_event_name);
    } else {
      if (activity.controller.home.containsEventName(name)) {
        Toast.makeText(activity, R.string.ics1000_event_with_name_already_exist, Toast.LENGTH_LONG).show();
      } else {
        // The event goes into the home model before the devices screen opens, so that screen can
        // find it under this name.
        Event newEvent = new Event(name);
        activity.controller.home.addEvent(newEvent);
        Intent launch = new Intent(activity, EventDevicesActivity.class);
        launch.putExtra("eventName", name);
        // Mode 1 and the launchActivity extra tell EventDevicesActivity how it was entered.
        launch.putExtra("mode", 1);
        launch.putExtra("launchActivity", "EventsActivity");
        activity.startActivity(launch);
      }
    }
  }
}
