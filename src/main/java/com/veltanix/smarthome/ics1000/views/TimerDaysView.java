/*
 * Provides a weekday picker panel hosted by TimerActivity. It has seven toggle buttons for Monday
 * through Sunday, each holding its checked state as an Integer tag of 0 or 1 and showing a
 * matching check image. Shortcut buttons select Monday to Friday or Saturday and Sunday. Done
 * turns the toggles into a seven-character pattern, with 'x' for an unchecked day and the day's
 * letter from "mtwtfss" otherwise, stores it in the activity's timer.days, sets the days label and
 * closes panel 3. setDays applies a stored pattern back to the toggles.
 */
package com.veltanix.smarthome.ics1000.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.ics1000.activities.TimerActivity;
import com.veltanix.smarthome.ics1000.models.LTimer;

import java.util.ArrayList;

public class TimerDaysView extends RelativeLayout
{
    private TimerActivity delegate;
	private TimerDaysView me;
    private ArrayList<ImageButton> day_btns;

    public TimerDaysView(Context context)
    {
        super(context);
        inflate(context);
    }
    
    public TimerDaysView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflate(context);
    }
    
    public TimerDaysView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        inflate(context);
    }

    private void inflate(Context context)
    {
        if (!isInEditMode()) {
            delegate = (TimerActivity)context;
        }

        inflate(context, R.layout.timer_days_view, TimerDaysView.this);

		me = this;
		
		day_btns = new ArrayList<ImageButton>();
		// The order of these ids sets each button's index: index 0 pairs with the first letter of
		// "mtwtfss" and index 6 with the last.
		int btn_ids[] = { R.id.check1_btn, R.id.check2_btn, R.id.check3_btn, R.id.check4_btn, R.id.check5_btn, R.id.check6_btn, R.id.check7_btn };
			
		for(int i=0; i < 7; i++) {
			ImageButton btn = (ImageButton)findViewById(btn_ids[i]);
			// Every day starts unchecked; the tag is the only state that Done reads, so the tag
			// and the image must always be changed together.
			btn.setTag(0);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean checked = ((Integer)v.getTag()) == 1;
					if (checked) {
						v.setTag(0);
						((ImageView)v).setImageResource(R.drawable.check_off);
					} else{
						v.setTag(1);
						((ImageView)v).setImageResource(R.drawable.check_on);
					}
				}
			});
				
			day_btns.add(btn);
		}
		
        Button weekdays_btn = (Button)findViewById(R.id.weekdays_btn);
		weekdays_btn.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                /* select monday to friday */
				for(int i=0; i < 7; i++) {
					ImageButton btn = day_btns.get(i);
					// Indices 0–4 are Monday to Friday; Saturday and Sunday are cleared.
					if(i < 5) {
						btn.setTag(1);
						btn.setImageResource(R.drawable.check_on);
					} else {
						btn.setTag(0);
						btn.setImageResource(R.drawable.check_off);
					}
				}
            }
        });

        Button weekend_btn = (Button)findViewById(R.id.weekend_btn);
		weekend_btn.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                /* select saturday and sunday */
				for(int i=0; i < 7; i++) {
					ImageButton btn = day_btns.get(i);
					// Only indices 5 and 6 are checked.
					if(i >= 5) {
						btn.setTag(1);
						btn.setImageResource(R.drawable.check_on);
					} else {
						btn.setTag(0);
						btn.setImageResource(R.drawable.check_off);
					}
				}
            }
        });

        Button done_btn = (Button)findViewById(R.id.done_btn);

        done_btn.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                if(delegate != null) {
					// Snapshot of the tags taken at the moment Done is pressed.
					boolean day[] = new boolean[7];
					for(int i=0; i < 7; i++) {
						ImageButton button = day_btns.get(i);
						boolean checked = ((Integer)button.getTag()) == 1;
						day[i] = checked;
					}

					TimerActivity activity = delegate;
					StringBuilder log = new StringBuilder();
					String names = "";
					String pattern = "";
					int unchecked = 0;
					for(int i=0; i < 7; i++) {
						if(i > 0) {
							log.append(String.format(", %b", day[i]));
						} else {
							log.append(String.format("%b", day[i]));
						}
						// Each day adds exactly one character, so the pattern is always seven
						// characters long.
						if(!day[i]) {
							pattern = pattern + "x";
							unchecked++;
						} else {
							if(names.equals("")) {
								// Names come from LTimer.getStringOfDay and are joined with ", ".
								names = LTimer.getStringOfDay(i);
							} else {
								names = names + ", " + LTimer.getStringOfDay(i);
							}
							pattern = pattern + "mtwtfss".charAt(i);
						}
					}
					Log.d("setDays " + log + " mtwtfss");

					// With all days unchecked the label is no_days, with none unchecked it is
					// every_day, and otherwise it is the joined names. For example, checking
					// Monday and Wednesday gives the pattern "mxwxxxx" and the names of days 0 and
					// 2.
					String text = unchecked == 7 ? activity.getResources().getString(R.string.no_days) : names;
					text = unchecked == 0 ? activity.getResources().getString(R.string.every_day) : text;
					// An all-unchecked selection is stored as "" rather than "xxxxxxx".
					activity.timer.days = unchecked == 7 ? "" : pattern;
					activity.days_txt.setText(text);

                    delegate.hidePanel(3);
                }
            }
        });
    	
        Button cancel_btn = (Button)findViewById(R.id.cancel_btn);
    	
		cancel_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				delegate.hidePanel(3);
			}
		});
		
	}
	
	/**
	 * Any character other than 'x' counts as checked. Characters past the seventh are ignored, and
	 * a shorter string leaves the remaining buttons unchanged. An empty string turns every day
	 * off.
	 */
	public void setDays(String s)
	{
		if(s.equals(""))
			s = "xxxxxxx";
		
		for(int i=0; i < s.length(); i++) {
			if(i < day_btns.size()) {
				ImageButton button = day_btns.get(i);
				if(s.charAt(i) == 'x') {
					button.setImageResource(R.drawable.check_off);
					button.setTag(0);
				} else {
					button.setImageResource(R.drawable.check_on);
					button.setTag(1);
				}
			}	
		}
	}

}
