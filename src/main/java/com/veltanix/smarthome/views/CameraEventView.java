/*
 * Builds a white event row from the camera_item layout and binds one EventInfo to it, showing its
 * file name and its local event time.
 */
package com.veltanix.smarthome.views;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.cameras.EventInfo;

/**
 * Event row with name and time labels. Content is set by setViewListener, and clicks go through
 * EventClickListener.
 */
public final class CameraEventView extends RelativeLayout {

    public TextView nameText;
    public TextView timeText;

    public CameraEventView(Activity context) {
        super(context);
        init();
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
        // init runs from both the Activity constructor and onFinishInflate. A row built in code
        // and a row inflated from XML therefore both inflate camera_item into themselves and bind
        // the two labels.
        init();
    }

    private void init() {
        View.inflate(getContext(), R.layout.camera_item, this);
        setBackgroundColor(Color.WHITE);
        nameText = (TextView) findViewById(R.id.name);
        timeText = (TextView) findViewById(R.id.date_time);
    }

    public void setViewListener(EventInfo eventInfo, ViewListener viewListener) {
        nameText.setText(eventInfo.getFileName());
        timeText.setText(eventInfo.EventTime.getLocalTime());
        // Each call installs a fresh EventClickListener that replaces the previous one, so a
        // reused row reports the event it was last bound to.
        setOnClickListener(new EventClickListener(this, viewListener, eventInfo));
    }

    public interface ViewListener {
        public void onEventPressed(EventInfo eventInfo);
    }

}
