/*
 * Holds one category in memory: its id, name, icon, deleted and read-only flags and an ordered
 * list of values. It is built either empty with a null id or from a UDR struct read from the
 * database, and it goes back out through asUdr. After a write, setWriteResult takes the saved ids
 * and flags from the response. Values are matched by name, ignoring case, when an ordinal is
 * looked up or a value is moved, and the list order is the order sent by asUdr and expected back
 * by setWriteResult.
 */
package pl.com.galnolix.retail.category;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

class TCategory implements ICategory {

	/** id struktury w bazie danych */
	private UdrIdentifier DbId = null;;
	/** nazwa obiektu */
	private String nazwa = "";
	/** ikona reprezentująca obiekt */
	private BufferedImage ikona = null;
	/** lista elementów */
	private ArrayList<ICategoryValue> lista = new ArrayList<ICategoryValue>();
	/** Czy kategoria podlega usunięciu */
	private boolean isDeleted = false;
	/** czy jest możliwa zmiana */
	private boolean isReadOnly = false;

	private IEventJournal locLog = null;

	/**
	 * Konstruktor wykorzystywany w przypadku tworzenia obiektu od podstaw.
	 */
	TCategory(IEventJournal p_locLog) {
		DbId = UdrFactory.createNullIdentifier();
		isDeleted = false;
		this.locLog = p_locLog;
	}

	/**
	 * Konstruktor wykorzystywany w przypadku tworzenia obiektu na podstawie
	 * struktury UDR pobranej z bazy danych.
	 */
	TCategory(final UdrStruct udr) throws CategoryPropertyNotFoundException {
		super();
		try {
			// CategoryId may arrive either as an identifier or as a number; a number is turned
			// into an identifier through the id factory, so both database forms yield the same
			// kind of id.
			if (udr.getFieldType("CategoryId") == UdrStruct.FieldType.IDENTIFIER) {
				this.DbId = udr.getFieldIdentifierValue("CategoryId");
			} else {
				TUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();
				this.DbId = idFactory.createFromInt(udr.getFieldBigDecimalValue("CategoryId").intValue());
			}
			// When IsDeleted is absent or null, the deleted flag is the negation of isActive, so
			// an inactive row counts as deleted.
			if (udr.hasNotNullField("IsDeleted")) {
				this.isDeleted = udr.getFieldBooleanValue("IsDeleted");
			} else {
				this.isDeleted = !udr.getFieldBooleanValue("isActive");
			}
			// IsReadOnly is optional; without it the category is editable.
			if (udr.hasNotNullField("IsReadOnly")) {
				this.isReadOnly = udr.getFieldBooleanValue("IsReadOnly");
			} else {
				this.isReadOnly = false;
			}
			this.nazwa = udr.getFieldStringValue("Name");
			UdrTable listaudr = udr.getFieldTableValue("CategoryValues");
			for (int i = 0; i < listaudr.getCount(); i++) {
				UdrStruct categoryvaludr = (UdrStruct) listaudr.getValue(i);
				// Each value is built with this category as its owner and is added in table order,
				// which later fixes its position for getValue and asUdr.
				TCategoryValue categoryval = new TCategoryValue(categoryvaludr, this);
				this.lista.add(categoryval);
			}
		} catch (UdrException e) {
			e.printStackTrace();
			// dziennik nie jest ustawiany przez ten konstruktor
			if (locLog != null) {
				locLog.logEvent(Level.INFO, "", e);
			}
			// Every UDR read failure is rethrown as CategoryPropertyNotFoundException, so callers
			// handle a single exception type.
			throw new CategoryPropertyNotFoundException("Błąd podczas tworzenia kategorii", e);
		}
	}

	@Override
	public String getName() {
		// Hands out a new String copy of the stored name.
		return new String(nazwa);
	}

	@Override
	public void setName(String s) {
		nazwa = s;
	}

	@Override
	public boolean isIcon() {
		return (ikona == null) ? false : true;
	}

	@Override
	public BufferedImage getIcon() throws CategoryPropertyNotFoundException {
		return ikona;
	}

	@Override
	public void setIcon(final BufferedImage icon) {
		ikona = icon;
	}

	@Override
	public int getValuesCount() {
		return lista.size();
	}

	@Override
	public ICategoryValue getValue(final int i) {
		return lista.get(i);
	}

	@Override
	public int getOrdinal(final ICategoryValue categoryValue)
			throws CategoryInvalidParameterException {
		// Returns the position of the first value whose name matches ignoring case, so "Red" and
		// "red" give the same ordinal; with no match it throws instead of returning -1.
		for (int i = 0; i < lista.size(); i++) {
			if (lista.get(i).getName()
					.compareToIgnoreCase(categoryValue.getName()) == 0)
				return i;
		}
		throw new CategoryInvalidParameterException("Brak kategorii");
	}

	@Override
	public void addValue(final String name, final BufferedImage ikona) {
		TCategoryValue value = new TCategoryValue(this, name, ikona, locLog);
		lista.add(value);
	}

	@Override
	public void removeValue(final ICategoryValue value) {
		lista.remove(value);
	}

	@Override
	public void moveUpInList(final ICategoryValue value) {
		// The value is found by case-insensitive name, then the given object is removed and
		// reinserted one place earlier; e.g. with [A, B, C] and B, i is 1, removal gives [A, C]
		// and insertion at 0 gives [B, A, C]. A value already first is left in place.
		for (int i = 0; i < lista.size(); i++) {
			if (lista.get(i).getName()
					.compareToIgnoreCase(value.getName()) == 0) {
				if (i > 0) {
					lista.remove(value);
					lista.add(i - 1, value);
					break;
				}
			}
		}
	}

	@Override
	public void moveDownInList(final ICategoryValue value) {
		for (int i = 0; i < lista.size(); i++) {
			if (lista.get(i).getName()
					.compareToIgnoreCase(value.getName()) == 0) {
				// A value already last stays put; otherwise, after removal the value is inserted
				// at i + 1 of the shortened list, which is one place later than before, e.g. [A,
				// B, C] with B gives [A, C, B].
				if (i < lista.size() - 1) {
					lista.remove(value);
					lista.add(i + 1, value);
					break;
				}
			}
		}
	}

	@Override
	public UdrIdentifier getId() {
		return DbId.duplicateUdr();
	}

	@Override
	public boolean isDeleted() {
		return isDeleted;
	}

	/**
	 * Values are copied with their ids, and the icon is shared. The category id and isReadOnly are
	 * copied only when withId is set, otherwise the copy stays unsaved and editable.
	 */
	@Override
	public ICategory duplicate(final boolean withId) {
		TCategory duplicate = new TCategory(locLog);
		duplicate.isDeleted = this.isDeleted;
		duplicate.nazwa = this.nazwa;
		duplicate.ikona = this.ikona;
		for (int i = 0; i < lista.size(); i++) {
			duplicate.lista.add(lista.get(i).duplicate(true));
		}
		if (withId) {
			duplicate.DbId = this.DbId.duplicateUdr();
			duplicate.isReadOnly = this.isReadOnly;
		}
		return duplicate;
	}

	@Override
	public boolean isReadOnly() {
		return isReadOnly;
	}

	@Override
	public UdrStruct asUdr() {
		TBasicUdrStruct value = new TBasicUdrStruct();
		// Field names match those the UDR constructor reads, so the struct produced here can be
		// read back by it.
		value.addIdentifierValue("CategoryId", DbId.duplicateUdr());
		value.addStringValue("Name", new String(nazwa));
		value.addBooleanValue("IsDeleted", new Boolean(isDeleted));
		value.addBooleanValue("IsReadOnly", new Boolean(isReadOnly));

		TBaseUdrTable listaudr = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		for (int i = 0; i < lista.size(); i++) {
			try {
				// A value whose serialization fails is logged and left out, so the table can hold
				// fewer entries than the list.
				listaudr.addElement(lista.get(i).asUdr());
			} catch (UdrException e) {
				e.printStackTrace();
				if (locLog != null) {
					locLog.logEvent(Level.INFO, "", e);
				}
			}
		}

		value.addTableValue("CategoryValues", listaudr);
		return value;
	}

	@Override
	public void setWriteResult(final UdrStruct responceItem) throws UdrException {
		// Only an unsaved category, whose id is still null, takes its id from the response; a
		// category that already has an id keeps it.
		if (DbId.isNull()) {
			DbId = responceItem.getFieldIdentifierValue("CategoryId").duplicateUdr();
		}
		isDeleted = responceItem.getFieldBooleanValue("IsDeleted");
		UdrTable result = responceItem.getFieldTableValue("CategoryValues");

		// Response values are paired with the list by position, so the response table has to list
		// them in the order asUdr sent them and hold at least as many entries.
		for (int i = 0; i < lista.size(); i++) {
			lista.get(i).setWriteResult((UdrStruct) result.getValue(i));
		}
	}

}
