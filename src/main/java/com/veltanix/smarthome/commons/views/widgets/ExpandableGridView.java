package com.veltanix.smarthome.commons.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that, once expanded, measures itself tall enough for all its rows, so it can sit
 * inside a scrolling parent without a scroll bar of its own.
 */
public class ExpandableGridView extends GridView {
    private boolean expanded = false;

    public ExpandableGridView(final Context context) {
        super(context);
    }

    public ExpandableGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableGridView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setExpanded(final boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (expanded) {
            // The largest size a measure spec can carry, so every row fits.
            int expandSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(Integer.MAX_VALUE), MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
