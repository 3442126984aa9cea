/*
 * Exercises INumber rounding, division and text formatting. It also covers
 * TNumbersFactory.numberToText, which spells an amount in Polish words with złoty and grosz in the
 * grammatical form each number needs.
 */
package pl.com.galnolix.utilities.numbers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Locale;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.fiscalprinter.TFPTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TNumbersFactoryTest {

   private static INumber n(String s) {
      return TNumbersFactory.createNumber(s);
   }

   @Test
   void roundsAndFormatsAmountsWithDotWhateverTheLocale() {
      Locale def = Locale.getDefault();
      // The Polish locale uses a comma as its decimal separator, yet the formatted results must
      // still use a dot; the finally block restores the default so other tests keep the original
      // locale.
      Locale.setDefault(new Locale("pl", "PL"));
      try {
         // Rounding is half-up away from zero: 2.345 becomes 2.35 and -2.345 becomes -2.35.
         assertEquals("2.35", n("2.345").toStringFormatted("0.00"));
         assertEquals("-2.35", n("-2.345").toStringFormatted("0.00"));
         assertEquals("12.5", n("12.500").toStringFormatted("#.##"));
         // Twelve zero digits: 1234.4 rounds to 1234 and is left-padded to 12 digits.
         assertEquals("000000001234", n("1234.4").toStringFormatted("000000000000"));
         // 1.4999 rounds to 1.50, then the trailing zero is removed; in 100.00 only the fraction
         // zeros go, not the zeros of the integer part.
         assertEquals("1.5", n("1.4999").toStringFormattedNoTrailingZeros(2));
         assertEquals("100", n("100.00").toStringFormattedNoTrailingZeros(2));
         // 30 paragonow w 2 h: 3600000 / 7200000 = 0.5 -> "15.00"
         assertEquals("15.00", TFPTools.calculateReceiptPerHour(30, TDateTimeFactory.createDateTime(0L),
               TDateTimeFactory.createDateTime(7_200_000L)));
      } finally {
         Locale.setDefault(def);
      }
      assertEquals(n("2.35"), n("2.345").round(2));
      // UP moves away from zero for both signs, while DOWN cuts the extra digits off.
      assertEquals(n("1.3"), n("1.21").round(1, INumber.ROUNDING_MODE.UP));
      assertEquals(n("-1.3"), n("-1.21").round(1, INumber.ROUNDING_MODE.UP));
      assertEquals(n("1.2"), n("1.29").round(1, INumber.ROUNDING_MODE.DOWN));
      // 1 divided by 3 to two places gives 0.33.
      assertEquals(n("0.33"), TNumbersFactory.ONE.divideStd(n("3"), 2));
      assertEquals(n("3"), n("10").divide(n("3"), 0, INumber.ROUNDING_MODE.DOWN));
      // 7.5 = 3 × 2 + 1.5, so the quotient is whole and the remainder keeps the fraction.
      INumber[] qr = n("7.5").divideAndRemainder(n("2"));
      assertEquals(n("3"), qr[0]);
      assertEquals(n("1.5"), qr[1]);
      assertEquals(n("12.3456"), TNumbersFactory.createNumber(123456L).moveDecimalPoint(-4));
      assertEquals(n("5"), TNumbersFactory.max(n("5"), n("-7")));
      // A comma is not accepted as a decimal separator when creating a number from text.
      assertThrows(NumberFormatException.class, () -> n("12,50"));
   }

   @Test
   void writesAmountInPolishWords() {
      // Forms: 1 takes złoty/grosz, 2–4 and endings like 22 take złote/grosze, and other numbers
      // such as 0, 15, 999 and 2 300 000 take złotych/groszy.
      assertEquals("zero złotych zero groszy", TNumbersFactory.numberToText(TNumbersFactory.ZERO));
      assertEquals("jeden złoty jeden grosz", TNumbersFactory.numberToText(n("1.01")));
      assertEquals("dwadzieścia dwa złote dwanaście groszy", TNumbersFactory.numberToText(n("22.12")));
      // 1234.555 rounds half-up to 1234.56, so the grosze are fifty-six.
      assertEquals("jeden tysiąc dwieście trzydzieści cztery złote pięćdziesiąt sześć groszy",
            TNumbersFactory.numberToText(n("1234.555")));
      assertEquals("dwa miliony trzysta tysięcy złotych zero groszy", TNumbersFactory.numberToText(n("2300000")));
      assertEquals("dziewięćset dziewięćdziesiąt dziewięć złotych dziewięćdziesiąt dziewięć groszy",
            TNumbersFactory.numberToText(n("999.99")));
      // A negative amount is spelled as its absolute value with "minus" in front.
      assertEquals("minus piętnaście złotych trzy grosze", TNumbersFactory.numberToText(n("-15.03")));
   }
}
