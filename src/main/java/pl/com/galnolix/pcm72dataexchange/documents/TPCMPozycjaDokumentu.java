/*
 * Wraps one prepared Pcm72PozDok position for saving.
 */
package pl.com.galnolix.pcm72dataexchange.documents;

import pl.com.galnolix.pcm72db.Pcm72PozDok;

/** Pozycja dokumentu PCM przygotowana do zapisu. */
public class TPCMPozycjaDokumentu {
  public Pcm72PozDok pozDok;
}
