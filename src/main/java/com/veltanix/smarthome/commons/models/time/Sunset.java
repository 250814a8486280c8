/*
 * Models a schedule time tied to sunset, held only as the signed offset and random offset
 * inherited from Time. Its type code 1 must stay the same as the case Time.newTime maps to Sunset
 * and the "type" value the nested Adapter writes. The Adapter writes and reads the two offsets but
 * never timeInSeconds.
 */
package com.veltanix.smarthome.commons.models.time;

import android.content.Context;

import com.calex.smarthome.R;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class Sunset
  extends Time
{
  public Sunset() {}
  
  private Sunset(Sunset sunset)
  {
    super(sunset);
  }
  
  public boolean equals(Object obj)
  {
    // Requires the same class as well as equal Time fields, so a FixedTime holding the same
    // numbers is not equal to a Sunset.
    return (obj == this) || ((obj instanceof Sunset)) && (super.equals(obj));
  }
  
  public final String toTimeString(Context context)
  {
    String label = context.getString(R.string.sunset);
    // With a nonzero offset only the sign and the offset's size are returned, without the label;
    // for example an offset of -1800 gives "- 00:30".
    if (getOffset() == 0) {
      return label;
    }
    return String.format("%c %s", getOffset() > 0 ? '+' : '-', toHH_mm(Math.abs(getOffset())));
  }
  
  public final Time copy()
  {
    return new Sunset(this);
  }
  
  public final int getName()
  {
    return R.string.sunset;
  }
  
  public final int getTimeInSeconds()
  {
    // Always 0, whatever timeInSeconds holds.
    return 0;
  }
  
  public final int getType()
  {
    return 1;
  }
  
  public static final class Adapter
    implements JsonDeserializer, JsonSerializer
  {
    public final JsonElement serialize(Object obj, Type type, JsonSerializationContext jsonSerializationContext)
    {
      Sunset sunset = (Sunset)obj;
      JsonObject jsonObject = new JsonObject();
      jsonObject.addProperty("type", 1);
      jsonObject.addProperty("random", sunset.randomOffset);
      jsonObject.addProperty("offset", sunset.getOffset());
      return jsonObject;
    }
    
    public final Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext)
      throws JsonParseException
    {
      JsonObject jsonObject = jsonElement.getAsJsonObject();
      // A missing "random" or "offset" key makes get return null, and the getAsInt call on it then
      // throws.
      int random = jsonObject.get("random").getAsInt();
      int offset = jsonObject.get("offset").getAsInt();
      Sunset sunset = new Sunset();
      sunset.offset = offset;
      sunset.randomOffset = random;
      sunset.post(sunset);
      return sunset;
    }
  }
}
