/*
 * Runs one card sale against a Polcard terminal over a serial line and reports the outcome to the
 * payment editor. executePayment locks the editor and rejects refunds. doTransaction then opens
 * the port, sends a framed sale packet, waits for ACK, collects the terminal's result through
 * getResponse and closes the port in a finally block. createPacket builds frames and receivePacket
 * parses them, while all byte I/O passes through portGet and portWrite, which switch on the
 * service's cfgMedium. Failures surface as ECardPaymentException, which executePayment turns into
 * a declined result with the editor left open.
 */
package pl.com.galnolix.cardpayment.polcard26;

import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TPolcard26Transaction implements ICardPaymentTransaction {

	/**
	 * Compared with service.cfgMedium; only the RS232 value leads to port I/O.
	 */
	private final static int CFG_MEDIUM_RS232 = 0;
	private final static int CFG_MEDIUM_TCPIP = 1;
	
	private final ICardPaymentVisualEditorListener visualEditor;
	private final TPolcard26Service service;

	
	TPolcard26Transaction( ICardPaymentVisualEditorListener visualEditor, TPolcard26Service service ) {
		this.visualEditor = visualEditor;
		this.service = service;
	}
	
	
	@Override
	public void executePayment( ICardPaymentEditor editor ) {
		visualEditor.lockEditor();
		visualEditor.setMessage( "Komunikacja z terminalem..." );
		try {
			service.eventLog.logEvent( Level.FINE, String.format( "-> Rozpoczęcie transakcji na kwotę %sz\u0142", 
					editor.getAmount().toStringFormatted( "0.00" )));
			// Called with an empty string, and the returned track data is not used.
			visualEditor.getMSRTrack2("");
			// terminal obsluguje tylko sprzedaz, zwrot jest odrzucany
			if ( editor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Refund )
				throw new ECardPaymentException( "Zwrot na kartę nie jest osługiwany przez terminal Polcard!" );
			
			// Returns only on acceptance. Any rejection or communication failure arrives here as
			// ECardPaymentException.
			doTransaction( editor.getAmount());
			
			service.eventLog.logEvent( Level.FINE, String.format( "<- Zakończono transakcję" ));
			
			editor.setAcceptance( true );
			editor.setSessionFinished( true );
			editor.setDeclinedMessage( "" );
			editor.setAccountNumber( "" );
			visualEditor.setMessage( "Transakcja zaakceptowana." );
			// Keeps the acceptance message visible for 1.5 s before the editor closes.
			TTools.sleep( 1500 );		
			visualEditor.closeEditor();

		} catch ( ECardPaymentException ex ) {
			service.eventLog.logEvent( Level.WARNING, "<- " + ex.getMessage());			
			editor.setAcceptance( false );
			editor.setSessionFinished( true );
			editor.setDeclinedMessage( ex.getMessage());
			editor.setAccountNumber( "" );
			visualEditor.setMessage( ex.getMessage());
			// nie zamykamy edytora, komunikat pozostaje widoczny
			visualEditor.unlockEditor();
		}

	}



	private void doTransaction ( INumber amount ) throws ECardPaymentException {
		INumber amountInPennies;
		
		try {
			// openPort sets a 500 ms timeout only when it actually opens the port. The next call
			// replaces it with 16 s for the whole exchange.
			openPort();
			portSetTimeout( 16000 );
			// Example: 12.34 becomes 1234 and is sent as the twelve-digit field 000000001234.
			amountInPennies = amount.multiply( TNumbersFactory.HUNDRED );
			byte[] packet = createPacket( 
					"1864200", 										// sale command
					"00",
					amountInPennies.toStringFormatted( "000000000000" ));	// amount in pennies 
			// retryCount++ == 3 compares before incrementing, so the packet is written up to four
			// times before giving up.
			int retryCount = 0;
			do {
				portWrite( packet );
				if ( getACK())
					break;
				if ( retryCount++ == 3 )
					throw new ECardPaymentException( "Błąd komunikacji z terminalem." );
			} while( true );

            visualEditor.setMessage("Postępuj zgodnie z instrukcjami na terminalu.\n\nNaciśnij [x], aby przerwać transakcję.");

			// A result of 0 means acceptance; every other code returned here is treated below as
			// rejection or cancellation.
			int res = getResponse();

			// odbior dwoch bajtow i wyslanie DLE EOT, bledy sa pomijane
			try {
				// Runs before the result is checked, so the terminal gets the closing bytes even
				// on rejection. Failures are swallowed so they cannot replace the result already
				// parsed.
				portGet();				
				portGet();
				portWrite( new byte[]{16, 4});
			} catch ( Exception e ) {}

			if ( res == 0 )				
				// transakcja zaakceptowana
				return;						

			throw new ECardPaymentException( "Transakcja odrzucona lub anulowana." );

		} finally { 
			// closePort never throws, so it cannot mask an exception leaving the try block.
			closePort();
		}		
	}
	
	
	/**
	 * Byte 6 is ACK. Any other byte, such as NAK 21, or a timeout counts as not acknowledged and
	 * lets the caller resend.
	 */
	private boolean getACK() throws ECardPaymentException {
		try {
			return portGet() == 6;
		} catch ( TimeoutException ex ) {
			// nie udalo sie odebrac ACK w okreslonym czasie
			return false;
		}
	}
	
	
	/**
	 * Odbiera odpowiedz terminala
	 * @return kod odpowiedzi
	 */
	private int getResponse() throws ECardPaymentException {
		final int RESPONSE_PARSE_ERROR = -1;
						
		// Allows up to three rounds. A round ends on a timeout, on a malformed packet or on an
		// unknown command; every case except the timeout sends NAK (21). The inner loop repeats
		// only for command 1111300, so intermediate packets do not use up rounds.
		int retryCount = 0;
		do {
			try {				
				do {
					String [] packet = receivePacket();

					// Field 1 holds the command and field 2 the result, so a packet with fewer
					// than three fields cannot be read.
					if ( packet.length < 3 ) {
						// blad w strukturze, NAK
						portWrite( new byte[]{21});
						break;
					}

					int res = RESPONSE_PARSE_ERROR;
					try {
						res = Integer.valueOf( packet[1]);
					} catch ( NumberFormatException ex ) {
						service.eventLog.logEvent( Level.WARNING, "Błędny parametr w odebranym pakiecie." );
						// wysylam NAK
						portWrite( new byte[]{21});
						break;
					}

					switch( res ) {
						// Final result packet: field 2 is parsed, acknowledged and returned. A
						// non-numeric field sends NAK, and the break after the switch then ends
						// the round.
						case 1111100:
						case 1111200:
						{
							try {
								res = Integer.valueOf( packet[2]);
							} catch ( NumberFormatException ex ) {
								service.eventLog.logEvent( Level.WARNING, "Błędny parametr w odebranym pakiecie." );
								// wysylam NAK
								portWrite( new byte[]{21});					
								break;
							}
							// wysylam ACK
							portWrite( new byte[]{6});
							return res;
						}
						// Intermediate packet: continue re-enters the inner loop to read the next
						// packet without using up a round.
						case 1111300:
							// wysylam ACK i czekam na kolejny pakiet
							portWrite( new byte[]{6});
							continue;
						// Busy terminal: the packet is acknowledged and the transaction ends at
						// once, without a retry.
						case 1871200:
							// terminal zajety
							portWrite( new byte[]{6});
							throw new ECardPaymentException( "Terminal jest zajęty." );
						default:
							portWrite( new byte[]{21});
							break;
					}
					break;
				} while ( true );				
			} catch ( TimeoutException ex ) {
				service.eventLog.logEvent( Level.SEVERE, "Błąd komunikacji." );				
			}
		} while ( ++retryCount < 3 );
		
		// Reached after three rounds without a final result packet.
		throw new ECardPaymentException( "Utracono komunikację z terminalem." );
	}
	
	
	/**
	 * Podprogram odbierajacy poprawne pakiety z portu szeregowego. Nie 
	 * analizuje LRC.
	 * @return tablica z elementami pakietu, index[1] - komenda
	 * @throws ECardPaymentException
	 */
	private String [] receivePacket() throws ECardPaymentException, TimeoutException {
		StringBuffer buff = new StringBuffer();
		// STX (2) clears whatever was gathered, so bytes before a frame, or a frame that restarts,
		// are dropped. ETX (3) closes the frame.
		do {
			byte in = portGet();
			if ( in == 2 ) {
				// STX - start
				buff.setLength( 0 );
				continue;
			}
			if ( in == 3 ) {
				// ETX - struktura + LRC, aczkolwiek na razie nie interesuje mnie ten
				// ostatni parametr...
				portGet();
				// The regex [|] splits on the literal pipe. Because the frame body starts with |,
				// the command is expected at index 1.
				return TTools.strSplit( buff.toString(), "[|]" );
			}
			// Each byte is appended directly as a char, with no charset decoding.
			buff.append(( char ) in );
		} while ( true );		
	}
	
	
	/**
	 * Podprogram tworzacy pakiety
	 * @param command pola pakietu
	 * @return pakiet z wyliczonym LRC
	 */
	private byte[] createPacket( String ...command ) {
		// Example: fields 1864200, 00 and 000000001234 produce STX|1864200|00|000000001234|FFF|ETX
		// followed by one LRC byte.
		StringBuilder sb = new StringBuilder( "\002|");
		for ( String s : command ) {			
			sb.append( s );
			sb.append('|');			
		}
		// The trailing \000 reserves the slot that the LRC overwrites below.
		sb.append( "FFF|\003\000" );
		// tworzenie pakietu i obliczanie LRC
		byte[] pakiet = TTools.strLSBBytes( sb.toString());
		// ostatni bajt to LRC...
		byte lrc = calculateLRC( TTools.subTable( pakiet, 1, pakiet.length - 2 ));
		// The checksum covers a slice that starts right after STX and stops before the last byte,
		// which then receives it.
		pakiet[ pakiet.length - 1] = lrc;
		return pakiet;
	}
	
	
	/**
	 * Wylicza LRC pakietu (XOR wszystkich bajtow w sekwencji).
	 * NIE uwzglednia znaku [STX]
	 * @param data
	 */
	private byte calculateLRC( byte[] data ) {
		// Starts from 0, so an empty array yields 0. Example: 0x31 ^ 0x38 = 0x09.
		byte rts = 0;
		for( int i = 0; i < data.length; i++ )
			rts ^= data[i];			
		return rts;
	}

	
	private void openPort() throws ECardPaymentException {		
		// Medium 1 and any unknown value throw before any byte is sent.
		switch ( service.cfgMedium ) {
		case CFG_MEDIUM_RS232:			
			openRS232Port();
			return;
			
		case CFG_MEDIUM_TCPIP:
			throw new ECardPaymentException( "Obsługa TCP/IP nie jest jeszcze zaimplementowana." );
			
		default:
			throw new ECardPaymentException( "Nieznane medium komunikacyjne (TCP/IP, czy RS-232)." );
		}		
	}

	
	private void closePort() {
		// Logs instead of throwing, so it can run in doTransaction's finally block. For medium 1
		// the case has no return, so the default warning is logged as well.
		switch ( service.cfgMedium ) {
		case CFG_MEDIUM_RS232:			
			closeRS232Port();
			return;
			
		case CFG_MEDIUM_TCPIP:
			service.eventLog.logEvent( Level.WARNING, "Obsługa TCP/IP nie jest jeszcze zaimplementowana." );
		default:
			service.eventLog.logEvent( Level.WARNING, "Nieznane medium komunikacyjne (TCP/IP, czy RS-232)." );
			return;
		}		
	}

	
	private void openRS232Port() throws ECardPaymentException {
		try {
			// An already active port is reused with its current settings.
			if ( !service.serialPort.isActive()) {
				service.serialPort.open( service.cfgRs232ConnectString );
				// 1/2 s timeout
				service.serialPort.setTimeout( 500 );
			}
		} catch ( ESerialPortException ex ) {
			throw new ECardPaymentException( "Błąd otwarcia portu szeregowego.", ex );
		}
	}
	
	
	private void closeRS232Port() {
		if ( service.serialPort.isActive())
			service.serialPort.close();
	}

	
	private byte portGet() throws ECardPaymentException, TimeoutException {
		switch ( service.cfgMedium ) {
		case CFG_MEDIUM_RS232:
			try {
				if ( service.serialPort.isActive()) {
					// A read counts as a timeout when bytesReceived reports 0 after get. It is
					// raised as TimeoutException so callers can retry rather than abort.
					byte rts = service.serialPort.get();
					if ( service.serialPort.bytesReceived() == 0 )
						throw new TimeoutException( "Terminal nie odpowiada." );
					return rts;
				} else {
					throw new ECardPaymentException( "Próba odczytu znaku z nieotwartego portu." );
				}
			} catch ( ESerialPortException ex ) {
				throw new ECardPaymentException( "Błąd komunikacji.", ex );
			}
		case CFG_MEDIUM_TCPIP:
			throw new ECardPaymentException( "Nieoprogramowane medium komunikacyjne TCP/IP." );	
		default:			
			throw new ECardPaymentException( "Nieznane medium komunikacyjne (TCP/IP, czy RS-232)." );			
		}
	}
	
	
	private void portWrite( byte[] data ) throws ECardPaymentException {
		switch ( service.cfgMedium ) {
		case CFG_MEDIUM_RS232:			
			// Writing to a closed port raises ECardPaymentException, which ends the transaction
			// instead of leading to a retry.
			if ( service.serialPort.isActive()) {
				try {
					service.serialPort.write( data, true );
				} catch ( ESerialPortException ex ) {
					throw new ECardPaymentException( "Błąd wysyłania danych do terminala.", ex );
				}
			} else {
				throw new ECardPaymentException( "Próba wysłania znaków na nieotwarty port." );
			}
			break;
		case CFG_MEDIUM_TCPIP:
			throw new ECardPaymentException( "Nieoprogramowane medium komunikacyjne TCP/IP." );
		default:
			throw new ECardPaymentException( "Nieznane medium komunikacyjne (TCP/IP, czy RS-232)." );
		}
	}

	
	private void portSetTimeout( int millis ) {
		// Only RS232 sets a timeout; any other medium is passed over without error.
		switch ( service.cfgMedium ) {
		case CFG_MEDIUM_RS232:
			service.serialPort.setTimeout( millis );
			break;
		}
	}


	@Override
	public boolean isLastTransactionAvailable() {
		// Delegates to the service, so every transaction from that service gives the same answer.
		return service.isLastTransactionAvailable();
	}
	
}
