/*
 * Holds one category value: its database id, name, icon, parent category and parent id, and its
 * deleted and read-only flags. A value is built either new for a given category, with a null id,
 * or from a UdrStruct record read from storage. asUdr turns it into a record for writing, and
 * setWriteResult then takes the ids assigned by that write. The icon is kept only in memory and is
 * neither read from nor written to the record.
 */
package pl.com.galnolix.retail.category;

import java.awt.image.BufferedImage;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

/**
 * Wartość kategorii
 * 
 */
class TCategoryValue implements ICategoryValue {

	private UdrIdentifier DbId = null;
	private String nazwa = "";
	private BufferedImage ikona = null;
	private ICategory rodzic = null;
	private UdrIdentifier rodzic_ID = null;
	private boolean isDeleted = false;
	private boolean isReadOnly = false;

	private IEventJournal locLog = null;

	TCategoryValue(ICategory cat, String nazwa, BufferedImage ikona, IEventJournal log) {
		DbId = UdrFactory.createNullIdentifier();
		isDeleted = false;
		rodzic = cat;
		rodzic_ID = cat.getId();
		this.nazwa = nazwa;
		this.ikona = ikona;
		locLog = log;
	}

	/**
	 * Bare instance used only by duplicate, which fills in the fields itself.
	 */
	private TCategoryValue(IEventJournal log) {
		DbId = UdrFactory.createNullIdentifier();
		isDeleted = false;
		rodzic = null;
		rodzic_ID = null;
		nazwa = "";
		ikona = null;
		this.locLog = log;
	}

	/**
	 * Reads a stored record: cat becomes the parent object, while the parent id comes from the
	 * record itself.
	 */
	TCategoryValue(UdrStruct cv, ICategory cat) throws CategoryPropertyNotFoundException {
		try {
			// Ids may arrive as identifier fields or as numbers; a numeric value id is combined
			// with the numeric category id, so in that case both fields must be present.
			if (cv.getFieldType("CategoryValueId") == UdrStruct.FieldType.IDENTIFIER) {
				DbId = cv.getFieldIdentifierValue("CategoryValueId");
			} else {
				DbId = TUdrIdFactory.createIdFactory().createFromTwoInt(cv.getFieldBigDecimalValue("CategoryValueId").intValue(),
						cv.getFieldBigDecimalValue("CategoryId").intValue());
			}

			// Flags that are missing or null in the record default to false.
			if (cv.hasNotNullField("IsDeleted"))
				isDeleted = cv.getFieldBooleanValue("IsDeleted");
			else
				isDeleted = false;
			if (cv.hasNotNullField("IsReadOnly"))
				isReadOnly = cv.getFieldBooleanValue("IsReadOnly");
			else
				isReadOnly = false;
			nazwa = cv.getFieldStringValue("Name");

			if (cv.getFieldType("CategoryId") == UdrStruct.FieldType.IDENTIFIER) {
				rodzic_ID = cv.getFieldIdentifierValue("CategoryId");
			} else {
				rodzic_ID = TUdrIdFactory.createIdFactory().createFromInt(cv.getFieldBigDecimalValue("CategoryId").intValue());
			}
			rodzic = cat;

		} catch (UdrException ex) {
			ex.printStackTrace();
			// Dziennik nie jest ustawiany w tym konstruktorze
			if (locLog != null) {
				locLog.logEvent(Level.INFO, "", ex);
			}
			throw new CategoryPropertyNotFoundException("Błąd podczas tworzenia wartości kategorii");
		}
	}

	@Override
	public String getName() {
		return new String(this.nazwa);
	}

	@Override
	public void setName(String name) {
		this.nazwa = name;
	}

	@Override
	public boolean isIcon() {
		if (this.ikona == null)
			return false;
		return true;
	}

	@Override
	public BufferedImage getIcon() throws CategoryPropertyNotFoundException {
		return this.ikona;
	}

	@Override
	public void setIcon(BufferedImage icon) {
		this.ikona = icon;
	}

	@Override
	public ICategory getParentCategory() {
		return this.rodzic;
	}

	@Override
	public UdrIdentifier getId() {
		return this.DbId.duplicateUdr();
	}

	@Override
	public boolean isDeleted() {
		return this.isDeleted;
	}

	@Override
	public boolean isReadOnly() {
		return this.isReadOnly;
	}

	@Override
	public ICategoryValue duplicate(boolean copy_id) {
		// The id and the read-only flag are copied only with copy_id. Without it the copy keeps a
		// null id, so writing it creates a new record.
		TCategoryValue newObj = new TCategoryValue(locLog);

		newObj.nazwa = nazwa;
		// The parent object and the icon are shared with the original, not copied.
		if (rodzic != null)
			newObj.rodzic = rodzic;
		newObj.rodzic_ID = rodzic_ID.duplicateUdr();
		newObj.isDeleted = isDeleted;
		newObj.nazwa = nazwa;
		newObj.ikona = ikona;
		if (copy_id) {
			newObj.DbId = DbId.duplicateUdr();
			newObj.isReadOnly = isReadOnly;
		}

		return newObj;
	}

	@Override
	public UdrStruct asUdr() {
		TBasicUdrStruct cvUdr = new TBasicUdrStruct();

		// Only these five fields go into the record; the icon and the parent object are left out.
		cvUdr.addIdentifierValue("CategoryValueId", DbId.duplicateUdr());
		cvUdr.addIdentifierValue("CategoryId", rodzic_ID.duplicateUdr());
		cvUdr.addStringValue("Name", new String(nazwa));
		cvUdr.addBooleanValue("IsDeleted", new Boolean(isDeleted));
		cvUdr.addBooleanValue("IsReadOnly", new Boolean(isReadOnly));

		return cvUdr;
	}

	@Override
	public void setWriteResult(UdrStruct writeRes) throws UdrException {
		// Ids that are already set are kept, and only null ones are filled from the result. For
		// example, a value from the first constructor gets its CategoryValueId here after its
		// first write. The deleted flag is always replaced by the stored one.
		if (this.DbId.isNull()) {
			DbId = writeRes.getFieldIdentifierValue("CategoryValueId").duplicateUdr();
		}
		if (this.rodzic_ID.isNull()) {
			rodzic_ID = writeRes.getFieldIdentifierValue("CategoryId").duplicateUdr();
		}
		isDeleted = writeRes.getFieldBooleanValue("IsDeleted");
	}

}
