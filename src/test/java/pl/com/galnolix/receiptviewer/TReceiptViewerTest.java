/*
 * Starts a TReceiptViewer from a temporary config file, checks the window, mode and language read
 * from it, then sends newline-terminated JSON receipts to its socket and inspects the receipt its
 * server holds. The viewer keeps this state in static fields reached through static getters.
 * shutdown in the finally block stops it whatever the assertions do.
 */
package pl.com.galnolix.receiptviewer;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** L7: the receipt viewer started from its config takes JSON receipts over its socket. */
class TReceiptViewerTest {

	@Test
	void receiptsArriveOverTheSocketOnTheConfiguredPort( @TempDir Path dir ) throws Exception {
		// Takes a port the OS reports free and closes the probe socket so the viewer can bind that
		// port.
		int port;
		try( ServerSocket s = new ServerSocket( 0 ) ) {
			port = s.getLocalPort();
		}
		Path conf = dir.resolve( "rv.conf" );
		// Screen is width:height:x:y, as the expected Rectangle(1920, 0, 800, 600) shows.
		Files.writeString( conf, "[LocalParams]\nPort=" + port + "\nScreen=800:600:1920:0\nMode=position\nLanguage=ENGLISH\n" );
		new TReceiptViewer( conf.toString(), false );
		try {
			assertEquals( new Rectangle( 1920, 0, 800, 600 ), TReceiptViewer.getWindowPosition() );
			assertEquals( TReceiptViewer.MODE.POSITION, TReceiptViewer.getMode() );
			assertEquals( TReceiptViewer.APP_LANGUAGE.ENGLISH, TReceiptViewer.getLanguage() );

			try( Socket s = new Socket( "127.0.0.1", port );
				 Writer out = new OutputStreamWriter( s.getOutputStream(), StandardCharsets.UTF_8 );
				 BufferedReader in = new BufferedReader( new InputStreamReader( s.getInputStream(), StandardCharsets.UTF_8 ) ) ) {
				out.write( "{\"status\":\"otwarta\",\"kasjer\":\"Anna\",\"wartoscporabacie\":\"7.50\",\"wartoscrabatu\":\"0.50\","
						+ "\"linie\":[{\"nazwatowaru\":\"Chleb\",\"wartosc\":\"5.00\",\"cena\":\"2.50\",\"ilosc\":\"2\"},"
						+ "{\"nazwatowaru\":\"Butelka\",\"wartosc\":\"0.50\",\"cena\":\"0.50\",\"ilosc\":\"1\",\"zwrot\":true}]}\n" );
				// Each line gets a one-line reply: OK for the receipt, then a reply starting with
				// ERROR for the text that is not JSON.
				out.write( "nie json\n" );
				out.flush();
				assertEquals( "OK", in.readLine() );
				assertTrue( in.readLine().startsWith( "ERROR" ) );
			}
			// The rejected second line leaves the receipt from the first line in place.
			TReceiptViewerReceipt r = TReceiptViewer.getServer().getReceipt();
			assertEquals( "Anna", r.getCashier() );
			assertEquals( 2, r.getLines().size() );
			// A line with zwrot set to true has its value negated, so 0.50 is reported as -0.50.
			assertEquals( "-0.50", r.getLines().get( 1 ).getValue().toStringFormatted( "0.00" ) );
			// getTotal is the wartoscporabacie field, 7.50, not the sum of the line values (5.00 -
			// 0.50 = 4.50).
			assertEquals( "7.50", r.getTotal().toStringFormatted( "0.00" ) );
			assertEquals( "Total", TReceiptViewerLanguage.getInstance( TReceiptViewer.APP_LANGUAGE.ENGLISH ).getString( "total" ) );
		} finally {
			TReceiptViewer.shutdown();
		}
	}
}
