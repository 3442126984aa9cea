/*
 * Runs TSmoopayFactory's service over HTTP against a TSmoopayStandIn server. The cashier and
 * customer run at the same time: a helper thread watches the editor's messages for the payment
 * code. It then confirms the payment through the server's confirm URL, or cancels on the cashier's
 * behalf. The tests check a confirmed payment with partial refunds up to the paid amount, a
 * cashier cancel, and a wrong password. The server lives in a field, is shared by all services
 * within a test, and is closed after each test.
 */
package pl.com.galnolix.cardpayment.smoopay;

import static org.junit.jupiter.api.Assertions.*;
import static pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction.*;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.TCardPaymentFactory;
import pl.com.galnolix.cardpayment.TCardPaymentTestKit.TEditor;
import pl.com.galnolix.cardpayment.TCardPaymentTestKit.TResult;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import stubs.cardpayment.TSmoopayStandIn;

/** C8: Smoopay payment, refund, status and cancel through TSmoopayFactory against the HTTP stand-in. */
class TSmoopayServiceTest {
	@TempDir
	Path dir;
	private TSmoopayStandIn server;

	private ICardPaymentService service(String password) throws Exception {
		// The server is created once per test, so a second service in the same test reuses it.
		server = server != null ? server : new TSmoopayStandIn(0, "kasa1", "secret", 60);
		Path conf = dir.resolve("pos.conf");
		// The config is rewritten on each call, so each service can log in with a different
		// password.
		Files.writeString(conf, "[CPSmoopay]\nSPay_Host=http://127.0.0.1:" + server.getPort() + "\nSPay_Login=kasa1\nSPay_Password=" + password + "\n");
		return TSmoopayFactory.createService(AppConfigFactory.createSingleSectionParams(AppConfigFactory.createConfigParamController(conf.toString()), "CPSmoopay"),
				EventJournalFactory.createEventJournalConsole());
	}

	/** Runs one operation; for a sale the "customer" confirms the code shown on the editor unless the cashier cancels. */
	private ICardPaymentEditor run(ICardPaymentService s, ICardPaymentEditor.CP_Direction d, String amount, String account, boolean cashierCancels, TResult r) throws Exception {
		TEditor ve = new TEditor();
		// For refunds, account carries the payment id that the refund applies to.
		ICardPaymentEditor e = TCardPaymentFactory.createCardPaymentEditor(d, false, TNumbersFactory.createNumber(amount), TNumbersFactory.ZERO, 1, 42, 1, "Anna", null, account, r, "", "", null);
		Thread customer = new Thread(() -> {
			// Polls the messages up to 100 × 50 ms = 5 s. The code is the last six characters of
			// the message.
			for (int i = 0; i < 100; i++) {
				for (String m : ve.messages)
					if (m.startsWith("Kod płatności Smoopay: ")) {
						if (cashierCancels)
							ve.canceled = true;
						else
							confirm(m.substring(m.length() - 6));
						return;
					}
				try { Thread.sleep(50); } catch (InterruptedException x) { return; }
			}
		});
		if (d == CPD_Sale)
			customer.start();
		s.createTransaction(ve).executePayment(e);
		customer.join();
		return e;
	}

	private void confirm(String code) {
		try {
			// The POST plays the customer's confirmation, and the sale waits for it.
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/client/v1/payments/" + code + "/confirm").openConnection();
			c.setRequestMethod("POST");
			assertEquals(200, c.getResponseCode());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@AfterEach
	void stop() {
		if (server != null)
			server.close();
	}

	@Test
	void paymentConfirmedByCustomerThenPartialRefundsUpToThePaidAmount() throws Exception {
		ICardPaymentService s = service("secret");
		TResult r = new TResult();
		ICardPaymentEditor sale = run(s, CPD_Sale, "12.34", "", false, r);
		assertTrue(r.accepted);
		String paymentId = sale.getAccountNumber();
		assertTrue(paymentId.startsWith("pay-"));

		// A 10.00 refund of the 12.34 payment leaves 2.34, so the 2.35 refund below is one grosz
		// too much and gets HTTP 422.
		assertTrue(run(s, CPD_Refund, "10.00", paymentId, false, r = new TResult()).getAccountNumber().startsWith("ref-"));
		assertTrue(r.accepted);
		ICardPaymentEditor tooMuch = run(s, CPD_Refund, "2.35", paymentId, false, r = new TResult());
		assertFalse(r.accepted);
		assertEquals("Smoopay odrzucił operację (HTTP 422): Refund exceeds the amount paid", tooMuch.getDeclinedMessage());
	}

	@Test
	void cashierCancelAndWrongPasswordDecline() throws Exception {
		TResult r = new TResult();
		assertEquals("Płatność anulowana", run(service("secret"), CPD_Sale, "5", "", true, r).getDeclinedMessage());
		assertFalse(r.accepted);
		// The wrong password makes the server answer HTTP 401, and that appears in the declined
		// message.
		ICardPaymentEditor e = run(service("wrong"), CPD_Sale, "5", "", false, r = new TResult());
		assertFalse(r.accepted);
		assertTrue(e.getDeclinedMessage().contains("HTTP 401"), e.getDeclinedMessage());
	}
}
