/*
 * ScrollView whose scrolling can be switched off, either through its XML attribute or through
 * setScrollEnabled. When scrolling is disabled, it neither steals touches from its children nor
 * accepts a gesture's first down event, so touches fall through as if it were a plain container.
 */
package com.veltanix.smarthome.commons.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.calex.smarthome.R;

public class ExtendedScrollView extends ScrollView {
    private boolean scrollEnabled = true;

    public ExtendedScrollView(final Context context, final AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ExtendedScrollView(final Context context, final AttributeSet attributeSet, final int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        final TypedArray attrs = context.obtainStyledAttributes(attributeSet, R.styleable.ExtendedScrollView);
        try {
            // Index 0 is the first attribute in the ExtendedScrollView styleable; when it is
            // absent, scrolling stays enabled.
            scrollEnabled = attrs.getBoolean(0, true);
        } finally {
            attrs.recycle();
        }
    }

    public void setScrollEnabled(final boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        // Only ACTION_DOWN is gated, because refusing the down event means the framework sends no
        // later events of that gesture to this view.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (scrollEnabled)
                    return super.onTouchEvent(motionEvent);
                else
                    return false;
        }
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // The short-circuit skips super entirely while disabled, so this view never intercepts and
        // children keep every event.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }
}
