/*
 * Shows one actuator as an editable row: a name field plus delete, move-up, move-to-room, connect
 * and invert buttons, whose click handlers the caller installs through the setters. A sticky
 * EventBus Device event fills in the name and shows the invert button only for a paired device.
 * setTextWatcher keeps one watcher on the name field at a time, so a reused row stops reporting to
 * its former item's watcher.
 */
package com.veltanix.smarthome.views.ics2000;

import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices.Device;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ActuatorEditView
extends LinearLayout {

    private EditText nameView;
    private Button moveToButton;
    private Button connectButton;
    private ImageButton deleteButton;
    private ImageButton upButton;
    private ImageButton invertButton;
    private TextWatcher current;

    {
        // The initializer runs after super(context) has returned, so getContext() is already set;
        // the layout is inflated into this view and each child is looked up once.
        View view = inflate(getContext(), R.layout.actuator_edit_item, this);
        nameView = view.findViewById(R.id.item_view);
        deleteButton = view.findViewById(R.id.delete_button);
        upButton = view.findViewById(R.id.up_button);
        moveToButton = view.findViewById(R.id.move);
        connectButton = view.findViewById(R.id.connect);
        invertButton = view.findViewById(R.id.invert);
    }

    public ActuatorEditView(Context context) {
        super(context);
    }

    public final void setDeleteAction(View.OnClickListener action) {
        deleteButton.setOnClickListener(action);
    }

    public final void setTextWatcher(TextWatcher textWatcher) {
        // The stored watcher is detached before the new one is attached, leaving one watcher from
        // this method on the field; on the first call none is stored yet.
        nameView.removeTextChangedListener(current);
        current = textWatcher;
        nameView.addTextChangedListener(current);
    }

    public final void setMoveUpAction(View.OnClickListener action) {
        upButton.setOnClickListener(action);
    }

    public final void setMoveUpButtonVisible(boolean isVisible) {
        upButton.setVisibility(isVisible ? VISIBLE : INVISIBLE);
    }

    public final void setMoveToRoomAction(View.OnClickListener action) {
        moveToButton.setOnClickListener(action);
    }

    public final void setConnectAction(View.OnClickListener action) {
        connectButton.setOnClickListener(action);
    }

    public final void setInvertAction(View.OnClickListener action) {
        invertButton.setOnClickListener(action);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public final void update(Device actuator) {
        // setText runs the attached watcher, so a name filled in after setTextWatcher reaches that
        // watcher like a typed edit.
        nameView.setText(actuator.getName());
        // GONE, unlike the INVISIBLE used for the up button, frees the button's space in the row.
        invertButton.setVisibility(actuator.isPaired() ? VISIBLE : GONE);
    }
}
