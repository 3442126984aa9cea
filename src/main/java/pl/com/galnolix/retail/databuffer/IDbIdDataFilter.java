/*
 * Lets a view hide every row whose database id the given container holds, and later drop that
 * filter again.
 */
package pl.com.galnolix.retail.databuffer;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * A view that can hide rows by their database id.
 */
public interface IDbIdDataFilter {

	/** The set of ids to hide. */
	interface IDbIdFilterContainer {
		boolean containsId(UdrIdentifier id);
	}

	void excludeIds(IDbIdFilterContainer container);

	void clearDbIdFilter();
}
