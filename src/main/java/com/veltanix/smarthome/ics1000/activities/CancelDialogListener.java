/*
 * Handles the dialog's Cancel button and does nothing, so the dialog closes and no event is
 * created.
 */
package com.veltanix.smarthome.ics1000.activities;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
  final EventsActivity2 activity;

  CancelDialogListener(EventsActivity2 activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int id) {
  }
}
