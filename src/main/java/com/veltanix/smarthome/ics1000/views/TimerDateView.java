/*
 * Provides a wheel-based date picker panel hosted by TimerActivity. It has wheels for day 1–31,
 * the twelve localized month names, and a two-digit year running from the current year to five
 * years ahead. setDate places the wheels from a "dd/mm/yy" string, or at today's date. The buttons
 * write the chosen date, or null, into the activity's timer as the start or end date depending on
 * activity.dateMode, refresh the activity's summary labels and close panel 2.
 */
package com.veltanix.smarthome.ics1000.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.ics1000.activities.TimerActivity;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class TimerDateView extends RelativeLayout
{
    private TimerActivity delegate;

    private WheelView date_whl;
    private WheelView month_whl;
    private WheelView year_whl;

    /**
     * Two-digit current year; the year wheel's item 0 stands for it, and wheel indices are offsets
     * from it.
     */
    int year;

    public TimerDateView(Context context)
    {
        super(context);
        inflate(context);
    }
    
    public TimerDateView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflate(context);
    }
    
    public TimerDateView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        inflate(context);
    }

    private void inflate(Context context)
    {
        if (!isInEditMode()) {
            // The hosting context must be a TimerActivity, or the cast throws ClassCastException.
            // In edit mode the delegate stays null and the guarded buttons do nothing.
            delegate = (TimerActivity)context;
        }

        inflate(context, R.layout.set_date_view, TimerDateView.this);
        date_whl = (WheelView)findViewById(R.id.date);
        // Offers days 1 to 31 whatever the month; item index 0 is day 1. Cyclic wheels wrap from
        // the last item back to the first.
        date_whl.setViewAdapter(new NumericWheelAdapter(context, 1, 31, "%02d"));
        date_whl.setCyclic(true);

        String months[] = 
        {
            getResources().getString(R.string.january),
            getResources().getString(R.string.february),
            getResources().getString(R.string.march),
            getResources().getString(R.string.april),
            getResources().getString(R.string.may),
            getResources().getString(R.string.june),
            getResources().getString(R.string.july),
            getResources().getString(R.string.august),
            getResources().getString(R.string.september),
            getResources().getString(R.string.october),
            getResources().getString(R.string.november),
            getResources().getString(R.string.december)
        };
        month_whl = (WheelView)findViewById(R.id.months);
        month_whl.setViewAdapter(new ArrayWheelAdapter<String>(context, months));
        month_whl.setCyclic(true);

        // For example, in 2024 this gives 24, and the year wheel shows the six values 24 to 29.
        year = Calendar.getInstance().get(Calendar.YEAR) - 2000;

        year_whl = (WheelView)findViewById(R.id.years);
        year_whl.setViewAdapter(new NumericWheelAdapter(context, year, year + 5, "%02d"));
        year_whl.setCyclic(true);

        Button delete_btn = (Button)findViewById(R.id.delete_btn);

        delete_btn.setOnClickListener(new OnClickListener()
        {
            public final void onClick(View ignore)
            {
                if (delegate != null) {
                    TimerActivity activity = delegate;

                    // dateMode 1 selects the start date; any other value selects the end date.
                    if (activity.dateMode == 1) {
                        activity.timer.start_date = null;
                    } else {
                        activity.timer.end_date = null;
                    }
                    // Each summary label is rebuilt from the timer so it shows the cleared date.
                    activity.dates_txt.setText(activity.timer.getDatesString());
                    activity.days_txt.setText(activity.timer.getDaysString());
                    activity.months_txt.setText(activity.timer.getMonthsString());

                    delegate.hidePanel(2);
                }
            }
        });

        Button done_btn = (Button)findViewById(R.id.done_btn);

        done_btn.setOnClickListener(new OnClickListener()
        {
            public final void onClick(View ignore)
            {
                if (delegate != null) {
                    TimerActivity activity = delegate;
                    int date = date_whl.getCurrentItem();
                    int month = month_whl.getCurrentItem();
                    // Adds the wheel offset to the base year; for example, index 2 with base 24
                    // gives 26.
                    int year = TimerDateView.this.year + year_whl.getCurrentItem();
                    // Wheel indices are zero-based, hence the +1. Day index 4 and month index 2 in
                    // year 26 give "05/03/26", the same day/month/year layout that setDate parses.
                    String s = String.format("%02d/%02d/%02d", date + 1, month + 1, year);

                    Log.d("setDate " + s);

                    if (activity.dateMode == 1) {
                        activity.timer.start_date = s;
                    } else {
                        activity.timer.end_date = s;
                    }
                    activity.dates_txt.setText(activity.timer.getDatesString());
                    activity.days_txt.setText(activity.timer.getDaysString());
                    activity.months_txt.setText(activity.timer.getMonthsString());

                    delegate.hidePanel(2);
                }
            }
        });

        Button cancel_btn = (Button)findViewById(R.id.cancel_btn);

        cancel_btn.setOnClickListener(new OnClickListener()
        {
            public final void onClick(View ignore)
            {
                // Closes the panel and leaves the timer unchanged.
                if (delegate != null) {
                    delegate.hidePanel(2);
                }
            }
        });
        
        Button forever_btn = (Button)findViewById(R.id.forever_btn);

        forever_btn.setOnClickListener(new OnClickListener()
        {
            public final void onClick(View ignore)
            {
            	// "Forever" clears only the end date and refreshes only the dates label.
            	TimerActivity activity = delegate;
            	activity.timer.end_date = null;
            	activity.dates_txt.setText(activity.timer.getDatesString());

                if (delegate != null) {
                    delegate.hidePanel(2);
                }
            }
        });

    }

    /**
     * Positions the wheels for editing a stored date and shows the delete button only when a date
     * exists.
     */
    public void setDate(String s)
    {
        Button delete_btn = (Button)findViewById(R.id.delete_btn);

        // A null or empty string selects today in the current year (year offset 0) and hides
        // delete, because there is nothing to delete.
        if ((s != null) && (!s.equals(""))) {
            String tokens[] = s.split("/");

            // Strings that do not split into exactly three parts leave the wheels and the delete
            // button as they were. A non-numeric part makes Integer.parseInt throw
            // NumberFormatException.
            if (tokens.length == 3) {
                int date = Integer.parseInt(tokens[0]);
                int month = Integer.parseInt(tokens[1]);
                int year = Integer.parseInt(tokens[2]);
                
                date -= 1;
                month -= 1;
                // Converts the values to wheel indices; for example, "05/03/26" with base year 24
                // gives indices 4, 2 and 2.
                year -= this.year;

                date_whl.setCurrentItem(date);
                month_whl.setCurrentItem(month);
                year_whl.setCurrentItem(year);

                delete_btn.setVisibility(View.VISIBLE);
            }
        }
        else {
            Calendar calendar = Calendar.getInstance();
            // Calendar.DATE counts from 1 and Calendar.MONTH from 0, so only the day needs the -1.
            int date = calendar.get(Calendar.DATE) - 1;
            int month = calendar.get(Calendar.MONTH);

            date_whl.setCurrentItem(date);
            month_whl.setCurrentItem(month);
            year_whl.setCurrentItem(0);

            delete_btn.setVisibility(View.GONE);
        }
    }

    /**
     * GONE removes the button from the layout instead of leaving a blank gap.
     */
    public final void showForever(boolean show)
    {
        Button forever_btn = (Button)findViewById(R.id.forever_btn);

        if(show) {
        	forever_btn.setVisibility(View.VISIBLE);
        } else {
        	forever_btn.setVisibility(View.GONE);
        }
    }
}
