/*
 * Shows one device as an editable row: a name field plus delete, move-up, move-to-room and connect
 * buttons, whose click handlers the caller installs. A sticky EventBus event carrying an Entity
 * fills in the name and logs the update. setTextWatcher keeps one watcher on the field at a time,
 * so a recycled row reports edits only to the watcher for its current item.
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
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.utils.Log;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class DeviceEditView
extends LinearLayout {

    private EditText nameView;
    private Button moveToButton;
    private Button connectButton;
    private ImageButton deleteButton;
    private ImageButton upButton;
    private TextWatcher current;

    {
        // Runs after super(context), so getContext() is ready; children are found once, in the
        // inflated layout.
        View view = View.inflate(getContext(), R.layout.device_edit_item, this);
        nameView = view.findViewById(R.id.item_view);
        deleteButton = view.findViewById(R.id.delete_button);
        upButton = view.findViewById(R.id.up_button);
        moveToButton = view.findViewById(R.id.move);
        connectButton = view.findViewById(R.id.connect);
    }

    public DeviceEditView(Context context) {
        super(context);
    }

    public final void setDeleteAction(View.OnClickListener action) {
        deleteButton.setOnClickListener(action);
    }

    public final void setTextWatcher(TextWatcher textWatcher) {
        nameView.removeTextChangedListener(current);
        current = textWatcher;
        nameView.addTextChangedListener(current);
    }

    public final void setMoveUpAction(View.OnClickListener action) {
        upButton.setOnClickListener(action);
    }

    public final void setMoveUpButtonVisible(boolean isVisible) {
        // INVISIBLE keeps the button's space, so hiding it does not shift the other controls in
        // the row.
        upButton.setVisibility(isVisible ? VISIBLE : INVISIBLE);
    }

    public final void setMoveToRoomAction(View.OnClickListener action) {
        moveToButton.setOnClickListener(action);
    }

    public final void setConnectAction(View.OnClickListener action) {
        connectButton.setOnClickListener(action);
    }

    /**
     * Because the parameter is Entity, EventBus delivers sticky Entity events and events of its
     * subtypes here, each on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public final void update(Entity entity) {
        nameView.setText(entity.getName());
        Log.d(this + " updated " + entity);
    }
}
