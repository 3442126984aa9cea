/*
 * Holds one kitchen order: the items still to prepare, the items already done, and header data
 * such as numbers, table, comment and flags. The constructor reads every field from a UDR struct,
 * falling back to defaults when a field is absent, and toUdr writes the same field names back, so
 * a struct round trip reproduces the order. copyWith relies on that round trip to clone the header
 * with a new item list. markChanges compares this order with another version by item UUID and
 * returns a copy holding only the differences, while mergeDocs takes over a newer version in
 * place. gastroTableChange and kitchenCommentChanged are never stored in UDR, so they exist only
 * in memory.
 */
package pl.com.galnolix.kitchenserverdisplay;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Zamówienie kuchenne zapisywane w UDR (pola jak w toUdr(); status to nazwa DokumentDisplayType).
 * Zmiany względem poprzedniej wersji zamówienia: markChanges; przejęcie nowej wersji: mergeDocs.
 */
class TDocDisplay implements IDocDisplay {
	/**
	 * Items still in preparation; moveDone copies them into itemsDone of a new order and never
	 * changes this list.
	 */
	private List< TDocDisplayItem > items = new ArrayList< TDocDisplayItem >();
	private List< TDocDisplayItem > itemsDone = new ArrayList< TDocDisplayItem >();
	private INumber quantity;
	private int posPrinterId, printerNumber, docDayCounter;
	/**
	 * Boxed so setReceiptContainerId can store null, although reading from UDR always yields a
	 * number, with 0 when the field is absent.
	 */
	private Integer receiptContainerId;
	private UdrIdentifier dokid;
	private String fullPosOrderNo, orderNo, docName, userName, gastroTableNo, kitchenComment, deliveryDriverName, pagerNumber;
	private DokumentDisplayType type;
	private Date creation;
	private boolean sendError, close, deleted, isReturn, changed, allowedReadByKitchenScreen, allowedOrderDisplay,
			leavePrintingOrderIfNotChanged, orderDisplaySerialized, printChangesAfterWeightUpdate;
	/**
	 * Never read from or written to UDR, so a toUdr round trip drops them; copyWith copies them by
	 * hand after its round trip.
	 */
	private boolean gastroTableChange, kitchenCommentChanged;

	/**
	 * Every absent or null field takes the helper's default (empty string, 0, false or ZERO), so
	 * the String fields are never null after reading.
	 */
	TDocDisplay( UdrStruct u ) throws UdrException {
		items = readItems( u, "Items" );
		itemsDone = readItems( u, "ItemsDone" );
		quantity = num( u, "Quantity" );
		posPrinterId = integer( u, "kasaid" );
		// Stays null when absent; compareDokid then always returns false.
		dokid = u.hasNotNullField( "dokid" ) ? u.getFieldIdentifierValue( "dokid" ) : null;
		fullPosOrderNo = str( u, "fullPosOrderNo" );
		orderNo = str( u, "orderNo" );
		printerNumber = integer( u, "printerNumber" );
		docName = str( u, "name" );
		// The status field holds the enum name that toUdr writes; a name that is not a
		// DokumentDisplayType constant makes valueOf throw IllegalArgumentException.
		type = u.hasNotNullField( "status" ) ? DokumentDisplayType.valueOf( u.getFieldStringValue( "status" ) )
				: DokumentDisplayType.DOC_WRITE_TEMPORARY;
		// With no creation field the reading moment is used, so isLiveTime then counts the
		// lifetime from when the struct was read.
		creation = u.hasNotNullField( "creation" ) ? u.getFieldDateValue( "creation" ) : new Date();
		sendError = bool( u, "sendError" );
		close = bool( u, "isClose" );
		deleted = bool( u, "isDeleted" );
		isReturn = bool( u, "isReturn" );
		changed = bool( u, "isChanged" );
		docDayCounter = integer( u, "docDayCounter" );
		userName = str( u, "UserName" );
		gastroTableNo = str( u, "GastroTableNo" );
		kitchenComment = str( u, "KitchenComment" );
		allowedReadByKitchenScreen = bool( u, "IsAllowedReadByKitchenScreen" );
		allowedOrderDisplay = bool( u, "locIsAllowedOrderDisplay" );
		leavePrintingOrderIfNotChanged = bool( u, "LeavePrintingOrderIfNotChanged" );
		receiptContainerId = integer( u, "ReceiptContainerId" );
		orderDisplaySerialized = bool( u, "isOrderDisplaySerialized" );
		deliveryDriverName = str( u, "DeliveryDriverName" );
		printChangesAfterWeightUpdate = bool( u, "PrintChangesAfterWeightUpdate" );
		pagerNumber = str( u, "PagerNumber" );
	}

	// ----------------------------------------------
	// odczyt pól UDR z wartościami domyślnymi
	static String str( UdrStruct u, String name ) throws UdrException {
		// The empty-string default keeps kitchenComment non-null, which compareTo and markChanges
		// rely on when they call equals on it.
		return u.hasNotNullField( name ) ? u.getFieldStringValue( name ) : "";
	}
	static int integer( UdrStruct u, String name ) throws UdrException {
		return u.hasNotNullField( name ) ? u.getFieldIntegerValue( name ) : 0;
	}
	static boolean bool( UdrStruct u, String name ) throws UdrException {
		// Short-circuit evaluation means getFieldBooleanValue is called only for fields that are
		// present and not null.
		return u.hasNotNullField( name ) && u.getFieldBooleanValue( name );
	}
	static INumber num( UdrStruct u, String name ) throws UdrException {
		// Amounts are wrapped from BigDecimal; an absent field gives the shared ZERO constant.
		return u.hasNotNullField( name ) ? TNumbersFactory.createNumber( u.getFieldBigDecimalValue( name ) ) : TNumbersFactory.ZERO;
	}
	/**
	 * Each table element is cast to UdrStruct and turned into an item in table order; an absent
	 * table gives an empty list, never null.
	 */
	private static List< TDocDisplayItem > readItems( UdrStruct u, String name ) throws UdrException {
		List< TDocDisplayItem > list = new ArrayList< TDocDisplayItem >();
		if( u.hasNotNullField( name ) ) {
			UdrTable t = u.getFieldTableValue( name );
			for( int i = 0; i < t.getCount(); i++ )
				list.add( new TDocDisplayItem( (UdrStruct)t.getValue( i ) ) );
		}
		return list;
	}
	private static UdrTable writeItems( List< TDocDisplayItem > list ) throws UdrException {
		// The table is typed STRUCT to match the cast that readItems applies when the table is
		// read back.
		TBaseUdrTable t = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );
		for( TDocDisplayItem item : list )
			t.addElement( item.toUdr() );
		return t;
	}

	@Override
	public UdrStruct toUdr() throws UdrException {
		// Field names here must match the constructor's exactly, because copyWith clones the order
		// by passing this struct straight back to it.
		TBasicUdrStruct s = new TBasicUdrStruct();
		s.addTableValue( "Items", writeItems( items ) );
		s.addTableValue( "ItemsDone", writeItems( itemsDone ) );
		s.addBigDecimalValue( "Quantity", quantity.asBigDecimal() );
		s.addIntegerValue( "kasaid", posPrinterId );
		s.addIdentifierValue( "dokid", dokid );
		s.addStringValue( "fullPosOrderNo", fullPosOrderNo );
		s.addStringValue( "orderNo", orderNo );
		s.addIntegerValue( "printerNumber", printerNumber );
		s.addStringValue( "name", docName );
		s.addStringValue( "status", type.name() );
		s.addDateValue( "creation", creation );
		s.addBooleanValue( "sendError", sendError );
		s.addBooleanValue( "isClose", close );
		s.addBooleanValue( "isDeleted", deleted );
		s.addBooleanValue( "isReturn", isReturn );
		s.addBooleanValue( "isChanged", changed );
		s.addIntegerValue( "docDayCounter", docDayCounter );
		s.addStringValue( "UserName", userName );
		s.addStringValue( "GastroTableNo", gastroTableNo );
		s.addStringValue( "KitchenComment", kitchenComment );
		s.addBooleanValue( "IsAllowedReadByKitchenScreen", allowedReadByKitchenScreen );
		s.addBooleanValue( "locIsAllowedOrderDisplay", allowedOrderDisplay );
		s.addBooleanValue( "LeavePrintingOrderIfNotChanged", leavePrintingOrderIfNotChanged );
		s.addIntegerValue( "ReceiptContainerId", receiptContainerId );
		s.addBooleanValue( "isOrderDisplaySerialized", orderDisplaySerialized );
		s.addStringValue( "DeliveryDriverName", deliveryDriverName );
		s.addBooleanValue( "PrintChangesAfterWeightUpdate", printChangesAfterWeightUpdate );
		s.addStringValue( "PagerNumber", pagerNumber );
		return s;
	}

	/** Kopia nagłówka z podanymi pozycjami. */
	private TDocDisplay copyWith( List< TDocDisplayItem > newItems ) {
		// The round trip rebuilds items and itemsDone as new item objects, so the copy shares no
		// items with this order. newItems is then installed without copying, so later adds to that
		// list change the copy; moveDone depends on this.
		try {
			TDocDisplay d = new TDocDisplay( toUdr() );
			d.items = newItems;
			d.gastroTableChange = gastroTableChange;
			d.kitchenCommentChanged = kitchenCommentChanged;
			return d;
		} catch( UdrException e ) {
			// Wrapped unchecked because the interface methods that call copyWith declare no
			// UdrException.
			throw new IllegalStateException( e );
		}
	}

	/**
	 * Copies every item through TDocDisplayItem.of, so editing the returned items never affects
	 * doc.
	 */
	private static List< TDocDisplayItem > itemsOf( IDocDisplay doc ) {
		List< TDocDisplayItem > list = new ArrayList< TDocDisplayItem >();
		for( int i = 0; i < doc.getItemCount(); i++ )
			list.add( TDocDisplayItem.of( doc.getItem( i ) ) );
		return list;
	}

	/**
	 * Linear search by UUID (item compareTo) that returns the first match or null, so sameItems
	 * and markChanges cost list size squared.
	 */
	private static IDocDisplayItem find( List< ? extends IDocDisplayItem > list, IDocDisplayItem item ) {
		for( IDocDisplayItem i : list )
			if( i.compareTo( item ) )
				return i;
		return null;
	}

	/**
	 * Each item of a is looked up in b independently, so this is equality as sets of UUIDs and
	 * relies on UUIDs being unique within a list.
	 */
	private static boolean sameItems( List< ? extends IDocDisplayItem > a, List< ? extends IDocDisplayItem > b ) {
		if( a.size() != b.size() )
			return false;
		for( IDocDisplayItem i : a ) {
			IDocDisplayItem other = find( b, i );
			if( other == null || ! i.isEqual( other ) )
				return false;
		}
		return true;
	}

	/** True - te same pozycje (UUID, ilość, storno, komentarze) i ten sam komentarz dla kuchni. */
	@Override
	public boolean compareTo( IDocDisplay doc ) {
		// Equal only when both item sets match by UUID, quantity, storno and comments and the
		// kitchen comments are equal; a null comment from doc counts as different.
		return sameItems( items, itemsOf( doc ) ) && kitchenComment.equals( doc.getKitchenComment() );
	}

	@Override
	public boolean compareToDone( IDocDisplay doc ) {
		// Only the done items are compared; the kitchen comment and pending items are ignored.
		List< TDocDisplayItem > other = new ArrayList< TDocDisplayItem >();
		for( IDocDisplayItem i : doc.getItemsDoneNoCopy() )
			other.add( TDocDisplayItem.of( i ) );
		return sameItems( itemsDone, other );
	}

	@Override
	public IDocDisplay markChanges( IDocDisplay secondDoc, IEventJournal journal ) {
		IDocDisplay result = markChanges( secondDoc );
		// The journal is optional; with null the result is the same, only unlogged.
		if( journal != null )
			journal.logEvent( Level.FINE, "Zamówienie " + orderNo + ": zmienionych pozycji " + result.getItemCount() );
		return result;
	}

	/**
	 * Zwraca kopię zamówienia z samymi zmianami względem referenceDoc: pozycje nowe, różnice ilości (ubytek jako storno),
	 * zmienione komentarze i pozycje usunięte (storno). Gdy referenceDoc jest usunięty, wszystkie pozycje idą jako storno.
	 * Ustawia isChanged() tego zamówienia: są zmiany pozycji, komentarza dla kuchni lub stolika.
	 */
	@Override
	public IDocDisplay markChanges( IDocDisplay referenceDoc ) {
		// The result's items are new objects; ref holds copies of the reference items, so marking
		// them storno below leaves referenceDoc untouched.
		List< TDocDisplayItem > diff = new ArrayList< TDocDisplayItem >();
		List< TDocDisplayItem > ref = itemsOf( referenceDoc );
		// When the reference is deleted, ref is not used: every non-storno item of this order is
		// sent as a storno at its full quantity.
		if( referenceDoc.isDeleted() ) {
			for( TDocDisplayItem i : items ) {
				if( i.itemStorno )
					continue;
				TDocDisplayItem d = i.duplicate();
				d.itemStorno = true;
				d.changed = true;
				diff.add( d );
			}
		} else {
			for( TDocDisplayItem i : items ) {
				IDocDisplayItem r = find( ref, i );
				// A quantity counts as zero both when the item is new and when it was storno in
				// the reference.
				INumber before = r == null || r.isItemStorno() ? TNumbersFactory.ZERO : r.getQuantity();
				INumber now = i.itemStorno ? TNumbersFactory.ZERO : i.quantity;
				// Examples: reference 3 and now 5 gives an item of quantity 2; reference 3 and now
				// 1 gives a storno of 2; an item now storno against reference 3 gives a storno of
				// 3.
				INumber delta = now.subtract( before );
				TDocDisplayItem d = i.duplicate();
				// Every duplicate is marked changed, but only the ones added to diff reach the
				// result.
				d.changed = true;
				if( ! delta.isZero() ) {
					d.quantity = delta.abs();
					d.itemStorno = delta.signum() < 0;
					diff.add( d );
				} else if( r != null && ! i.sameComments( r ) ) {
					d.changedOnlyGastroComment = true;
					diff.add( d );
				}
			}
			// Reference items no longer in this order are sent as storno at their reference
			// quantity; items already storno in the reference are skipped.
			for( TDocDisplayItem r : ref ) {
				if( find( items, r ) == null && ! r.itemStorno ) {
					r.itemStorno = true;
					r.changed = true;
					diff.add( r );
				}
			}
		}
		// This is the only place the flag is raised in this file; only setKitchenCommentChanged
		// lowers it again.
		if( ! kitchenComment.equals( referenceDoc.getKitchenComment() ) )
			kitchenCommentChanged = true;
		// Sets changed on this order, not only on the result; a table or comment change alone
		// counts even when diff is empty.
		changed = ! diff.isEmpty() || gastroTableChange || kitchenCommentChanged;
		// The flags are set before copying so that the copy carries kitchenCommentChanged and
		// gastroTableChange.
		TDocDisplay result = copyWith( diff );
		result.changed = changed;
		return result;
	}

	/**
	 * Przejmuje nową wersję zamówienia: pozycje, stolik, komentarz, typ i usunięcie (usunięcie stornuje dotychczasowe pozycje).
	 * Pozycje zrobione zostają.
	 */
	@Override
	public void mergeDocs( IDocDisplay doc ) {
		// A deleted version leaves the current items in place, and the block below then marks them
		// all storno.
		if( ! doc.isDeleted() )
			items = itemsOf( doc );
		gastroTableNo = doc.getGastroTableNo();
		kitchenComment = doc.getKitchenComment();
		userName = doc.getUserName();
		quantity = doc.getQuantity();
		docDayCounter = doc.getDocDayCounter();
		// Creation time is replaced by doc's time, so isLiveTime then measures from the newer
		// version.
		creation = doc.getTime().getTime();
		// A null type from doc keeps the current type.
		if( doc.getType() != null )
			type = doc.getType();
		// Nothing here clears deleted, so once a deleted version is merged the order stays
		// deleted; itemsDone is never touched.
		if( doc.isDeleted() ) {
			deleted = true;
			for( TDocDisplayItem i : items )
				i.itemStorno = true;
		}
	}

	@Override
	public IDocDisplayItem[] getItemsDone() {
		// Deep copy: callers may change the returned items freely.
		List< TDocDisplayItem > copy = new ArrayList< TDocDisplayItem >();
		for( TDocDisplayItem i : itemsDone )
			copy.add( i.duplicate() );
		return copy.toArray( new IDocDisplayItem[ copy.size() ] );
	}

	@Override
	public IDocDisplayItem[] getItemsDoneNoCopy() {
		// Returns a new array that holds the live item objects, so changing an item changes this
		// order.
		return itemsDone.toArray( new IDocDisplayItem[ itemsDone.size() ] );
	}

	@Override
	public void setItemsDone( IDocDisplayItem[] done, boolean isChangedItem ) {
		// The list is replaced, not extended, and each item is copied with of, so the caller's
		// array stays independent.
		itemsDone = new ArrayList< TDocDisplayItem >();
		for( IDocDisplayItem i : done )
			itemsDone.add( TDocDisplayItem.of( i ) );
		// With isChangedItem false, changed is left as it was rather than cleared.
		if( isChangedItem )
			changed = true;
	}

	/** Kopia z wszystkimi pozycjami przeniesionymi do zrobionych. */
	@Override
	public IDocDisplay changeOrderDone() {
		return moveDone( false );
	}

	/** Kopia z pozycjami częściowo zrobionymi przeniesionymi do zrobionych. */
	@Override
	public IDocDisplay changeOnlyPartialItemsDone() {
		return moveDone( true );
	}

	/**
	 * The copy starts with left as its items, so filling left fills the copy. Its itemsDone
	 * already holds copies of this order's done items from the round trip, and the moved items are
	 * appended after them; this order is unchanged.
	 */
	private IDocDisplay moveDone( boolean onlyPartial ) {
		List< TDocDisplayItem > left = new ArrayList< TDocDisplayItem >();
		TDocDisplay d = copyWith( left );
		for( TDocDisplayItem i : items ) {
			TDocDisplayItem c = i.duplicate();
			// In partial mode only partialDone items move; in full mode every item moves,
			// including storno ones.
			if( onlyPartial && ! c.partialDone ) {
				left.add( c );
			} else {
				c.finalized = true;
				// partialDone is cleared so the moved item reads DONE rather than PARTIAL_DONE.
				c.partialDone = false;
				d.itemsDone.add( c );
			}
		}
		return d;
	}

	@Override
	public void sortItems() {
		// List.sort is stable, so items with equal itemOrder keep their current order; the sort
		// works on the live list.
		items.sort( Comparator.comparingInt( ( TDocDisplayItem i ) -> i.itemOrder ) );
	}

	/**
	 * @param deleteExpiredTime Czas życia w ms od utworzenia; ujemny - zamówienie żyje do końca dnia utworzenia.
	 */
	@Override
	public boolean isLiveTime( long deleteExpiredTime ) {
		// A negative lifetime keeps the order alive while diffInDays between creation and now
		// returns 0.
		if( deleteExpiredTime < 0 )
			return getTime().diffInDays( TDateTimeFactory.createDateTime() ) == 0;
		// Example: lifetime 60000 and creation 30 s ago gives 30000 <= 60000, so alive; with
		// lifetime 0 the order is alive only while no time has passed.
		return System.currentTimeMillis() - creation.getTime() <= deleteExpiredTime;
	}

	@Override
	public boolean compareDokid( UdrIdentifier id ) {
		try {
			// A null on either side or a failing comparison counts as a different document.
			return dokid != null && id != null && dokid.compareUdr( id ) == 0;
		} catch( UdrException e ) {
			return false;
		}
	}

	@Override public String getDocName() { return docName; }
	@Override public INumber getQuantity() { return quantity; }
	@Override public int getPosPrinterId() { return posPrinterId; }
	@Override public UdrIdentifier getDocId() { return dokid; }
	/**
	 * Only the Date is stored; getTime wraps a new IDateTime on every call.
	 */
	@Override public void setTime( IDateTime time ) { creation = time.getTime(); }
	@Override public long getUtc() { return creation.getTime(); }
	@Override public int getPrinterNumber() { return printerNumber; }
	@Override public IDateTime getTime() { return TDateTimeFactory.createDateTime( creation ); }
	@Override public int getDocDayCounter() { return docDayCounter; }
	@Override public void setDocDayCounter( int counter ) { docDayCounter = counter; }
	/**
	 * Returns the live item, not a copy.
	 */
	@Override public IDocDisplayItem getItem( int index ) { return items.get( index ); }
	@Override public int getItemCount() { return items.size(); }
	@Override public void setSendError() { sendError = true; }
	@Override public boolean isError() { return sendError; }
	@Override public boolean isReturn() { return isReturn; }
	@Override public boolean isDeleted() { return deleted; }
	@Override public boolean isClose() { return close; }
	@Override public DokumentDisplayType getType() { return type; }
	@Override public void setType( DokumentDisplayType type ) { this.type = type; }
	@Override public void setDeleted() { deleted = true; }
	@Override public void setChanges() { changed = true; }
	@Override
	public void cancelChanges() {
		// Item flags of pending items are cleared, but itemsDone, kitchenCommentChanged and
		// gastroTableChange are left as they are.
		changed = false;
		for( TDocDisplayItem i : items )
			i.changed = false;
	}
	@Override public boolean isChanged() { return changed; }
	@Override public String getFullPosOrderNo() { return fullPosOrderNo; }
	@Override public String getOrderNo() { return orderNo; }
	@Override public String getGastroTableNo() { return gastroTableNo; }
	@Override public String getUserName() { return userName; }
	@Override public String getKitchenComment() { return kitchenComment; }
	@Override public boolean isAllowedReadByKitchenScreen() { return allowedReadByKitchenScreen; }
	@Override public void setAllowedReadByKitchenScreen( boolean v ) { allowedReadByKitchenScreen = v; }
	@Override public boolean isAllowedOrderDisplay() { return allowedOrderDisplay; }
	@Override public void setAllowedOrderDisplay( boolean v ) { allowedOrderDisplay = v; }
	@Override public boolean getLeavePrintingOrderIfNotChanged() { return leavePrintingOrderIfNotChanged; }
	@Override public void setLeavePrintingOrderIfNotChanged( boolean v ) { leavePrintingOrderIfNotChanged = v; }
	@Override public boolean isKitchenCommentChanged() { return kitchenCommentChanged; }
	@Override public void setReceiptContainerId( Integer id ) { receiptContainerId = id; }
	@Override public Integer getReceiptContainerId() { return receiptContainerId; }
	@Override public boolean isOrderDisplaySerialized() { return orderDisplaySerialized; }
	@Override public void setGastroTableNo( String no ) { gastroTableNo = no; }
	@Override public void setGastroTableChange( boolean v ) { gastroTableChange = v; }
	@Override public boolean isGastroTableChange() { return gastroTableChange; }
	@Override public void setKitchenCommentChanged( boolean v ) { kitchenCommentChanged = v; }
	@Override public void setDeliveryDriverName( String name ) { deliveryDriverName = name; }
	@Override public String getDeliveryDriverName() { return deliveryDriverName; }
	@Override public void setPrintChangesAfterWeightUpdate( boolean v ) { printChangesAfterWeightUpdate = v; }
	@Override public boolean getPrintChangesAfterWeightUpdate() { return printChangesAfterWeightUpdate; }
	@Override public void setPagerNumber( String no ) { pagerNumber = no; }
	@Override public String getPagerNumber() { return pagerNumber; }
}
