/*
 * Checks card services from TEserviceFactory that talk to a local terminal through a host:port
 * connect string. service() writes a conf section whose key prefix, PEP or ESV, must match the
 * factory method it then calls. The main case runs in order against one terminal, so the refund
 * limit is measured against the sale accepted earlier in the same run. A second case checks the
 * PEP variant, and a third parses a raw packet.
 */
package pl.com.galnolix.cardpayment.eservice;

import static org.junit.jupiter.api.Assertions.*;
import static pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.TCardPaymentTestKit;
import pl.com.galnolix.cardpayment.TCardPaymentTestKit.TEditor;
import pl.com.galnolix.cardpayment.TCardPaymentTestKit.TResult;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.serialport.SerialPortFactory;
import stubs.cardpayment.TEserviceStandIn;

/** C2: eService card payment through TEserviceFactory against the terminal stand-in (progress, cashier dialog, result). */
class TEserviceServiceTest {
	@TempDir
	Path dir;

	/**
	 * The prefix must match the variant: PEP keys for createServicePeP and ESV keys for
	 * createService; the timeout is 5 seconds.
	 */
	private ICardPaymentService service(boolean pep, int port) throws Exception {
		String prefix = pep ? "PEP" : "ESV";
		ISIngleSectionConfigParams p = TCardPaymentTestKit.params(dir.resolve("pos.conf"), "[CPeServiceService]\n" + prefix
				+ "_RS232ConnectString=127.0.0.1:" + port + "\n" + prefix + "_TimeoutSec=5\n", TEserviceFactory::createConfigurable);
		return pep ? TEserviceFactory.createServicePeP(SerialPortFactory.createSerialPort(), p, EventJournalFactory.createEventJournalConsole(), false)
				: TEserviceFactory.createService(SerialPortFactory.createSerialPort(), p, EventJournalFactory.createEventJournalConsole(), false);
	}

	@Test
	void saleWithDialogAboveLimitDeclinedRefundOnlyWithinTurnoverReportRefused() throws Exception {
		TEserviceStandIn terminal = new TEserviceStandIn(0, 10000);
		terminal.start();
		ICardPaymentService s = service(false, terminal.getPort());
		// finally disposes the service first, then closes the terminal.
		try {
			TResult r = new TResult();
			TEditor ve = new TEditor();
			s.createTransaction(ve).executePayment(TCardPaymentTestKit.editor(CPD_Sale, "12.34", r));
			assertTrue(r.accepted);
			assertEquals("4000000000000002", r.account);
			// The terminal's status text reaches the editor as a message during the sale.
			assertTrue(ve.messages.contains("WLOZ KARTE"));
			// The amount confirmation is the first prompt, and TEditor answers it yes.
			assertEquals("Potwierdz kwote 12.34 PLN", ve.prompts.get(0));

			ICardPaymentEditor e = TCardPaymentTestKit.editor(CPD_Sale, "100.01", r = new TResult());
			s.createTransaction(new TEditor()).executePayment(e);
			assertFalse(r.accepted);
			// The decline text carries the code in parentheses.
			assertEquals("Transakcja odrzucona (51): ODMOWA", e.getDeclinedMessage());

			// the terminal answers a refund as a refund (9C 20): only up to the day's sales
			e = TCardPaymentTestKit.editor(CPD_Refund, "50.00", r = new TResult());
			// 50.00 is more than the 12.34 sold so far, so it is refused with the extra reason; a
			// refund of 12.34 equals the sales and is accepted.
			s.createTransaction(new TEditor()).executePayment(e);
			assertFalse(r.accepted);
			assertEquals("Transakcja odrzucona (51): ODMOWA: ZWROT PONAD OBROT", e.getDeclinedMessage());
			s.createTransaction(ve = new TEditor()).executePayment(TCardPaymentTestKit.editor(CPD_Refund, "12.34", r = new TResult()));
			assertTrue(r.accepted);
			// The refund confirmation uses its own wording.
			assertEquals("Potwierdz zwrot 12.34 PLN", ve.prompts.get(0));

			s.createTransaction(new TEditor()).executePayment(TCardPaymentTestKit.editor(CPD_DayReport, "0", r = new TResult()));
			// This service reports the day report as not accepted.
			assertFalse(r.accepted);
		} finally {
			s.dispose();
			terminal.close();
		}
	}

	@Test
	void factoryMakesThePepSubtypeOnItsOwnKeys() throws Exception {
		TEserviceStandIn terminal = new TEserviceStandIn(0, 10000);
		terminal.start();
		ICardPaymentService s = service(true, terminal.getPort());
		try {
			// The PEP variant reports the name pep.
			assertEquals("pep", s.getName());
			TResult r = new TResult();
			s.createTransaction(new TEditor()).executePayment(TCardPaymentTestKit.editor(CPD_Sale, "5.00", r));
			assertTrue(r.accepted);
		} finally {
			s.dispose();
			terminal.close();
		}
	}

	@Test
	void packetTagsAreHexTextBerTlvBetweenFsAndEtx() throws Exception {
		// The packet is parsed from the text's bytes, and the asserts read its operation, data
		// field and tags from the public fields.
		TEservicePacket p = new TEservicePacket(pl.com.galnolix.stela.tools.TTools.strLSBBytes(
				"\002UP10151\034OK\0349F02060000000012348A023030\003"));
		assertEquals(TEserviceTerminal.Operation.op_51EndTransaction, p._03operation);
		assertEquals("OK", p._04data);
		assertEquals("9F02", p._05tags[0].getName());
		// The 9F02 value is compared as hex, and the 8A value below as text.
		assertEquals("000000001234", pl.com.galnolix.stela.tools.TTools.bytes2HexString(p._05tags[0].getValue()));
		assertEquals("8A", p._05tags[1].getName());
		assertEquals("00", pl.com.galnolix.stela.tools.TTools.bytes2String(p._05tags[1].getValue()));
		// X in place of the separator before the data makes the parse throw ECardPaymentException.
		assertThrows(pl.com.galnolix.cardpayment.ECardPaymentException.class,
				() -> new TEservicePacket(pl.com.galnolix.stela.tools.TTools.strLSBBytes("\002UP10151XOK\034\003")));
	}
}
