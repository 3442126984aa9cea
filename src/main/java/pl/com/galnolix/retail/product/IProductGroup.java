/*
 * Node of the product group tree holding identity, name and deleted flag, plus a child list that
 * tree building fills and debugTree walks recursively.
 */
package pl.com.galnolix.retail.product;

import java.util.List;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Grupa towarowa (asortyment), węzeł drzewa grup.
 */
public interface IProductGroup {

	UdrIdentifier getId();

	String getName();

	boolean isDeleted();

	IProductGroup duplicate(boolean withId);

	/** Grupy podrzędne (lista zmienialna, wypełniana przy budowie drzewa). */
	List<IProductGroup> getChildProductGroupList();

	/** Wypisuje poddrzewo do dziennika diagnostycznego z wcięciem poziomu. */
	void debugTree(int level);
}
