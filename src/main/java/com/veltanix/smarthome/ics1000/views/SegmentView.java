/*
 * Draws a gauge as a ring of 60 small rectangles, the first value of them white and the rest blue.
 * Paints and geometry are built lazily on the first onDraw from the width given to the
 * constructor, or from the view's width when none was given. setValue turns a fraction into a
 * segment count and requests a redraw with postInvalidate, which works from any thread.
 */
package com.veltanix.smarthome.ics1000.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.calex.smarthome.R;

@SuppressLint("NewApi")
public class SegmentView extends View {   
    private Paint whitePaint;
    private Paint bluePaint;
    private int value;
    /**
     * Each segment is drawn 5 degrees after the one before, so 60 segments span 300 degrees, from
     * -150 to +145 for the last.
     */
    private final int SEGMENT_COUNT = 60;
    private int width = 0;
    private int radius;
    private Point segmentSize;
    private Point centre;
    private Context context;
    
    
    public SegmentView(Context context, int width) {
	super(context);
	this.width = width;
	this.context = context;
    }
    
    public SegmentView(Context context, AttributeSet attrs) {
	super(context, attrs);
	this.context = context;
    }
    
    @Override
    public void onDraw(Canvas canvas) {
	super.onDraw(canvas);
	// Lazy setup on the first draw, taking the view width when no width was passed in.
	if (centre == null) {
	    if (width == 0) {
		width = this.getWidth();
	    }
	    
	    bluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    bluePaint.setColor(getResources().getColor(R.color.BlueAzure));
	    
	    whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    whitePaint.setColor(getResources().getColor(R.color.White));	
	    
	    radius = width / 2;
	    // For a width of 300, the radius is 150, each segment is 150 / 20 = 7 wide and 150 / 10 =
	    // 15 deep, and the centre is (150, 150), so the ring touches the top edge.
	    segmentSize = new Point(radius / (SEGMENT_COUNT / 3), radius / (SEGMENT_COUNT / 6));
	    centre = new Point(width / 2, radius);
	}
	
	if (centre == null || segmentSize == null) {
	    return; //cant draw without the above variables
	}

	//Save the config
	canvas.save();

	//Rotate canvas -150deg
	canvas.rotate(-150, centre.x, centre.y);
	
	for (int i = 0; i < SEGMENT_COUNT; i++) {
	    if (i < value) {
		// Each rectangle sits at the top of the circle and points inward; the canvas rotation
		// carries it round the ring.
		canvas.drawRect(centre.x - (segmentSize.x / 2), centre.y - radius, centre.x + (segmentSize.x / 2), centre.y - radius + segmentSize.y, whitePaint);
	    }
	    else {
		canvas.drawRect(centre.x - (segmentSize.x / 2), centre.y - radius, centre.x + (segmentSize.x / 2), centre.y - radius + segmentSize.y, bluePaint);
	    }
	    canvas.rotate(5, centre.x, centre.y); //each segment is 5deg
	}

	//Restore the config
	canvas.restore();
	canvas.save();
    }

    public void setValue(float v) {
	// v is a fraction of the ring: 0.5 lights 30 segments white, and the int cast truncates, so
	// 0.99 gives 59.
	value = (int) (v * SEGMENT_COUNT);
	this.postInvalidate();
    }
}
