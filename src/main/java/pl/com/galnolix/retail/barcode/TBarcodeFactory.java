/*
 * Builds an IBarcodeFormat from a BarcodeFormat record, using a private class whose name, prefix
 * and deleted flag are final; any UdrException from the record is turned into EBarcodeException.
 */
package pl.com.galnolix.retail.barcode;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Tworzy formaty kodów kreskowych z rekordów tabeli BarcodeFormat.
 */
public class TBarcodeFactory {

	private static class TBarcodeFormat implements IBarcodeFormat {
		private UdrIdentifier id;
		private final String name;
		private final String prefix;
		private final boolean deleted;

		TBarcodeFormat(UdrIdentifier id, String name, String prefix, boolean deleted) {
			this.id = id;
			this.name = name;
			this.prefix = prefix;
			this.deleted = deleted;
		}

		@Override
		public UdrIdentifier getId() {
			return id.duplicateUdr();
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getPrefix() {
			return prefix;
		}

		@Override
		public boolean isDeleted() {
			return deleted;
		}

		@Override
		public IBarcodeFormat duplicate(boolean withId) {
			// Without withId the copy gets a null identifier; the name, prefix and deleted flag
			// are always carried over.
			return new TBarcodeFormat(withId ? id.duplicateUdr() : UdrFactory.createNullIdentifier(), name, prefix, deleted);
		}
	}

	/**
	 * @param record pola BarcodeFormatId, Name, Prefix, IsDeleted
	 */
	public static IBarcodeFormat createBarcodeFormat(UdrStruct record) throws EBarcodeException {
		try {
			// Prefix defaults to empty text and IsDeleted to false when the field is missing or
			// null, while BarcodeFormatId and Name must be readable, or the UdrException is
			// wrapped.
			return new TBarcodeFormat(record.getFieldIdentifierValue("BarcodeFormatId"), record.getFieldStringValue("Name"),
					record.hasNotNullField("Prefix") ? record.getFieldStringValue("Prefix") : "",
					record.hasNotNullField("IsDeleted") && record.getFieldBooleanValue("IsDeleted"));
		} catch (UdrException e) {
			throw new EBarcodeException("Niepoprawny rekord formatu kodu", e);
		}
	}
}
