/*
 * Draws three arc gauges of 60 small bars each: a large one near the top and two smaller ones side
 * by side below it. Bars are white up to a fill count and blue beyond it. The setters turn a
 * fraction into that count, onSizeChanged lays out every position from the view width, and onDraw
 * sweeps each gauge by rotating the canvas. The setters do not redraw, so the view must be
 * invalidated to show a new value.
 */
package com.veltanix.smarthome.ics1000.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.calex.smarthome.R;

@Deprecated
public class CustomCanvas extends View {
    private final int SEGMENT_COUNT = 60;
    private int width;
    private int radius;
    private int radiusb;
    private Point centre;
    private Point segment;
    private Point segmentb;
    private Paint blue_pnt;
    private Paint white_pnt;
    private Point perHourCentre;
    private Point costTodayCentre;
    private int cost_today;
    private int per_hour;
    private int kilowatts;



    public CustomCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        blue_pnt = new Paint(Paint.ANTI_ALIAS_FLAG);
        blue_pnt.setColor(getResources().getColor(R.color.BlueAzure));

        white_pnt = new Paint(Paint.ANTI_ALIAS_FLAG);
        white_pnt.setColor(getResources().getColor(R.color.White));


        cost_today = 0;
        per_hour = 0;
        kilowatts = 0;
        // width is still 0 during construction, so every size here starts at 0 until onSizeChanged
        // recomputes them.
        radius = (int)((width/2)*0.7F);
        radiusb = (int)(radius*0.55F);
        segment = new Point(radius/20, radius/10);
        segmentb = new Point(radiusb /20, radiusb/10);


        centre = new Point(width/2, radius + segment.y);

        int ry = width/2;
        ry += radius+segment.y;


        perHourCentre = new Point(width/4, ry);
        costTodayCentre = new Point(width/4*3, ry);


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        // Worked example for width 400: radius 140, radiusb 77, segment 7x14, segmentb 3x7 and
        // centre (200,154). Both small gauges sit at y 354, with x 100 and 300.
        radius = (int)((width/2)*0.7F);
        radiusb = (int)(radius*0.55F);
        segment = new Point(radius/20, radius/10);
        segmentb = new Point(radiusb /20, radiusb/10);
        centre = new Point(width/2, radius + segment.y);
        int ry = width/2 + radius + segment.y;
        perHourCentre = new Point(width/4, ry);
        costTodayCentre = new Point(width/4*3, ry);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(centre == null || perHourCentre == null || costTodayCentre == null || segment== null || segmentb == null)
            return;
        canvas.save();
        // Starting at -150 degrees and stepping 5 degrees per bar gives a 300 degree sweep whose
        // last bar sits at +145. Each bar is drawn at the top of the circle, and the rotation
        // moves it into place.
        canvas.rotate(-150, centre.x, centre.y);
        for (int i=0; i < SEGMENT_COUNT; i++) {

            if(i < kilowatts)
                canvas.drawRect(centre.x - segment.x / 2,centre.y - radius, centre.x + segment.x / 2, (centre.y - radius) + segment.y, white_pnt);
            else
                canvas.drawRect(centre.x - segment.x / 2,centre.y - radius, centre.x + segment.x / 2, (centre.y - radius) + segment.y, blue_pnt);

            canvas.rotate(5.0F, centre.x, centre.y);
        }
        // restore undoes this gauge's rotations, so the next gauge starts from an unrotated
        // canvas.
        canvas.restore();

        canvas.save();
        canvas.rotate(-150, perHourCentre.x, perHourCentre.y);
        for (int i=0; i < SEGMENT_COUNT; i++) {

            if(i < per_hour)
                canvas.drawRect(perHourCentre.x - segmentb.x / 2,perHourCentre.y - radiusb, perHourCentre.x + segmentb.x / 2, (perHourCentre.y - radiusb) + segmentb.y, white_pnt);
            else
                canvas.drawRect(perHourCentre.x - segmentb.x / 2,perHourCentre.y - radiusb, perHourCentre.x + segmentb.x / 2, (perHourCentre.y - radiusb) + segmentb.y, blue_pnt);

            canvas.rotate(5.0F, perHourCentre.x, perHourCentre.y);
        }
        canvas.restore();

        canvas.save();
        canvas.rotate(-150, costTodayCentre.x, costTodayCentre.y);
        for (int i=0; i < SEGMENT_COUNT; i++) {

            if(i <  cost_today)
                canvas.drawRect(costTodayCentre.x - segmentb.x / 2,costTodayCentre.y - radiusb, costTodayCentre.x + segmentb.x / 2, (costTodayCentre.y - radiusb) + segmentb.y, white_pnt);
            else
                canvas.drawRect(costTodayCentre.x - segmentb.x / 2,costTodayCentre.y - radiusb, costTodayCentre.x + segmentb.x / 2, (costTodayCentre.y - radiusb) + segmentb.y, blue_pnt);

            canvas.rotate(5.0F, costTodayCentre.x, costTodayCentre.y);
        }
        canvas.restore();
    }


    public void setKilowatts(float kw) {
        // Expects a fraction: 0.5 lights 30 of 60 bars and 0.99 gives 59 after truncation. Values
        // of 1 or more light every bar, and negatives light none.
        kilowatts = (int) (kw*SEGMENT_COUNT);
    }

    public void setPerHour(float value) {
            per_hour = (int) (value*SEGMENT_COUNT);
    }


    public void setCostToday(float value) {
        cost_today = (int) (value*SEGMENT_COUNT);
    }
}
