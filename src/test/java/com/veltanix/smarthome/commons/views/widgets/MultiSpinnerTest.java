/*
 * Drives the multi-choice spinner as a user would. It checks the summary with all items kept,
 * opens the dialog with a tap, unticks one item, confirms, and checks the summary of the items
 * left.
 */
package com.veltanix.smarthome.commons.views.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MultiSpinnerTest {

    @Test
    public void aTapOpensTheChoicesAndTheSpinnerShowsThoseKept() {
        // The support library's AlertDialog needs an AppCompat theme.
        MultiSpinner spinner = new MultiSpinner(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                android.support.v7.appcompat.R.style.Theme_AppCompat_Light), null);
        spinner.setItems(Arrays.asList("Mon", "Tue", "Wed"), "Every day");
        assertEquals("Every day", spinner.getSelectedItem());

        spinner.performClick();
        // Runs the queued main-thread work so that the dialog is shown before the test fetches it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1); // Tue off
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again lets the positive button's handling update the spinner; the kept items are
        // joined with ", ".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mon, Wed", spinner.getSelectedItem());
    }
}
