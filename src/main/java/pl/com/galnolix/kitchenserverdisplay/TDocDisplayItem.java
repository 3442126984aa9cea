/*
 * Holds one item of a kitchen order and reads it from or writes it to UDR under matching field
 * names. Identity is the UUID: compareTo matches the same item across versions of an order, and
 * isEqual also requires equal quantity, storno flag and comments. The fields are package-private,
 * so TDocDisplay edits them directly when computing changes and moving items to done. duplicate
 * and of give independent copies for that editing.
 */
package pl.com.galnolix.kitchenserverdisplay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Pozycja zamówienia kuchennego. Pozycje tego samego zamówienia rozpoznaje się po UUID.
 */
class TDocDisplayItem implements IDocDisplay.IDocDisplayItem {
	/**
	 * After reading from UDR none of these is null, since absent fields default to the empty
	 * string.
	 */
	String name, description1, description2, description3, description4, description5, gastroSetName,
			parentUUID, stornoType, commentsToItem, commentsToGastroSetItem, abbrevName;
	INumber quantity, price;
	int itemId, itemOrder;
	/**
	 * changed and changedOnlyGastroComment are set by TDocDisplay.markChanges; finalized and
	 * partialDone drive getItemState.
	 */
	boolean formulaItem, gastroSetItem, firstGastroSetItem, changed, changedOnlyGastroComment, itemStorno,
			finalized, partialDone, dishByWeight;
	/**
	 * Matching key between versions of the same order; duplicates keep it.
	 */
	UUID uuid;
	String[] selectedGastroComments;

	/**
	 * Used only by duplicate, which must then assign every field, because this constructor leaves
	 * them null.
	 */
	private TDocDisplayItem() {
	}

	TDocDisplayItem( UdrStruct u ) throws UdrException {
		name = TDocDisplay.str( u, "Name" );
		description1 = TDocDisplay.str( u, "Description1" );
		description2 = TDocDisplay.str( u, "Description2" );
		description3 = TDocDisplay.str( u, "Description3" );
		description4 = TDocDisplay.str( u, "Description4" );
		description5 = TDocDisplay.str( u, "Description5" );
		gastroSetName = TDocDisplay.str( u, "GastroSetName" );
		parentUUID = TDocDisplay.str( u, "ParentUUID" );
		stornoType = TDocDisplay.str( u, "StornoType" );
		commentsToItem = TDocDisplay.str( u, "CommentsToItem" );
		commentsToGastroSetItem = TDocDisplay.str( u, "CommentsToGastroSetItem" );
		abbrevName = TDocDisplay.str( u, "AbbrevName" );
		quantity = TDocDisplay.num( u, "Quantity" );
		price = TDocDisplay.num( u, "Price" );
		itemId = TDocDisplay.integer( u, "ItemId" );
		itemOrder = TDocDisplay.integer( u, "ItemOrder" );
		formulaItem = TDocDisplay.bool( u, "FormulaItem" );
		gastroSetItem = TDocDisplay.bool( u, "GastroSetItem" );
		firstGastroSetItem = TDocDisplay.bool( u, "FirstGastroSetItem" );
		changed = TDocDisplay.bool( u, "Changed" );
		changedOnlyGastroComment = TDocDisplay.bool( u, "ChangedOnlyGastroComment" );
		itemStorno = TDocDisplay.bool( u, "ItemStorno" );
		finalized = TDocDisplay.bool( u, "Finalized" );
		partialDone = TDocDisplay.bool( u, "PartialDone" );
		dishByWeight = TDocDisplay.bool( u, "IsDishByWeight" );
		// An absent UUID gets a random one, so such an item never matches any item of another
		// version, and reading the same struct twice gives two different identities; a malformed
		// string makes UUID.fromString throw IllegalArgumentException.
		uuid = u.hasNotNullField( "UUID" ) ? UUID.fromString( u.getFieldStringValue( "UUID" ) ) : UUID.randomUUID();
		List< String > comments = new ArrayList< String >();
		// Each table element is a struct with one GastroComments field, read in table order;
		// sameComments depends on that order.
		if( u.hasNotNullField( "SelectedGastroComments" ) ) {
			UdrTable t = u.getFieldTableValue( "SelectedGastroComments" );
			for( int i = 0; i < t.getCount(); i++ )
				comments.add( ( (UdrStruct)t.getValue( i ) ).getFieldStringValue( "GastroComments" ) );
		}
		selectedGastroComments = comments.toArray( new String[ comments.size() ] );
	}

	@Override
	public UdrStruct toUdr() {
		TBasicUdrStruct s = new TBasicUdrStruct();
		s.addStringValue( "Name", name );
		s.addStringValue( "Description1", description1 );
		s.addStringValue( "Description2", description2 );
		s.addStringValue( "Description3", description3 );
		s.addStringValue( "Description4", description4 );
		s.addStringValue( "Description5", description5 );
		s.addStringValue( "GastroSetName", gastroSetName );
		s.addStringValue( "ParentUUID", parentUUID );
		s.addStringValue( "StornoType", stornoType );
		s.addStringValue( "CommentsToItem", commentsToItem );
		s.addStringValue( "CommentsToGastroSetItem", commentsToGastroSetItem );
		s.addStringValue( "AbbrevName", abbrevName );
		s.addBigDecimalValue( "Quantity", quantity.asBigDecimal() );
		s.addBigDecimalValue( "Price", price.asBigDecimal() );
		s.addIntegerValue( "ItemId", itemId );
		s.addIntegerValue( "ItemOrder", itemOrder );
		s.addBooleanValue( "FormulaItem", formulaItem );
		s.addBooleanValue( "GastroSetItem", gastroSetItem );
		s.addBooleanValue( "FirstGastroSetItem", firstGastroSetItem );
		s.addBooleanValue( "Changed", changed );
		s.addBooleanValue( "ChangedOnlyGastroComment", changedOnlyGastroComment );
		s.addBooleanValue( "ItemStorno", itemStorno );
		s.addBooleanValue( "Finalized", finalized );
		s.addBooleanValue( "PartialDone", partialDone );
		s.addBooleanValue( "IsDishByWeight", dishByWeight );
		// Written as text so the constructor can parse the same UUID back and keep the item's
		// identity.
		s.addStringValue( "UUID", uuid.toString() );
		TBaseUdrTable t = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );
		// addElement may throw UdrException, which is wrapped because this toUdr declares none.
		try {
			for( String c : selectedGastroComments ) {
				TBasicUdrStruct cs = new TBasicUdrStruct();
				cs.addStringValue( "GastroComments", c );
				t.addElement( cs );
			}
		} catch( UdrException e ) {
			throw new IllegalStateException( e );
		}
		s.addTableValue( "SelectedGastroComments", t );
		return s;
	}

	/** Ta sama pozycja (UUID), ta sama ilość, storno i komentarze. */
	@Override
	public boolean isEqual( IDocDisplay.IDocDisplayItem other ) {
		// Comparison uses compareTo on the quantities rather than equals, and
		// commentsToGastroSetItem plays no part.
		return compareTo( other ) && quantity.compareTo( other.getQuantity() ) == 0 && itemStorno == other.isItemStorno()
				&& sameComments( other );
	}

	boolean sameComments( IDocDisplay.IDocDisplayItem other ) {
		// Arrays.equals is order-sensitive, so ["a","b"] and ["b","a"] differ; String.valueOf lets
		// a null item comment be compared without throwing.
		return Arrays.equals( selectedGastroComments, other.getSelectedGastroComments() )
				&& String.valueOf( commentsToItem ).equals( String.valueOf( other.getCommentsToItem() ) );
	}

	/** Ta sama pozycja zamówienia (UUID). */
	@Override
	public boolean compareTo( IDocDisplay.IDocDisplayItem item ) {
		// Only the UUID decides; name, quantity and flags are ignored.
		return uuid.equals( item.getUUID() );
	}

	@Override
	public void addQuantity( INumber q ) {
		quantity = quantity.add( q );
	}

	@Override
	public TDocDisplayItem duplicate() {
		// Field copy: strings and INumber values are shared, only the selected comments array is
		// cloned, so editing the copy's array leaves the original alone.
		TDocDisplayItem d = new TDocDisplayItem();
		d.name = name; d.description1 = description1; d.description2 = description2; d.description3 = description3;
		d.description4 = description4; d.description5 = description5; d.gastroSetName = gastroSetName;
		d.parentUUID = parentUUID; d.stornoType = stornoType; d.commentsToItem = commentsToItem;
		d.commentsToGastroSetItem = commentsToGastroSetItem; d.abbrevName = abbrevName;
		d.quantity = quantity; d.price = price; d.itemId = itemId; d.itemOrder = itemOrder;
		d.formulaItem = formulaItem; d.gastroSetItem = gastroSetItem; d.firstGastroSetItem = firstGastroSetItem;
		d.changed = changed; d.changedOnlyGastroComment = changedOnlyGastroComment; d.itemStorno = itemStorno;
		d.finalized = finalized; d.partialDone = partialDone; d.dishByWeight = dishByWeight; d.uuid = uuid;
		d.selectedGastroComments = selectedGastroComments.clone();
		return d;
	}

	static TDocDisplayItem of( IDocDisplay.IDocDisplayItem item ) {
		// Own instances are duplicated directly; other implementations go through their toUdr and
		// the UDR constructor, so their fields take this class's defaults when absent.
		if( item instanceof TDocDisplayItem )
			return ( (TDocDisplayItem)item ).duplicate();
		try {
			return new TDocDisplayItem( item.toUdr() );
		} catch( UdrException e ) {
			throw new IllegalStateException( e );
		}
	}

	@Override
	public IDocDisplay.IDocDisplayItem.DocDisplayItemState getItemState() {
		// finalized takes precedence, so an item both finalized and partialDone reads DONE.
		return finalized ? IDocDisplay.IDocDisplayItem.DocDisplayItemState.DONE
				: partialDone ? IDocDisplay.IDocDisplayItem.DocDisplayItemState.PARTIAL_DONE : IDocDisplay.IDocDisplayItem.DocDisplayItemState.TODO;
	}

	@Override
	public IDocDisplay.IDocDisplayItem.DocDisplayItemType getItemType() {
		// gastroSetItem takes precedence over formulaItem when both are set.
		return gastroSetItem ? IDocDisplay.IDocDisplayItem.DocDisplayItemType.GASTRO_SET_ITEM
				: formulaItem ? IDocDisplay.IDocDisplayItem.DocDisplayItemType.FORMULA_ITEM : IDocDisplay.IDocDisplayItem.DocDisplayItemType.ITEM;
	}

	@Override public String getName() { return name; }
	@Override public INumber getQuantity() { return quantity; }
	@Override public int getItemId() { return itemId; }
	@Override public boolean isItemStorno() { return itemStorno; }
	@Override public INumber getPrice() { return price; }
	@Override public String getDescription1() { return description1; }
	@Override public String getDescription2() { return description2; }
	@Override public String getDescription3() { return description3; }
	@Override public String getDescription4() { return description4; }
	@Override public String getDescription5() { return description5; }
	@Override public String getGastroSetName() { return gastroSetName; }
	@Override public boolean isFormulaItem() { return formulaItem; }
	@Override public boolean isGastroSetItem() { return gastroSetItem; }
	@Override public boolean isFirstGastroSetItem() { return firstGastroSetItem; }
	@Override public boolean isChanged() { return changed; }
	@Override public boolean isChangedOnlyGastroComment() { return changedOnlyGastroComment; }
	@Override public String[] getSelectedGastroComments() { return selectedGastroComments; }
	@Override public UUID getUUID() { return uuid; }
	@Override public String getParentUUID() { return parentUUID; }
	@Override public String getStornoType() { return stornoType; }
	@Override public int getItemOrder() { return itemOrder; }
	@Override public String getCommentsToItem() { return commentsToItem; }
	@Override public boolean isFinalized() { return finalized; }
	@Override public String getCommentsToGastroSetItem() { return commentsToGastroSetItem; }
	@Override public boolean isPartialDone() { return partialDone; }
	/**
	 * moveDone in partial mode moves exactly the items with this flag set.
	 */
	@Override public void setPartialDone( boolean partialDone ) { this.partialDone = partialDone; }
	@Override public boolean isDishByWeight() { return dishByWeight; }
	@Override public String getAbbrevName() { return abbrevName; }
}
