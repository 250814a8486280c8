/*
 * Base model for a scheduled time: a clock time in seconds, a signed offset and a random offset,
 * plus static helpers that turn second counts into display text and parse "HH:mm" text back into
 * seconds. newTime maps a type code (1 sunset, 2 sunrise, anything else fixed) to a subclass. The
 * nested Adapter uses that mapping to pick the concrete class from a JSON "type" field, and it
 * hands serialization to the object's runtime class.
 */
package com.veltanix.smarthome.commons.models.time;

import android.content.Context;
import android.support.v4.util.ObjectsCompat;

import com.calex.smarthome.R;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.veltanix.smarthome.commons.models.SimpleObservable;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Locale;

public abstract class Time
  extends SimpleObservable
  implements Serializable
{
  /**
   * Each field is copied by the copy constructor and by consume and is compared by equals and
   * hashCode, so a new field must be added in all four places.
   */
  public int timeInSeconds;
  public int offset;
  public int randomOffset;
  
  public Time() {}
  
  protected Time(Time time)
  {
    this.timeInSeconds = time.timeInSeconds;
    this.offset = time.offset;
    this.randomOffset = time.randomOffset;
  }
  
  public static Time newTime(int type)
  {
    switch (type)
    {
    case 1: 
      return new Sunset();
    case 2: 
      return new Sunrise();
    // Any other code, including 0 and negative codes, yields FixedTime.
    default: 
      return new FixedTime();
    }
  }
  
  public static String toDisplayTime(Context context, int seconds)
  {
    int hours = seconds / 3600;
    int minutes = toMinutes(seconds);
    // Below one minute the raw count is shown, and the plural resource is chosen only above 1, so
    // 0 gets the singular label. For example 90 gives "1 minute" via toMinutes, 3600 gives "1
    // hour", and 5400 falls through to "01:30".
    if (seconds < 60) {
      return String.format(Locale.US, "%d %s", seconds, context.getString(seconds > 1 ? R.string.seconds : R.string.second));
    }
    if (seconds < 3600) {
      return String.format(Locale.US, "%d %s", minutes, context.getString(minutes > 1 ? R.string.minutes : R.string.minute));
    }
    if (minutes == 0) {
      return String.format(Locale.US, "%d %s", hours, context.getString(hours > 1 ? R.string.hours : R.string.hour));
    }
    return toHH_mm(hours, minutes);
  }
  
  /**
   * Takes the same branches as toDisplayTime, but the second and minute labels are short forms
   * that do not change with the count.
   */
  public static String toDisplayTimeShort(Context context, int seconds)
  {
    int hours = seconds / 3600;
    int minutes = toMinutes(seconds);
    if (seconds < 60) {
      return String.format(Locale.US, "%d %s", seconds, context.getString(R.string.second_short));
    }
    if (seconds < 3600) {
      return String.format(Locale.US, "%d %s", minutes, context.getString(R.string.minute_short));
    }
    if (minutes == 0) {
      return String.format(Locale.US, "%d %s", hours, context.getString(hours > 1 ? R.string.hours : R.string.hour));
    }
    return toHH_mm(hours, minutes);
  }
  
  public static String toHH_mm(int seconds)
  {
    // wrap into a single day so negative values map to a clock time
    int daySeconds = (seconds + 86400) % 86400;
    // For example -1800 wraps to 84600 and prints "23:30"; input below -86400 is still negative
    // after the wrap, because only one day is added.
    return toHH_mm(daySeconds / 3600, toMinutes(daySeconds));
  }
  
  private static String toHH_mm(int hours, int minutes)
  {
    return String.format(Locale.US, "%02d:%02d", hours, minutes);
  }
  
  public static int toHours(int seconds)
  {
    return seconds / 3600;
  }
  
  public static int toMinutes(int seconds)
  {
    // Integer division already truncates, so the floor has no effect; negative input gives a
    // non-positive result, for example -90 gives -1.
    return (int)Math.floor(seconds % 3600 / 60);
  }
  
  public static int toSeconds(int seconds)
  {
    return (int)Math.floor(seconds % 60);
  }
  
  /**
   * Each colon-separated part is scaled by 3600, then 60, then 1, so "07:30" gives 27000 and "7"
   * gives 25200; a fourth part is scaled by 0. Any part that is not an integer, including the
   * empty string, raises IllegalArgumentException.
   */
  public static int parseTime(String text)
  {
    String[] parts = text.split(":");
    int seconds = 0;
    int multiplier = 3600;
    for (String part : parts)
    {
      int value;
      try
      {
        value = Integer.parseInt(part);
      }
      catch (NumberFormatException e)
      {
        throw new IllegalArgumentException("Invalid time-string " + text + "!");
      }
      seconds += value * multiplier;
      multiplier /= 60;
    }
    return seconds;
  }
  
  /**
   * Copies the three fields in place from a Time of any subclass, so this object's class, and
   * therefore getType, stays as it was.
   */
  public final void consume(Time time)
  {
    this.timeInSeconds = time.timeInSeconds;
    this.offset = time.offset;
    this.randomOffset = time.randomOffset;
  }
  
  public abstract Time copy();
  
  public boolean equals(Object obj)
  {
    // Compares only the three fields, not the class; subclasses such as Sunset add their own class
    // check.
    if ((obj instanceof Time))
    {
      Time time = (Time)obj;
      if ((this.timeInSeconds == time.timeInSeconds) && (this.offset == time.offset) && (this.randomOffset == time.randomOffset)) {
        return true;
      }
    }
    return false;
  }
  
  public abstract int getName();
  
  public int getOffset()
  {
    return this.offset;
  }
  
  public int getTimeInSeconds()
  {
    return this.timeInSeconds;
  }
  
  public abstract int getType();
  
  public final boolean hasOffset()
  {
    return this.offset != 0;
  }
  
  /**
   * Only a positive value counts as a random offset, unlike hasOffset, which accepts either sign.
   */
  public final boolean hasRandomOffset()
  {
    return this.randomOffset > 0;
  }
  
  public int hashCode()
  {
    return ObjectsCompat.hash(this.timeInSeconds, this.offset, this.randomOffset);
  }
  
  public abstract String toTimeString(Context context);
  
  public static final class Adapter
    implements JsonDeserializer, JsonSerializer
  {
    public final JsonElement serialize(Object obj, Type type, JsonSerializationContext jsonSerializationContext)
    {
      Time time = (Time)obj;
      // Serializes using the runtime subclass, so whatever Gson uses for that class decides the
      // JSON.
      return jsonSerializationContext.serialize(time, time.getClass());
    }
    
    public final Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext)
      throws JsonParseException
    {
      // Builds a throwaway instance only to get its class; a missing "type" key makes get return
      // null, so this throws.
      return jsonDeserializationContext.deserialize(jsonElement, Time.newTime(jsonElement.getAsJsonObject().get("type").getAsInt()).getClass());
    }
  }
}
