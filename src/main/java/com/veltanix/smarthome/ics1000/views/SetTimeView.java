/*
 * Lays out an hour wheel and a quarter-hour minute wheel, both cyclic, with done and cancel
 * buttons inside set_time_view. setButtonText sets the done label and start flag the same way the
 * date view does. The done handler reads both wheel positions only when a parent is set.
 */
package com.veltanix.smarthome.ics1000.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calex.smarthome.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class SetTimeView extends LinearLayout {

    private SetTimeViewInterface parent;
    private WheelView hours_whl;
    private WheelView mins_whl;
    private boolean start;
    private Button done_btn;

    public SetTimeView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.set_time_view, this);

        hours_whl = (WheelView) findViewById(R.id.hours);
        // Hours run from 0 to 23 and are zero-padded, such as "07".
        hours_whl.setViewAdapter(new NumericWheelAdapter(context, 0, 23, "%02d"));
        hours_whl.setCyclic(true);

        // Minutes come in quarter hours, so wheel index i means i * 15 minutes; index 2 shows
        // "30".
        String mins[] = new String[] {
            "00", "15", "30", "45"
        };
        mins_whl = (WheelView) findViewById(R.id.mins);
        mins_whl.setViewAdapter(new ArrayWheelAdapter<String>(context, mins));
        mins_whl.setCyclic(true);

        done_btn = (Button) findViewById(R.id.done_btn);
        done_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (parent != null) {
                	hours_whl.getCurrentItem();
                	mins_whl.getCurrentItem();
                }
            }

        });
        
        
        Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
            
        });
    }

    public void setParent(SetTimeViewInterface parent) {
        this.parent = parent;
    }

    public void setButtonText(String startEnd) {
    	// Only an exact "Start" sets start; text other than "Start" or "End" gets a label made of
    	// the set and time strings joined by a space.
    	start = false;
    	if (startEnd.equals("Start")) {
    		start = true;
    		done_btn.setText(getResources().getString(R.string.set_start_time));
    	}
    	else if (startEnd.equals("End")) {
    		done_btn.setText(getResources().getString(R.string.set_end_time));
    	}
    	else
    		done_btn.setText(String.format("%s %s", getResources().getString(R.string.set), getResources().getString(R.string.time)));
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }

}
