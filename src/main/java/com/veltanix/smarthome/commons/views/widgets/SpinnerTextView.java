/*
 * TextView that acts as a single-choice picker. Each click opens an AlertDialog titled with the
 * prompt and listing the entries, and tapping an entry stores its index in selection.
 * getSelectedItem maps that index back to its entry, and setSelection sets the index directly.
 * Choosing an entry does not change the displayed text.
 */
package com.veltanix.smarthome.commons.views.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

@SuppressWarnings("unused")
public class SpinnerTextView extends TextView implements View.OnClickListener {
    private String prompt;
    private CharSequence[] entries;
    /**
     * -1 means nothing is chosen yet, and getSelectedItem then returns null.
     */
    private int selection = -1;
    private OnItemSelectedListener listener;

    public SpinnerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnClickListener(this);
    }

    public SpinnerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOnClickListener(this);
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
    }

    public String getSelectedItem() {
        // With selection at -1, the short-circuit returns null without touching entries; a
        // non-negative selection needs entries to be set.
        if (selection >= 0 && selection < entries.length)
            return entries[selection].toString();
        else
            return null;
    }

    public int getSelectedItemPosition() {
        return selection;
    }

    public void setSelection(int index) {
        // The index is not range-checked here; an out-of-range value just makes getSelectedItem
        // return null.
        this.selection = index;
    }

    public interface OnItemSelectedListener {

    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // A new dialog is built on every click, so the current prompt and entries are used;
        // setItems closes the dialog when a row is tapped.
        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).setTitle(prompt).setItems(entries, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selection = which;
            }
        }).create();
        alertDialog.show();
    }
}
