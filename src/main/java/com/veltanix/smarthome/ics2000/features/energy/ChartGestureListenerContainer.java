/*
 * Fans each chart gesture callback out to the registered OnChartGestureListener objects, so one
 * registration on a chart can drive several listeners such as ChartZoomController. Listeners are
 * called in the order they were added, and each receives the same arguments.
 */
package com.veltanix.smarthome.ics2000.features.energy;

import android.view.MotionEvent;

import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import java.util.ArrayList;
import java.util.List;

public final class ChartGestureListenerContainer implements OnChartGestureListener {

    /**
     * Duplicates are allowed. A listener added twice is called twice per event, and removeListener
     * drops one occurrence at a time, matched by equals.
     */
    private List<OnChartGestureListener> listeners = new ArrayList<>();

    public void addListener(OnChartGestureListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnChartGestureListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onChartGestureStart(MotionEvent motionEvent, ChartTouchListener.ChartGesture chartGesture) {
        // Listeners must not add or remove listeners from inside a callback, because the for-each
        // over this ArrayList would then throw ConcurrentModificationException. An exception
        // thrown by one listener also stops delivery to the listeners after it.
        for(OnChartGestureListener listener : listeners) {
            listener.onChartGestureStart(motionEvent, chartGesture);
        }
    }

    @Override
    public void onChartGestureEnd(MotionEvent motionEvent, ChartTouchListener.ChartGesture chartGesture) {
        for(OnChartGestureListener listener : listeners) {
            listener.onChartGestureEnd(motionEvent, chartGesture);
        }
    }

    @Override
    public void onChartLongPressed(MotionEvent motionEvent) {
        for(OnChartGestureListener listener : listeners) {
            listener.onChartLongPressed(motionEvent);
        }
    }

    @Override
    public void onChartDoubleTapped(MotionEvent motionEvent) {
        for(OnChartGestureListener listener : listeners) {
            listener.onChartDoubleTapped(motionEvent);
        }
    }

    @Override
    public void onChartSingleTapped(MotionEvent motionEvent) {
        for(OnChartGestureListener listener : listeners) {
            listener.onChartSingleTapped(motionEvent);
        }
    }

    @Override
    public void onChartFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        for(OnChartGestureListener listener : listeners) {
            listener.onChartFling(motionEvent, motionEvent1, v, v1);
        }
    }

    @Override
    public void onChartScale(MotionEvent motionEvent, float v, float v1) {
        for(OnChartGestureListener listener : listeners) {
            listener.onChartScale(motionEvent, v, v1);
        }
    }

    @Override
    public void onChartTranslate(MotionEvent motionEvent, float v, float v1) {
        for(OnChartGestureListener listener : listeners) {
            listener.onChartTranslate(motionEvent, v, v1);
        }
    }
}
