/*
 * Gson serializer that writes an IDateTime as a JSON string with the fixed pattern "yyyy-MM-dd
 * HH:mm:ss", so seconds are the finest unit written.
 */
package pl.com.galnolix.gsontools;

import java.lang.reflect.Type;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Zapis IDateTime w JSON jako tekst "yyyy-MM-dd HH:mm:ss".
 */
public class TJsonDateTimeSerializer implements JsonSerializer<IDateTime> {

   public JsonElement serialize(IDateTime src, Type typeOfSrc, JsonSerializationContext context) {
      // typeOfSrc and context are ignored, so every IDateTime gets the same pattern whatever field
      // it sits in.
      return new JsonPrimitive(src.toStringFormatted("yyyy-MM-dd HH:mm:ss"));
   }
}
