package com.veltanix.smarthome.commons.views.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off with setPagingEnabled. Pages can still be changed
 * from code with setCurrentItem.
 */
public class CustomViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public CustomViewPager(final Context context) {
        super(context);
    }

    public CustomViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(final boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // While paging is disabled, touches are never intercepted, so the pages' children keep
        // getting them.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
