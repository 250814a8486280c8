/*
 * Shows one area as an editable row on a white background: a name field plus delete, up and
 * move-to buttons, with the advanced options block hidden. A sticky EventBus Area event fills in
 * the name and places the cursor at its end. setTextWatcher keeps one watcher on the name field at
 * a time.
 */
package com.veltanix.smarthome.views.ics2000;

import android.content.Context;
import android.graphics.Color;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.Area;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class AreaEditView
extends LinearLayout {

    private EditText nameView;
    private ImageButton deleteButton;
    private Button moveToButton;
    private TextWatcher textWatcher;
    private RelativeLayout advancedOptions;
    public ImageButton upButton;

    {
        inflate(getContext(), R.layout.area_edit_view, this);
        setBackgroundColor(Color.WHITE);

        nameView = (EditText) findViewById(R.id.item_view);
        deleteButton = (ImageButton) findViewById(R.id.delete_button);
        upButton = (ImageButton) findViewById(R.id.up_button);
        moveToButton = (Button) findViewById(R.id.move);
        advancedOptions = (RelativeLayout) findViewById(R.id.advanced_options);
        // Hidden with GONE, so the advanced options take no room in the row.
        advancedOptions.setVisibility(GONE);
    }

    public AreaEditView(Context context) {
        super(context);
    }

    public final void setTextWatcher(TextWatcher watcher) {
        // The old watcher comes off before the new one goes on and is stored, so a reused area row
        // no longer reports edits to the watcher set for an earlier area.
        nameView.removeTextChangedListener(textWatcher);
        nameView.addTextChangedListener(watcher);
        textWatcher = watcher;
    }

    public final void setDeleteAction(OnClickListener action) {
        deleteButton.setOnClickListener(action);
    }

    public final void setUpButton(OnClickListener action){
        upButton.setOnClickListener(action);
    }

    public final void setMoveToAction(OnClickListener action) {
        moveToButton.setOnClickListener(action);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(Area area) {
        nameView.setText(area.getName());
        nameView.setSelection(area.getName().length());
    }
}
