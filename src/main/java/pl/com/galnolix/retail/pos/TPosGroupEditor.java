/*
 * Buffers a new name for a POS group and writes it to the group only when acceptChanges accepts
 * it. cancelChanges reloads the name from the group and clears the modified flag.
 */
package pl.com.galnolix.retail.pos;

/**
 * Edytuje nazwę grupy kas; zmiana trafia do grupy w acceptChanges.
 */
class TPosGroupEditor implements IPosGroupEditor {

	private final IPosGroup locGroup;
	private String locName;
	private boolean locModified = false;

	TPosGroupEditor(IPosGroup group) {
		locGroup = group;
		locName = group.getName();
	}

	@Override
	public String getName() {
		return locName;
	}

	@Override
	public void setName(String value) {
		// No check happens here and the modified flag stays as it is; validation waits for
		// acceptChanges.
		locName = value;
	}

	@Override
	public void cancelChanges() {
		locName = locGroup.getName();
		locModified = false;
	}

	@Override
	public void acceptChanges() throws PosPrinterActionException {
		if (locName == null || locName.trim().isEmpty())
			throw new PosPrinterActionException("Nazwa grupy kas nie może być pusta");
		// Stored trimmed, so "  Hall A " becomes "Hall A", and only after this does isModified
		// report true.
		locGroup.setName(locName.trim());
		locModified = true;
	}

	@Override
	public boolean isModified() {
		return locModified;
	}
}
