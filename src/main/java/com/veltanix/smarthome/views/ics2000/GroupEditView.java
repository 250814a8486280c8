/*
 * Shows one group as an editable row: a name field plus delete, move-up, move-to-room and edit
 * buttons, each wired by the caller through a setter. A sticky EventBus Entity event sets the name
 * and logs the update. Only the last watcher passed to setTextWatcher stays on the name field, so
 * reused rows stop reporting to earlier items.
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

public final class GroupEditView
extends LinearLayout {

    private EditText nameView;
    private Button moveToButton;
    private Button editButton;
    private ImageButton deleteButton;
    private ImageButton upButton;
    private TextWatcher current;

    {
        View view = View.inflate(getContext(), R.layout.group_edit_item, this);
        nameView = view.findViewById(R.id.item_view);
        deleteButton = view.findViewById(R.id.delete_button);
        upButton = view.findViewById(R.id.up_button);
        moveToButton = view.findViewById(R.id.move);
        editButton = view.findViewById(R.id.edit);
    }

    public GroupEditView(Context context) {
        super(context);
    }

    public final void setDeleteAction(View.OnClickListener action) {
        deleteButton.setOnClickListener(action);
    }

    public final void setTextWatcher(TextWatcher textWatcher) {
        // Removing the stored watcher first leaves one watcher from this method on the field; on
        // the first call nothing is stored yet.
        nameView.removeTextChangedListener(current);
        current = textWatcher;
        nameView.addTextChangedListener(current);
    }

    public final void setMoveUpAction(View.OnClickListener action) {
        upButton.setOnClickListener(action);
    }

    public final void setMoveUpButtonVisible(boolean isVisible) {
        // INVISIBLE rather than GONE keeps the button's width, so the row layout does not shift.
        upButton.setVisibility(isVisible ? VISIBLE : INVISIBLE);
    }

    public final void setMoveToRoomAction(View.OnClickListener action) {
        moveToButton.setOnClickListener(action);
    }

    public final void setEditAction(View.OnClickListener action) {
        editButton.setOnClickListener(action);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public final void update(Entity group) {
        nameView.setText(group.getName());
        Log.d(this + " updated " + group);
    }
}
