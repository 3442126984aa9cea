/*
 * Runs TUposEftFactory's demo service with the UposEft section read from pos.conf. It goes through
 * a PIN sale with cashback, refunds checked against the turnover limit, a signature question, and
 * the day report, and records printouts and editor prompts.
 */
package pl.com.galnolix.cardpayment.uposeft;

import static org.junit.jupiter.api.Assertions.*;
import static pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.TCardPaymentTestKit;
import pl.com.galnolix.cardpayment.TCardPaymentTestKit.TEditor;
import pl.com.galnolix.cardpayment.TCardPaymentTestKit.TPrinter;
import pl.com.galnolix.cardpayment.TCardPaymentTestKit.TResult;

/** C9: UPOS EFT sale, refund and report through TUposEftFactory's demo server. */
class TUposEftDemoTest {
	@TempDir
	Path dir;

	@Test
	void pinSaleSignedRefundTurnoverLimitAndReport() throws Exception {
		Path conf = dir.resolve("pos.conf");
		// With PrintFirstPINReceipt set, the PIN receipt is printed twice: once at approval and
		// once after acceptance.
		Files.writeString(conf, "[UposEft]\nPrintFirstPINReceipt=1\n");
		TPrinter printer = new TPrinter();
		ICardPaymentService s = TUposEftFactory.createServiceUposEftDemo(
				AppConfigFactory.createSingleSectionParams(AppConfigFactory.createConfigParamController(conf.toString()), "UposEft"), printer, null, null);
		TEditor ve = new TEditor();
		// The editor answers the cashback question with 5, which brings the turnover to 25.00.
		ve.answerText = "5";
		TResult r = new TResult();
		ICardPaymentEditor sale = TCardPaymentTestKit.editor(CPD_Sale, "20.00", r);
		s.createTransaction(ve).executePayment(sale);
		assertTrue(r.accepted);
		assertEquals("4000000000000002", sale.getAccountNumber());
		assertEquals(List.of("RTAP", "RTAP"), printer.printed, "PIN receipt at approval and after acceptance");

		// sale 20.00 + cashback 5.00 = turnover 25.00
		ICardPaymentEditor refund = TCardPaymentTestKit.editor(CPD_Refund, "25.01", r = new TResult());
		s.createTransaction(ve).executePayment(refund);
		assertFalse(r.accepted);
		assertEquals("Odmowa: zwrot przekracza obrót", refund.getDeclinedMessage());
		// A refund equal to the 25.00 turnover is accepted and asks the cashier to check the
		// signature.
		s.createTransaction(ve).executePayment(TCardPaymentTestKit.editor(CPD_Refund, "25.00", r = new TResult()));
		assertTrue(r.accepted);
		assertTrue(ve.prompts.contains("Czy zgadza się podpis, płeć właściciela i numer karty?"));

		// The list is cleared so the report is at index 0. It totals 25.00 − 25.00 = 0.00.
		printer.printed.clear();
		s.createTransaction(ve).executePayment(TCardPaymentTestKit.editor(CPD_DayReport, "0", new TResult()));
		assertTrue(printer.printed.get(0).contains("RAZEM                 0.00"), printer.printed.get(0));
	}
}
