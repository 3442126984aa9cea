/*
 * Contract for decimal arithmetic in which every result is a new object, so one value can be
 * shared by many holders. Rounding and division take an explicit scale, and the enum chooses the
 * direction of rounding where a mode is accepted.
 */
package pl.com.galnolix.utilities.numbers;

import java.math.BigDecimal;

/**
 * Niezmienna liczba dziesietna (kwoty, ilosci, ceny); kazda operacja zwraca nowy obiekt.
 */
public interface INumber extends Comparable<INumber> {

   /** Tryb zaokraglania dla round/divide. */
   enum ROUNDING_MODE { UP, DOWN }

   INumber add(INumber n);

   INumber subtract(INumber n);

   INumber multiply(INumber n);

   INumber negate();

   INumber abs();

   /** Zaokragla do scale miejsc po przecinku (polowki w gore). */
   INumber round(int scale);

   INumber round(int scale, ROUNDING_MODE mode);

   /** Dzieli i zaokragla wynik do scale miejsc (polowki w gore). */
   INumber divideStd(INumber divisor, int scale);

   INumber divide(INumber divisor, int scale, ROUNDING_MODE mode);

   /** [czesc calkowita ilorazu, reszta]. */
   INumber[] divideAndRemainder(INumber divisor);

   /** Przesuwa przecinek: dodatnie n w prawo (mnozenie przez 10^n), ujemne w lewo. */
   INumber moveDecimalPoint(int n);

   boolean isZero();

   boolean isPositive();

   boolean isNegative();

   int signum();

   /** Formatuje wedlug wzorca DecimalFormat, zawsze z '.' jako separatorem dziesietnym. */
   String toStringFormatted(String pattern);

   /** Co najwyzej maxScale miejsc po przecinku, bez koncowych zer. */
   String toStringFormattedNoTrailingZeros(int maxScale);

   BigDecimal asBigDecimal();

   double asDouble();

   /**
    * TNumber drops the fraction, so 2.9 gives 2 and -2.9 gives -2.
    */
   int asInt();

   Integer asInteger();

   long asLong();
}
