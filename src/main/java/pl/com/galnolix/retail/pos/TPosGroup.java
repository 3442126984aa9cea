/*
 * Plain mutable POS group. The no-argument constructor builds an unsaved group with a null
 * identifier from UdrFactory and an empty name.
 */
package pl.com.galnolix.retail.pos;

import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Grupa kas; nowa ma pusty identyfikator, nadawany przy zapisie.
 */
public class TPosGroup implements IPosGroup {

	private UdrIdentifier id;
	private String name = "";

	public TPosGroup() {
		this(UdrFactory.createNullIdentifier(), "");
	}

	public TPosGroup(UdrIdentifier id, String name) {
		this.id = id;
		// The name is stored as given, so a null passed here is kept as null.
		this.name = name;
	}

	@Override
	public UdrIdentifier getPosGroupId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public IPosGroup duplicate() {
		// The identifier goes through duplicateUdr, while the name, an immutable String, is shared
		// as is.
		return new TPosGroup(id.duplicateUdr(), name);
	}
}
