/*
 * Contract for a kitchen order document used for kitchen printing and screens. It covers header
 * data (order and table numbers, user, time, day counter, printer), the items still to make, read
 * through getItem and getItemCount, and the items already done, read through getItemsDone.
 * Documents serialize to UdrStruct and have compare, merge and markChanges methods that relate two
 * versions of the same order. Flags such as deleted, error, changed and the display permissions
 * are set through paired setters.
 */
package pl.com.galnolix.kitchenserverdisplay;

import java.util.UUID;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Zamówienie kuchenne (dokument dla drukarki kuchennej i ekranu kuchni) z pozycjami do zrobienia i zrobionymi.
 */
public interface IDocDisplay {

	/** Rodzaj zapisu dokumentu na POS. */
	enum DokumentDisplayType {
		/** Zamówienie zapisane tymczasowo (otwarte). */
		DOC_WRITE_TEMPORARY,
		/** Dokument zapisany na stałe (zamówienie zakończone). */
		DOC_WRITE_NORMAL,
		/** Dokument anulowany. */
		DOC_CANCELED
	}

	/** Pozycja zamówienia. */
	interface IDocDisplayItem {
		/** Stan pozycji w kuchni. */
		enum DocDisplayItemState { TODO, PARTIAL_DONE, DONE }

		/** Rodzaj pozycji. */
		enum DocDisplayItemType { ITEM, FORMULA_ITEM, GASTRO_SET_ITEM }

		/**
		 * Item accessors return INumber for quantity and price. addQuantity returns nothing, so it
		 * acts on the item itself, while duplicate returns a separate IDocDisplayItem.
		 */
		String getName();
		INumber getQuantity();
		int getItemId();
		boolean isItemStorno();
		INumber getPrice();
		String getDescription1();
		String getDescription2();
		String getDescription3();
		String getDescription4();
		String getDescription5();
		String getGastroSetName();
		boolean isFormulaItem();
		boolean isGastroSetItem();
		boolean isFirstGastroSetItem();
		boolean isChanged();
		boolean isChangedOnlyGastroComment();
		boolean isEqual(IDocDisplayItem itemToCompare);
		UdrStruct toUdr();
		void addQuantity(INumber quantity);
		IDocDisplayItem duplicate();
		String[] getSelectedGastroComments();
		UUID getUUID();
		String getParentUUID();
		String getStornoType();
		int getItemOrder();
		String getCommentsToItem();
		DocDisplayItemState getItemState();
		DocDisplayItemType getItemType();
		boolean isFinalized();
		String getCommentsToGastroSetItem();
		/**
		 * compareTo returns a boolean rather than an ordering, so it cannot serve as a Comparable;
		 * sortItems on the document is the separate ordering method.
		 */
		boolean compareTo(IDocDisplayItem item);
		boolean isPartialDone();
		void setPartialDone(boolean partialDone);
		boolean isDishByWeight();
		String getAbbrevName();
	}

	String getDocName();
	INumber getQuantity();
	int getPosPrinterId();
	UdrIdentifier getDocId();
	void setTime(IDateTime time);
	long getUtc();
	int getPrinterNumber();
	IDateTime getTime();
	int getDocDayCounter();
	void setDocDayCounter(int counter);
	IDocDisplayItem getItem(int index);
	int getItemCount();
	void setSendError();
	boolean isError();
	boolean isReturn();
	boolean isDeleted();
	boolean isClose();
	DokumentDisplayType getType();
	void setType(DokumentDisplayType type);
	/**
	 * The document's toUdr declares the checked UdrException, which callers must handle, while the
	 * item's toUdr declares none.
	 */
	UdrStruct toUdr() throws UdrException;
	boolean compareTo(IDocDisplay doc);
	boolean compareToDone(IDocDisplay doc);
	void setDeleted();
	void setChanges();
	void cancelChanges();
	/**
	 * markChanges has two forms, one also taking an IEventJournal; both return an IDocDisplay
	 * instead of changing nothing visible.
	 */
	IDocDisplay markChanges(IDocDisplay secondDoc, IEventJournal journal);
	IDocDisplay markChanges(IDocDisplay referenceDoc);
	void mergeDocs(IDocDisplay doc);
	boolean isChanged();
	boolean compareDokid(UdrIdentifier dokid);
	IDocDisplayItem[] getItemsDone();
	IDocDisplayItem[] getItemsDoneNoCopy();
	/**
	 * Replaces the done items with the given array, and isChangedItem is passed alongside to tell
	 * whether the items count as changed.
	 */
	void setItemsDone(IDocDisplayItem[] items, boolean isChangedItem);
	IDocDisplay changeOrderDone();
	String getFullPosOrderNo();
	String getOrderNo();
	String getGastroTableNo();
	String getUserName();
	String getKitchenComment();
	boolean isAllowedReadByKitchenScreen();
	void setAllowedReadByKitchenScreen(boolean isAllowedReadByKitchenScreen);
	boolean isAllowedOrderDisplay();
	void setAllowedOrderDisplay(boolean isAllowedOrderDisplay);
	boolean getLeavePrintingOrderIfNotChanged();
	void setLeavePrintingOrderIfNotChanged(boolean leavePrintingOrderIfNotChanged);
	void sortItems();
	boolean isKitchenCommentChanged();
	void setReceiptContainerId(Integer receiptContainerId);
	Integer getReceiptContainerId();
	boolean isOrderDisplaySerialized();
	void setGastroTableNo(String gastroTableNo);
	void setGastroTableChange(boolean gastroTableChange);
	boolean isGastroTableChange();
	void setKitchenCommentChanged(boolean kitchenCommentChanged);
	boolean isLiveTime(long deleteExpiredTime);
	IDocDisplay changeOnlyPartialItemsDone();
	void setDeliveryDriverName(String deliveryDriverName);
	String getDeliveryDriverName();
	void setPrintChangesAfterWeightUpdate(boolean printChangesAfterWeightUpdate);
	boolean getPrintChangesAfterWeightUpdate();
	void setPagerNumber(String pagerNumber);
	String getPagerNumber();
}
