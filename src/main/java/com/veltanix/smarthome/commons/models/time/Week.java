/*
 * Gives a week's position within a month for a schedule and stores it in JSON as the constant's
 * ordinal. Because of this, the declaration order fixes the stored numbers.
 */
package com.veltanix.smarthome.commons.models.time;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

public enum Week
{
  NEVER,
  FIRST,
  SECOND,
  THIRD,
  FOURTH,
  FIFTH,
  LAST;
  
  public static Week parse(int index)
  {
    Week[] weeks = values();
    // Indexes 1 to 6 map to FIRST through LAST; 0, negative indexes and anything past LAST fall
    // back to NEVER.
    if ((index > 0) && (index < weeks.length)) {
      return weeks[index];
    }
    return NEVER;
  }
  
  public static List<Week> getValues()
  {
    Week[] weeks = values();
    // The end of the range is exclusive, so the fixed-size list holds FIRST through FIFTH and
    // leaves out both NEVER and LAST.
    return Arrays.asList(Arrays.copyOfRange(weeks, 1, weeks.length - 1));
  }
  
  public static final class Adapter
    implements JsonDeserializer, JsonSerializer
  {
    public final JsonElement serialize(Object obj, Type type, JsonSerializationContext jsonSerializationContext)
    {
      return jsonSerializationContext.serialize(((Week)obj).ordinal());
    }
    
    public final Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext)
      throws JsonParseException
    {
      // Decodes through parse, so unknown numbers come back as NEVER instead of failing.
      return Week.parse(jsonElement.getAsInt());
    }
  }
}
