/*
 * Holds the user's answer to a callback as an immutable value and builds it from XML. valueOf
 * walks the subelements of CallbackResult in document order, filling the ID, request type, cancel
 * flag and list of field data, and the getters return what it found.
 */
package pl.com.galnolix.posbc;

import java.util.ArrayList;

import pl.com.galnolix.posbc.IPOSApplication.ICallbackRequest.ERequestType;
import pl.com.galnolix.posbc.IPOSApplication.ICallbackResponse;
import pl.com.galnolix.utilities.xml.IXMLElement;

final class TCallbackResponse implements ICallbackResponse {
	
	
	private final int ID;
	private final ERequestType requestType;
	private final boolean cancel;
	private final ICallbackData[] callbackData;

	TCallbackResponse(int ID, ERequestType requestType, boolean cancel, ICallbackData[] callbackData) {
		this.ID = ID;
		this.requestType = requestType;
		this.cancel = cancel;
		this.callbackData = callbackData;
	}

	// Parses the CallbackResult element; a "Cancel" field value discards collected data and marks the response as cancelled
	static ICallbackResponse valueOf(IXMLElement xml)
		throws NoSuchFieldException
	{
		xml = xml.getSubelement("CallbackResult");
		// Defaults apply when an element is missing: ID -1, GENERICCALLBACK, not cancelled, no
		// data.
		int ID = -1;
		ERequestType requestType = ERequestType.GENERICCALLBACK;
		boolean cancel = false;
		ArrayList<ICallbackData> callbackData = new ArrayList<ICallbackData>();
		for (IXMLElement elem: xml.getSubelements()) {
			// Integer.valueOf and ERequestType.valueOf throw on text they cannot parse, so a bad
			// ID or unknown request type ends parsing with an exception.
			if (elem.getName().equals("ID"))
				ID = Integer.valueOf(elem.getValue());
			else
			if (elem.getName().equals("RequestType"))
				requestType = ERequestType.valueOf(elem.getValue());
			else
			if (elem.getName().equals("CallbackData")) {
				int fieldID = Integer.valueOf(elem.getSubelementValueNoThrow("FieldID"));
				String fieldData = elem.getSubelementValueNoThrow("FieldData");
				callbackData.add(new TCallbackData(fieldID,fieldData));
				// Data that is exactly "Cancel" wipes the fields collected so far, sets cancel and
				// stops the loop, so later elements are ignored; for example ID 3 followed by such
				// a field gives ID 3, cancel true and an empty array.
				if (fieldData.equals("Cancel")) {
					callbackData.clear();
					cancel = true;
					break;
				}
			}
			else
			if (elem.getName().equals("Cancel")) {	
				// Sets the flag from the element text, matching "true" without regard to case; a
				// later Cancel element overwrites an earlier one.
				cancel = elem.getValue().equalsIgnoreCase("true");
			}
		}
		return new TCallbackResponse(
			ID,
			requestType,
			cancel,
			callbackData.toArray(new ICallbackData[callbackData.size()])
		);
	}
	
	
	/**
	 * Returns the array held by this object, so callers share it.
	 */
	@Override
	public ICallbackData[] getCallbackData() {
		return callbackData;
	}

	@Override
	public boolean getCancel() {
		return cancel;
	}

	@Override
	public int getID() {
		return ID;
	}

	@Override
	public ERequestType getRequestType() {
		return requestType;
	}
	
}
