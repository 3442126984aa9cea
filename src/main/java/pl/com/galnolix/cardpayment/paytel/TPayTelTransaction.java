/*
 * Runs one card payment on a PayTel terminal over RS-232, using the serial port held by
 * TPayTelService. executePayment locks the cashier's editor and calls doTransaction. doTransaction
 * opens the port, drains leftover bytes and sends one STX-framed request with an XOR checksum,
 * which must be answered with ACK. It then reads frames until an end-of-transaction result
 * arrives, showing progress codes to the cashier and acknowledging the final frame. On timeouts
 * the cashier decides whether to keep waiting or to settle the outcome by hand. Outcomes reach the
 * caller through ICardPaymentEditor setters and ECardPaymentException; TCP/IP is recognised but
 * rejected.
 */
package pl.com.galnolix.cardpayment.paytel;

import java.util.ArrayList;
import java.util.List;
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

class TPayTelTransaction implements ICardPaymentTransaction {
	//type of medium communication between terminal and cashbox
	private static final int CFG_MEDIUM_RS232 = 0;
	private static final int CFG_MEDIUM_TCPIP = 1;

	private final ICardPaymentVisualEditorListener visualEditor;
	private final TPayTelService service;
	
	TPayTelTransaction(ICardPaymentVisualEditorListener visualEditor,
			TPayTelService service) {
		this.visualEditor = visualEditor;
		this.service = service;
	}

	@Override
	public void executePayment(final ICardPaymentEditor editor) {
		// The editor stays locked during terminal traffic. Success closes it after a 1.5 s pause
		// so the acceptance message can be read; failure unlocks it with the refusal text on
		// screen.
		visualEditor.lockEditor();
		visualEditor.setMessage("Komunikacja z terminalem...");
		try{
			service.eventLog.logEvent(Level.FINE, String.format("-> Rozpoczęcie transakcji na kwotę %szł", editor.getAmount().toStringFormatted("0.00")));
			visualEditor.getMSRTrack2("");
			doTransaction(editor.getAmount(), editor.getPOSNumber(), editor.getDirection(), editor.getPOSTransactionNumber(), editor.getCashierNumber());
			service.eventLog.logEvent(Level.FINE, String.format("<- Zakończono transakcję"));
			// Reached only when doTransaction returns, that is for Success or a cashier-confirmed
			// SuccessByUser; both are reported as accepted.
			editor.setAcceptance(true);
			editor.setSessionFinished(true);
			editor.setDeclinedMessage("");
			editor.setAccountNumber("");
			visualEditor.setMessage("Transakcja zaakceptowana.");
			TTools.sleep(1500);
			visualEditor.closeEditor();
		}catch (ECardPaymentException e) {
			service.eventLog.logEvent(Level.WARNING, "<- " + e.getMessage());
			editor.setAcceptance(false);
			editor.setSessionFinished(true);
			editor.setDeclinedMessage(e.getMessage());
			editor.setAccountNumber("");
			visualEditor.setMessage(e.getMessage());
			visualEditor.unlockEditor();
		}
	}

	private void doTransaction(INumber amount, int posNumber, ICardPaymentEditor.CP_Direction direction, int posTransactionNumber, int cashierNumber)
			throws ECardPaymentException {
		try {
			// Order matters: the port must be open before leftovers are drained under a short
			// timeout. The configured timeout is applied only afterwards, so the draining loop
			// ends quickly.
			openPort();
			receiveFirstPacket();

			portSetTimeout(this.service.cfgTimeoutSec);

			// "32" is the request code; the terminal's result frame carries "33", as parseData
			// checks.
			String prefix = "32";
			// Fixed-width fields are padded on the left with '0', so POS 5 becomes "00000005".
			String terminalNumber = TTools.strPadRight(Integer.toString(posNumber), 8, '0');

			// Directions other than refund and sale leave the type field empty, which shortens the
			// frame.
			String transactionType = "";
			if(direction == ICardPaymentEditor.CP_Direction.CPD_Refund)
				transactionType = "Z";
			else if(direction == ICardPaymentEditor.CP_Direction.CPD_Sale)
				transactionType = "P";

			String transactionCurrency = "PLN";
			// The amount is sent in grosze, so 12.34 becomes 1234, formatted with the twelve-zero
			// pattern.
			String transactionAmount = amount.multiply(TNumbersFactory.HUNDRED).toStringFormatted("000000000000");
			String receipt = TTools.strPadRight("", 12, '0');
			String receiptNumber = TTools.strPadRight(Integer.toString(posTransactionNumber), 16, '0');
			String cashierNo = TTools.strPadRight(Integer.toString(cashierNumber), 18, '0');

			byte[] packet = createPacket(prefix, terminalNumber, transactionType, transactionCurrency,
					transactionAmount, receipt, receiptNumber, cashierNo);
			// This throws unless the terminal answers ACK, so the reading loop never starts for a
			// rejected request.
			sendAndCheck(packet);
			visualEditor.setMessage("Operacja na kwotę " + amount.toStringFormatted("0.00")+"zł w toku...");

			TPayTelPacket paytelPacket = new TPayTelPacket();
			// Each packet from readPacket is either Progress or EndTransaction, so the loop ends
			// only by break or by exception.
			while(true) {
				paytelPacket = this.readPacket();
				if(paytelPacket.getOperation() == TPayTelPacket.Operation.EndTransaction){
					// The result frame is acknowledged with ACK (0x06) before it is evaluated,
					// whatever it reports.
					this.portWrite(new byte[]{6});
					if (paytelPacket.getEndTransation() == TPayTelPacket.Transaction.Success){
						break;				
					}else if (paytelPacket.getEndTransation() == TPayTelPacket.Transaction.SuccessByUser){
						break;
					}else if (paytelPacket.getEndTransation() == TPayTelPacket.Transaction.Failed){
						if (paytelPacket.getErrorMsg() != null && paytelPacket.getErrorMsg().length() > 0){
							throw new ECardPaymentException("Transakcja zakończona niepowodzeniem: \n" + paytelPacket.getErrorMsg());
						}else{
							throw new ECardPaymentException("Transakcja zakończona niepowodzeniem.");
						}
					}else if (paytelPacket.getEndTransation() == TPayTelPacket.Transaction.FailedLRC){
						throw new ECardPaymentException("Transakcja zakończona niepowodzeniem.\nBłąd odebranych danych z terminala.");
					}else if (paytelPacket.getEndTransation() == TPayTelPacket.Transaction.None){
						throw new ECardPaymentException("Transakcja zakończona niepowodzeniem.");
					}
				}else if(paytelPacket.getOperation() == TPayTelPacket.Operation.Progress){
					visualEditor.setMessage(paytelPacket.getProgressMsg());
				}
			}
		} finally {
			closePort();
		}
	}

	
	/**
	 * Waits under a fixed 5000 timeout for one reply byte. A timeout leaves ret at 0, so silence
	 * and a received 0x00 both count as no answer. The finally block restores the configured
	 * timeout even when an exception is thrown.
	 */
	private void sendAndCheck(byte[] packet) throws ECardPaymentException{
		try {
			byte ret=0;
			portSetTimeout(5000);
			portWrite(packet);
			try{
				ret = portGet();
				service.eventLog.logEvent(Level.INFO, "<- "+TTools.bytes2LogString(new byte[] {ret}));
			}catch(TimeoutException e){
				
			}
			if (ret == 0x06) // ACK
				return;
			else if(ret == 0x15) // NAK
				throw new ECardPaymentException("Błąd komunikacji z terminalem (NAK)");
			else if(ret != 0x00)
				throw new ECardPaymentException("Terminal odpowiada błędnie, sprawdź stan operacji na urządzeniu");
			else
				throw new ECardPaymentException("Terminal nie odpowiada");
		}finally{
			portSetTimeout(this.service.cfgTimeoutSec);
		}
	}

	/**
	 * Retries receivePacket after each timeout for as long as the cashier says the transaction is
	 * still running. Otherwise the cashier either confirms success, which becomes an "EndedByUser"
	 * packet, or declares failure, which is thrown.
	 */
	private TPayTelPacket readPacket() throws ECardPaymentException {
		TPayTelPacket paytelPacket = new TPayTelPacket();
	
		while(true){
			try{
				paytelPacket.parseData(receivePacket());
				break;
			}catch(TimeoutException e){
				service.eventLog.logEvent(Level.WARNING, "Timeout oczekiwania na terminal");
				if(visualEditor.getYesNo("Terminal dość długo nie odpowiada...\nCzy transakcja na terminalu jeszcze trwa?"))
					visualEditor.setMessage("Operacja w toku...");
				else{
					if(visualEditor.getYesNo("Czy transakcja kartą udała się?\nTAK - paragon zostanie zakończony")){
						service.eventLog.logEvent(Level.WARNING, "Kasjer ręcznie potwierdził, że transakcja się udała");
						paytelPacket.parseData(TTools.strLSBBytes("EndedByUser"));
						break;
					}else{
						service.eventLog.logEvent(Level.WARNING, "Kasjer ręcznie stwierdził, że transakcja nie powiodła się");
						throw new ECardPaymentException("Transakcja nie powiodła się.");
					}
				}	
			}
		}	
		
		return paytelPacket;
	}

	/**
	 * Handles two shapes of input. A first byte other than STX is returned alone as a one-byte
	 * packet, which carries a progress code. Otherwise bytes are gathered from STX through ETX
	 * inclusive, and a repeated STX discards what was gathered so far. A timeout in mid-frame
	 * propagates and the partial frame is lost.
	 */
	private byte[] receivePacket() throws ECardPaymentException, TimeoutException {
		List<Byte> fullCommand = new ArrayList<>();
		boolean commandOnly = true;
		while(true){
			Byte b = this.portGet();
			if(commandOnly && b != 2){ // STX
				fullCommand.clear();
				fullCommand.add(b);
				service.eventLog.logEvent(Level.INFO, "<- "+TTools.bytes2LogString(listToByte(fullCommand)));
				return listToByte(fullCommand); // Odebrano jeden znak, nie rozpoczyna się od STX.
			}
			commandOnly = false;
			if(b == 2){ // STX
				fullCommand.clear();
				fullCommand.add(b);
			}else{
				if(b == 3){ // ETX
					fullCommand.add(b);
					service.eventLog.logEvent(Level.INFO, "<- "+TTools.bytes2LogString(listToByte(fullCommand)));
					return listToByte(fullCommand);
				}else{
					fullCommand.add(b);
				}
			}
		}
	}

	/**
	 * For RS-232 only, reads under a 500 timeout until portGet throws, and merely logs what
	 * arrived, so stale bytes are not taken as the reply to the new request.
	 */
	private void receiveFirstPacket() {
		if(service.cfgMedium == CFG_MEDIUM_RS232){
			portSetTimeout(500);
			List<Byte> fullCommand = new ArrayList<>();
			while(true){
				try {
					fullCommand.add(this.portGet());
				} catch (Exception e) {
					break;
				}
			}
			if(fullCommand.size() > 0){
				service.eventLog.logEvent(Level.INFO, "<- "+TTools.bytes2LogString(listToByte(fullCommand)));
			}
		}
	}

	private byte[] listToByte(List<Byte> list){
		final byte[] bytes = new byte[list.size()];
		for(int i=0;i<bytes.length;i++) {
			bytes[i] = list.get(i);
		}
		return bytes;
	}

	/**
	 * Builds the frame as STX, the fields joined without separators, two hex LRC digits over STX
	 * and the fields, then ETX. For example, a single field "33" gives 02^33^33=02, so the frame
	 * is STX "33" "02" ETX.
	 */
	private byte[] createPacket(String ...elements) {
		StringBuilder packet = new StringBuilder();
		packet.append((char) 2); // STX
		for(String el : elements)
			packet.append(el);
		packet.append(calculateLRC(TTools.strLSBBytes(packet.toString())));
		packet.append((char) 3); // ETX
		return TTools.strLSBBytes(packet.toString());
	}

	/**
	 * Must stay identical to TPayTelPacket.checkLRC, which verifies incoming frames the same way.
	 */
	public String calculateLRC(byte[] data){
		byte checksum = 0;
		for(int i=0;i<data.length;i++){
			 checksum = (byte) (checksum ^ data[i]);
		}
		return String.format("%02X", checksum);
	}

	//communication with device
	private void openPort() throws ECardPaymentException{
		switch (this.service.cfgMedium) {
					case CFG_MEDIUM_TCPIP : {
						throw new ECardPaymentException("Obsługa TCP/IP nie jest jeszcze zaimplementowana.");
					}
					case CFG_MEDIUM_RS232 : {
						openRS232Port();
						break;
					}
					default : {
						throw new ECardPaymentException("Nieznane medium komunikacyjne (TCP/IP, czy RS-232).");
					}
				}
	}

	private void closePort(){
		switch (this.service.cfgMedium) {
					case CFG_MEDIUM_RS232 : {
						closeRS232Port();
						break;
					}
					case CFG_MEDIUM_TCPIP : {
						service.eventLog.logEvent(Level.WARNING, "Obsługa TCP/IP nie jest jeszcze zaimplementowana.");
					}
					default : {
						service.eventLog.logEvent(Level.WARNING, "Nieznane medium komunikacyjne (TCP/IP, czy RS-232).");
					}
				}		
	}

	private void openRS232Port() throws ECardPaymentException {
		try {
			// Opening is skipped if the port is already active; the 500 timeout set here is
			// replaced in doTransaction after draining.
			if (!this.service.serialPort.isActive()) {
				this.service.serialPort.open(this.service.cfgRs232ConnectString);
				this.service.serialPort.setTimeout(500);
			}

		
		} catch (ESerialPortException ex) {
			throw new ECardPaymentException("Błąd otwarcia portu szeregowego.", ex);
		}
	}

	private void closeRS232Port() {
		if (this.service.serialPort.isActive())
			this.service.serialPort.close();
	}	

	/**
	 * Odczytuje bajt z portu szeregowego.
	 *
	 * @return odczytany bajt
	 */
	private byte portGet() throws ECardPaymentException, TimeoutException {
				//if RS232
				if(service.cfgMedium == CFG_MEDIUM_RS232){
					try {
						if (!service.serialPort.isActive()) {
							throw new ECardPaymentException("Próba odczytu znaku z nieotwartego portu.");
						}
						// A zero bytesReceived after the read is treated as silence and reported
						// as TimeoutException, which callers handle differently from
						// ECardPaymentException.
						final byte result = service.serialPort.get();
						if (service.serialPort.bytesReceived() == 0) {
							throw new TimeoutException("Terminal nie odpowiada.");
						}
						return result;
					} catch (ESerialPortException e) {
						throw new ECardPaymentException("Błąd komunikacji.", e);
					}
				//if TCP/IP
				}else if(service.cfgMedium == CFG_MEDIUM_TCPIP){
					throw new ECardPaymentException("Nieoprogramowane medium komunikacyjne TCP/IP.");
				}
				throw new ECardPaymentException("Nieznane medium komunikacyjne (TCP/IP, czy RS-232).");
	}

	/**
	 * Wysyła dane na port szeregowy.
	 */
	private void portWrite(byte[] data) throws ECardPaymentException {
			service.eventLog.logEvent(Level.INFO, "-> "+TTools.bytes2LogString(data));
			//if RS232
			if(service.cfgMedium == CFG_MEDIUM_RS232){
				if (service.serialPort.isActive()) {
					try {
						service.serialPort.write(data, true);
					} catch (ESerialPortException e) {
						throw new ECardPaymentException("Błąd wysyłania danych do terminala.", e);
					}
				} else {
					throw new ECardPaymentException("Próba wysłania znaków na nieotwarty port.");
				}
			//if TCP/IP
			}else if(service.cfgMedium == CFG_MEDIUM_TCPIP){
				throw new ECardPaymentException("Nieoprogramowane medium komunikacyjne TCP/IP.");
			}else{
				throw new ECardPaymentException("Nieznane medium komunikacyjne (TCP/IP, czy RS-232).");
			}			

	}

	/**
	 * Only RS-232 has a timeout; for other media this does nothing.
	 */
	private void portSetTimeout(int timeoutMS) {
		//if RS232
		if(service.cfgMedium == CFG_MEDIUM_RS232){
			this.service.serialPort.setTimeout(timeoutMS);
		}
				
	}

	@Override
	public boolean isLastTransactionAvailable() {
		// Delegates to the service.
		return service.isLastTransactionAvailable();
	}

}
