/*
 * Row for editing a camera's name, with a delete button. Child views are looked up in
 * onFinishInflate, so the row must be inflated from XML containing item_view and delete_button
 * before any setter is called. Once registered with EventBus, it receives the sticky Camera event
 * on the main thread and shows that camera's name.
 */
package com.veltanix.smarthome.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.calex.smarthome.R;
import com.veltanix.smarthome.cameras.Camera;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraEditView extends LinearLayout {

    private EditText nameText;
    private ImageButton deleteButton;

    private TextWatcher textWatcher;

    public CameraEditView(Context context) {
        super(context);
    }

    public CameraEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameText = (EditText) findViewById(R.id.item_view);
        deleteButton = (ImageButton) findViewById(R.id.delete_button);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Camera camera) {
        nameText.setText(camera.m_name);
    }

    public void setDeleteAction(View.OnClickListener onClickListener) {
        deleteButton.setOnClickListener(onClickListener);

    }

    public interface ViewListener {
        public abstract void onNameChanged(Camera camera, Editable editable);

        public abstract void onDeletePressed(Camera camera);
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        // Removing the previous watcher first means repeated calls never stack watchers, each of
        // which would otherwise fire on every edit.
        nameText.removeTextChangedListener(this.textWatcher);
        nameText.addTextChangedListener(textWatcher);
        this.textWatcher = textWatcher;
    }

}
