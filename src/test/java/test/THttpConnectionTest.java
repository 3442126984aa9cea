/*
 * Runs THttpConnection.main against TMPayServerStandIn on a free port and searches the printed
 * output for a 200 status and the expected answer attributes. System.out is redirected into a
 * buffer and the system properties are snapshotted. Both are restored in finally, along with
 * stopping the server, so changes made during main cannot leak into later tests.
 */
package test;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import stubs.apps.TMPayServerStandIn;

/** L14: THttpConnection posts its XML request to the URL given as argument (mPay stand-in on 127.0.0.1). */
class THttpConnectionTest {

	@Test
	void postsTheRequestToTheGivenUrl() throws Exception {
		TMPayServerStandIn server = new TMPayServerStandIn( 0 );
		Properties saved = (Properties)System.getProperties().clone();
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			System.setOut( new PrintStream( buf, true, "UTF-8" ) );
			THttpConnection.main( new String[]{ "http://127.0.0.1:" + server.getPort() + "/", "none.jks" } );
		} finally {
			System.setOut( out );
			System.setProperties( saved );
			server.stop();
		}
		String printed = buf.toString( "UTF-8" );
		assertTrue( printed.contains( "200 OK" ), printed );
		assertTrue( printed.contains( "cli_sess_id=\"123456789001\"" ) && printed.contains( "mer_cmd=\"DEL\"" ) && printed.contains( "result=\"OK\"" ), printed );
	}
}
