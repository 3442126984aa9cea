/*
 * Immutable pair of a callback field number and its answered text, visible only inside this
 * package and handed out through ICallbackData.
 */
package pl.com.galnolix.posbc;

import pl.com.galnolix.posbc.IPOSApplication.ICallbackResponse.ICallbackData;

/**
 * One answered field of a callback (FieldID, FieldData).
 */
final class TCallbackData implements ICallbackData {

	private final int fieldID;
	private final String fieldData;

	TCallbackData(int fieldID, String fieldData) {
		this.fieldID = fieldID;
		this.fieldData = fieldData;
	}

	@Override
	public int getFieldID() {
		return fieldID;
	}

	@Override
	public String getFieldData() {
		return fieldData;
	}
}
