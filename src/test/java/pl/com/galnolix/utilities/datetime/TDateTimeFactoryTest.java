/*
 * Checks that TDateTimeFactory parses strictly against its pattern and formats back, and that
 * IDateTime arithmetic, day differences and weekday numbers follow the calendar. It also checks
 * TFPTools.calculateShiftLengthTime, which is built on these values.
 */
package pl.com.galnolix.utilities.datetime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.fiscalprinter.TFPTools;

class TDateTimeFactoryTest {

   @Test
   void parsesStrictlyAndFormats() throws Exception {
      // 2024 is a leap year, so 29 February is accepted; months come out 1-based, here 2.
      IDateTime d = TDateTimeFactory.createDateTime("yyyyMMddHHmmss", "20240229231559");
      assertEquals("2024-02-29 23:15:59", d.toStringFormatted("yyyy-MM-dd HH:mm:ss"));
      assertEquals("29.02.2024", d.toStringFormatted("dd.MM.yyyy"));
      assertEquals(2, d.getMonth());
      // A day past the month's end, trailing text, null input, 29 February 2023 and hour 24 are
      // all rejected with EInvalidDateTimeException.
      assertThrows(EInvalidDateTimeException.class, () -> TDateTimeFactory.createDateTime("dd.MM.yyyy", "30.02.2024"));
      assertThrows(EInvalidDateTimeException.class, () -> TDateTimeFactory.createDateTime("dd.MM.yyyy", "01.02.2024x"));
      assertThrows(EInvalidDateTimeException.class, () -> TDateTimeFactory.createDateTime("dd.MM.yyyy", null));
      assertThrows(EInvalidDateTimeException.class, () -> TDateTimeFactory.createDateTime(2023, 2, 29));
      assertThrows(EInvalidDateTimeException.class, () -> d.setTime(24, 0, 0));
   }

   @Test
   void dateArithmetic() throws Exception {
      IDateTime d = TDateTimeFactory.createDateTime(2024, 3, 30);
      // duplicate gives an independent copy, so later changes to d leave start at 30 March.
      IDateTime start = d.duplicate();
      d.addDays(2);
      assertEquals("2024-04-01 00:00", d.toStringFormatted("yyyy-MM-dd HH:mm"));
      // The difference is signed: the receiver minus the argument, so 2 one way and -2 the other.
      assertEquals(2, d.diffInDays(start));
      assertEquals(-2, start.diffInDays(d));
      d.subtractDays(1);
      assertEquals(7, d.getDayInWeek()); // 31.03.2024 to niedziela
      // asDateOnly drops the 23:59, so the result equals d, which sits at midnight on 31 March.
      assertEquals(0, TDateTimeFactory.createDateTime(2024, 3, 31, 23, 59).asDateOnly().compareTo(d));
      // miesiac 13 przechodzi na styczen nastepnego roku
      assertEquals("2025-01-01", TDateTimeFactory.createDateTime(2024, 13, 1, 0, 0).toStringFormatted("yyyy-MM-dd"));
      // 86430 s is one day plus 30 s; working on a duplicate leaves d unchanged.
      assertEquals("2024-04-01 00:00:30", d.duplicate().addSeconds(86430).toStringFormatted("yyyy-MM-dd HH:mm:ss"));
      // 3 723 500 ms is 3723.5 s, which is 1 h 2 min 3 s; the half second is dropped.
      assertEquals("1h 02m 03s", TFPTools.calculateShiftLengthTime(TDateTimeFactory.createDateTime(1000L),
            TDateTimeFactory.createDateTime(1000L + 3_723_500L)));
   }
}
