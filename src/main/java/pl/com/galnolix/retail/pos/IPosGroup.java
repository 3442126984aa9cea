/*
 * Mutable POS group record, an identifier plus a name, with duplicate producing a separate copy.
 */
package pl.com.galnolix.retail.pos;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Grupa kas.
 */
public interface IPosGroup {

	UdrIdentifier getPosGroupId();

	String getName();

	void setName(String name);

	IPosGroup duplicate();
}
