/*
 * Runs one sale, refund or daily report on an Elavon terminal. executePayment chooses the
 * operation, and payment or dailyReport builds TElavon2Tag elements and passes them to exchange.
 * exchange opens a new socket, sends one packet, reads exactly one length-prefixed reply and
 * checks its type. Results and receipts then go back through the editor and TCardPaymentTools.
 * Every failure is turned into ECardPaymentException, which executePayment records as a refusal in
 * the editor. setSessionFinished(true) always runs last, so the editor's listener gets one result.
 */
package pl.com.galnolix.cardpayment.elavon2;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.logging.Level;

import javax.net.ssl.SSLSocketFactory;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.TCardPaymentTools;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Jedna operacja na terminalu Elavon: polaczenie TCP (SSL gdy EL2_SSLConnection) z EL2_IP
 * ("host" lub "host:port"), jedno zapytanie TElavon2Packet i jedna odpowiedz tego samego typu.
 * <p>
 * Typy wiadomosci i numery znacznikow nie wystepuja w zrodlach - ponizsze stale sa wlasnym ustaleniem
 * projektu (terminal zastepczy stubs.cardpayment.TElavon2StandIn mowi tym samym ukladem).
 */
class TElavon2Transaction implements ICardPaymentTransaction {

	static final int DEFAULT_PORT = 2000;

	static final String MSG_SALE = "0001", MSG_REFUND = "0002", MSG_DAILY_REPORT = "0003";

	/** Zapytanie: kwota i CashBack w groszach, numer kasy, numer transakcji kasy, kasjer. */
	static final int TAG_AMOUNT = 0x0001, TAG_CASHBACK = 0x0002, TAG_POS = 0x0003, TAG_POS_TRANS = 0x0004, TAG_CASHIER = 0x0005;
	/** Odpowiedz: kod wyniku ("00" akceptacja), komunikat, numer karty, wydruki (linie rozdzielone \n). */
	static final int TAG_RESULT = 0x0010, TAG_MESSAGE = 0x0011, TAG_CARD = 0x0012, TAG_RECEIPT_MERCHANT = 0x0014,
			TAG_RECEIPT_CARDHOLDER = 0x0015, TAG_REPORT = 0x0016;

	private final ICardPaymentVisualEditorListener listener;
	private final TElavon2Service service;

	TElavon2Transaction(ICardPaymentVisualEditorListener listener, TElavon2Service service) {
		this.listener = listener;
		this.service = service;
	}

	@Override
	public void executePayment(ICardPaymentEditor editor) {
		try {
			switch (editor.getDirection()) {
			case CPD_Sale:
			case CPD_Refund:
				payment(editor);
				break;
			case CPD_DayReport:
				dailyReport();
				// A daily report has no amount or card, so a successful report counts as an
				// acceptance simply so that the listener is notified.
				editor.setAcceptance(true);
				break;
			default:
				throw new ECardPaymentException("Operacja nieobsługiwana przez terminal Elavon: " + editor.getDirection());
			}
		} catch (ECardPaymentException e) {
			// The declined message is set before setAcceptance(false) and setSessionFinished, so
			// it is already in place when the editor's listener fires.
			service.eventLog.logEvent(Level.WARNING, "<- " + e.getMessage(), e);
			editor.setDeclinedMessage(e.getMessage());
			editor.setAcceptance(false);
		}
		// This line runs on both the success path and the failure path. With TCardPaymentFactory's
		// editor, this second signal is the one that actually delivers the result to the listener.
		editor.setSessionFinished(true);
	}

	private void payment(ICardPaymentEditor editor) throws ECardPaymentException {
		boolean sale = editor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Sale;
		// null means cashback does not apply, and the request then carries 0 in TAG_CASHBACK,
		// because the tag is always sent.
		INumber cashback = TCardPaymentTools.processCashback(listener, editor, service.isCashBackAvailable);
		service.eventLog.logEvent(Level.FINE, "-> " + (sale ? "Sprzedaż" : "Zwrot") + " na kwotę " + editor.getAmount().toStringFormatted("0.00"));
		listener.setMessage("Postępuj zgodnie z instrukcjami na terminalu");
		TElavon2Packet reply = exchange(sale ? MSG_SALE : MSG_REFUND,
				TElavon2Tag.create(TAG_AMOUNT, grosze(editor.getAmount())),
				TElavon2Tag.create(TAG_CASHBACK, grosze(cashback == null ? TNumbersFactory.ZERO : cashback)),
				TElavon2Tag.create(TAG_POS, String.valueOf(editor.getPOSNumber())),
				TElavon2Tag.create(TAG_POS_TRANS, String.valueOf(editor.getPOSTransactionNumber())),
				TElavon2Tag.create(TAG_CASHIER, editor.getCashierName() == null ? "" : editor.getCashierName()));
		boolean accepted = "00".equals(value(reply, TAG_RESULT));
		// Receipts are printed before the result is checked, so a refused transaction still prints
		// whatever slips the terminal returned.
		print(lines(reply, TAG_RECEIPT_MERCHANT), lines(reply, TAG_RECEIPT_CARDHOLDER));
		if (!accepted)
			throw new ECardPaymentException("Transakcja odrzucona: " + value(reply, TAG_MESSAGE));
		service.eventLog.logEvent(Level.FINE, "<- Transakcja zaakceptowana");
		editor.setAccountNumber(value(reply, TAG_CARD));
		// ZERO, meaning the cashier declined cashback, is still stored. Only the not-applicable
		// null leaves the editor unchanged.
		if (cashback != null)
			editor.setAmountCashback(cashback);
		editor.setDeclinedMessage("");
		editor.setAcceptance(true);
	}

	/** Raport dobowy terminala: zapis do pathDailyReport (gdy podana), dziennik raportow i wydruk. */
	private void dailyReport() throws ECardPaymentException {
		service.eventLog.logEvent(Level.FINE, "-> Raport dobowy");
		TElavon2Packet reply = exchange(MSG_DAILY_REPORT);
		if (!"00".equals(value(reply, TAG_RESULT)))
			throw new ECardPaymentException("Raport dobowy odrzucony: " + value(reply, TAG_MESSAGE));
		String report = value(reply, TAG_REPORT);
		if (service.reportLog != null)
			service.reportLog.logEvent(Level.INFO, report);
		// If writing the file fails, the whole report is turned into a refusal even though the
		// terminal has already produced it and the report journal has logged it.
		if (service.pathDailyReport != null && !service.pathDailyReport.isEmpty()) {
			try {
				Files.writeString(Paths.get(service.pathDailyReport), report, TElavon2Tag.CHARSET);
			} catch (IOException e) {
				throw new ECardPaymentException("Błąd zapisu raportu dobowego " + service.pathDailyReport, e);
			}
		}
		// The report goes only to the merchant side. Under SCO or the "no original" modes it is
		// not printed, and an empty report prints nothing.
		print(report.split("\n"), null);
	}

	private void print(String[] merchant, String[] cardholder) {
		TCardPaymentTools.printConfirmation(service.cfgPrintMode, service.printer, merchant, cardholder, listener, service.eventLog);
	}

	/** Wysyla zapytanie i czeka (EL2_TimeoutSec) na odpowiedz tego samego typu. */
	private TElavon2Packet exchange(String messageType, TElavon2Tag... tags) throws ECardPaymentException {
		String host = service.cfgTerminalIP;
		int port = DEFAULT_PORT;
		int colon = host.lastIndexOf(':');
		if (colon > 0) {
			port = TTools.parseInt(host.substring(colon + 1), DEFAULT_PORT);
			host = host.substring(0, colon);
		}
		try (Socket socket = service.cfgSSLConnection ? SSLSocketFactory.getDefault().createSocket() : new Socket()) {
			// The same configured value bounds both the connect and each blocking read, so a
			// silent terminal ends the exchange with an IOException.
			socket.connect(new InetSocketAddress(host, port), service.cfgTimeoutSec);
			socket.setSoTimeout(service.cfgTimeoutSec);
			byte[] request = TElavon2Packet.createPacket(messageType, tags);
			service.eventLog.logBytes(Level.FINE, "-> ", request);
			socket.getOutputStream().write(request);
			socket.getOutputStream().flush();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] header = new byte[8];
			in.readFully(header);
			// The first 4 header bytes are the total body length, low byte first. For example, 10
			// 01 00 00 means 272 bytes. Replies longer than 1 MiB are refused before any buffer is
			// allocated.
			long length = (header[0] & 0xff) | (header[1] & 0xff) << 8 | (header[2] & 0xff) << 16 | (long) (header[3] & 0xff) << 24;
			if (length > 1 << 20)
				throw new ECardPaymentException("Nieprawidłowa długość pakietu: " + length);
			byte[] body = new byte[(int) length];
			in.readFully(body);
			byte[] received = TTools.splitTables(header, body);
			service.eventLog.logBytes(Level.FINE, "<- ", received);
			TElavon2Packet packet = new TElavon2Packet();
			packet.parsePacket(received);
			// The reply type is compared as a number parsed in base 16, so "0001" matches a reply
			// of type 1.
			if (packet.getMessageType() != Integer.parseInt(messageType, 16))
				throw new ECardPaymentException("Nieoczekiwany typ odpowiedzi: " + packet.getMessageType());
			return packet;
		} catch (IOException e) {
			throw new ECardPaymentException("Błąd komunikacji z terminalem " + service.cfgTerminalIP + ": " + e.getMessage(), e);
		}
	}

	private static String value(TElavon2Packet packet, int tag) {
		TElavon2Tag t = packet.getTag(tag);
		return t == null ? "" : t.getValue();
	}

	private static String[] lines(TElavon2Packet packet, int tag) {
		String v = value(packet, tag);
		return v.isEmpty() ? null : v.split("\n");
	}

	private static String grosze(INumber amount) {
		// Amounts travel as whole grosze in text: 12.34 is sent as "1234".
		return String.valueOf(amount.multiply(TNumbersFactory.HUNDRED).round(0).asLong());
	}

	@Override
	public boolean isLastTransactionAvailable() {
		return false;
	}
}
