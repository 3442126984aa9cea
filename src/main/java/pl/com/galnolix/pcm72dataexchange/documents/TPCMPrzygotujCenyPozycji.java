/*
 * Holds the price set computed for one document position, which createPozycjaDokumentu copies onto
 * a Pcm72PozDok.
 */
package pl.com.galnolix.pcm72dataexchange.documents;

import pl.com.galnolix.utilities.numbers.INumber;

/** Ceny pozycji dokumentu PCM przygotowane z pozycji dokumentu zewnętrznego (netto). */
public class TPCMPrzygotujCenyPozycji {
  /**
   * The base preparation always sets this to 1.
   */
  public int metodaWprowadzania;
  public int poziomCen;
  public INumber rabatProc;
  public INumber cenaPrzedRab;
  public INumber cenaPoRab;
  public INumber wartosc;
  public INumber cenaDet;
  public INumber cenaMag;
  public INumber cenaDomyslna;
}
