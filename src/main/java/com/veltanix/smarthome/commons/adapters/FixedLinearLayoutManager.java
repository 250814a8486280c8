/*
 * Lets a RecyclerView with a linear layout size itself to its content by measuring every item
 * during onMeasure. Each item is fetched from the Recycler, bound, measured against the parent's
 * specs with its margins added, and handed back. Sizes are summed along the scroll axis and the
 * first item sets the cross axis; a dimension whose spec is EXACTLY keeps the spec's size instead.
 */
package com.veltanix.smarthome.commons.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class FixedLinearLayoutManager extends LinearLayoutManager {

    /**
     * Scratch output for measureScrapChild, reused for every item: index 0 holds width and index 1
     * holds height, margins included.
     */
    private int[] mMeasuredDimension = new int[2];

    public FixedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;

        // Children are summed along the orientation; the other axis takes the first child's size.
        // With no RecyclerView or adapter, count is 0 and the content size is 0.
        final int count = getItemCount();
        // Example, vertical with three items of heights 40, 50 and 60 and a first item 200 wide:
        // height becomes 150 and width 200.
        for (int i = 0; i < count; i++) {
            if (getOrientation() == HORIZONTAL) {
                int wSpec = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);
                measureScrapChild(recycler, i, wSpec, heightSpec, mMeasuredDimension);
                width += mMeasuredDimension[0];
                if (i == 0)
                    height = mMeasuredDimension[1];
            } else {
                int hSpec = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);
                measureScrapChild(recycler, i, widthSpec, hSpec, mMeasuredDimension);
                height += mMeasuredDimension[1];
                if (i == 0)
                    width = mMeasuredDimension[0];
            }
        }

        int w, h;
        // AT_MOST and UNSPECIFIED both take the summed content size; only EXACTLY uses the size
        // from the spec.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                w = widthSize;
                break;
            case View.MeasureSpec.AT_MOST:
            default:
                w = width;
        }
        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                h = heightSize;
                break;
            case View.MeasureSpec.AT_MOST:
            default:
                h = height;
        }

        setMeasuredDimension(w, h);
    }

    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                                   int heightSpec, int[] measuredDimension) {
        View view = recycler.getViewForPosition(position);

        // The view is bound before measuring so its size reflects the item's data.
        recycler.bindViewToPosition(view, position);

        if (view != null) {
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

            // Padding is taken out of the parent spec, and the item's layout params decide whether
            // it fills, wraps or has a fixed size.
            final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    getPaddingLeft() + getPaddingRight(), p.width);
            final int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                    getPaddingTop() + getPaddingBottom(), p.height);
            view.measure(childWidthSpec, childHeightSpec);

            measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
            // Hands the view back to the recycler so the real layout pass can reuse it.
            recycler.recycleView(view);
        }
    }

}
