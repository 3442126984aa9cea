/*
 * Creates the package-private TDocDisplay from a UDR struct for callers outside the package;
 * absent fields get defaults and UdrException propagates.
 */
package pl.com.galnolix.kitchenserverdisplay;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Tworzy zamówienia kuchenne z rekordów UDR (pola jak w IDocDisplay.toUdr()).
 */
public class TDocDisplayFactory {

	public static IDocDisplay createDocDisplay( UdrStruct udr ) throws UdrException {
		return new TDocDisplay( udr );
	}
}
