/*
 * Shows one SceneView per scene, reusing views that are offered and binding each to its scene and
 * the shared callback.
 */
package com.veltanix.smarthome.commons.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.views.ics2000.controls.SceneView;

import java.util.List;

public final class SceneAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Assigned from outside; null counts as empty in getCount, but getItem indexes it directly.
     */
    public List<Scene> scenes;
    public SceneView.Callback callback;

    public SceneAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        if (scenes == null)
            return 0;
        return scenes.size();
    }

    @Override
    public Scene getItem(int position) {
        return scenes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SceneView view;
        if (convertView == null) {
            view = new SceneView(context);
        } else {
            view = (SceneView) convertView;
        }

        Scene scene = getItem(position);
        // Passes the callback value current at bind time; a reused view is rebound with the scene
        // now at this position.
        view.bind(scene, callback);

        return view;
    }
}
