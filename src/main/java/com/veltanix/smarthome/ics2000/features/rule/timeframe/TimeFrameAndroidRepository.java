/*
 * Holds, for the whole process, the time frame being edited and shares it across every screen of
 * this flow: the start and end TimeViewModels and the WeekDateViewModel. getInstance reuses the
 * live instance, rebuilds it from a saved Bundle, or else starts an empty TimeFrame. save writes
 * the three models back under the same keys the Bundle constructor reads.
 */
package com.veltanix.smarthome.ics2000.features.rule.timeframe;

import android.os.Bundle;

import com.veltanix.smarthome.commons.models.conditions.TimeFrame;
import com.veltanix.smarthome.commons.models.time.WeekDate;
import com.veltanix.smarthome.commons.utils.Log;

final public class TimeFrameAndroidRepository {

    /**
     * Replaced by every newInstance call, which discards any edit in progress.
     */
    private static TimeFrameAndroidRepository instance;

    TimeViewModel startTime;

    TimeViewModel endTime;

    WeekDateViewModel weekDate;

    public static void newInstance(final TimeFrame condition) {
        instance = new TimeFrameAndroidRepository(condition);
    }

    public static TimeFrameAndroidRepository getInstance(final Bundle savedInstance) {
        if(instance == null) {
            if(savedInstance == null) {
                Log.e("Workflow has not been saved!");
                Log.i("Started a new workflow");
                newInstance(new TimeFrame());
            } else {
                instance = new TimeFrameAndroidRepository(savedInstance);
            }
        }
        return instance;
    }

    private TimeFrameAndroidRepository(final TimeFrame condition) {
        this.startTime = new TimeViewModel(condition.start.time);
        this.endTime = new TimeViewModel(condition.end.time);
        // Only the start date is kept, and it must be a WeekDate or the cast throws.
        this.weekDate = new WeekDateViewModel((WeekDate) condition.start.date);
        notifyDataChanged();
    }

    private TimeFrameAndroidRepository(final Bundle savedInstance) {
        this.startTime = savedInstance.getParcelable("start");
        this.endTime = savedInstance.getParcelable("end");
        this.weekDate = savedInstance.getParcelable("date");
        notifyDataChanged();
    }

    /**
     * Reposts all three models so their observers redraw from the new values.
     */
    private void notifyDataChanged() {
        startTime.post(startTime);
        endTime.post(endTime);
        weekDate.post(weekDate);
    }

    public final void save(final Bundle outState) {
        outState.putParcelable("start", startTime);
        outState.putParcelable("end", endTime);
        outState.putParcelable("date", weekDate);
    }

}
