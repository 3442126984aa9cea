/*
 * Mutable unit-of-measure record holding an id, name, quantity precision, external id and deleted
 * and read-only flags, convertible to a UdrStruct.
 */
package pl.com.galnolix.retail.unitname;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Jednostka miary: nazwa i liczba miejsc po przecinku ilości.
 */
public interface IUnitName {

	UdrIdentifier getId();

	String getName();

	void setName(String name);

	int getPrecision();

	void setPrecision(int precision);

	String getExternalId();

	void setExternalId(String externalId);

	boolean isDeleted();

	boolean isReadOnly();

	IUnitName duplicate(boolean withId);

	UdrStruct asUdr();
}
