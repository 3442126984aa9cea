// Stand-in for the HTSC self-checkout terminal (the peer of pl.com.galnolix.poshtsc.TPosHTSCEngine, which listens on
// its port). It connects to 127.0.0.1:PORT, keeps the link alive with PING every 3 s, sends the JSON requests typed on
// stdin (one per line, e.g. {"request_type":1,"receiptId":"R1","data":"pl"}) and prints every reply. A MESSAGE_REQUEST
// (15) from the POS is answered with MESSAGE_RESPONSE (14) computed from it: Bool -> true, Int/Double -> the first
// number in the text (0 if none), List -> the last entry of question_list (";"-separated), String -> the text, Date ->
// today, DateRange -> today;today.
// Start: java stubs.apps.THtscPeerStandIn PORT
package stubs.apps;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class THtscPeerStandIn {
	private static final int PING = 10, MESSAGE_RESPONSE = 14, MESSAGE_REQUEST = 15;
	private final Socket socket;
	private final OutputStream out;
	private final LinkedBlockingQueue< JSONObject > replies = new LinkedBlockingQueue<>();
	private volatile boolean printReplies = false;

	/** Connects to the POS (retrying for up to 10 s while it starts listening). */
	public THtscPeerStandIn( int port ) throws IOException, InterruptedException {
		Socket s = null;
		for( int i = 0; s == null; i++ ) {
			try {
				s = new Socket( "127.0.0.1", port );
			} catch( IOException e ) {
				if( i > 100 )
					throw e;
				Thread.sleep( 100 );
			}
		}
		socket = s;
		out = socket.getOutputStream();
		Thread reader = new Thread( this::readLoop, "HTSC peer reader" );
		reader.setDaemon( true );
		reader.start();
		Thread ping = new Thread( () -> {
			while( ! socket.isClosed() ) {
				try {
					send( new JSONObject().put( "request_type", PING ) );
					Thread.sleep( 3000 );
				} catch( Exception e ) {
					return;
				}
			}
		}, "HTSC peer ping" );
		ping.setDaemon( true );
		ping.start();
	}

	public synchronized void send( JSONObject msg ) throws IOException {
		out.write( ( msg + "\n" ).getBytes( StandardCharsets.UTF_8 ) );
		out.flush();
	}

	/** Sends a request and waits (5 s) for the POS reply of the same request_type. */
	public JSONObject request( JSONObject msg ) throws IOException, InterruptedException {
		return request( msg, msg.getInt( "request_type" ) );
	}

	/** Sends a request and waits (5 s) for the POS reply of the given request_type. */
	public JSONObject request( JSONObject msg, int type ) throws IOException, InterruptedException {
		send( msg );
		long end = System.currentTimeMillis() + 5000;
		while( System.currentTimeMillis() < end ) {
			JSONObject r = replies.poll( 100, TimeUnit.MILLISECONDS );
			if( r != null && r.optInt( "request_type" ) == type )
				return r;
		}
		return null;
	}

	public void close() throws IOException {
		socket.close();
	}

	private void readLoop() {
		try( BufferedReader in = new BufferedReader( new InputStreamReader( socket.getInputStream(), StandardCharsets.UTF_8 ) ) ) {
			String line;
			while( ( line = in.readLine() ) != null ) {
				JSONObject m = new JSONObject( line );
				if( printReplies && m.optInt( "request_type" ) != PING )
					System.out.println( "<- " + line );
				JSONObject msg = m.optJSONObject( "message" );
				if( m.optInt( "request_type" ) == MESSAGE_REQUEST && msg != null && msg.has( "message_id" ) )
					send( answer( msg ) );
				else
					replies.add( m );
			}
		} catch( IOException e ) {
			// connection closed
		}
	}

	static JSONObject answer( JSONObject msg ) {
		JSONObject data = new JSONObject().put( "message_id", msg.getInt( "message_id" ) );
		String text = msg.optString( "message" );
		Matcher num = Pattern.compile( "-?\\d+(\\.\\d+)?" ).matcher( text );
		String number = num.find() ? num.group() : "0";
		switch( msg.optInt( "input_type" ) ) {
			case 1: data.put( "answer_int", (int)Double.parseDouble( number ) ); break;
			case 2: data.put( "answer_list", Math.max( 0, msg.optString( "question_list" ).split( ";" ).length - 1 ) ); break;
			case 3: data.put( "answer_bool", true ); break;
			case 4: data.put( "answer_double", number ); break;
			case 5: data.put( "answer_string", text ); break;
			case 6: data.put( "answer_string", LocalDate.now().toString() ); break;
			case 7: data.put( "answer_string", LocalDate.now() + ";" + LocalDate.now() ); break;
			default:
		}
		return new JSONObject().put( "request_type", MESSAGE_RESPONSE ).put( "data", data );
	}

	public static void main( String[] args ) throws Exception {
		THtscPeerStandIn peer = new THtscPeerStandIn( Integer.parseInt( args[ 0 ] ) );
		peer.printReplies = true;
		BufferedReader stdin = new BufferedReader( new InputStreamReader( System.in, StandardCharsets.UTF_8 ) );
		String line;
		while( ( line = stdin.readLine() ) != null )
			if( ! line.trim().isEmpty() )
				peer.send( new JSONObject( line ) );
		peer.close();
	}
}
