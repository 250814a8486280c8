/*
 * A recurrence rule that selects days of the week, weeks of the month and months; the months are
 * kept by the Date superclass. Days and weeks are held in TreeSets, so iteration follows their
 * natural order, and formatDays lists them in that order. Setters and add and remove call post
 * after each change. The nested Adapter only reads JSON: it starts from the defaults and replaces
 * each set given as an array under the same "day", "week" and "month" keys the fields are named
 * for.
 */
package com.veltanix.smarthome.commons.models.time;

import com.calex.smarthome.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.veltanix.smarthome.ApplicationContext;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class WeekDate
  extends Date
{
  @SerializedName("day")
  protected Set<Day> days;
  @SerializedName("week")
  protected Set<Week> weeks;
  
  /**
   * The defaults are every value from Day.getValues and Month.getValues, plus weeks FIRST to
   * FIFTH, since Week.getValues leaves out NEVER and LAST.
   */
  public WeekDate()
  {
    this(Day.getValues(), Week.getValues(), Month.getValues());
  }
  
  private WeekDate(Collection<Day> days, Collection<Week> weeks, Collection<Month> months)
  {
    super(months);
    setDays(new TreeSet<Day>(days));
    setWeeks(new TreeSet<Week>(weeks));
  }
  
  private WeekDate(WeekDate date)
  {
    super(date);
    // Fresh TreeSets keep the copy from sharing sets with the source, so a later add or remove on
    // one does not change the other.
    setDays(new TreeSet<Day>(date.days));
    setWeeks(new TreeSet<Week>(date.weeks));
  }
  
  public final boolean contains(Day day)
  {
    return this.days.contains(day);
  }
  
  public final boolean contains(Week week)
  {
    return this.weeks.contains(week);
  }
  
  public final Set<Day> getDays()
  {
    // A read-only view backed by the live set, so it reflects later changes.
    return Collections.unmodifiableSet(this.days);
  }
  
  public final void add(Day day)
  {
    this.days.add(day);
    post(this);
  }
  
  public final void remove(Day day)
  {
    this.days.remove(day);
    post(this);
  }
  
  public final void setDays(Collection<Day> days)
  {
    // The argument's static type is TreeSet, so this calls the TreeSet overload rather than
    // itself; post runs there and then again here.
    setDays(new TreeSet<Day>(days));
    post(this);
  }
  
  public final void setDays(TreeSet<Day> days)
  {
    // Stores the given set itself without copying, so any later change the caller makes to it
    // shows up here.
    this.days = days;
    post(this);
  }
  
  public final void setWeeks(TreeSet<Week> weeks)
  {
    this.weeks = weeks;
    post(this);
  }
  
  public String toString()
  {
    // Weeks are not shown: only the days line and the months line, separated by a newline.
    return String.format(Locale.US, "%s\n%s", formatDays(this.days), formatMonths(this.months));
  }
  
  private static String formatDays(Set<Day> days)
  {
    // The preset sets are tested before the empty check and the listing; Set.equals compares
    // elements, so any set type with the same members matches.
    if (days.equals(Day.getAllDays())) {
      return ApplicationContext.getInstance().getString(R.string.every_day);
    }
    if (days.equals(Day.getWeekDays())) {
      return ApplicationContext.getInstance().getString(R.string.weekdays);
    }
    if (days.equals(Day.getWeekendDays())) {
      return ApplicationContext.getInstance().getString(R.string.weekends);
    }
    if (days.isEmpty()) {
      return String.format(Locale.US, "%s: %s", ApplicationContext.getInstance().getString(R.string.days), ApplicationContext.getInstance().getString(R.string.none));
    }
    StringBuilder builder = new StringBuilder();
    builder.append(ApplicationContext.getInstance().getString(R.string.days)).append(": ");
    Iterator<Day> iterator = days.iterator();
    // Joins each day's shortName resource with ", " in TreeSet order, with no separator after the
    // last one.
    while (iterator.hasNext())
    {
      Day day = iterator.next();
      builder.append(ApplicationContext.getInstance().getString(day.shortName));
      if (iterator.hasNext()) {
        builder.append(", ");
      }
    }
    return builder.toString();
  }
  
  private static String formatMonths(Set<Month> months)
  {
    // Unlike formatDays there are no partial presets: the result is all months, none, or a list.
    if (months.equals(Month.getAllMonths())) {
      return ApplicationContext.getInstance().getString(R.string.every_month);
    }
    if (months.isEmpty()) {
      return String.format(Locale.US, "%s: %s", ApplicationContext.getInstance().getString(R.string.months), ApplicationContext.getInstance().getString(R.string.none));
    }
    StringBuilder builder = new StringBuilder();
    builder.append(ApplicationContext.getInstance().getString(R.string.months)).append(": ");
    Iterator<Month> iterator = months.iterator();
    while (iterator.hasNext())
    {
      Month month = iterator.next();
      builder.append(ApplicationContext.getInstance().getString(month.shortName));
      if (iterator.hasNext()) {
        builder.append(", ");
      }
    }
    return builder.toString();
  }
  
  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    if ((obj instanceof WeekDate))
    {
      WeekDate date = (WeekDate)obj;
      // Both sets must match exactly, in addition to whatever Date.equals compares.
      return (this.days.equals(date.days)) && (this.weeks.equals(date.weeks)) && (super.equals(date));
    }
    return false;
  }
  
  public final Date copy()
  {
    return new WeekDate(this);
  }
  
  public static final class Adapter
    implements JsonDeserializer
  {
    public final Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext)
      throws JsonParseException
    {
      // Anything other than a JSON object, including JSON null, yields null.
      if ((jsonElement instanceof JsonObject))
      {
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        // Starting from the defaults means a missing, null or non-array key keeps every day, weeks
        // FIRST to FIFTH, or every month.
        WeekDate date = new WeekDate();
        JsonElement element;
        if (jsonObject.has("day"))
        {
          element = jsonObject.get("day");
          if ((!(element instanceof JsonNull)) && ((element instanceof JsonArray))) {
            // Elements are decoded through Gson's context, and the raw TreeSet cast selects the
            // TreeSet overload of setDays.
            date.setDays((TreeSet)jsonDeserializationContext.deserialize(jsonObject.getAsJsonArray("day"), new TypeToken<TreeSet<Day>>() {}.getType()));
          }
        }
        if (jsonObject.has("week"))
        {
          element = jsonObject.get("week");
          if ((!(element instanceof JsonNull)) && ((element instanceof JsonArray))) {
            // When Week's adapter is registered, week numbers go through Week.parse, so unknown
            // numbers become NEVER.
            date.setWeeks((TreeSet)jsonDeserializationContext.deserialize(jsonObject.getAsJsonArray("week"), new TypeToken<TreeSet<Week>>() {}.getType()));
          }
        }
        if (jsonObject.has("month"))
        {
          element = jsonObject.get("month");
          if ((!(element instanceof JsonNull)) && ((element instanceof JsonArray))) {
            date.setMonths((TreeSet)jsonDeserializationContext.deserialize(jsonObject.getAsJsonArray("month"), new TypeToken<TreeSet<Month>>() {}.getType()));
          }
        }
        return date;
      }
      return null;
    }
  }
}
