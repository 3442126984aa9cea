/*
 * Runs TPolcard26Factory's service against a TPolcard26StandIn terminal reached through a
 * host:port connect string. A 100.00 sale is accepted and a 100.01 sale is declined with a generic
 * message. A refund is always refused.
 */
package pl.com.galnolix.cardpayment.polcard26;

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
import stubs.cardpayment.TPolcard26StandIn;

/** C5: Polcard 2.6 sale through TPolcard26Factory against the terminal stand-in; refunds are refused. */
class TPolcard26ServiceTest {
	@TempDir
	Path dir;

	@Test
	void saleAcceptedAboveLimitDeclinedRefundRefused() throws Exception {
		TPolcard26StandIn terminal = new TPolcard26StandIn(0, 10000);
		terminal.start();
		try {
			ICardPaymentService s = TPolcard26Factory.createService(TCardPaymentTestKit.params(dir.resolve("pos.conf"),
					"[CPPolcard26Service]\nP26_RS232ConnectString=127.0.0.1:" + terminal.getPort() + "\n", TPolcard26Factory::createConfigurable),
					SerialPortFactory.createSerialPort(), EventJournalFactory.createEventJournalConsole());
			TResult r = new TResult();
			// Each operation gets a fresh editor and result, so the acceptance checks are
			// independent.
			s.createTransaction(new TEditor()).executePayment(TCardPaymentTestKit.editor(CPD_Sale, "100.00", r));
			assertTrue(r.accepted);
			ICardPaymentEditor e = TCardPaymentTestKit.editor(CPD_Sale, "100.01", r = new TResult());
			s.createTransaction(new TEditor()).executePayment(e);
			assertFalse(r.accepted);
			// The decline carries only generic text, not a reason from the terminal.
			assertEquals("Transakcja odrzucona lub anulowana.", e.getDeclinedMessage());
			// A refund is refused even for a small amount right after an accepted sale.
			s.createTransaction(new TEditor()).executePayment(TCardPaymentTestKit.editor(CPD_Refund, "1.00", r = new TResult()));
			assertFalse(r.accepted);
		} finally {
			terminal.close();
		}
	}
}
