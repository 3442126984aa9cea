/*
 * Starts the real SCO HTTP engine through TFactoryPosAlmar on a free local port, backed by an
 * in-memory test application. Requests go over HttpURLConnection to check routing, JSON answers
 * and the error format. start() finds a port, creates the engine, and polls "/" until connections
 * succeed. stop() disables the engine after all tests. lastFinalized carries the id that the
 * application received from the finalize route back to the test.
 */
package pl.com.galnolix.posalmar;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;

/** L9: the SCO HTTP API on 127.0.0.1, served by the engine from TFactoryPosAlmar over a test application. */
class TPosAlmarTest {
	private static TPosAlmarEngine engine;
	private static int port;
	/**
	 * Written by APP.postOrderFinalize, so the test can see what the engine passed on.
	 */
	private static String lastFinalized;

	/** Test application: a small price list; calculate sums quantity x price. */
	private static final IPOSAlmarApplication APP = new IPOSAlmarApplication() {
		private final Map< String, Double > prices = Map.of( "5909990660827", 2.5, "5909990660828", 4.0 );
		// Unknown codes throw EPOSAlmarApplication without a status. getContractor throws the same
		// way, and the test shows that case answered with 404 Not Found.
		private JSONObject product( String code ) throws EPOSAlmarApplication {
			if( ! prices.containsKey( code ) )
				throw new EPOSAlmarApplication( "Brak towaru " + code );
			return new JSONObject().put( "code", code ).put( "price", prices.get( code ) );
		}
		public JSONObject getContractor( String nip ) throws EPOSAlmarApplication {
			throw new EPOSAlmarApplication( "Brak kontrahenta " + nip );
		}
		public JSONObject getProductById( String id ) throws EPOSAlmarApplication { return product( id ); }
		public JSONObject getProductByIds( String... ids ) throws EPOSAlmarApplication { return getProductByCodes( ids ); }
		public JSONObject getProductByCode( String code ) throws EPOSAlmarApplication { return product( code ); }
		public JSONObject getProductByCodes( String... codes ) throws EPOSAlmarApplication {
			JSONArray a = new JSONArray();
			for( String c : codes )
				a.put( product( c ) );
			return new JSONObject().put( "products", a );
		}
		// Echoes the query parameters, so the test can check they arrive as decoded strings under
		// their own names.
		public JSONObject getProductTable( Map< String, String > params ) {
			return new JSONObject( params );
		}
		// Sums quantity x price per line; the test order gives 2 x 2.5 + 1.5 x 4.0 = 11.0.
		public JSONObject postOrderCalculate( JSONObject order ) throws EPOSAlmarApplication {
			double total = 0;
			for( Object o : order.getJSONArray( "lines" ) ) {
				JSONObject l = (JSONObject)o;
				total += l.getDouble( "quantity" ) * product( l.getString( "code" ) ).getDouble( "price" );
			}
			return new JSONObject().put( "total", total );
		}
		public void postOrderFinalize( JSONObject order ) { lastFinalized = order.getString( "id" ); }
		public void postPrinterDailyReport( JSONObject o ) throws EPOSAlmarApplication {
			// The explicit 503 passed here is the status the engine answers with.
			throw new EPOSAlmarApplication( "Drukarka niedostępna", 503 );
		}
	};

	@BeforeAll
	static void start() throws Exception {
		// Port 0 asks the system for a free port; the socket is closed again before the engine
		// binds that port.
		try( ServerSocket s = new ServerSocket( 0 ) ) {
			port = s.getLocalPort();
		}
		engine = TFactoryPosAlmar.createPosAlmar( EventJournalFactory.createEventJournalConsole(), APP, port );
		// Up to 50 tries 100 ms apart, about 5 seconds. Only ConnectException is retried, and any
		// HTTP answer (even 405 for "/") counts as up.
		for( int i = 0; i < 50; i++ ) {
			try {
				call( "GET", "/", null );
				return;
			} catch( java.net.ConnectException e ) {
				Thread.sleep( 100 );
			}
		}
	}

	@AfterAll
	static void stop() {
		engine.disable();
	}

	/**
	 * Returns {status code, body text}. Codes of 400 and above are read from the error stream, and
	 * a missing stream gives an empty body.
	 */
	private static Object[] call( String method, String path, String body ) throws Exception {
		HttpURLConnection c = (HttpURLConnection)new URL( "http://127.0.0.1:" + port + path ).openConnection();
		c.setRequestMethod( method );
		if( body != null ) {
			c.setDoOutput( true );
			try( OutputStream os = c.getOutputStream() ) {
				os.write( body.getBytes( StandardCharsets.UTF_8 ) );
			}
		}
		int code = c.getResponseCode();
		try( InputStream is = code < 400 ? c.getInputStream() : c.getErrorStream() ) {
			return new Object[]{ code, is == null ? "" : new String( is.readAllBytes(), StandardCharsets.UTF_8 ) };
		}
	}

	@Test
	void productRoutesAndOrderCalculation() throws Exception {
		Object[] r = call( "GET", "/scoapi/product/code/5909990660827", null );
		assertEquals( 200, r[ 0 ] );
		assertEquals( 2.5, new JSONObject( (String)r[ 1 ] ).getDouble( "price" ) );

		// Several codes are given comma-separated in one path element and come back as a
		// "products" array of 2.
		r = call( "GET", "/scoapi/product/codes/5909990660827,5909990660828", null );
		assertEquals( 2, new JSONObject( (String)r[ 1 ] ).getJSONArray( "products" ).length() );

		r = call( "GET", "/scoapi/product/table?categoryId=1001&modifiedDate=16-12-2021", null );
		JSONObject t = new JSONObject( (String)r[ 1 ] );
		assertEquals( "1001", t.getString( "categoryId" ) );
		assertEquals( "16-12-2021", t.getString( "modifiedDate" ) );

		r = call( "POST", "/scoapi/order/calculate",
				"{\"lines\":[{\"code\":\"5909990660827\",\"quantity\":2},{\"code\":\"5909990660828\",\"quantity\":1.5}]}" );
		assertEquals( 200, r[ 0 ] );
		assertEquals( 11.0, new JSONObject( (String)r[ 1 ] ).getDouble( "total" ) );

		r = call( "POST", "/scoapi/order/finalize", "{\"id\":\"Z-17\"}" );
		assertEquals( 200, r[ 0 ] );
		// Finalize answers 200 with an empty body.
		assertEquals( "", r[ 1 ] );
		assertEquals( "Z-17", lastFinalized );
	}

	@Test
	void errorsAreJsonWithStatusAndPath() throws Exception {
		Object[] r = call( "GET", "/scoapi/contractor/nip/1234567890", null );
		assertEquals( 404, r[ 0 ] );
		JSONObject e = new JSONObject( (String)r[ 1 ] );
		assertEquals( 404, e.getInt( "status" ) );
		assertEquals( "Not Found", e.getString( "error" ) );
		assertEquals( "Brak kontrahenta 1234567890", e.getString( "message" ) );
		assertEquals( "/scoapi/contractor/nip/1234567890", e.getString( "path" ) );
		// The timestamp must carry milliseconds and a numeric zone offset, e.g.
		// 2024-03-05T14:30:00.000+0100.
		assertTrue( e.getString( "timestamp" ).matches( "\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\.\\d{3}[+-]\\d{4}" ), e.getString( "timestamp" ) );

		// The code route without its code element is a bad request.
		assertEquals( 400, call( "GET", "/scoapi/product/code", null )[ 0 ] );
		assertEquals( 503, call( "POST", "/scoapi/printer/dailyReport", "{}" )[ 0 ] );
		assertEquals( 405, call( "DELETE", "/scoapi/product/code/1", null )[ 0 ] );
		// An unknown path gets 405 rather than 404.
		assertEquals( 405, call( "GET", "/other", null )[ 0 ] );
	}
}
