/*
 * Shows one scene as a white row with a name field and a delete button, tied to a scene and a
 * ViewListener through bind. Each bind puts in a new name watcher and a new delete handler that
 * carry the scene, so edits and delete taps reach the listener tagged with the right scene.
 */
package com.veltanix.smarthome.views.ics2000;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.Scene;

public class SceneEditView
extends LinearLayout {

    public EditText nameView;
    public ImageButton deleteButton;
    public TextWatcher current;

    public SceneEditView(Context context) {
        super(context);
        init();
    }

    public SceneEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        // When the view is inflated from XML, its children exist only once inflation finishes, so
        // the lookup runs here rather than in that constructor.
        init();
    }

    private void init() {
        setBackgroundColor(Color.WHITE);
        nameView = (EditText) findViewById(R.id.item_view);
        deleteButton = (ImageButton) findViewById(R.id.delete_button);
    }

    /**
     * The old watcher is removed before the name is set, so filling a reused row reports no edit;
     * the new watcher then reports edits for this scene only.
     */
    public final void bind(Scene scene, ViewListener listener) {
        nameView.removeTextChangedListener(current);
        nameView.setText(scene.getName());
        current = new SceneNameWatcher(this, listener, scene);
        nameView.addTextChangedListener(current);
        deleteButton.setOnClickListener(new SceneDeleteListener(this, listener, scene));
    }

    /**
     * Receives a row's name edits and delete taps, each paired with the scene the row was bound
     * to.
     */
    public interface ViewListener {
        void onNameChanged(Scene scene, Editable editable);
        void onDeletePressed(Scene scene);
    }
}
