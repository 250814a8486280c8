/*
 * Focus listener that, on any focus change of an EditText, puts the stored hint back when the
 * field is empty; other views are ignored.
 */
package com.veltanix.smarthome.commons.utils;

import android.view.View;
import android.widget.EditText;

public final class HideHintOnInput implements View.OnFocusChangeListener {

    private String hint = null;

    public HideHintOnInput(String hint) {
        super();
        this.hint = hint;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v instanceof EditText) {
            EditText et = (EditText) v;
            if (et.length() <= 0) {
                et.setHint(hint);
            }
        }
    }
}
