/*
 * Wraps a DiscoViewModel so it can be stored in a Bundle across recreation. Only the effect's
 * playing flag and duration are written, and reading builds a new effect and view model from those
 * two values.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltanix.smarthome.ics2000.features.effects.DiscoEffect;
import com.veltanix.smarthome.ics2000.features.effects.DiscoViewModel;

class DiscoViewModelParcelable implements Parcelable {
    DiscoViewModel viewModel;

    DiscoViewModelParcelable(DiscoViewModel viewModel) {
        this.viewModel = viewModel;
    }

    protected DiscoViewModelParcelable(Parcel in) {
        DiscoEffect effect = new DiscoEffect();
        // Read order must mirror writeToParcel: playing first as a value, then duration as an int.
        effect.playing = (Boolean) in.readValue(Boolean.class.getClassLoader());
        effect.setDuration(in.readInt());
        this.viewModel = new DiscoViewModel(effect);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(viewModel.effect.isPlaying());
        dest.writeInt(viewModel.effect.duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Bundle.getParcelable relies on this CREATOR to rebuild the wrapper.
     */
    public static final Parcelable.Creator<DiscoViewModelParcelable> CREATOR = new Parcelable.Creator<DiscoViewModelParcelable>() {
        @Override
        public DiscoViewModelParcelable createFromParcel(Parcel in) {
            return new DiscoViewModelParcelable(in);
        }

        @Override
        public DiscoViewModelParcelable[] newArray(int size) {
            return new DiscoViewModelParcelable[size];
        }
    };
}
