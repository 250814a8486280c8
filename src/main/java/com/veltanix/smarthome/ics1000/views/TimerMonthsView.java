/*
 * Provides a month picker panel hosted by TimerActivity. It has twelve toggle buttons for January
 * through December, each keeping its checked state as an Integer tag of 0 or 1 alongside a check
 * image. Shortcut buttons select every month or one season of three months. Done builds a
 * twelve-character pattern, with 'x' for an unchecked month and the month's letter from
 * "jfmamjjasond" otherwise, stores it in the activity's timer.months, sets the months label and
 * closes panel 4. setMonths restores the toggles from a stored pattern.
 */
package com.veltanix.smarthome.ics1000.views;

import android.content.Context;
import android.text.TextUtils;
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

public class TimerMonthsView extends RelativeLayout
{
    private TimerActivity delegate;
    private ArrayList<ImageButton> month_btns;

    public TimerMonthsView(Context context)
    {
        super(context);
        inflate(context);
    }

    public TimerMonthsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflate(context);
    }

    public TimerMonthsView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        inflate(context);
    }

    private void inflate(Context context)
    {
        if (!isInEditMode()) {
            delegate = (TimerActivity)context;
        }

        inflate(context, R.layout.timer_months_view, TimerMonthsView.this);

		month_btns = new ArrayList<ImageButton>();
		// The order of these ids sets each button's index: index 0 is January and matches the
		// first letter of "jfmamjjasond".
		int btn_ids[] = { R.id.check1_btn, R.id.check2_btn, R.id.check3_btn, R.id.check4_btn, R.id.check5_btn, R.id.check6_btn, R.id.check7_btn, R.id.check8_btn, R.id.check9_btn, R.id.check10_btn, R.id.check11_btn, R.id.check12_btn };
			
		for(int i=0; i < 12; i++) {
			ImageButton btn = (ImageButton)findViewById(btn_ids[i]);
			// Every month starts unchecked; Done reads only the tags, so every handler updates the
			// tag and the image together.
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
				
			month_btns.add(btn);
		}
		
        Button all_btn = (Button)findViewById(R.id.all_btn);

        all_btn.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
				// Checks all twelve months; nothing is cleared.
				for(int i=0; i < 12; i++) {
					ImageButton btn = month_btns.get(i);
					btn.setTag(1);
					btn.setImageResource(R.drawable.check_on);
				}
            }
        });
		
        Button spring_btn = (Button)findViewById(R.id.spring_btn);

        spring_btn.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
            	for(int i=0; i < 12; i++) {
					ImageButton btn = month_btns.get(i);
					// Indices 2–4, the third to fifth months, are checked and the rest cleared.
					if(i >= 2 && i < 5) {
					    btn.setTag(1);
						btn.setImageResource(R.drawable.check_on);
					} else {
						btn.setTag(0);
						btn.setImageResource(R.drawable.check_off);
					}
				}
            }
        });
		
        Button summer_btn = (Button)findViewById(R.id.summer_btn);

        summer_btn.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
            	for(int i=0; i < 12; i++) {
					ImageButton btn = month_btns.get(i);
					// Indices 5–7, the sixth to eighth months.
					if(i >= 5 && i < 8) {
					    btn.setTag(1);
						btn.setImageResource(R.drawable.check_on);
					} else {
						btn.setTag(0);
						btn.setImageResource(R.drawable.check_off);
					}
				}
            }
        });
		
        Button autumn_btn = (Button)findViewById(R.id.autumn_btn);

        autumn_btn.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
            	for(int i=0; i < 12; i++) {
					ImageButton btn = month_btns.get(i);
					// Indices 8–10, the ninth to eleventh months.
					if(i >= 8 && i < 11) {
					    btn.setTag(1);
						btn.setImageResource(R.drawable.check_on);
					} else {
						btn.setTag(0);
						btn.setImageResource(R.drawable.check_off);
					}
				}
            }
        });
		
        Button winter_btn = (Button)findViewById(R.id.winter_btn);

        winter_btn.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
            	for(int i=0; i < 12; i++) {
					ImageButton btn = month_btns.get(i);
					// Indices 11, 0 and 1, a range that wraps across the end of the year.
					if(i == 11 || i < 2) {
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
					// Snapshot of the tags taken when Done is pressed.
					boolean month[] = new boolean[12];
					for(int i=0; i < 12; i++) {
						ImageButton button = month_btns.get(i);
						boolean checked = ((Integer)button.getTag()) == 1;
						month[i] = checked; 
					}

					TimerActivity activity = delegate;
					StringBuilder log = new StringBuilder();
					StringBuilder names = new StringBuilder();
					String pattern = "";
					int unchecked = 0;
					for(int i=0; i < 12; i++) {
						if(i > 0) {
							log.append(String.format(", %b", month[i]));
						} else {
							log.append(String.format("%b", month[i]));
						}
						// Each month adds exactly one character, so the pattern is always twelve
						// characters long.
						if(!month[i]) {
							pattern = pattern + "x";
							unchecked++;
						} else {
							if(names.length() > 0) {
								names.append(", ");
							}
							// Month names come from LTimer.getStringOfMonth and are joined with ",
							// ".
							names.append(LTimer.getStringOfMonth(i));
							pattern = pattern + "jfmamjjasond".charAt(i);
						}
					}
					Log.d("setMonths " + log + " jfmamjjasond");

					// Three cases. With every month checked the label is every_month and the full
					// "jfmamjjasond" is stored. With none checked the label is no_months and "" is
					// stored. Otherwise the names and the pattern are used; for example, June to
					// August gives "xxxxxjjaxxxx".
					if(unchecked == 0) {
						activity.months_txt.setText(activity.getResources().getString(R.string.every_month));
						activity.timer.months = pattern;
					} else if(unchecked == 12) {
						activity.months_txt.setText(activity.getResources().getString(R.string.no_months));
						activity.timer.months = "";
					} else {
						activity.months_txt.setText(names);
						activity.timer.months = pattern;
					}

                    delegate.hidePanel(4);
                }
            }
        });

        Button cancel_btn = (Button)findViewById(R.id.cancel_btn);
    	
		cancel_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				delegate.hidePanel(4);
			}
		});
		
	}
	
	/**
	 * TextUtils.isEmpty treats null and "" alike, and both turn every month off.
	 */
	public void setMonths(String s)
	{
		if(TextUtils.isEmpty(s))
			s = "xxxxxxxxxxxx";
		
		// Any character other than 'x' counts as checked. Characters past the twelfth are ignored,
		// and a shorter string leaves the later buttons unchanged.
		for(int i=0; i < s.length(); i++) {
			if(i >= 0 && i < month_btns.size()) {
				ImageButton button = month_btns.get(i);
				if(i < 0 || i > s.length() || s.charAt(i) == 'x') {
					button.setTag(0);
					button.setImageResource(R.drawable.check_off);
				} else {
					button.setTag(1);
					button.setImageResource(R.drawable.check_on);
				}
			}
		}
	}
}
