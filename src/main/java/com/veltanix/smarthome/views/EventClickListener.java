/*
 * Click handler for an event row, created by CameraEventView.setViewListener: any click, whichever
 * view was clicked, passes the bound EventInfo to the listener's onEventPressed.
 */
package com.veltanix.smarthome.views;

import android.view.View;

import com.veltanix.smarthome.cameras.EventInfo;

public final class EventClickListener implements View.OnClickListener {

    final CameraEventView owner;
    final CameraEventView.ViewListener viewListener;
    final EventInfo info;

    public EventClickListener(CameraEventView owner, CameraEventView.ViewListener viewListener, EventInfo info) {
        this.owner = owner;
        this.viewListener = viewListener;
        this.info = info;
    }

    @Override
    public final void onClick(View v) {

        viewListener.onEventPressed(info);

    }
}
