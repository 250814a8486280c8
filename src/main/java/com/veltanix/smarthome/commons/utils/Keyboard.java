/*
 * Static helpers that hide the soft keyboard, either through the window's soft input mode or
 * through the input method service. Each does nothing when given a null activity or context.
 */
package com.veltanix.smarthome.commons.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public final class Keyboard {

    public static void forceHide(Activity activity) {
        if (activity != null) {
            // This asks the window to keep the keyboard hidden whenever it gains focus, rather
            // than dismissing a keyboard now.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    public static void hide(Activity activity) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View focusedView = activity.getCurrentFocus();
            if (focusedView == null) {
                // When nothing is focused, a new view gives the call a view to take a window token
                // from.
                focusedView = new View(activity);
            }
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    public static void hideFrom(Context context, View focusedView) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Only the context is checked, so focusedView must be non-null.
            imm.hideSoftInputFromWindow(focusedView.getApplicationWindowToken(), 0);
        }
    }
}
