/*
 * Shows one editable scene row per scene, inflated from the scene_edit_item layout and bound to
 * its scene and a shared listener.
 */
package com.veltanix.smarthome.commons.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.views.ics2000.SceneEditView;

import java.util.List;

public final class SceneEditAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Must be set before the adapter is attached, because getCount reads its size with no null
     * check.
     */
    public List<Scene> scenes;
    public SceneEditView.ViewListener viewListener;

    public SceneEditAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        return scenes.size();
    }

    @Override
    public Scene getItem(int i) {
        return scenes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SceneEditView sceneEditView;
        if (view == null) {
            // The layout's root element must be a SceneEditView for this cast to hold.
            sceneEditView = (SceneEditView) View.inflate(context, R.layout.scene_edit_item, null);
        } else {
            sceneEditView = (SceneEditView) view;
        }
        Scene scene = getItem(position);
        // A reused row is rebound here with the scene now at this position and the listener
        // current at this moment.
        sceneEditView.bind(scene, viewListener);
        return sceneEditView;
    }
}
