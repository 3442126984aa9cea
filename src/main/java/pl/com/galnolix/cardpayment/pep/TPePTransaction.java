/*
 * Runs one operation on the terminal through TEserviceExchange. executePayment opens the port when
 * needed, sets the timeout, and builds the 9F1C TID tag that goes with every order. It then
 * dispatches by direction: a sale or refund ends in finish, last transaction also ends in finish
 * but marked as a duplicate, and day report goes to dailyReport. Any ECardPaymentException or
 * ESerialPortException becomes a decline in the editor, and the session is marked finished in
 * every case.
 */
package pl.com.galnolix.cardpayment.pep;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.TCardPaymentTools;
import pl.com.galnolix.cardpayment.eservice.TEserviceExchange;
import pl.com.galnolix.cardpayment.eservice.TEserviceTerminal.Operation;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Operacja na terminalu Polskich ePlatnosci w wymianie eService (TEserviceExchange, jak podtyp pep serwisu eService):
 * port SPeP_RS232ConnectString, czas oczekiwania SPeP_WaitTimeoutSec. Kazde zlecenie niesie 9F1C (TID, SPeP_TID).
 * <p>
 * Sprzedaz i zwrot: 01 z 9F02, 9C, 9F03 jak w eService. Raport dobowy: 53, terminal przysyla linie raportu w ramkach
 * 53 i zamyka dzien ramka 51. Ostatnia transakcja: 51, terminal powtarza ramke 51 ostatniej transakcji (8A "25" gdy jej
 * nie ma). Ramka 51 transakcji niesie 8A, 5A, 89 oraz 9F02, 9C i 9F03 zlecenia. Uklad jest wlasnym ustaleniem projektu
 * (terminal zastepczy stubs.cardpayment.TEserviceStandIn).
 */
class TPePTransaction implements ICardPaymentTransaction {

	private final ICardPaymentVisualEditorListener listener;
	private final TPePService service;

	TPePTransaction(ICardPaymentVisualEditorListener listener, TPePService service) {
		this.listener = listener;
		this.service = service;
	}

	@Override
	public void executePayment(ICardPaymentEditor editor) {
		try {
			// The port is opened only if it is closed, so a port already held by the shared
			// service is reused. The timeout is set again for each operation.
			if (!service.serialPort.isActive())
				service.serialPort.open(service.cfgRs232ConnectString);
			service.serialPort.setTimeout(service.cfgTimeoutSec);
			TEserviceExchange exchange = new TEserviceExchange(service.serialPort, service.eventLog, listener);
			// The TID is sent as a tag, length, value group: the tag 9F1C, one hex byte for the
			// length, then the hex of the bytes that strLSBBytes gives for cfgTID. For example, 8
			// bytes give 16 hex characters and the prefix "9F1C08".
			String tid = TTools.bytes2HexString(TTools.strLSBBytes(service.cfgTID));
			tid = "9F1C" + String.format("%02X", tid.length() / 2) + tid;
			switch (editor.getDirection()) {
			case CPD_Sale:
			case CPD_Refund:
				INumber cashback = TCardPaymentTools.processCashback(listener, editor, service.isCashBackAvailable);
				service.eventLog.logEvent(Level.FINE, "-> " + editor.getDirection() + " na kwotę " + editor.getAmount().toStringFormatted("0.00"));
				exchange.execute(Operation.op_01StartApplication, TEserviceExchange.paymentTags(editor, cashback) + tid);
				// finish throws on any code other than 00. In that case the cashback below is
				// never set in the editor.
				finish(editor, exchange, false);
				if (cashback != null)
					editor.setAmountCashback(cashback);
				break;
			case CPD_LastTransaction:
				// Only the TID is sent. The terminal repeats the previous 51 frame, and finish
				// prints that frame as a duplicate.
				exchange.execute(Operation.op_51EndTransaction, tid);
				finish(editor, exchange, true);
				break;
			case CPD_DayReport:
				dailyReport(exchange, tid);
				// A day report is accepted once dailyReport returns; any failure in it throws into
				// the catch block below.
				editor.setDeclinedMessage("");
				editor.setAcceptance(true);
				break;
			default:
				throw new ECardPaymentException("Operacja nieobsługiwana przez terminal PeP: " + editor.getDirection());
			}
		} catch (ECardPaymentException | ESerialPortException e) {
			service.eventLog.logEvent(Level.WARNING, "<- " + e.getMessage(), e);
			editor.setDeclinedMessage(e.getMessage());
			editor.setAcceptance(false);
		}
		// Runs after both success and the caught failures. Any other exception skips this line.
		editor.setSessionFinished(true);
	}

	/**
	 * Wynik z ramki 51: potwierdzenie (wydruk wg SPeP_PrintMode), zapis w dzienniku terminala (odrzucone tylko przy
	 * SPeP_RejectedTrans), numer karty i akceptacja w edytorze.
	 */
	private void finish(ICardPaymentEditor editor, TEserviceExchange exchange, boolean duplicate) throws ECardPaymentException {
		// 8A holds the result code. The amount and type are read from the repeated order tags, so
		// the same text is used for a new transaction and for a duplicate.
		String code = exchange.getTag("8A");
		String amount = exchange.getTagHex("9F02");
		// 9C with the value "20" marks a refund. For example, 9F02 "000000001234" gives "ZWROT
		// 12.34 PLN", and an empty 9F02 leaves the amount out.
		String operation = ("20".equals(exchange.getTagHex("9C")) ? "ZWROT" : "SPRZEDAŻ")
				+ (amount.isEmpty() ? "" : " " + money(amount) + " PLN");
		if (!"00".equals(code)) {
			// A rejection is written to the terminal log only when cfgLogRejected is set and a
			// terminal log exists. The exception is thrown in both cases.
			if (service.cfgLogRejected && service.terminalLog != null)
				service.terminalLog.logEvent(Level.INFO, operation + " odrzucona (" + code + "): " + exchange.getText());
			throw new ECardPaymentException("Transakcja odrzucona (" + code + "): " + exchange.getText());
		}
		// Every 'F' is removed from the hex of 5A, which strips the padding nibbles.
		String card = exchange.getTagHex("5A").replace("F", "");
		// All digits but the last four are masked. A 16-digit card becomes 12 asterisks and the
		// last four digits, and four digits or fewer are shown unmasked.
		String masked = card.length() > 4 ? "*".repeat(card.length() - 4) + card.substring(card.length() - 4) : card;
		if (service.terminalLog != null)
			service.terminalLog.logEvent(Level.INFO, operation + " karta " + masked + " kod " + exchange.getTag("89"));
		List<String> lines = new ArrayList<>();
		lines.add("POLSKIE EPŁATNOŚCI  TID " + service.cfgTID);
		if (duplicate)
			lines.add("DUPLIKAT");
		lines.add(operation);
		if (!exchange.getTagHex("9F03").isEmpty())
			lines.add("CASHBACK " + money(exchange.getTagHex("9F03")) + " PLN");
		lines.add("KARTA " + masked);
		lines.add("KOD AUTORYZACJI " + exchange.getTag("89"));
		// The copy is made before either copy label is added, so the two receipts differ only in
		// their last line.
		List<String> cardholder = new ArrayList<>(lines);
		lines.add("EGZEMPLARZ AKCEPTANTA");
		cardholder.add("EGZEMPLARZ KLIENTA");
		print(lines.toArray(new String[0]), cardholder.toArray(new String[0]));
		// The editor receives the unmasked card number; only the log and the receipts use the
		// masked form.
		editor.setAccountNumber(card);
		editor.setDeclinedMessage("");
		editor.setAcceptance(true);
	}

	/** Raport dobowy (zamkniecie dnia): zapis do pathDailyReport (gdy podana) i wydruk. */
	private void dailyReport(TEserviceExchange exchange, String tid) throws ECardPaymentException, ESerialPortException {
		service.eventLog.logEvent(Level.FINE, "-> Raport dobowy");
		// The batch lines collected by the exchange are then used both for the file and for the
		// printout.
		exchange.execute(Operation.op_53BatchInfo, tid);
		if (!"00".equals(exchange.getTag("8A")))
			throw new ECardPaymentException("Raport dobowy odrzucony (" + exchange.getTag("8A") + "): " + exchange.getText());
		// Both a null path and an empty path skip the file and go straight to printing.
		if (service.pathDailyReport != null && !service.pathDailyReport.isEmpty()) {
			try {
				// Existing file content is replaced with the batch lines. An IOException is
				// wrapped so that it ends as a decline.
				Files.write(Paths.get(service.pathDailyReport), exchange.getBatch());
			} catch (IOException e) {
				throw new ECardPaymentException("Błąd zapisu raportu dobowego " + service.pathDailyReport, e);
			}
		}
		// Passing null for the cardholder copy prints only the merchant copy.
		print(exchange.getBatch().toArray(new String[0]), null);
	}

	private void print(String[] merchant, String[] cardholder) {
		// Whether anything is printed, and how, depends on cfgPrintMode, which is passed to
		// printConfirmation together with the service printer.
		TCardPaymentTools.printConfirmation(service.cfgPrintMode, service.printer, merchant, cardholder, listener, service.eventLog);
	}

	/** Kwota n12 w groszach jako zlote z groszami. */
	private static String money(String n12) {
		// The n12 value is moved two decimal places left, so "000000001234" becomes "12.34".
		return TNumbersFactory.createNumber(n12).moveDecimalPoint(-2).toStringFormatted("0.00");
	}

	@Override
	public boolean isLastTransactionAvailable() {
		return service.isLastTransactionAvailable();
	}
}
