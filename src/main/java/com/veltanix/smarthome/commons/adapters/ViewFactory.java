package com.veltanix.smarthome.commons.adapters;

import android.content.Context;
import android.view.View;

/**
 * Builds and binds the row view of one view type of an adapter. createView runs only when there is
 * no view to recycle; updateView runs on every bind, for new and recycled views alike.
 */
public interface ViewFactory {

    View createView(Context context);

    void updateView(View view, int position);
}
