/*
 * Tests the customer display end to end. Each test starts a TBeetleDisplayStandIn on a free local
 * port and builds a display through TCustomerDisplayDevicesFactory aimed at that port. It wraps
 * the display in a controller and reads back the rows the device holds. Text reaches the device
 * asynchronously, so every read goes through row, which waits first. Teardown disposes the
 * controller before closing the device it talks to.
 */
package pl.com.galnolix.customerdisplay;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.customerdisplay.ICustomerDisplayMessage.JustificationType;
import pl.com.galnolix.customerdisplay.devices.TCustomerDisplayDevicesFactory;
import pl.com.galnolix.serialport.SerialPortFactory;
import stubs.apps.TBeetleDisplayStandIn;

class TCustomerDisplayTest {
	private TBeetleDisplayStandIn device;
	private ICustomerDisplayController cdc;

	@BeforeEach
	void start() throws Exception {
		// Port 0 lets the device pick a free port, read back through getPort. Cp852 is the charset
		// handed to the device, so the Polish letters of the CENTER message must survive the round
		// trip.
		device = new TBeetleDisplayStandIn( 0, "Cp852" );
		device.start();
		Map< String, String > p = new HashMap<>();
		p.put( "Port", "127.0.0.1:" + device.getPort() );
		// Only Port is answered from the map. Every other string key, and every int and boolean
		// key, falls back to the caller's default, so the display runs on its default settings.
		ISIngleSectionConfigParams params = new ISIngleSectionConfigParams() {
			public String readParamAsStringWithDefault( String k, String d ) { return p.getOrDefault( k, d ); }
			public int readParamAsIntWithDefault( String k, int d ) { return d; }
			public boolean readParamAsBooleanWithDefault( String k, boolean d ) { return d; }
		};
		ICustomerDisplay cd = TCustomerDisplayDevicesFactory.createCustomerDisplay( "Beetle4x20", params, params, null,
				SerialPortFactory.createSerialPortNative( "unused.dll" ) );
		cdc = TCustomerDisplayFactory.createController( cd );
	}

	@AfterEach
	void stop() throws Exception {
		cdc.dispose();
		device.close();
	}

	/**
	 * The 300 ms pause gives the controller time to push its output. Reading earlier can return
	 * the row as it was before the last call.
	 */
	private String row( int r ) throws InterruptedException {
		Thread.sleep( 300 );
		return device.getRow( r );
	}

	@Test
	void messagesAreJustifiedOverlaidAndSentToTheDevice() throws Exception {
		// Rows are 20 wide. Suma on the left and 12,50 on the right share row 0 (4 + 11 spaces + 5
		// = 20). The 24-character text is cut to 20. Row 7 lies past the display, and the call
		// must not fail because of it.
		cdc.displayMessages( new ICustomerDisplayMessage[] {
				TCustomerDisplayFactory.createMessage( "Suma", JustificationType.LEFT, 0, true ),
				TCustomerDisplayFactory.createMessage( "12,50", JustificationType.RIGHT, 0, false ),
				TCustomerDisplayFactory.createMessage( "Żółć", JustificationType.CENTER, 1, true ),
				TCustomerDisplayFactory.createMessage( "123456789012345678901234", JustificationType.LEFT, 2, true ),
				TCustomerDisplayFactory.createMessage( "poza", JustificationType.LEFT, 7, true ) } );
		assertEquals( "Suma           12,50", row( 0 ) );
		assertEquals( "        Żółć        ", row( 1 ) );
		assertEquals( "12345678901234567890", row( 2 ) );

		// The object returned by freeze is what unFreeze needs to put row 0 back after it was
		// cleared in between.
		ICustomerDisplayFreezeInfo fi = cdc.freeze();
		cdc.clearLine( 0 );
		assertEquals( "                    ", row( 0 ) );
		cdc.unFreeze( fi );
		assertEquals( "Suma           12,50", row( 0 ) );
	}

	@Test
	void queueShowsMessagesAfterTheirDelayAndStopsWhenEmpty() throws Exception {
		ICustomerDisplayQueue q = TCustomerDisplayFactory.createQueue( cdc );
		// The 800 ms message is added first, but the 0 ms one appears first, so display order
		// follows the delay, not the order of adding. The first read comes at about 300 ms, the
		// second at about 1100 ms.
		q.addMessage( TCustomerDisplayFactory.createMessage( "druga", JustificationType.LEFT, 3, true ), 800 );
		q.addMessage( TCustomerDisplayFactory.createMessage( "pierwsza", JustificationType.LEFT, 3, true ), 0 );
		q.start();
		assertEquals( "pierwsza            ", row( 3 ) );
		Thread.sleep( 800 );
		assertEquals( "druga               ", row( 3 ) );
		Thread.sleep( 300 );
		assertFalse( q.isActive() );
	}

	@Test
	void previewUsesTheShippedLcdFont() {
		// The preview panel's first child is taken to be the text area, and it must carry the
		// bundled monospaced font at size 35.
		JTextArea view = (JTextArea)cdc.getViewPanel().getComponent( 0 );
		assertEquals( "DejaVu Sans Mono", view.getFont().getFamily() );
		assertEquals( 35, view.getFont().getSize() );
	}
}
