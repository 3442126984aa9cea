/*
 * Category group view with an identifier, a name and a deleted flag, plus copying with or without
 * the identifier.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Grupa atrybutów (grupa kategorii) towaru.
 */
public interface ICategoryGroup {

	UdrIdentifier getId();

	String getName();

	boolean isDeleted();

	ICategoryGroup duplicate(boolean withId);
}
