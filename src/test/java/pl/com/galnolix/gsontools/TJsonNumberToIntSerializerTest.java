/*
 * Checks that Gson writes numbers as whole minor units and date-times as text when
 * TJsonNumberToIntSerializer(2) and TJsonDateTimeSerializer are registered for INumber and
 * IDateTime. The fields appear in the expected JSON in the order Fields declares them.
 */
package pl.com.galnolix.gsontools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.google.gson.GsonBuilder;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TJsonNumberToIntSerializerTest {

   @SuppressWarnings("unused")
   private static class Fields {
      /**
       * With two decimals, 12.345 becomes 1234.5 hundredths, and the expected JSON shows this
       * rounded to 1235.
       */
      private INumber total = TNumbersFactory.createNumber("12.345");
      /**
       * -0.5 gives exactly -50 hundredths, so this field needs no rounding.
       */
      private INumber vat = TNumbersFactory.createNumber("-0.5");
      private IDateTime time = TDateTimeFactory.createDateTime(2024, 1, 2, 3, 4);
   }

   @Test
   void writesAmountsAsMinorUnitsAndDatesAsText() {
      String json = new GsonBuilder().registerTypeAdapter(IDateTime.class, new TJsonDateTimeSerializer())
            .registerTypeAdapter(INumber.class, new TJsonNumberToIntSerializer(2)).create().toJson(new Fields());
      assertEquals("{\"total\":1235,\"vat\":-50,\"time\":\"2024-01-02 03:04:00\"}", json);
   }
}
