/*
 * Contract for one category value: a name, an optional icon, the category it belongs to, its id,
 * deleted and read-only flags, copying with or without the id, and conversion to and from a UDR
 * record around a save.
 */
package pl.com.galnolix.retail.category;

import java.awt.image.BufferedImage;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Wartość kategorii (np. "czerwony" w kategorii "kolor").
 */
public interface ICategoryValue {

	String getName();

	void setName(String name);

	boolean isIcon();

	BufferedImage getIcon() throws CategoryPropertyNotFoundException;

	void setIcon(BufferedImage icon);

	ICategory getParentCategory();

	UdrIdentifier getId();

	boolean isDeleted();

	boolean isReadOnly();

	ICategoryValue duplicate(boolean withId);

	UdrStruct asUdr();

	void setWriteResult(UdrStruct writeResult) throws UdrException;
}
