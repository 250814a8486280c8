/*
 * Shows a horizontally scrolling strip of whole-degree temperature labels from 10 to 35 and tracks
 * which one is selected. init puts one TextView per step into a single LinearLayout and highlights
 * the label matching currentValue. When a touch ends, the strip snaps to the nearest label and
 * reads the value back from that label's text. setTemperature posts a clamped value, scrolls to it
 * and moves the highlight. Both paths update selectedView and currentValue, and the posted update
 * saves and restores the flag that setEnabled keeps.
 */
package com.veltanix.smarthome.ics1000.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanix.smarthome.commons.utils.Dimensions;
import com.veltanix.smarthome.commons.utils.Log;

import java.util.ArrayList;

public class HeatingSwitchView extends HorizontalScrollView {
    public interface HeatingChangeListener {
    }

    Context context;
    int nItems = 0;
    /**
     * The range 10 to 35 in steps of 1 gives 26 labels, matching the list's initial capacity;
     * whole-number bounds keep the float loop and equality checks exact.
     */
    final float lowBound = 10, highBound = 35, increment = 1;
    float currentValue = 20;
    ArrayList<TextView> tempViewList = new ArrayList<TextView>(26);
    TextView selectedView;
    HeatingChangeListener listener;

    int selectedColor = Color.RED;
    int defaultColor = Color.BLACK;
    
    boolean enabled = true;
    
    public HeatingSwitchView(Context context, AttributeSet attrs) {
	super(context, attrs);
	init(context);
    }

    public HeatingSwitchView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	init(context);
    }
    
    public float getValue() {
	return currentValue;
    }

    private void init(Context c) {
	LinearLayout tempSwitchContainer = new LinearLayout(c);
	context = c;
	// Fill the container with temp items
	for (float i = lowBound; i <= highBound; i += increment) {
	    TextView tempValue = new TextView(context);

	    tempValue.setText(String.format("%.0f", i));
	    tempValue.setTextSize(Dimensions.dpToPixels(context, 20));
	    tempValue.setPadding(Dimensions.getSpaces(context) / 2,
		    Dimensions.getSpaces(context), Dimensions.getSpaces(context) / 2,
		    Dimensions.getSpaces(context));
	    if (i == currentValue) {// Make the initial value selected
		tempValue.setTextColor(selectedColor);
		selectedView = tempValue;
	    }

	    tempValue.setBackgroundColor(Color.TRANSPARENT);

	    // Add it to the view
	    tempSwitchContainer.addView(tempValue);

	    nItems++;
	    tempViewList.add(tempValue);
	}
	// The first and last labels get extra outer padding and so are wider than the rest, which is
	// why the touch handler measures item 1 for a regular label width.
	tempViewList.get(0).setPadding(Dimensions.dpToPixels(c, 50),
		Dimensions.dpToPixels(c, 10), Dimensions.getSpaces(c),
		Dimensions.getSpaces(c));
	tempViewList.get(nItems - 1).setPadding(Dimensions.dpToPixels(c, 10),
		Dimensions.getSpaces(c),
		Dimensions.dpToPixels(c, 55),
		Dimensions.getSpaces(c));
	tempSwitchContainer.setBackgroundColor(Color.TRANSPARENT);

	addView(tempSwitchContainer);

	this.setOnTouchListener(new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
		    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) {
			// Find the item nearest to the current scroll position
			int itemWidth = tempViewList.get(1).getMeasuredWidth();
			// The scroll position is divided by the label width after a small bias; with itemWidth
			// 100 and 26 labels the bias is 3, so scrollX 497 gives index 5 and scrollTo 500.
			int itemIndex = (getScrollX() + (itemWidth / (nItems))) / itemWidth;
			int scrollTo = itemIndex * itemWidth;

			// Offset the scrolling a bit
			int offset = Dimensions.dpToPixels(HeatingSwitchView.this.getContext(), 10);
			if (itemIndex == 0)
			    offset = -Dimensions.dpToPixels(HeatingSwitchView.this.getContext(), 55); // The first item is offset the other way
			// The clamp keeps the list lookup below in range; scrollTo was already taken from the
			// unclamped index.
			if (itemIndex >= nItems) {
			    itemIndex = nItems-1;
			    offset = Dimensions.dpToPixels(HeatingSwitchView.this.getContext(), 55); 
			}

			smoothScrollTo(scrollTo+offset, 0);

			selectedView.setTextColor(defaultColor);
			selectedView = tempViewList.get(itemIndex);
			selectedView.setTextColor(selectedColor);

			// Set new current value 
			currentValue = Float.parseFloat(selectedView.getText().toString());

			// Returning true on release stops the scroll view's own handling of that event, so the
			// snap is the only movement; other actions return false and scroll normally.
			return true;
		    }
		    return false;
		}
	    });

	setBackgroundColor(Color.TRANSPARENT);
    }

    public void setTemperature(final float value) {
	post(new Runnable() {
	    	@Override
	    	public void run() {
	    		boolean wasEnabled = enabled;
	    		// enabled is forced on for this update and restored at the end.
	    		enabled = true;
	    		float newValue = value;
	    		if (newValue < lowBound) {
	    		    Log.d("scrollTo: value is invalid, setting to low bound " + newValue);
	    		    newValue = lowBound;
	    		}
	    		if (highBound < newValue) {
	    		    Log.d("scrollTo: value is invalid, setting to high bound " + newValue);
	    		    newValue = highBound;
	    		}
	    		if (enabled) {
	    		    int itemWidth = selectedView.getMeasuredWidth();
	    		    // activeFeature is one below the label index: for 20 it is (20 - 10) / 1 - 1 =
	    		    // 9, the scroll goes to 9 * itemWidth and label 10, showing "20", is selected;
	    		    // the int cast drops fractions, so 22.7 selects 22.
	    		    int activeFeature = (int) ((newValue - lowBound) / increment) - 1;
	        		int scrollTo = activeFeature * itemWidth;
	        		Log.d("scrollTo: newValue: " + newValue + " featureWidth: " + itemWidth + " activeFeature: " + activeFeature + " scrollTo: " + scrollTo);
		    
	        		smoothScrollTo(scrollTo + 0, 0);
		    
	        		selectedView.setTextColor(defaultColor);
	        		selectedView = tempViewList.get(activeFeature+1);
	        		currentValue = lowBound + (activeFeature + 1) * increment;
	        		selectedView.setTextColor(selectedColor);
	    		}
	    		enabled = wasEnabled;
	    	}
	    });
    }

    public void setListener(HeatingChangeListener l) {
	listener = l;
    }
    
    @Override
    public void setEnabled(boolean enabled) {
    	super.setEnabled(enabled);
    	this.enabled = enabled;
    }
}
