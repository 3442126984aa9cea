/*
 * View of a barcode format: identifier, name, recognition prefix and deleted flag, plus copying
 * with or without the identifier.
 */
package pl.com.galnolix.retail.barcode;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Format kodu kreskowego (kod ważony): nazwa i prefiks, po którym kod jest rozpoznawany.
 */
public interface IBarcodeFormat {

	UdrIdentifier getId();

	String getName();

	String getPrefix();

	boolean isDeleted();

	/** Kopia; z identyfikatorem, gdy withId. */
	IBarcodeFormat duplicate(boolean withId);
}
