/*
 * Creates INumber values from primitives, text and BigDecimal, and spells an amount out in Polish
 * words. numberToText rounds to grosze, writes the złoty part through integerToText in groups of
 * three digits and the grosz part through groupToText, and form picks the grammatical ending for
 * each count. The word tables are indexed directly by digit values.
 */
package pl.com.galnolix.utilities.numbers;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Tworzenie liczb INumber i kwota slownie.
 */
public class TNumbersFactory {

   /**
    * Shared instances can be reused because TNumber operations never change the object they are
    * called on.
    */
   public static final INumber ZERO = new TNumber(BigDecimal.ZERO);
   public static final INumber ONE = new TNumber(BigDecimal.ONE);
   public static final INumber TEN = new TNumber(BigDecimal.TEN);
   public static final INumber HUNDRED = new TNumber(BigDecimal.valueOf(100));

   private static final String[] JEDNOSTKI = { "", "jeden", "dwa", "trzy", "cztery", "pięć", "sześć", "siedem",
         "osiem", "dziewięć", "dziesięć", "jedenaście", "dwanaście", "trzynaście", "czternaście", "piętnaście",
         "szesnaście", "siedemnaście", "osiemnaście", "dziewiętnaście" };
   private static final String[] DZIESIATKI = { "", "", "dwadzieścia", "trzydzieści", "czterdzieści",
         "pięćdziesiąt", "sześćdziesiąt", "siedemdziesiąt", "osiemdziesiąt", "dziewięćdziesiąt" };
   private static final String[] SETKI = { "", "sto", "dwieście", "trzysta", "czterysta", "pięćset", "sześćset",
         "siedemset", "osiemset", "dziewięćset" };
   /** Formy: 1, 2-4, 5+ (dla kolejnych rzedow tysiecy; [0] to waluta). */
   private static final String[][] FORMY = { { "złoty", "złote", "złotych" }, { "tysiąc", "tysiące", "tysięcy" },
         { "milion", "miliony", "milionów" }, { "miliard", "miliardy", "miliardów" } };
   private static final String[] GROSZE = { "grosz", "grosze", "groszy" };

   /** null daje ZERO (puste pole w bazie). */
   public static INumber createNumber(BigDecimal v) {
      return v == null ? ZERO : new TNumber(v);
   }

   public static INumber createNumber(int v) {
      return new TNumber(BigDecimal.valueOf(v));
   }

   public static INumber createNumber(long v) {
      return new TNumber(BigDecimal.valueOf(v));
   }

   public static INumber createNumber(double v) {
      // BigDecimal.valueOf goes through Double.toString, so 0.1 becomes exactly 0.1 rather than
      // its full binary expansion.
      return new TNumber(BigDecimal.valueOf(v));
   }

   /** Tekst z '.' jako separatorem; zly tekst rzuca NumberFormatException. */
   public static INumber createNumber(String v) {
      // trim accepts surrounding spaces; a null string throws NullPointerException.
      return new TNumber(new BigDecimal(v.trim()));
   }

   public static INumber createNumber(INumber v) {
      return new TNumber(v.asBigDecimal());
   }

   public static INumber max(INumber a, INumber b) {
      // On equal values the first argument is returned, so 1.0 against 1.00 gives 1.0.
      return a.compareTo(b) >= 0 ? a : b;
   }

   /**
    * Kwota slownie, np. 1234.56 -&gt; "jeden tysiąc dwieście trzydzieści cztery złote pięćdziesiąt sześć groszy".
    */
   public static String numberToText(INumber n) {
      // Rounding first keeps at most two fraction digits, so 0.995 becomes 1.00 and reads as one
      // złoty.
      BigDecimal v = n.asBigDecimal().setScale(2, RoundingMode.HALF_UP);
      StringBuilder sb = new StringBuilder(v.signum() < 0 ? "minus " : "");
      v = v.abs();
      long zl = v.longValue();
      // Example 1234.56: zl is 1234, and 0.56 moved two places right gives gr = 56.
      int gr = v.subtract(BigDecimal.valueOf(zl)).movePointRight(2).intValue();
      // Zero złotych is written here because integerToText handles only positive values.
      sb.append(zl == 0 ? "zero " + FORMY[0][2] : integerToText(zl));
      // form(56) is 2, so 56 reads "pięćdziesiąt sześć groszy", while 22 takes "grosze".
      sb.append(' ').append(gr == 0 ? "zero " + GROSZE[2] : groupToText(gr) + " " + GROSZE[form(gr)]);
      return sb.toString();
   }

   /** Liczba calkowita dodatnia slownie z forma "zloty" na koncu. */
   private static String integerToText(long v) {
      StringBuilder sb = new StringBuilder();
      // div starts at a billion for rzad 3; that top group takes v / div whole, while the lower
      // groups take the remainder modulo 1000.
      long div = 1_000_000_000L;
      for (int rzad = 3; rzad >= 0; rzad--, div /= 1000) {
         int g = (int) (rzad == 3 ? v / div : v / div % 1000);
         // Empty thousand or million groups are skipped, so 1000005 has no "tysięcy" word; rzad 0
         // is never skipped, so the currency word is always written.
         if (g == 0 && rzad > 0) {
            continue;
         }
         if (g != 0) {
            sb.append(groupToText(g)).append(' ');
         }
         // For 1234 this writes "jeden tysiąc" and then "dwieście trzydzieści cztery złote"; for
         // 1000 the unit group is 0, so form(0) gives 2 and only "złotych" follows.
         sb.append(FORMY[rzad][form(g)]).append(' ');
      }
      return sb.toString().trim();
   }

   /** 1..999 slownie. */
   private static String groupToText(int g) {
      StringBuilder sb = new StringBuilder(SETKI[g / 100]);
      int r = g % 100;
      // Below 20 the word comes straight from JEDNOSTKI, because teens are single words; from 20
      // up it is the tens word plus an optional unit, so 45 gives "czterdzieści pięć" and 40 just
      // "czterdzieści".
      String s = r < 20 ? JEDNOSTKI[r] : DZIESIATKI[r / 10] + (r % 10 > 0 ? " " + JEDNOSTKI[r % 10] : "");
      // Empty when the last two digits are 00, so 300 gives only "trzysta" with no trailing space.
      if (!s.isEmpty()) {
         sb.append(sb.length() > 0 ? " " : "").append(s);
      }
      return sb.toString();
   }

   /** Indeks formy: 0 = jeden, 1 = 2-4 (bez 12-14), 2 = pozostale. */
   private static int form(int g) {
      if (g == 1) {
         return 0;
      }
      int j = g % 10, d = g % 100;
      // Examples: 22 gives 1 (złote); 12 gives 2 (złotych), because 12-14 are excluded; 21 also
      // gives 2, since only exactly 1 takes index 0.
      return j >= 2 && j <= 4 && (d < 12 || d > 14) ? 1 : 2;
   }
}
