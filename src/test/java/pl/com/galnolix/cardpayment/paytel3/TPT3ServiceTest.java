package pl.com.galnolix.cardpayment.paytel3;

import static org.junit.jupiter.api.Assertions.*;
import static pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction.*;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.TCardPaymentTestKit;
import pl.com.galnolix.cardpayment.TCardPaymentTestKit.TEditor;
import pl.com.galnolix.cardpayment.TCardPaymentTestKit.TResult;
import pl.com.galnolix.cardpayment.frob.TFROBTools;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter;
import pl.com.galnolix.fiscalprinter.TFPPrintLine;
import pl.com.galnolix.serialport.SerialPortFactory;
import stubs.cardpayment.TFROBTerminalStandIn;

/** C6: PayTel ECR-EFT (FROB) through TPT3Factory against the terminal stand-in on 127.0.0.1. */
class TPT3ServiceTest {
	@TempDir
	Path dir;
	/**
	 * A thread-safe list, because waitPrinted reads it in a loop while slips may be added from
	 * another thread.
	 */
	private final List<String> printed = new CopyOnWriteArrayList<>();
	private TFROBTerminalStandIn terminal;
	private ICardPaymentService service;

	/** Fiscal printer seen by the print manager: card slips are recorded, bold lines marked with '*'. */
	private IFiscalPrinter printer() {
		// Calls are dispatched by method name alone, so only the four named methods behave
		// specially.
		return (IFiscalPrinter) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IFiscalPrinter.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "getCardPaymentDocumentNormalLineLenght": return 40;
			case "getCardPaymentDocumentBoldLineLenght": return 20;
			case "isInTransaction": return false;
			case "printCardPaymentDocument":
				StringBuilder sb = new StringBuilder();
				// Each slip becomes one string: bold lines get a leading '*' and every line ends
				// with '|'. For example, bold "SPRZEDAŻ" then "KWOTA 12.50 PLN" gives
				// "*SPRZEDAŻ|KWOTA 12.50 PLN|".
				for (TFPPrintLine l : (TFPPrintLine[]) a[0])
					sb.append(l.isBold() ? "*" : "").append(l.getLine()).append('|');
				printed.add(sb.toString());
				return null;
			// Methods returning boolean or int get false or 0, because a proxy returning null for
			// a primitive return type throws instead.
			default: return m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
			}
		});
	}

	private ICardPaymentService start() throws Exception {
		// The terminal is kept across calls within a test, so a second service talks to the same
		// terminal and its stored state.
		if (terminal == null) {
			terminal = new TFROBTerminalStandIn(0);
			terminal.start();
		}
		// dir is the service's working directory: frob.key and the slip buffer file are looked for
		// there.
		return TPT3Factory.createService(dir.toString(), "127.0.0.1:" + terminal.getPort(), SerialPortFactory.createSerialPort(),
				EventJournalFactory.createEventJournalConsole(), printer(), "ECR00001", true);
	}

	private TResult run(TEditor ve, ICardPaymentEditor.CP_Direction d, String amount) {
		TResult r = new TResult();
		ICardPaymentEditor e = TCardPaymentTestKit.editor(d, amount, r);
		service.createTransaction(ve).executePayment(e);
		// account is reused to carry the declined message, which the assertions read.
		r.account = e.getDeclinedMessage();
		return r;
	}

	private void waitPrinted(int n) throws InterruptedException {
		// Waits at most 50 × 100 ms = 5 s. The exact count is then asserted, so an extra slip also
		// fails.
		for (int i = 0; i < 50 && printed.size() < n; i++)
			Thread.sleep(100);
		assertEquals(n, printed.size(), printed.toString());
	}

	@AfterEach
	void stop() throws Exception {
		if (service != null)
			service.dispose();
		if (terminal != null)
			terminal.close();
	}

	@Test
	void saleWithCashbackPrintsSlipThenRefundLimitLastTransactionAndClosing() throws Exception {
		service = start();
		TEditor ve = new TEditor();
		// The editor's reply to the cashback question, which shows on the slip as CASHBACK 20.00
		// PLN.
		ve.answerText = "20,00";
		assertTrue(run(ve, CPD_Sale, "12.50").accepted);
		waitPrinted(1);
		assertEquals("*SPRZEDAŻ|KWOTA 12.50 PLN|CASHBACK 20.00 PLN|", printed.get(0));

		// 12.51 is declined against the 12.50 sale, which shows the 20.00 cashback is not counted
		// as refundable turnover.
		TResult refund = run(ve, CPD_Refund, "12.51");
		assertFalse(refund.accepted);
		assertEquals("Odmowa: zwrot przekracza obrót dnia", refund.account);
		assertTrue(run(ve, CPD_Refund, "2.50").accepted);
		assertTrue(run(ve, CPD_LastTransaction, "0").accepted);

		// closing the day clears the terminal's turnover, so the same refund is now declined
		assertTrue(run(ve, CPD_DayReport, "0").accepted);
		// The 2.50 refund that passed before the day report is now declined, because the report
		// reset the turnover.
		assertFalse(run(ve, CPD_Refund, "2.50").accepted);
	}

	@Test
	void pairingStoresKeyAndLaterFramesAreEncrypted() throws Exception {
		service = start();
		TEditor ve = new TEditor();
		assertTrue(run(ve, CPD_Pairing, "0").accepted);
		// Pairing writes the key into the service's working directory.
		assertTrue(Files.exists(dir.resolve("frob.key")));
		// a new service reads the stored key: the sale goes encrypted both ways
		service.dispose();
		service = start();
		assertTrue(run(ve, CPD_Sale, "3.00").accepted);
		waitPrinted(1);
		assertTrue(printed.get(0).startsWith("*SPRZEDAŻ|KWOTA 3.00 PLN"), printed.get(0));
	}

	@Test
	void slipLeftInTheBufferWithAnUnclosedQuoteIsPrintedAtStart() throws Exception {
		// The buffer file is written before the service starts, so the slip can only come from
		// start-up processing.
		Files.writeString(dir.resolve(TFROBTools.getGeneratedFileName()), "N\"ZWROT\"T\"KWOTA 1.00 PLN");
		service = start();
		waitPrinted(1);
		assertTrue(printed.get(0).startsWith("*ZWROT|") && printed.get(0).endsWith("|KWOTA 1.00 PLN|"), printed.get(0));
	}

	@Test
	void cancelDuringSaleEndsWithTheTerminalsAnswerToThatSale() throws Exception {
		service = start();
		TEditor ve = new TEditor();
		// canceled is set before the sale starts, so the editor reports a cancel the first time it
		// is asked.
		ve.canceled = true;
		TResult r = run(ve, CPD_Sale, "5.00");
		assertFalse(r.accepted);
		assertEquals("Operacja przerwana", r.account);
	}
}
