/*
 * Checks TSelectFiltrData's semicolon-separated stored form: every filter type reads and writes
 * back unchanged, and type names match ignoring case. It also checks the display text, the default
 * for null, how unknown tokens and bad numbers are handled, and that duplicate yields an
 * independent copy.
 */
package pl.com.galnolix.appbasegui;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.pos72db.TDbLibOperatorConfig.SelectFiltrData;

/** G3: the date filter stored as a string (read by the document search of TPcmWymianaPomocnicze). */
class TSelectFiltrDataTest {

   @Test
   void storedFormsReadAndWriteBack() {
      // Each form must survive parsing and toStingParamValueDb unchanged, with or without the
      // trailing Y flag.
      for (String s : new String[] { "Today", "Today;Y", "LastDay;7", "LastDay;30;Y", "FromDate;05.03.2024;Y",
            "Beetwen;01.02.2024;29.02.2024" })
         assertEquals(s, new TSelectFiltrData(s).toStingParamValueDb(), s);
      TSelectFiltrData f = new TSelectFiltrData("Beetwen;01.02.2024;29.02.2024;Y");
      // Beetwen never takes the after-today flag; names are matched ignoring case
      assertFalse(f.isAfterTodayDate());
      assertEquals(SelectFiltrData.LastDay, new TSelectFiltrData("lastday;3").getFiltrType());
      // The expected text keeps the two spaces before "do:" exactly.
      assertEquals("Z okresu od 2024-02-01  do: 2024-02-29", f.getDateAsString());
      assertEquals("Z ostatnich dni 7", new TSelectFiltrData("LastDay;7").getDateAsString());
      assertEquals(SelectFiltrData.All, new TSelectFiltrData("All").getFiltrType());
   }

   @Test
   void defaultsUnknownTokensAndCopies() {
      assertEquals(SelectFiltrData.Today, new TSelectFiltrData(null).getFiltrType());
      TSelectFiltrData f = new TSelectFiltrData("FromDate;05.03.2024");
      // an unknown first token leaves the filter as it was
      f.encodeStringFromDb("Sometime;1");
      assertEquals("FromDate;05.03.2024", f.toStingParamValueDb());
      // A non-numeric day count fails in the constructor itself.
      assertThrows(NumberFormatException.class, () -> new TSelectFiltrData("LastDay;x"));
      TSelectFiltrData copy = f.duplicate();
      // Moving the original's first date must leave the copy's string as it was, so duplicate must
      // not share the getTime1 object.
      f.getTime1().addDays(1);
      assertEquals("FromDate;05.03.2024", copy.toStingParamValueDb());
   }
}
