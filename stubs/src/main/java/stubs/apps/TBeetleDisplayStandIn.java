// Stand-in for the Beetle 4x20 customer display (serial device, ANSI escape commands) driven by
// pl.com.galnolix.customerdisplay.devices.TCustomerDisplayBeetle4x20; set its port setting to "127.0.0.1:PORT".
// Start: java stubs.apps.TBeetleDisplayStandIn PORT   (prints the 4x20 screen after each change)
package stubs.apps;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Arrays;

public class TBeetleDisplayStandIn extends Thread {
	public static final int COLUMNS = 20, ROWS = 4;
	private final ServerSocket server;
	private final Charset charset;
	private final char[][] screen = new char[ ROWS ][ COLUMNS ];
	private int row, col;

	public TBeetleDisplayStandIn( int port, String codePage ) throws IOException {
		server = new ServerSocket( port, 5, InetAddress.getLoopbackAddress() );
		charset = Charset.forName( codePage );
		for( char[] r : screen )
			Arrays.fill( r, ' ' );
		setDaemon( true );
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Current text of a row (20 characters). */
	public synchronized String getRow( int r ) {
		return new String( screen[ r ] );
	}

	@Override
	public void run() {
		while( ! server.isClosed() ) {
			try( Socket s = server.accept() ) {
				InputStream in = s.getInputStream();
				int b;
				while( ( b = in.read() ) >= 0 ) {
					if( b == 0x1b )
						command( in );
					else
						put( b, in );
					if( in.available() == 0 )
						dump();
				}
			} catch( IOException e ) {
				// connection closed
			}
		}
	}

	public void close() throws IOException {
		server.close();
	}

	private void command( InputStream in ) throws IOException {
		if( in.read() != '[' )
			return;
		StringBuilder args = new StringBuilder();
		int c;
		while( ( c = in.read() ) >= 0 && ( Character.isDigit( c ) || c == ';' ) )
			args.append( (char)c );
		String[] a = args.toString().split( ";" );
		synchronized( this ) {
			switch( c ) {
				case 'H':
					row = Math.min( ROWS - 1, Math.max( 0, Integer.parseInt( a[ 0 ] ) - 1 ) );
					col = Math.min( COLUMNS, Math.max( 0, Integer.parseInt( a.length > 1 ? a[ 1 ] : "1" ) - 1 ) );
					break;
				case 'J':
					for( char[] r : screen )
						Arrays.fill( r, ' ' );
					row = col = 0;
					break;
				case 'K':
					Arrays.fill( screen[ row ], Math.min( col, COLUMNS ), COLUMNS, ' ' );
					break;
				default:
			}
		}
	}

	private void put( int first, InputStream in ) {
		// one byte = one character in single-byte code pages
		char ch = new String( new byte[]{ (byte)first }, charset ).charAt( 0 );
		synchronized( this ) {
			if( col >= COLUMNS ) { // the display wraps to the next row
				col = 0;
				row = ( row + 1 ) % ROWS;
			}
			screen[ row ][ col++ ] = ch;
		}
	}

	private synchronized void dump() {
		StringBuilder sb = new StringBuilder( "+--------------------+\n" );
		for( char[] r : screen )
			sb.append( '|' ).append( r ).append( "|\n" );
		System.out.print( sb.append( "+--------------------+\n" ) );
	}

	public static void main( String[] args ) throws IOException {
		new TBeetleDisplayStandIn( Integer.parseInt( args[ 0 ] ), args.length > 1 ? args[ 1 ] : "Cp852" ).run();
	}
}
