/*
 * Drives a 4-row, 20-column customer display over a serial port by sending ANSI escape sequences
 * encoded in the configured code page. The column field tracks the cursor so that print can cut
 * text without scrolling at the line end; gotoXY, clear and print keep it up to date. Only
 * initialize reports errors. Every later write failure is logged to the journal, when there is
 * one, and otherwise ignored.
 */
package pl.com.galnolix.customerdisplay.devices;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;

import pl.com.galnolix.customerdisplay.ECustomerDisplayException;
import pl.com.galnolix.customerdisplay.ICustomerDisplay;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * Wyświetlacz Beetle 4x20 (komendy ANSI: ESC[r;cH pozycja, ESC[2J czyszczenie, ESC[0K czyszczenie do końca linii).
 * Tekst jest wysyłany w stronie kodowej z parametru CodePage.
 */
class TCustomerDisplayBeetle4x20 implements ICustomerDisplay {
	private static final int COLUMNS = 20;
	private static final int ROWS = 4;
	private static final String ESC = "\u001b";

	private final ISerialPort port;
	private final String portName;
	private final String codePage;
	private final IEventJournal journal;
	private int column = 0;

	TCustomerDisplayBeetle4x20( ISerialPort port, String portName, String codePage, IEventJournal journal ) {
		this.port = port;
		this.portName = portName;
		this.codePage = codePage;
		this.journal = journal;
	}

	@Override
	public void initialize() throws ECustomerDisplayException {
		try {
			port.open( portName );
			send( ESC + "[2J" );
			column = 0;
		} catch( ESerialPortException e ) {
			throw new ECustomerDisplayException( "Błąd otwarcia portu " + portName, e );
		}
	}

	@Override
	public void dispose() {
		port.close();
	}

	@Override
	public void clear() {
		send( ESC + "[2J" );
		column = 0;
	}

	@Override
	public void sleep() {
		clear();
	}

	@Override
	public void gotoXY( int column, int row ) {
		// Coordinates are 0-based but ANSI counts from 1, so gotoXY(3, 1) sends ESC[2;4H.
		send( ESC + "[" + ( row + 1 ) + ";" + ( column + 1 ) + "H" );
		this.column = column;
	}

	@Override
	public void print( String text, boolean scrolling ) {
		// Bez przewijania tekst jest obcinany do końca linii.
		if( ! scrolling && text.length() > COLUMNS - column )
			text = text.substring( 0, Math.max( 0, COLUMNS - column ) );
		send( text );
		// Example: at column 15, "ABCDEFGH" without scrolling is cut to "ABCDE" and column becomes
		// 20. With scrolling the whole text is sent and column can pass 20, after which text
		// without scrolling is cut to nothing.
		column += text.length();
	}

	@Override
	public void clearLine( int row ) {
		gotoXY( 0, row );
		// Erases from the cursor, which gotoXY has just put at column 0, to the end of the row.
		send( ESC + "[0K" );
	}

	@Override
	public int getColumnCount() {
		return COLUMNS;
	}

	@Override
	public int getRowCount() {
		return ROWS;
	}

	@Override
	public boolean isAllLinesOnce() {
		return false;
	}

	private void send( String s ) {
		try {
			// A port error or an unknown code page is caught here, so callers of clear, print and
			// gotoXY never see it.
			port.write( s.getBytes( codePage ), true );
		} catch( ESerialPortException | UnsupportedEncodingException e ) {
			if( journal != null )
				journal.logEvent( Level.WARNING, "Beetle4x20: błąd zapisu do wyświetlacza", e );
		}
	}
}
