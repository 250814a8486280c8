/*
 * Opens the platform time picker at the current local hour and minute, in the device's 12- or
 * 24-hour format.
 */
package com.veltanix.smarthome.commons.fragments.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import java.util.Calendar;

public final class TimePickerFragment extends DebuggableDialogFragment {

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);
        // The hosting activity must implement OnTimeSetListener, or this cast throws
        // ClassCastException.
        return new TimePickerDialog(getActivity(), (TimePickerDialog.OnTimeSetListener) getActivity(), hour, minute, DateFormat.is24HourFormat(getActivity()));
    }
}
