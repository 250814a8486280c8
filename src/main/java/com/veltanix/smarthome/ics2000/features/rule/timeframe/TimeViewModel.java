/*
 * Observable wrapper around one Time that TimeView and TimePickerFragment redraw from, with
 * helpers for display text and visibility. It is Parcelable so TimeFrameAndroidRepository can save
 * it: the type, clock value, offset and random offset are written as four ints and read back in
 * the same order.
 */
package com.veltanix.smarthome.ics2000.features.rule.timeframe;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.SimpleObservable;
import com.veltanix.smarthome.commons.models.time.FixedTime;
import com.veltanix.smarthome.commons.models.time.Time;

import java.util.Locale;

public class TimeViewModel extends SimpleObservable implements Parcelable {

    /**
     * Public, and reassigned by TimeTypeActivity when the type changes; callers post after
     * changing it.
     */
    public Time time;

    public TimeViewModel(final Time time) {
        this.time = time;
    }

    public final String getOffsetDescriptionShort(final Context context) {
        final int offset = time.getOffset();
        final int toDisplayOffset = Math.abs(offset);
        // Null for no offset; otherwise the absolute value with a before or after phrase,
        // lower-cased, as in TimeView but with the short duration form.
        return offset == 0 ? null :
                offset > 0 ?
                        context.getString(R.string.x_after_android, Time.toDisplayTimeShort(context, toDisplayOffset) ).toLowerCase() :
                        context.getString(R.string.x_before_android, Time.toDisplayTimeShort(context, toDisplayOffset) ).toLowerCase();

    }

    public final String getTimeDescription(final Context context) {
        if(time instanceof FixedTime) {
            // Fixed times show their clock value; other types show their name string.
            return time.toTimeString(context);
        }
        return context.getString(time.getName());
    }

    public final int getOffsetVisibility() {
        // The offset controls are hidden for fixed times.
        return time instanceof FixedTime ? View.GONE : View.VISIBLE;
    }

    public static int getRandomOffsetVisibility() {
        return View.GONE;
    }

    public final String getRandomOffsetDescriptionPart(final Context context) {
        if(time.hasRandomOffset()) {
            // For example, a random offset of 600 gives "± " followed by the short form of 600
            // seconds; Locale.US fixes the formatting locale.
            return String.format(Locale.US, "\u00b1 %s", Time.toDisplayTimeShort(context, time.randomOffset));
        }
        return null;
    }

    private TimeViewModel(Parcel source) {
        // Reads in writeToParcel's order; the type comes first because it picks the Time subclass
        // that the other three ints fill.
        final Time time = Time.newTime(source.readInt());
        time.timeInSeconds = source.readInt();
        time.offset = source.readInt();
        time.randomOffset = source.readInt();
        this.time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(time.getType());
        dest.writeInt(time.getTimeInSeconds());
        dest.writeInt(time.getOffset());
        dest.writeInt(time.randomOffset);
    }

    public static final Creator<TimeViewModel> CREATOR = new Creator<TimeViewModel>() {
        @Override
        public TimeViewModel createFromParcel(Parcel source) {
            return new TimeViewModel(source);
        }

        @Override
        public TimeViewModel[] newArray(int size) {
            return new TimeViewModel[size];
        }
    };

}
