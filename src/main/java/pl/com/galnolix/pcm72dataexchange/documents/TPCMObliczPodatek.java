/*
 * Converts a net amount to a gross amount for a PCM VAT rate.
 */
package pl.com.galnolix.pcm72dataexchange.documents;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/** Przeliczenia kwot netto i brutto według stawki VAT PCM (w setnych procenta, 2300 - 23%; -1 zwolniona, -3 zero techniczne). */
public class TPCMObliczPodatek {

  /**
   * This is the constant 100, used both as the base percentage and as the divisor.
   */
  private static final INumber STO = TNumbersFactory.createNumber(100);

  /** Kwota brutto z netto: netto * (100 + stawka / 100) / 100, z dokładnością do 4 miejsc; stawki ujemne bez podatku. */
  public static INumber nettoDoBrutto( INumber aStawka, INumber aNetto ) {
    // Any rate whose integer value is 0 or less returns the net amount unchanged, and this
    // includes a rate of exactly 0.
    if( aStawka.asInt() <= 0 )
      return aNetto;
    // For example, a rate of 2300 and a net amount of 10 give 23, then 123, then 1230, and
    // dividing by 100 gives 12.3000.
    return aNetto.multiply( STO.add( aStawka.moveDecimalPoint( -2 ) ) ).divideStd( STO, 4 );
  }
}
