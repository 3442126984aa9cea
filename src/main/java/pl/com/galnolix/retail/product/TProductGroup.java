/*
 * Immutable product group data with a mutable child list. Tree building appends subgroups to that
 * list, and debugTree prints the resulting subtree.
 */
package pl.com.galnolix.retail.product;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Grupa produktów (asortyment) z listą grup podrzędnych budowaną przez drzewo grup bufora.
 */
class TProductGroup implements IProductGroup {

	private final UdrIdentifier id;
	private final String name;
	private final boolean deleted;
	private final List<IProductGroup> children = new ArrayList<IProductGroup>();

	TProductGroup(UdrIdentifier id, String name, boolean deleted) {
		this.id = id;
		this.name = name == null ? "" : name;
		this.deleted = deleted;
	}

	public UdrIdentifier getId() { return id; }
	public String getName() { return name; }
	public boolean isDeleted() { return deleted; }
	/**
	 * Returns the live list rather than a copy, so callers that add children change this node
	 * itself.
	 */
	public List<IProductGroup> getChildProductGroupList() { return children; }

	/** Kopia bez grup podrzędnych. */
	public IProductGroup duplicate(boolean withId) {
		// If withId is false or the id is null, the copy gets a null identifier.
		return new TProductGroup(withId && id != null ? id.duplicateUdr() : null, name, deleted);
	}

	/** Wypisuje drzewo grup na standardowe wyjście, z wcięciem wg poziomu. */
	public void debugTree(int level) {
		// Indents two spaces per level, so a grandchild of a debugTree(0) call prints at level 2
		// with four leading spaces.
		System.out.println("  ".repeat(level) + name);
		for (IProductGroup g : children) {
			g.debugTree(level + 1);
		}
	}
}
