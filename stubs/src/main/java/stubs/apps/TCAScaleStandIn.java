// Stand-in for CAScale.exe, the CAS Polska exporter that TLabelScale_CASCL5000 runs as
// "<CascalePath>CAScale.exe" "<workingDir>cascale.xml". It reads the file, checks it and reports each PLU record
// instead of sending it to a CL5000 scale. Only a scale on the loopback address counts as reachable: any other
// TCPIP address (e.g. the default 192.168.0.12) ends with exit code 2, nothing is contacted.
// Start: stubs/cascale/CAScale.exe FILE.xml   (a script running: java stubs.apps.TCAScaleStandIn FILE.xml)
// A name (NAZWA01) must hold only characters the scale's windows-1250 font has.
// Exit codes: 0 sent, 1 bad file, 2 scale not reachable.
package stubs.apps;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TCAScaleStandIn {

	public static void main( String[] args ) {
		System.exit( run( args ) );
	}

	static int run( String[] args ) {
		if( args.length < 1 ) {
			System.out.println( "CAScale: brak pliku danych" );
			return 1;
		}
		Element kom, dane;
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( new File( args[ 0 ] ) );
			Element root = doc.getDocumentElement();
			kom = child( root, "Komunikacja" );
			dane = child( root, "Dane" );
			if( ! "CAS_POLSKA".equals( root.getTagName() ) || kom == null || dane == null )
				throw new IllegalArgumentException( "brak CAS_POLSKA/Komunikacja/Dane" );
			if( ! "Wysylka".equals( text( kom, "AKCJA" ) ) || ! "PLU".equals( text( kom, "TypDanych" ) ) )
				throw new IllegalArgumentException( "nieobsługiwane zadanie " + text( kom, "AKCJA" ) + "/" + text( kom, "TypDanych" ) );
		} catch( Exception e ) {
			System.out.println( "CAScale: błędny plik " + args[ 0 ] + ": " + e.getMessage() );
			return 1;
		}
		String medium = text( kom, "Typ" ), address = text( kom, "Adres" );
		if( "TCPIP".equals( medium ) ) {
			try {
				if( ! InetAddress.getByName( address ).isLoopbackAddress() )
					throw new IllegalArgumentException();
			} catch( Exception e ) {
				System.out.println( "CAScale: brak połączenia z wagą " + address + ":" + text( kom, "Port" ) );
				return 2;
			}
		}
		NodeList records = dane.getElementsByTagName( "RECORD" );
		CharsetEncoder font = Charset.forName( "windows-1250" ).newEncoder();
		for( int i = 0; i < records.getLength(); i++ ) {
			Element r = (Element)records.item( i );
			String plu = r.getAttribute( "PLU" ), price = r.getAttribute( "UNITPRICE" );
			if( ! plu.matches( "\\d{1,6}" ) || Integer.parseInt( plu ) == 0 || ! price.matches( "\\d+" )
					|| ! font.canEncode( r.getAttribute( "NAZWA01" ) ) ) {
				System.out.println( "CAScale: błędny rekord " + ( i + 1 ) + ": PLU=" + plu + " UNITPRICE=" + price + " NAZWA01=" + r.getAttribute( "NAZWA01" ) );
				return 1;
			}
			System.out.printf( "PLU %s ITEMCODE %s %s %d.%02d%n", plu, r.getAttribute( "ITEMCODE" ), r.getAttribute( "NAZWA01" ),
					Long.parseLong( price ) / 100, Long.parseLong( price ) % 100 );
		}
		System.out.println( "CAScale: wysłano " + records.getLength() + " PLU do wagi " + text( kom, "RODZAJWAGI" ) + " (" + medium + " "
				+ address + ( "TCPIP".equals( medium ) ? ":" + text( kom, "Port" ) : "" ) + ")" );
		return 0;
	}

	private static Element child( Element parent, String name ) {
		NodeList l = parent.getElementsByTagName( name );
		return l.getLength() > 0 ? (Element)l.item( 0 ) : null;
	}

	private static String text( Element parent, String name ) {
		Element e = child( parent, name );
		return e == null ? "" : e.getTextContent().trim();
	}
}
