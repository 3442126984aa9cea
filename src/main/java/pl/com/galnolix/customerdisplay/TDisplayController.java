/*
 * Keeps a text buffer for each row of the display. It merges each message into its row by
 * justification, then cuts the row to the column width unless that row scrolls, and pads it with
 * spaces. Afterwards it sends to the ICustomerDisplay only the rows whose text differs from what
 * was last sent. lines holds the wanted text and linesSent holds the last text sent; clearAll and
 * clearLine reset both. Every change is also mirrored into an optional Swing text area. freeze
 * copies the lines and scrolling flags, and unFreeze restores them and resends whatever differs.
 */
package pl.com.galnolix.customerdisplay;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Insets;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.JPanel;
import javax.swing.JTextArea;

import pl.com.galnolix.stela.tools.TTools;

// ----------------------------------------------
/**
 * Kontroler wyświetlacza Customer Display.
 * 
 *
 */
class TDisplayController implements ICustomerDisplayController {
	private final ICustomerDisplay locDisplay;
	/**
	 * Per-row flag: when true, displayMessages keeps a row longer than the column count instead of
	 * cutting it.
	 */
	private boolean lineScrolling[];
	private String lines[];
	private String linesSent[];
	
	private JPanel viewPanel = null;
	private JTextArea viewTextArea = null;
	
	// ----------------------------------------------
	/**
	 * Kontruktor
	 * 
	 * @param locDisplay Implementacja wyświetlacza.
	 */
	TDisplayController( ICustomerDisplay locDisplay ) {
		super();
		this.locDisplay = locDisplay;
		// Array sizes are fixed from the row count here. Later messages for higher rows are
		// dropped, and setLineScrolling ignores them.
		this.lineScrolling = new boolean [ locDisplay.getRowCount() ];
		this.lines = new String [ locDisplay.getRowCount() ];
		this.linesSent = new String [ locDisplay.getRowCount() ];
		for( int i = 0; i < this.lineScrolling.length; i++ ) {
			this.lineScrolling[ i ] = false;
			// The linesSent entries stay null here, so the first updateDisplayLines call treats
			// every row as changed and sends it.
			setLine( i, "" );
		}
	}

	@Override
	public synchronized void displayMessages( ICustomerDisplayMessage[] msgs ) throws ECustomerDisplayException {
		for( ICustomerDisplayMessage msg : msgs ) {
			if( msg.getLogicalRow() >= locDisplay.getRowCount() )
				continue;
			// Clearing first makes the justified text overlay blank spaces instead of the previous
			// content.
			if( msg.clearLine() )//jeśli message żąda
				setLine( msg.getLogicalRow(), "" );
			//nakładaj message 
			String newLine;
			// Each insert helper overlays the text onto the row's current content. Any other
			// justification value yields an empty row, which is then padded with spaces.
			switch( msg.getJustification() ) {
				case LEFT:
					newLine = insertLeftText( getLine( msg.getLogicalRow() ), msg.getText() );
					break;
				case CENTER:
					newLine = insertCenterText( getLine( msg.getLogicalRow() ), msg.getText() );
					break;
				case RIGHT:
					newLine = insertRightText( getLine( msg.getLogicalRow() ), msg.getText() );
					break;
				default:
					newLine = "";
			}
			//dopasuj do ilości kolumn
			if( ! lineScrolling[ msg.getLogicalRow() ] && newLine.length() > locDisplay.getColumnCount() ) {
				newLine = newLine.substring( 0, locDisplay.getColumnCount() );
			}
			//dopasuj do szerokości (uzupełnij spacjami)
			while( newLine.length() < locDisplay.getColumnCount() ) {
				newLine += " ";
			}
			setLine( msg.getLogicalRow(), newLine );
		}
		// Sending happens once, after all messages are merged, so each changed row is printed at
		// most once per call.
		updateDisplayLines();
	}
	
	/**
	 * Czyści wszystkie linie.
	 */
	@Override
	public synchronized void clearAll() {
		for( int i = 0; i < lines.length; i++ ) {
			this.lines[ i ] = "";
			this.linesSent[ i ] = "";
		}
		locDisplay.clear();
		updateTextArea();
	}
	
	/**
	 * Czyści linię.
	 * 
	 * @param line
	 */
	@Override
	public synchronized void clearLine( int line ) {
		if( line < lines.length ) {
			lines[ line ] = "";
			linesSent[ line ] = "";
		}
		// The display's clearLine is called even when the row is outside the buffer.
		locDisplay.clearLine( line );
		updateTextArea();
	}
	
	// ----------------------------------------------
	//obsługa manipulacji linii
	private String insertLeftText( String line, String text ) {
		// Example: "AB" over "xxxxx" gives "ABxxx". When the old line is empty or shorter than the
		// text, only the text remains.
		if( line.length() != 0 && line.length() >= text.length() )
			return text+line.substring( text.length() );
		else
			return text;
	}
	private String insertCenterText( String line, String text ) {
		String newLine = new String( line );
		// Text wider than the display is returned as is; displayMessages then cuts it or keeps it
		// according to the scrolling flag.
		if( text.length() > locDisplay.getColumnCount() )
			return text;
		while( newLine.length() < locDisplay.getColumnCount() ) {
			newLine += " ";
		}
		// Example with 20 columns and "HELLO": pos = 10 - 2 = 8, so the text fills columns 8 to
		// 12. Anything past the column count in the old line is dropped.
		int pos = locDisplay.getColumnCount() / 2 - text.length() / 2;
		return newLine.substring( 0, pos )+text+newLine.substring( pos + text.length(), locDisplay.getColumnCount() );
	}
	private String insertRightText( String line, String text ) {
		String newLine = new String( line );
		if( text.length() > locDisplay.getColumnCount() )
			return text;
		while( newLine.length() < locDisplay.getColumnCount() ) {
			newLine += " ";
		}
		// Example with 20 columns and 5 characters: the text starts at column 15 and ends exactly
		// at the last column.
		int pos = locDisplay.getColumnCount() - text.length();
		return newLine.substring( 0, pos )+text;
	}
	
	
	@Override
	public void dispose() {
		locDisplay.dispose();
	}
	@Override
	public void setLineScrolling( boolean scrolling, int line ) {
		if( line < this.lineScrolling.length )
			this.lineScrolling[ line ] = scrolling;
	}
	@Override
	public JPanel getViewPanel() {
		// The text area is built on the first call only. Until then updateTextArea does nothing.
		if( viewPanel == null ) {
			viewTextArea = new JTextArea( locDisplay.getRowCount(), locDisplay.getColumnCount() );
			//dodaj atrybuty viewTextArea 
			viewTextArea.setBackground(Color.BLUE);
			viewTextArea.setForeground(Color.WHITE);
			Font lcd = null;
			try {
				// Style 0 is plain and the size is 35 points. If the font cannot be loaded, a bold
				// monospaced font of size 30 is used instead.
				lcd = createFontTTF("/pl/com/galnolix/customerdisplay/LCD.ttf").deriveFont(0,35f);
			} catch( Exception e ) {
				e.printStackTrace();
				lcd = new Font("Monospaced",Font.BOLD,30);
			}
			viewTextArea.setFont(lcd);
			viewTextArea.setEditable( false );
			viewTextArea.setFocusable( false );
			viewTextArea.setLineWrap( false );
			viewTextArea.setMargin(new Insets(5, 5, 5, 5));
			//dodaj do panelu
			viewPanel = new JPanel();
			viewPanel.add(viewTextArea);
		}
		return viewPanel;
	}
	
	@Override
	public int getRowCount() {
		return locDisplay.getRowCount();
	}
	
	// ----------------------------------------------
	/**
	 * Ładuje font z zasobów, a gdy go tam nie ma - z pliku.
	 * 
	 * @param fontFilePath
	 * @throws Exception
	 */
	private Font createFontTTF(String fontFilePath) throws Exception {
		Font font = null;
		// The path is first looked up as a class-path resource relative to TTools, and only then
		// opened as a file.
		InputStream is = TTools.class.getResourceAsStream( fontFilePath );
		if( is == null )
			is = new FileInputStream( fontFilePath );
		font = Font.createFont( Font.TRUETYPE_FONT,  is );
		is.close();
		return font;
	}

	// ----------------------------------------------
	private synchronized String getLine( int row ) {
		return lines[ row ];
	}
	private synchronized void setLine( int row, String line ) {
		lines[ row ] = line;
	}
	
	private void updateDisplayLines() {	
		for( int i = 0; i < lines.length; i++ ) {
			String line = getLine( i );
			// Unchanged rows are skipped, and an empty row is sent as a line clear instead of a
			// print.
			if( line.equals( linesSent[ i ] ) )
				continue;				
			if( line.length() != 0 ) {
				locDisplay.gotoXY( 0, i );
				locDisplay.print( line, false );
			} else {
				locDisplay.clearLine( i );
			}
			linesSent[ i ] = line;
		}
		updateTextArea();
	}
	private void updateTextArea() {
		if( viewTextArea != null ) {
			StringBuilder sb = new StringBuilder();
			for( String line : lines ) {
				sb.append( line ); 
				sb.append( '\n' );
			}
			// Dropping the final newline leaves exactly one text-area line per row.
			if( sb.toString().endsWith( "\n" ) )
				sb.deleteCharAt( sb.length()-1 );
			// setText runs on the Swing event thread. Polish characters are converted to ASCII
			// before they are shown.
			EventQueue.invokeLater( new Runnable() {
				@Override
				public void run() {
					viewTextArea.setText( TTools.convertPl( sb.toString(), TTools.PlCharSet.UTF8, TTools.PlCharSet.ASCII ) );
				}
			} );		
		}
	}
	
	// ----------------------------------------------
	@Override
	public synchronized ICustomerDisplayFreezeInfo freeze() {
		return new TCustomerDisplayFreezeInfo();
	}
	@Override
	public synchronized void unFreeze( ICustomerDisplayFreezeInfo freezeInfo ) {
		// Snapshots of any other type are ignored. Each array is restored only when its length
		// matches. linesSent is left untouched, so only rows that differ from the restored text
		// are resent.
		if( freezeInfo instanceof TCustomerDisplayFreezeInfo ) {
			TCustomerDisplayFreezeInfo fi = (TCustomerDisplayFreezeInfo)freezeInfo;
			if( lines.length == fi.frLines.length ) {
				for( int i = 0; i < fi.frLines.length; i++ )
					lines[ i ] = fi.frLines[ i ];
			}
			if( lineScrolling.length == fi.frLineScrolling.length ) {
				for( int i = 0; i < fi.frLineScrolling.length; i++ )
					lineScrolling[ i ] = fi.frLineScrolling[ i ];
			}
			updateDisplayLines();
		}
	}
	
	// ----------------------------------------------
	private class TCustomerDisplayFreezeInfo implements ICustomerDisplayFreezeInfo {
		/**
		 * The copies are taken when the snapshot is built, so later changes to lines or
		 * lineScrolling do not alter them.
		 */
		private final String frLines[]; //zamrożony stan komunikatów do wyświetlacza 
		private final boolean frLineScrolling[]; //zamrożony stan scrollowania linii.
		public TCustomerDisplayFreezeInfo() {
			super();
			frLines = new String[ lines.length ];
			for( int i = 0; i < lines.length; i++ )
				frLines[ i ] = lines[ i ];
			frLineScrolling = new boolean[ lineScrolling.length ];
			for( int i = 0; i < lineScrolling.length; i++ )
				frLineScrolling[ i ] = lineScrolling[ i ];
		}
	}
}
