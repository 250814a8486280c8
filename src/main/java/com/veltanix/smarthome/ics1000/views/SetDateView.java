/*
 * Lays out three cyclic wheels inside set_date_view: day from 1 to 31, month names, and year from
 * the current year to five years ahead, plus done and cancel buttons. setButtonText sets the done
 * button's label and the start flag from the strings "Start" and "End". The done handler reads the
 * current position of each wheel only after a parent has been set through setParent.
 */
package com.veltanix.smarthome.ics1000.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calex.smarthome.R;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class SetDateView extends LinearLayout {

    private SetDateViewInterface parent;
    private WheelView date_whl;
    private WheelView month_whl;
    private WheelView year_whl;
    private boolean start;
    private Button done_btn;

    public SetDateView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.set_date_view, this);

        date_whl = (WheelView) findViewById(R.id.date);
        // Days run from 1 to 31 for every month and are zero-padded, for example "07".
        date_whl.setViewAdapter(new NumericWheelAdapter(context, 1, 31, "%02d"));
        date_whl.setCyclic(true);

        // Months are listed January to December, so wheel index 0 is January.
        String months[] = new String[] {
            getResources().getString(R.string.january), getResources().getString(R.string.february),
            getResources().getString(R.string.march), getResources().getString(R.string.april),
            getResources().getString(R.string.may), getResources().getString(R.string.june), getResources().getString(R.string.july),
            getResources().getString(R.string.august), getResources().getString(R.string.september),
            getResources().getString(R.string.october), getResources().getString(R.string.november),
            getResources().getString(R.string.december)
        };
        month_whl = (WheelView) findViewById(R.id.months);
        month_whl.setViewAdapter(new ArrayWheelAdapter<String>(context, months));
        month_whl.setCyclic(true);

        Calendar c = Calendar.getInstance();
        int curYear = c.get(Calendar.YEAR);

        year_whl = (WheelView) findViewById(R.id.years);
        // The year wheel holds six entries, from the year at construction to five years later,
        // printed with four digits.
        year_whl.setViewAdapter(new NumericWheelAdapter(context, curYear, curYear + 5, "%04d"));
        year_whl.setCyclic(true);

        done_btn = (Button) findViewById(R.id.done_btn);
        done_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	
                Calendar.getInstance().get(Calendar.YEAR);
                // With no parent set, the wheels are not read.
                if (parent != null) {
                	date_whl.getCurrentItem();
                	month_whl.getCurrentItem();
                	year_whl.getCurrentItem();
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

    public void setParent(SetDateViewInterface parent) {
        this.parent = parent;
    }

    
    public void setButtonText(String startEnd) {
    	// start is reset on every call, so only an exact, case-sensitive "Start" leaves it true;
    	// any other text except "End" gets the generic set-date label, and a null argument throws
    	// NullPointerException.
    	start = false;
    	if (startEnd.equals("Start")) {
    		start = true;
    		done_btn.setText(getResources().getString(R.string.set_start_date));
    	}
    	else if (startEnd.equals("End")) {
    		done_btn.setText(getResources().getString(R.string.set_end_date));
    	}
    	else
    		done_btn.setText(getResources().getString(R.string.set_date));
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }

}
