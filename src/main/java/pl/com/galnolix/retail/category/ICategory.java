/*
 * Editable product category with a name, an optional icon and an ordered list of values that can
 * be added, removed and moved up or down. It also exposes its identifier, deleted and read-only
 * flags and a copy with or without the id. asUdr turns it into a UDR structure, and setWriteResult
 * takes a UDR structure back and may throw UdrException.
 */
package pl.com.galnolix.retail.category;

import java.awt.image.BufferedImage;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Kategoria towarów z uporządkowaną listą wartości.
 */
public interface ICategory {

	String getName();

	void setName(String name);

	boolean isIcon();

	BufferedImage getIcon() throws CategoryPropertyNotFoundException;

	void setIcon(BufferedImage icon);

	int getValuesCount();

	ICategoryValue getValue(int i);

	int getOrdinal(ICategoryValue value) throws CategoryInvalidParameterException;

	void addValue(String name, BufferedImage icon);

	void removeValue(ICategoryValue value);

	void moveUpInList(ICategoryValue value);

	void moveDownInList(ICategoryValue value);

	UdrIdentifier getId();

	boolean isDeleted();

	ICategory duplicate(boolean withId);

	boolean isReadOnly();

	UdrStruct asUdr();

	void setWriteResult(UdrStruct writeResult) throws UdrException;
}
