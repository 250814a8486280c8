/*
 * Spinner that opens a multi-choice dialog instead of its dropdown. The selected array holds each
 * item's checked state and is handed to the dialog, which updates it through onClick. Both the OK
 * button and dismissing end in onCancel, which rebuilds the label. The label lists the checked
 * items separated by commas, or shows defaultText when all are checked, and it is shown through a
 * one-entry adapter. setItems must be called before the first click, because items is otherwise
 * null.
 */
package com.veltanix.smarthome.commons.views.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;

public class MultiSpinner extends Spinner implements
        DialogInterface.OnCancelListener, DialogInterface.OnMultiChoiceClickListener {
    private List<String> items;
    private boolean[] selected;
    private String defaultText;

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the choices, all of them selected, and shows defaultText, as the dialog does when all
     * are kept.
     */
    public void setItems(List<String> items, String defaultText) {
        this.items = items;
        this.defaultText = defaultText;
        // One flag per item, index for index, so the dialog's index maps straight into items.
        selected = new boolean[items.size()];
        Arrays.fill(selected, true);
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[]{defaultText}));
    }

    @Override
    public void onClick(DialogInterface dialog, int index, boolean b) {
        // index is the position the dialog reports for the toggled row, and b is its new checked
        // state.
        if (b) {
            selected[index] = true;
        } else {
            selected[index] = false;
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        boolean allSelected = true;
        StringBuffer spinnerBuffer = new StringBuffer();
        // Example: items A, B and C with B unchecked build "A, C, " and clear allSelected.
        for (int i = 0; i < items.size(); i++) {
            if (selected[i]) {
                spinnerBuffer.append(items.get(i));
                spinnerBuffer.append(", ");
            } else {
                allSelected = false;
            }
        }

        String spinnerText;
        if (allSelected) {
            spinnerText = defaultText;
        } else {
            spinnerText = spinnerBuffer.toString();
            // Cuts the trailing ", ", so "A, C, " becomes "A, C"; when nothing is checked the
            // buffer is empty and the label becomes the empty string.
            if (spinnerText.length() > 2)
                spinnerText = spinnerText.substring(0, spinnerText.length() - 2);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, new String[]{spinnerText});
        setAdapter(adapter);
    }

    @Override
    public boolean performClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        CharSequence[] charSequences = items.toArray(new CharSequence[items.size()]);

        // Passing the selected array itself makes earlier choices show as checked.
        builder.setMultiChoiceItems(charSequences, selected, this);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // OK cancels the dialog rather than dismissing it, so the same onCancel path
                // handles OK, back and outside taps.
                dialog.cancel();
            }
        });

        builder.setOnCancelListener(this);
        builder.show();
        // Returning true marks the click as handled without showing the Spinner's own dropdown.
        return true;
    }
}
