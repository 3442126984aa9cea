/*
 * Runs one card sale or refund through a TEserviceExchange and writes the outcome into the editor.
 * executePayment checks the direction, settles the cashback, opens the port from the service
 * settings if it is not already active, sends the start request and reads the reply tags. Any
 * ECardPaymentException or ESerialPortException becomes a declined result, and the session is
 * marked finished afterwards.
 */
package pl.com.galnolix.cardpayment.eservice;

import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.TCardPaymentTools;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Platnosc karta na terminalu eService. Ramka w obie strony: STX, "UP0" (do terminala) / "UP1" (do kasy),
 * zadanie (01 - karta), operacja, FS, tekst, FS, znaczniki TTag zapisane szesnastkowo, ETX (jak czyta TEservicePacket).
 * <p>
 * Kasa wysyla 01 (start) ze znacznikami EMV 9F02 (kwota n12), 9C (00 sprzedaz / 20 zwrot) i 9F03 (CashBack);
 * terminal przysyla 52 (komunikat), 70 (pytanie do kasjera, kasa odpowiada 71 z tekstem "1"/"0"), 53 (dane partii)
 * i na koniec 51 z tekstem komunikatu i znacznikami 8A (kod odpowiedzi, "00" akceptacja), 5A (numer karty), 89
 * (kod autoryzacji). Uklad tekstu i znacznikow poza naglowkiem ramki jest wlasnym ustaleniem projektu.
 */
class TEserviceTransaction implements ICardPaymentTransaction {

	final ICardPaymentVisualEditorListener listener;
	final TEserviceService service;

	TEserviceTransaction(ICardPaymentVisualEditorListener listener, TEserviceService service) {
		this.listener = listener;
		this.service = service;
	}

	@Override
	public void executePayment(ICardPaymentEditor editor) {
		try {
			// Only sale and refund go ahead; any other direction fails before the port is touched
			// and ends as a decline naming the direction.
			if (editor.getDirection() != ICardPaymentEditor.CP_Direction.CPD_Sale
					&& editor.getDirection() != ICardPaymentEditor.CP_Direction.CPD_Refund)
				throw new ECardPaymentException("Operacja nieobsługiwana przez terminal: " + editor.getDirection());
			// The cashback may be null; it is passed to paymentTags as it is and copied to the
			// editor only when non-null.
			INumber cashback = TCardPaymentTools.processCashback(listener, editor, service.isCashBackAvailable);
			service.eventLog.logEvent(Level.FINE, "-> Transakcja na kwotę " + editor.getAmount().toStringFormatted("0.00"));
			// cfgMedium 0 selects the RS232 connect string and any other value selects cfgIP; a
			// port that is already active is reused without reopening.
			if (!service.serialPort.isActive())
				service.serialPort.open(service.cfgMedium == 0 ? service.cfgRs232ConnectString : service.cfgIP);
			// The timeout is configured in seconds and multiplied by 1000 before being set, e.g.
			// cfgTimeoutSec 30 gives 30000.
			service.serialPort.setTimeout(service.cfgTimeoutSec * 1000);
			TEserviceExchange exchange = new TEserviceExchange(service.serialPort, service.eventLog, listener);
			exchange.execute(TEserviceTerminal.Operation.op_01StartApplication, TEserviceExchange.paymentTags(editor, cashback));
			String code = exchange.getTag("8A");
			// Any code other than "00" is a decline, and the terminal's text goes into the
			// message.
			if (!code.equals("00"))
				throw new ECardPaymentException("Transakcja odrzucona (" + code + "): " + exchange.getText());
			service.eventLog.logEvent(Level.FINE, "<- Transakcja zaakceptowana");
			// The card number tag is read as hex and every letter F is dropped, e.g. 123456F
			// becomes 123456.
			editor.setAccountNumber(exchange.getTagHex("5A").replace("F", ""));
			if (cashback != null)
				editor.setAmountCashback(cashback);
			// Clearing the message means no text from an earlier failed attempt stays on an
			// accepted payment.
			editor.setDeclinedMessage("");
			editor.setAcceptance(true);
		} catch (ECardPaymentException | ESerialPortException e) {
			service.eventLog.logEvent(Level.WARNING, "<- " + e.getMessage(), e);
			editor.setDeclinedMessage(e.getMessage());
			editor.setAcceptance(false);
		}
		// Reached on both paths, because neither catch rethrows; a runtime exception of another
		// type skips it.
		editor.setSessionFinished(true);
	}

	@Override
	public boolean isLastTransactionAvailable() {
		return false;
	}
}
