/*
 * Builds a label scale of type LS_CASCL5000 through TLabelScaleFactory, with an in-memory data
 * source and a config written into a temporary directory, and then runs exports. Each export
 * writes work/cascale.xml in windows-1250 and runs the configured command. It records the
 * product-to-PLU pairs and the export time through writeProperty, and the tests read these back
 * from props. The command is a shell script that runs TCAScaleStandIn, whose exit code decides
 * whether the export counts as sent.
 */
package pl.com.galnolix.labelscale;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/** L5: CAS CL5000 export from the factory writes cascale.xml and runs the CAScale stand-in command. */
class TLabelScaleCASCL5000Test {

	/**
	 * The modification time is fixed in the past, so once an export has run, no product counts as
	 * changed.
	 */
	private static ILabelScaleDataSource.ILabelScaleProduct product( int id, String name, String price, String barcode ) {
		IDateTime modified = TDateTimeFactory.createDateTime( 2020, 1, 1, 12, 0 );
		return new ILabelScaleDataSource.ILabelScaleProduct() {
			public int getId() { return id; }
			public String getName() { return name; }
			public INumber getPrice() { return TNumbersFactory.createNumber( price ); }
			public String getBarcode() { return barcode; }
			public IDateTime getModificationTime() { return modified; }
		};
	}

	/**
	 * Instance fields are recreated for each test method, so properties written in one test are
	 * not seen in the other.
	 */
	private final Map< String, String > props = new HashMap<>();
	private final ILabelScaleDataSource data = new ILabelScaleDataSource() {
		public ILabelScaleProduct[] getProducts( int deviceId ) {
			return new ILabelScaleProduct[]{ product( 11, "Szynka żółta", "24.99", "2100123000000" ),
					product( 12, "Ser", "18.5", "2100124000000" ), product( 13, "Pieczywo", "3", "5900000000001" ) };
		}
		// Keys join the device id and the property name, so device 7 and ExportedPlu become
		// "7ExportedPlu".
		public String readProperty( int deviceId, String key ) { return props.get( deviceId + key ); }
		public void writeProperty( int deviceId, String key, String value ) { props.put( deviceId + key, value ); }
	};

	private ILabelScale scale( Path dir, String scaleSection ) throws Exception {
		Path exe = dir.resolve( "cas" ).resolve( "CAScale.exe" );
		Files.createDirectories( exe.getParent() );
		// The script starts a Java VM from the current java.home, on the class path entry that
		// holds TCAScaleStandIn, and passes on all arguments; it needs a system that runs #!
		// scripts.
		Files.writeString( exe, "#!/bin/sh\nexec '" + System.getProperty( "java.home" ) + "/bin/java' -cp '"
				+ Path.of( stubs.apps.TCAScaleStandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI() ) + "' stubs.apps.TCAScaleStandIn \"$@\"\n" );
		exe.toFile().setExecutable( true );
		Path conf = dir.resolve( "scale.conf" );
		// The section number 7 matches the device id passed to the factory below.
		Files.writeString( conf, "[LabelScale_7]\nCascalePath=" + exe.getParent() + File.separator + "\n" + scaleSection );
		Files.createDirectories( dir.resolve( "work" ) );
		return TLabelScaleFactory.createLabelScale( "LS_CASCL5000", AppConfigFactory.createConfigParamController( conf.toString() ), 7,
				data, dir.resolve( "work" ).toString(), EventJournalFactory.createEventJournalConsole(), null );
	}

	@Test
	void exportWritesTheCasFileAndRemembersWhatWasSent( @TempDir Path dir ) throws Exception {
		// PLU from long weighed barcodes "21 00123 ..."; the bread has no weighed code and is skipped
		ILabelScale s = scale( dir, "TCPIP_Address=127.0.0.1\nPluCreateMethod=1\nPluWhatIsWeighed=1\n" );
		s.export( ILabelScaleController.EExportType.et_Full );

		String xml = new String( Files.readAllBytes( dir.resolve( "work/cascale.xml" ) ), Charset.forName( "windows-1250" ) );
		assertTrue( xml.contains( "<Adres>127.0.0.1</Adres>" ), xml );
		assertTrue( xml.matches( "(?s).*<RECORD[^>]*PLU=\"123\"[^>]*>.*" ), xml );
		// Prices are written as whole hundredths: 24.99 becomes 2499 and 18.5 becomes 1850.
		assertTrue( xml.contains( "UNITPRICE=\"2499\"" ) && xml.contains( "UNITPRICE=\"1850\"" ), xml );
		// Polish letters go through convertPl and the windows-1250 writer once, as letters, not &#191;
		assertTrue( xml.contains( "NAZWA01=\"Szynka żółta\"" ), xml );
		assertFalse( xml.contains( "Pieczywo" ) );
		// Each pair is a product id and its PLU, separated by commas; product 13 is absent because
		// it was skipped.
		assertEquals( "11:123,12:124", props.get( "7ExportedPlu" ) );
		assertEquals( 17, props.get( "7LastExportTime" ).length() );

		// nothing changed since the last export: nothing to send, the file is not rewritten
		Files.delete( dir.resolve( "work/cascale.xml" ) );
		// A changes-only export finds no product modified after LastExportTime, so it writes no
		// file.
		s.export( ILabelScaleController.EExportType.et_Changes );
		assertFalse( Files.exists( dir.resolve( "work/cascale.xml" ) ) );

		s.export( ILabelScaleController.EExportType.et_ClearPosProductExport );
		// Clearing leaves an empty string rather than a missing key, unlike the state before any
		// export.
		assertEquals( "", props.get( "7ExportedPlu" ) );
	}

	@Test
	void automaticPluNumbersAndUnreachableScale( @TempDir Path dir ) throws Exception {
		// default address 192.168.0.12: the stand-in refuses it (exit 2), nothing is marked as sent
		ILabelScale s = scale( dir, "PluStart=5\nPluEnd=7\n" );
		// Without TCPIP_Address the default address is used, which TCAScaleStandIn refuses.
		ELabelScaleException e = assertThrows( ELabelScaleException.class, () -> s.export( ILabelScaleController.EExportType.et_Full ) );
		assertTrue( e.getCause().getMessage().endsWith( "2" ), e.getCause().getMessage() );
		// The failed run records nothing, although the file was written before the command ran, as
		// the next check shows.
		assertNull( props.get( "7ExportedPlu" ) );
		// Automatic numbering starts at PluStart, so the first product gets ITEMCODE 5.
		assertTrue( new String( Files.readAllBytes( dir.resolve( "work/cascale.xml" ) ), "windows-1250" ).contains( "ITEMCODE=\"5\"" ) );

		// three products, two free numbers in 5..6
		ILabelScale s2 = scale( dir, "TCPIP_Address=127.0.0.1\nPluStart=5\nPluEnd=7\n" );
		s2.export( ILabelScaleController.EExportType.et_Full );
		// Automatic numbering covers all three products, the bread included, numbering them 5, 6
		// and 7 in product order.
		assertEquals( "11:5,12:6,13:7", props.get( "7ExportedPlu" ) );
		ILabelScale s3 = scale( dir, "TCPIP_Address=127.0.0.1\nPluStart=5\nPluEnd=6\n" );
		// Product 11 already holds 5, which leaves only 6 for products 12 and 13, so one product
		// cannot get a number.
		props.put( "7ExportedPlu", "11:5" );
		e = assertThrows( ELabelScaleException.class, () -> s3.export( ILabelScaleController.EExportType.et_Full ) );
		assertTrue( e.getCause().getMessage().startsWith( "Brak wolnych numerów PLU" ) );
	}
}
