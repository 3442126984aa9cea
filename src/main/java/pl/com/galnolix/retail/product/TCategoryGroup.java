/*
 * Immutable category group value in which a null name is stored as an empty string.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Grupa kategorii produktów.
 */
class TCategoryGroup implements ICategoryGroup {

	private final UdrIdentifier id;
	private final String name;
	private final boolean deleted;

	TCategoryGroup(UdrIdentifier id, String name, boolean deleted) {
		this.id = id;
		this.name = name == null ? "" : name;
		this.deleted = deleted;
	}

	public UdrIdentifier getId() { return id; }
	public String getName() { return name; }
	public boolean isDeleted() { return deleted; }

	public ICategoryGroup duplicate(boolean withId) {
		// If withId is false or the id is null, the copy gets a null identifier; otherwise it gets
		// a duplicateUdr copy. Name and deleted flag always carry over.
		return new TCategoryGroup(withId && id != null ? id.duplicateUdr() : null, name, deleted);
	}
}
