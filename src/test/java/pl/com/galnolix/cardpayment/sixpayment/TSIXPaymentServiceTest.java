package pl.com.galnolix.cardpayment.sixpayment;

import static org.junit.jupiter.api.Assertions.*;
import static pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.TCardPaymentTestKit;
import pl.com.galnolix.cardpayment.TCardPaymentTestKit.TEditor;
import pl.com.galnolix.cardpayment.TCardPaymentTestKit.TPrinter;
import pl.com.galnolix.cardpayment.TCardPaymentTestKit.TResult;
import pl.com.galnolix.eventlog.EventJournalFactory;

/** C7: SIX Payment through its factory and the TIM SDK stand-in. */
class TSIXPaymentServiceTest {
	@TempDir
	Path dir;

	/**
	 * dir is the service's working directory. cashBack turns on the cashback question that the
	 * editor's answerText answers.
	 */
	private ICardPaymentService service(String conf, TPrinter printer, boolean cashBack) throws Exception {
		return TSIXPaymentFactory.createService(TCardPaymentTestKit.params(dir.resolve("pos.conf"), conf, TSIXPaymentFactory::createConfigurable),
				printer, EventJournalFactory.createEventJournalConsole(), dir.toString(), cashBack);
	}

	private TResult run(ICardPaymentService s, TEditor ve, ICardPaymentEditor.CP_Direction d, String amount) {
		TResult r = new TResult();
		ICardPaymentEditor e = TCardPaymentTestKit.editor(d, amount, r);
		s.createTransaction(ve).executePayment(e);
		r.account = e.getDeclinedMessage();
		return r;
	}

	@Test
	void saleWithCashbackRefundReprintAndBalance() throws Exception {
		TPrinter printer = new TPrinter();
		// ORIGINAL_AND_COPY prints a merchant and a cardholder receipt for each transaction.
		ICardPaymentService s = service("[CPSIXPayment]\nSIXP_TypeConnection=IP\nSIXP_IP=127.0.0.1\nSIXP_PrintMode=ORIGINAL_AND_COPY\n", printer, true);
		TEditor ve = new TEditor();
		ve.answerText = "20";
		assertTrue(run(s, ve, CPD_Sale, "50.00").accepted);
		// The answer "20" is added to the 50.00 sale, so the receipt shows PLN 70.00.
		assertTrue(printer.printed.get(0).contains("PURCHASE_WITH_CASHBACK") && printer.printed.get(0).contains("PLN 70.00"));
		assertTrue(printer.printed.get(0).endsWith("MERCHANT COPY") && printer.printed.get(1).endsWith("CARDHOLDER COPY"));

		// a refund above the shift's purchases is declined, its receipts are still printed
		TResult declined = run(s, ve, CPD_Refund, "80.00");
		assertFalse(declined.accepted);
		assertTrue(declined.account.contains("Refund exceeds shift turnover"), declined.account);
		assertEquals(4, printer.printed.size());
		// The accepted 30.00 refund prints receipts 4 and 5.
		assertTrue(run(s, ve, CPD_Refund, "30.00").accepted);

		assertTrue(run(s, ve, CPD_LastTransaction, "0").accepted);
		// The reprint prints receipts 6 and 7, marked DUPLICATE.
		assertTrue(printer.printed.get(6).contains("CREDIT") && printer.printed.get(6).endsWith("DUPLICATE"));
		assertTrue(run(s, ve, CPD_DayReport, "0").accepted);
		// the balance has only a merchant receipt: nothing empty is printed for the cardholder
		assertEquals(9, printer.printed.size());
		String balance = printer.printed.get(8);
		// The balance total is 70.00 purchase − 30.00 credit = 40.00.
		assertTrue(balance.matches("(?s).*TOTAL\\s+40\\.00.*"), balance);
		s.dispose();
	}

	@Test
	void broadcastWithoutTerminalIdAndWrongCurrencyFail() throws Exception {
		TPrinter printer = new TPrinter();
		// The TID connection type without a terminal id fails to connect.
		TResult r = run(service("[CPSIXPayment]\nSIXP_TypeConnection=TID\n", printer, false), new TEditor(), CPD_Sale, "10");
		assertFalse(r.accepted);
		assertTrue(r.account.contains("CONNECTION_FAILED"), r.account);
		r = run(service("[CPSIXPayment]\nSIXP_TypeConnection=IP\nSIXP_IP=127.0.0.1\nSIXP_Currency=XYZ\n", printer, false), new TEditor(), CPD_Sale, "10");
		// The currency code XYZ is rejected. Neither failure printed a receipt.
		assertTrue(r.account.contains("Zły kod waluty"), r.account);
		assertTrue(printer.printed.isEmpty());
	}
}
