/*
 * Implements INumber over one immutable BigDecimal. Each operation unwraps the other operand
 * through asBigDecimal, so any INumber implementation can be mixed in. Addition, subtraction and
 * multiplication keep BigDecimal's own scale rules, while rounding, division and formatting always
 * use an explicit rounding mode. Equality and hashing ignore scale, so 1.0 and 1.00 are equal and
 * hash alike.
 */
package pl.com.galnolix.utilities.numbers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * INumber oparty na BigDecimal.
 */
class TNumber implements INumber {

   /**
    * US symbols fix '.' as the decimal separator whatever the default locale is.
    */
   private static final DecimalFormatSymbols SYMBOLS = DecimalFormatSymbols.getInstance(Locale.US);

   private final BigDecimal value;

   /**
    * value must not be null, because every method dereferences it.
    */
   TNumber(BigDecimal value) {
      this.value = value;
   }

   private static BigDecimal bd(INumber n) {
      return n.asBigDecimal();
   }

   private static RoundingMode mode(ROUNDING_MODE m) {
      return m == ROUNDING_MODE.UP ? RoundingMode.UP : RoundingMode.DOWN;
   }

   public INumber add(INumber n) {
      return new TNumber(value.add(bd(n)));
   }

   public INumber subtract(INumber n) {
      return new TNumber(value.subtract(bd(n)));
   }

   public INumber multiply(INumber n) {
      // Scales add up: 1.5 times 2.25 gives 3.375, with scale 3.
      return new TNumber(value.multiply(bd(n)));
   }

   public INumber negate() {
      return new TNumber(value.negate());
   }

   public INumber abs() {
      return new TNumber(value.abs());
   }

   public INumber round(int scale) {
      return new TNumber(value.setScale(scale, RoundingMode.HALF_UP));
   }

   public INumber round(int scale, ROUNDING_MODE m) {
      return new TNumber(value.setScale(scale, mode(m)));
   }

   public INumber divideStd(INumber divisor, int scale) {
      // A scale is required because results such as 1/3 have no exact decimal form; a zero divisor
      // throws ArithmeticException.
      return new TNumber(value.divide(bd(divisor), scale, RoundingMode.HALF_UP));
   }

   public INumber divide(INumber divisor, int scale, ROUNDING_MODE m) {
      return new TNumber(value.divide(bd(divisor), scale, mode(m)));
   }

   public INumber[] divideAndRemainder(INumber divisor) {
      BigDecimal[] r = value.divideAndRemainder(bd(divisor));
      return new INumber[] { new TNumber(r[0]), new TNumber(r[1]) };
   }

   public INumber moveDecimalPoint(int n) {
      // movePointRight with a negative n moves the point left, so 12.5 with -2 gives 0.125.
      return new TNumber(value.movePointRight(n));
   }

   public boolean isZero() {
      return value.signum() == 0;
   }

   public boolean isPositive() {
      return value.signum() > 0;
   }

   public boolean isNegative() {
      return value.signum() < 0;
   }

   public int signum() {
      return value.signum();
   }

   public String toStringFormatted(String pattern) {
      DecimalFormat df = new DecimalFormat(pattern, SYMBOLS);
      df.setRoundingMode(RoundingMode.HALF_UP);
      return df.format(value);
   }

   public String toStringFormattedNoTrailingZeros(int maxScale) {
      // stripTrailingZeros can leave a negative scale, for example 100 becomes 1E+2, so the next
      // line resets that scale to 0; 2.50 with maxScale 2 gives 2.5.
      BigDecimal r = value.setScale(maxScale, RoundingMode.HALF_UP).stripTrailingZeros();
      return (r.scale() < 0 ? r.setScale(0) : r).toPlainString();
   }

   public BigDecimal asBigDecimal() {
      return value;
   }

   public double asDouble() {
      return value.doubleValue();
   }

   public int asInt() {
      // intValue drops the fraction and keeps only the low 32 bits when the value is outside the
      // int range.
      return value.intValue();
   }

   public Integer asInteger() {
      return Integer.valueOf(value.intValue());
   }

   public long asLong() {
      return value.longValue();
   }

   public int compareTo(INumber o) {
      return value.compareTo(bd(o));
   }

   /** Rowne, gdy maja te sama wartosc (bez wzgledu na skale). */
   @Override
   public boolean equals(Object o) {
      return o instanceof INumber && compareTo((INumber) o) == 0;
   }

   @Override
   public int hashCode() {
      // Stripping trailing zeros makes 1.0 and 1.00 hash alike, which equals requires; every zero,
      // whatever its scale, maps straight to 0.
      return value.signum() == 0 ? 0 : value.stripTrailingZeros().hashCode();
   }

   @Override
   public String toString() {
      // The plain form never uses an exponent, so 1E+3 prints as 1000.
      return value.toPlainString();
   }
}
