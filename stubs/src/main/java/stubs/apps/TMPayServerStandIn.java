// Stand-in for the mPay vendor server that test.THttpConnection POSTs its <mrcli2mpReq .../> XML to (the program's
// default address is a fixed vendor IP; pass http://127.0.0.1:PORT/ as its first argument instead).
// It parses the request and answers <mp2mrcliResp> echoing the client/session ids and the command, with result="OK"
// when all required attributes are present and result="ERR" (HTTP 400) naming the missing ones otherwise.
// Start: java stubs.apps.TMPayServerStandIn PORT
package stubs.apps;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TMPayServerStandIn {
	private static final String[] REQUIRED = { "xml_ver", "cli_id", "cli_msg_id", "cli_sess_id", "mer_cmd", "terminal_id" };
	private final HttpServer server;

	public TMPayServerStandIn( int port ) throws IOException {
		server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), port ), 0 );
		server.createContext( "/", this::handle );
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop( 0 );
	}

	private void handle( HttpExchange ex ) throws IOException {
		int status;
		StringBuilder resp = new StringBuilder( "<?xml version=\"1.0\" encoding=\"iso-8859-2\"?>\r\n<mp2mrcliResp" );
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			if( ! "POST".equals( ex.getRequestMethod() ) )
				throw new IllegalArgumentException( "method " + ex.getRequestMethod() );
			Element req = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( new ByteArrayInputStream( body ) ).getDocumentElement();
			if( ! "mrcli2mpReq".equals( req.getTagName() ) )
				throw new IllegalArgumentException( "element " + req.getTagName() );
			List< String > missing = new ArrayList<>();
			for( String a : REQUIRED ) {
				if( req.getAttribute( a ).isEmpty() )
					missing.add( a );
				else
					resp.append( ' ' ).append( a ).append( "=\"" ).append( req.getAttribute( a ) ).append( '"' );
			}
			status = missing.isEmpty() ? 200 : 400;
			resp.append( missing.isEmpty() ? " result=\"OK\"" : " result=\"ERR\" error=\"missing " + String.join( ",", missing ) + "\"" );
		} catch( Exception e ) {
			status = 400;
			resp.append( " result=\"ERR\" error=\"" + e.getMessage().replace( '"', '\'' ) + "\"" );
		}
		byte[] out = resp.append( "/>\r\n" ).toString().getBytes( Charset.forName( "ISO-8859-2" ) );
		ex.getResponseHeaders().add( "Content-Type", "text/xml; charset=iso-8859-2" );
		ex.sendResponseHeaders( status, out.length );
		try( OutputStream os = ex.getResponseBody() ) {
			os.write( out );
		}
		System.out.println( status + " " + ex.getRequestMethod() + " " + ex.getRequestURI() );
	}

	public static void main( String[] args ) throws IOException {
		new TMPayServerStandIn( Integer.parseInt( args[ 0 ] ) );
	}
}
