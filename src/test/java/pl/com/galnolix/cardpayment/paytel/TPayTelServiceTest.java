/*
 * Runs a PayTel service built by TPayTelFactory against a TPayTelStandIn terminal reached through
 * a host:port connect string, with the settings written into pos.conf under the CPPayTelService
 * section. A sale of 12.34 is accepted, and the first request the terminal received is compared
 * field by field. Then two refunds check the terminal's turnover limit: one grosz above the sale
 * is declined with the terminal's own text, and exactly the sale amount is accepted.
 */
package pl.com.galnolix.cardpayment.paytel;

import static org.junit.jupiter.api.Assertions.*;
import static pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.TCardPaymentTestKit;
import pl.com.galnolix.cardpayment.TCardPaymentTestKit.TEditor;
import pl.com.galnolix.cardpayment.TCardPaymentTestKit.TResult;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.serialport.SerialPortFactory;
import stubs.cardpayment.TPayTelStandIn;

/** C4: legacy PayTel sale and refund through TPayTelFactory against the terminal stand-in. */
class TPayTelServiceTest {
	@TempDir
	Path dir;

	@Test
	void saleThenRefundAboveTurnoverIsDeclinedWithTerminalText() throws Exception {
		TPayTelStandIn terminal = new TPayTelStandIn(0);
		// The terminal must be listening before the service is built, because getPort supplies the
		// port written into the connect string.
		terminal.start();
		try {
			ICardPaymentService s = TPayTelFactory.createService(TCardPaymentTestKit.params(dir.resolve("pos.conf"),
					"[CPPayTelService]\nPT_RS232ConnectString=127.0.0.1:" + terminal.getPort() + "\nPT_TimeoutSec=5\n", TPayTelFactory::createConfigurable),
					SerialPortFactory.createSerialPort(), EventJournalFactory.createEventJournalConsole());
			TEditor ve = new TEditor();
			TResult r = new TResult();
			s.createTransaction(ve).executePayment(TCardPaymentTestKit.editor(CPD_Sale, "12.34", r));
			assertTrue(r.accepted);
			assertTrue(ve.messages.contains("Odczytano kartę."));
			// POS 1, transaction 123 and cashier 7 in fields zero-padded on the left
			assertEquals("3200000001PPLN000000001234000000000000" + "0000000000000123" + "000000000000000007", terminal.getRequests().get(0));

			// 12.35 is one grosz above the 12.34 sale, so the turnover check declines it; the
			// 12.34 refund below leaves exactly nothing over and is accepted.
			ICardPaymentEditor refund = TCardPaymentTestKit.editor(CPD_Refund, "12.35", r = new TResult());
			s.createTransaction(ve).executePayment(refund);
			assertFalse(r.accepted);
			assertTrue(refund.getDeclinedMessage().endsWith("Odmowa: zwrot przekracza obrót"), refund.getDeclinedMessage());
			s.createTransaction(ve).executePayment(TCardPaymentTestKit.editor(CPD_Refund, "12.34", r = new TResult()));
			assertTrue(r.accepted);
			s.dispose();
		} finally {
			// The finally block closes the terminal even when an assertion fails, so its port is
			// released for later tests.
			terminal.close();
		}
	}
}
