/*
 * Gson serializer that writes an INumber as a JSON integer after moving the decimal point by shift
 * places, so with shift 2 amounts go out in minor units.
 */
package pl.com.galnolix.gsontools;

import java.lang.reflect.Type;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Zapis INumber w JSON jako liczby calkowitej po przesunieciu przecinka o shift miejsc
 * (shift 2: 12.34 zl -&gt; 1234 gr).
 */
public class TJsonNumberToIntSerializer implements JsonSerializer<INumber> {

   private final int shift;

   public TJsonNumberToIntSerializer(int shift) {
      this.shift = shift;
   }

   public JsonElement serialize(INumber src, Type typeOfSrc, JsonSerializationContext context) {
      // round(0) removes any fraction left after the shift before asLong: 12.345 with shift 2
      // becomes 1234.5, then a whole number whose exact value follows INumber's rounding.
      return new JsonPrimitive(src.moveDecimalPoint(shift).round(0).asLong());
   }
}
