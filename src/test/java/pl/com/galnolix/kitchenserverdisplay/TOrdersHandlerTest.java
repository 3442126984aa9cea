/*
 * Drives TOrdersHandler through its static state. The orders list, ordersDirectory and
 * fiscalPrintOnlyChanges are shared by every handler, so each test resets them before it creates a
 * handler. prepareDocToPrint takes each new version of one order and returns what the kitchen
 * should print, or null when there is nothing to print, and keeps orders.xml in the chosen
 * directory up to date. initializeOrders reloads that file into the static list.
 */
package pl.com.galnolix.kitchenserverdisplay;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TIntUdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/** L8: kitchen order store - load orders.xml, merge a new version of an order, print what changed, rewrite. */
class TOrdersHandlerTest {
	/**
	 * Fresh UUIDs for each run give every item an identity that stays the same across all the
	 * versions of the order built below.
	 */
	private static final String SOUP = UUID.randomUUID().toString(), FISH = UUID.randomUUID().toString();

	private static UdrStruct item( String uuid, String name, String qty ) {
		TBasicUdrStruct s = new TBasicUdrStruct();
		s.addStringValue( "UUID", uuid );
		s.addStringValue( "Name", name );
		s.addBigDecimalValue( "Quantity", new BigDecimal( qty ) );
		return s;
	}

	/**
	 * Every order built here carries the same dokid and orderNo, so successive calls describe
	 * versions of one order rather than new orders.
	 */
	private static IDocDisplay order( String status, String table, UdrStruct... items ) throws Exception {
		TBaseUdrTable t = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );
		for( UdrStruct i : items )
			t.addElement( i );
		TBasicUdrStruct s = new TBasicUdrStruct();
		s.addTableValue( "Items", t );
		s.addIdentifierValue( "dokid", new TIntUdrIdentifier( new int[]{ 1, 42 } ) );
		s.addStringValue( "orderNo", "42" );
		s.addStringValue( "status", status );
		s.addStringValue( "GastroTableNo", table );
		return TDocDisplayFactory.createDocDisplay( s );
	}

	private static String line( IDocDisplay doc, int i ) {
		IDocDisplay.IDocDisplayItem it = doc.getItem( i );
		// stripTrailingZeros followed by toPlainString turns 1.000 into "1" and keeps 10 as "10"
		// rather than "1E+1", so the expectations can use plain counts.
		return ( it.isItemStorno() ? "-" : "" ) + it.getName() + " x" + it.getQuantity().asBigDecimal().stripTrailingZeros().toPlainString();
	}

	@Test
	void ordersAreStoredMergedReloadedAndClosed( @TempDir Path dir ) throws Exception {
		// The list is static and survives other tests, so it is emptied before the directory and
		// print mode are set.
		TOrdersHandler.orders.clear();
		TOrdersHandler.ordersDirectory = dir.toString();
		TOrdersHandler.fiscalPrintOnlyChanges = true;
		TOrdersHandler h = new TOrdersHandler();
		// The temporary directory holds no orders.xml yet, so the store starts empty.
		h.initializeOrders();

		IDocDisplay printed = h.prepareDocToPrint( order( "DOC_WRITE_TEMPORARY", "5", item( SOUP, "Zupa", "2" ), item( FISH, "Ryba", "1" ) ) );
		assertEquals( 2, printed.getItemCount() );
		assertTrue( new File( dir.toFile(), "orders.xml" ).exists() );

		// nothing changed: nothing to print
		assertNull( h.prepareDocToPrint( order( "DOC_WRITE_TEMPORARY", "5", item( SOUP, "Zupa", "2" ), item( FISH, "Ryba", "1" ) ) ) );

		// a fresh handler reads the order back from orders.xml
		TOrdersHandler.orders.clear();
		// The old handler h keeps working afterwards because it reads and writes the same static
		// list that this reload refilled.
		new TOrdersHandler().initializeOrders();
		assertEquals( 1, TOrdersHandler.orders.size() );
		assertEquals( "5", TOrdersHandler.orders.get( 0 ).getGastroTableNo() );

		// one more soup, the fish taken off: only the changes go to the kitchen
		printed = h.prepareDocToPrint( order( "DOC_WRITE_TEMPORARY", "5", item( SOUP, "Zupa", "3" ) ) );
		assertEquals( 2, printed.getItemCount() );
		// Soup went from 2 to 3, so only the difference of 1 is printed; the fish is absent from
		// the new version and comes out as a storno line for its whole quantity of 1.
		assertEquals( "Zupa x1", line( printed, 0 ) );
		assertEquals( "-Ryba x1", line( printed, 1 ) );

		// moved to another table: printed again although the items are the same
		printed = h.prepareDocToPrint( order( "DOC_WRITE_TEMPORARY", "7", item( SOUP, "Zupa", "3" ) ) );
		assertNotNull( printed );
		assertTrue( printed.isGastroTableChange() );
		// The stored order takes the new table number, not only the printed copy.
		assertEquals( "7", TOrdersHandler.orders.get( 0 ).getGastroTableNo() );

		// the receipt is written: the order leaves the store
		h.prepareDocToPrint( order( "DOC_WRITE_NORMAL", "7", item( SOUP, "Zupa", "3" ) ) );
		assertTrue( TOrdersHandler.orders.isEmpty() );
	}

	@Test
	void deletedOrderIsStornedWholeAndRemoved( @TempDir Path dir ) throws Exception {
		TOrdersHandler.orders.clear();
		TOrdersHandler.ordersDirectory = dir.toString();
		// This test runs with fiscalPrintOnlyChanges off; the deletion below still stornos the
		// stored quantity of 2 in full.
		TOrdersHandler.fiscalPrintOnlyChanges = false;
		TOrdersHandler h = new TOrdersHandler();
		h.prepareDocToPrint( order( "DOC_WRITE_TEMPORARY", "1", item( SOUP, "Zupa", "2" ) ) );

		IDocDisplay deleted = order( "DOC_WRITE_TEMPORARY", "1" );
		// setDeleted marks this version as a deletion even though its item table is empty; the
		// expected line -Zupa x2 comes from the stored copy of the order.
		deleted.setDeleted();
		IDocDisplay printed = h.prepareDocToPrint( deleted );
		assertEquals( "-Zupa x2", line( printed, 0 ) );
		assertTrue( TOrdersHandler.orders.isEmpty() );

		// a cancelled order never seen before is neither stored nor printed
		assertNull( h.prepareDocToPrint( order( "DOC_CANCELED", "1", item( FISH, "Ryba", "1" ) ) ) );
		assertTrue( TOrdersHandler.orders.isEmpty() );
	}
}
