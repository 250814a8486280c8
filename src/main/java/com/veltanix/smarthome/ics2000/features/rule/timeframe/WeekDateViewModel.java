/*
 * Holds the WeekDate being edited on the timeframe screen and lets it pass through a Parcel by
 * writing its day set and month set as two Serializable values. The private Parcel constructor
 * reads them back in the same order into a new WeekDate.
 */
package com.veltanix.smarthome.ics2000.features.rule.timeframe;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltanix.smarthome.commons.models.SimpleObservable;
import com.veltanix.smarthome.commons.models.time.Day;
import com.veltanix.smarthome.commons.models.time.Month;
import com.veltanix.smarthome.commons.models.time.WeekDate;

import java.io.Serializable;
import java.util.Set;

public class WeekDateViewModel extends SimpleObservable implements Parcelable {

  public static final Creator<WeekDateViewModel> CREATOR = new Creator<WeekDateViewModel>() {

    @Override
    public final WeekDateViewModel createFromParcel(Parcel source) {
      return new WeekDateViewModel(source);
    }

    @Override
    public final WeekDateViewModel[] newArray(int size) {
      return new WeekDateViewModel[size];
    }
  };

  WeekDate weekDate;

  WeekDateViewModel(WeekDate weekDate) {
    this.weekDate = weekDate;
  }

  private WeekDateViewModel(Parcel source) {
    // Reads must follow writeToParcel's order, days then months, or the two sets would be swapped.
    final Set<Day> days = (Set<Day>) source.readSerializable();
    final Set<Month> months = (Set<Month>) source.readSerializable();

    this.weekDate = new WeekDate();
    weekDate.setDays(days);
    weekDate.setMonths(months);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // These casts require getDays and getMonths to return Serializable set implementations.
    dest.writeSerializable((Serializable) weekDate.getDays());
    dest.writeSerializable((Serializable) weekDate.getMonths());
  }

}
