/*
 * Holds two enums, one naming the way tax is computed and one naming which price a recalculation
 * concerns, plus three static selectors that pick a tax method from boolean flags. The selectors
 * read no state and depend only on their arguments.
 */
package pl.com.galnolix.pcm72dataexchange.documents;

/** Klasy pomocnicze okreslające zachowanie programu przy wyliczaniu cen netto i podatków */
public class TPCMParametryNettoIPodatek {

  /** Sposób wyliczania podatku */
  public enum TPCMJakLiczycPodatek { jlpOdCenyNetto, jlpOdCenyBrutto, jlpOdWartosciNetto, jlpOdWartosciBrutto }

  /** Do ustawiania, której ceny dotyczy przeliczenie */
  public enum TPCMKtorejCenie {
    klpPodst,
    klpDet,
    klpMag,
    klpPodstPlus,
    klpDetPlus,
    klpMagPlus,
    klpPodstMinus,
    klpDetMinus,
    klpMagMinus
  }

  /**
   * With aBrutto set, this selector returns the value-based netto method, not a brutto one.
   * Without it, it returns the price-based netto method.
   */
  public static TPCMJakLiczycPodatek jakLiczycPodatekOdCenyMagazynowej( boolean aBrutto ) {
    if( aBrutto )
      return TPCMJakLiczycPodatek.jlpOdWartosciNetto;
    else
      return TPCMJakLiczycPodatek.jlpOdCenyNetto;
  }

  /**
   * aZkuf chooses value-based over price-based, and aBrutto chooses brutto over netto; for
   * example, (true, false) gives jlpOdCenyBrutto.
   */
  public static TPCMJakLiczycPodatek jakLiczycPodatekOdCenyDetalicznej( boolean aBrutto, boolean aZkuf ) {
    if( aZkuf )
      if( aBrutto )
        return TPCMJakLiczycPodatek.jlpOdWartosciBrutto;
      else
        return TPCMJakLiczycPodatek.jlpOdWartosciNetto;
    else if( aBrutto )
      return TPCMJakLiczycPodatek.jlpOdCenyBrutto;
    else
      return TPCMJakLiczycPodatek.jlpOdCenyNetto;
  }

  /**
   * When aBlednieZawieraPodatek is set, aZkuf and aBrutto decide as in the retail selector.
   * Otherwise, a set aZkufZDok gives a value-based method whose gross/net choice follows
   * aBruttoZDok. Only when both are false does aBrutto pick between the two price-based methods.
   */
  public static TPCMJakLiczycPodatek jakLiczycPodatekOdcenyPodstawowej(
    boolean aBrutto, boolean aBruttoZDok, boolean aZkufZDok, boolean aZkuf, boolean aBlednieZawieraPodatek ) {
    if( aBlednieZawieraPodatek )
      if( aZkuf ) {
        if( aBrutto )
          return TPCMJakLiczycPodatek.jlpOdWartosciBrutto;
        else
          return TPCMJakLiczycPodatek.jlpOdWartosciNetto;
      }
      else if( aBrutto )
        return TPCMJakLiczycPodatek.jlpOdCenyBrutto;
      else
        return TPCMJakLiczycPodatek.jlpOdCenyNetto;
    else if( aZkufZDok ) {
      if( aBruttoZDok )
        return TPCMJakLiczycPodatek.jlpOdWartosciBrutto;
      else
        return TPCMJakLiczycPodatek.jlpOdWartosciNetto;
    }
    else if( aBrutto )
      return TPCMJakLiczycPodatek.jlpOdCenyBrutto;
    else
      return TPCMJakLiczycPodatek.jlpOdCenyNetto;
  }
}
