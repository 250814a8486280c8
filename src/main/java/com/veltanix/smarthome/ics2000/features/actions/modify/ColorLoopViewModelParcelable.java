/*
 * Wraps a ColorLoopViewModel so an activity can put it into a Bundle across recreation. Only the
 * effect's playing flag, duration, direction and hue are written, and reading rebuilds a fresh
 * effect and a new view model from them.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltanix.smarthome.commons.models.actions.ColorEffectValue;
import com.veltanix.smarthome.ics2000.features.effects.ColorLoopEffect;
import com.veltanix.smarthome.ics2000.features.effects.ColorLoopViewModel;

class ColorLoopViewModelParcelable implements Parcelable {
    ColorLoopViewModel viewModel;

    ColorLoopViewModelParcelable(ColorLoopViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Fields are read back in exactly the order writeToParcel writes them: playing, duration,
     * direction, hue; changing one side without the other misreads every later field.
     */
    protected ColorLoopViewModelParcelable(Parcel in) {
        ColorLoopEffect effect = new ColorLoopEffect();
        effect.playing = (Boolean) in.readValue(Boolean.class.getClassLoader());
        effect.setDuration(in.readInt());
        // Direction and hue go through readValue with their class loaders, matching the writeValue
        // calls, which allow null values.
        effect.direction = (ColorEffectValue.Direction) in.readValue(ColorEffectValue.Direction.class.getClassLoader());
        effect.hue = (Float) in.readValue(Float.class.getClassLoader());
        this.viewModel = new ColorLoopViewModel(effect);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // playing, direction and hue use writeValue while duration uses writeInt; the reading
        // constructor mirrors each choice.
        dest.writeValue(viewModel.effect.isPlaying());
        dest.writeInt(viewModel.effect.duration);
        dest.writeValue(viewModel.effect.direction);
        dest.writeValue(viewModel.effect.hue);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Bundle.getParcelable uses this CREATOR to rebuild the wrapper from the parcel.
     */
    public static final Parcelable.Creator<ColorLoopViewModelParcelable> CREATOR = new Parcelable.Creator<ColorLoopViewModelParcelable>() {
        @Override
        public ColorLoopViewModelParcelable createFromParcel(Parcel in) {
            return new ColorLoopViewModelParcelable(in);
        }

        @Override
        public ColorLoopViewModelParcelable[] newArray(int size) {
            return new ColorLoopViewModelParcelable[size];
        }
    };
}
