/*
 * Provides one shared Gson instance that pretty-prints and converts Date values to and from UTC
 * text with milliseconds and a zone offset. Both adapters share one SimpleDateFormat and lock on
 * it, because that class is not thread-safe.
 */
package app.net2;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GsonFactory
{
  /**
   * For example, the epoch instant formats as "1970-01-01T00:00:00.000+0000".
   */
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
  private static final Gson gson;
  
  static
  {
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).registerTypeAdapter(Date.class, new DateSerializer()).setPrettyPrinting().create();
  }
  
  public static Gson getGson()
  {
    return gson;
  }
  
  public static class DateDeserializer
    implements JsonDeserializer<Date>
  {
    @Override
    public Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext)
    {
      // The value is read as a string, so a JSON number would also be parsed as text.
      String str = jsonElement.getAsString();
      try
      {
        synchronized (GsonFactory.dateFormat)
        {
          Date date = GsonFactory.dateFormat.parse(str);
          return date;
        }
      }
      catch (ParseException e)
      {
        // Text that doesn't match the pattern is logged, and the field becomes null instead of
        // failing the whole parse.
        Log.e("GsonFactory", "Failed to parse Date due to:", e);
      }
      return null;
    }
  }
  
  public static class DateSerializer
    implements JsonSerializer<Date>
  {
    @Override
    public JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext)
    {
      synchronized (GsonFactory.dateFormat)
      {
        JsonPrimitive primitive = new JsonPrimitive(GsonFactory.dateFormat.format(date));
        return primitive;
      }
    }
  }
}
