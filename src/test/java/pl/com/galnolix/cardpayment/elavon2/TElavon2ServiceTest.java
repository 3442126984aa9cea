/*
 * Drives a card payment service from TElavon2Factory against a local terminal reached over TCP,
 * through a conf section that points at that terminal's port. One scenario runs in order on the
 * same service: an accepted sale, a declined larger sale, a refund and a day report. The day
 * report's totals therefore count only the accepted sale and the refund. A second case builds a
 * packet with two tags and parses it back.
 */
package pl.com.galnolix.cardpayment.elavon2;

import static org.junit.jupiter.api.Assertions.*;
import static pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction.*;

import java.nio.file.Files;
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
import stubs.cardpayment.TElavon2StandIn;

/** C1: Elavon sale, decline, refund and daily report through TElavon2Factory against the terminal stand-in. */
class TElavon2ServiceTest {
	@TempDir
	Path dir;

	@Test
	void saleDeclineRefundAndDailyReport() throws Exception {
		TElavon2StandIn terminal = new TElavon2StandIn(0, 10000);
		terminal.start();
		// try/finally closes the terminal even when an assertion fails.
		try {
			TPrinter printer = new TPrinter();
			Path report = dir.resolve("raport.txt");
			// The conf section gives the terminal address and print mode; the work directory and
			// the report file path go to the factory.
			ICardPaymentService s = TElavon2Factory.createServiceElavon(TCardPaymentTestKit.params(dir.resolve("pos.conf"),
					"[CPElavon2Service]\nEL2_IP=127.0.0.1:" + terminal.getPort() + "\nEL2_PrintMode=ORGINAL_ONLY\n",
					TElavon2Factory::createConfigurable), printer, null, EventJournalFactory.createEventJournalConsole(),
					EventJournalFactory.createEventJournalConsole(), dir.toString(), null, report.toString(), false, null);
			TResult r = new TResult();
			// Each operation gets a fresh transaction and editor, and the result object receives
			// the outcome.
			s.createTransaction(new TEditor()).executePayment(TCardPaymentTestKit.editor(CPD_Sale, "12.34", r));
			assertTrue(r.accepted);
			// The account comes back masked except for its last four digits.
			assertEquals("************0002", r.account);
			// The printout itself is the failure message, so a mismatch shows what was printed.
			assertTrue(printer.printed.get(0).startsWith("SPRZEDAZ 12.34\nKASA 1 TRANS 123"), printer.printed.get(0));

			// r is replaced so the earlier result isn't reused; the decline reason is read back
			// from the editor.
			ICardPaymentEditor e = TCardPaymentTestKit.editor(CPD_Sale, "100.01", r = new TResult());
			s.createTransaction(new TEditor()).executePayment(e);
			assertFalse(r.accepted);
			assertEquals("Transakcja odrzucona: ODMOWA", e.getDeclinedMessage());

			s.createTransaction(new TEditor()).executePayment(TCardPaymentTestKit.editor(CPD_Refund, "2.00", r = new TResult()));
			assertTrue(r.accepted);

			s.createTransaction(new TEditor()).executePayment(TCardPaymentTestKit.editor(CPD_DayReport, "0", r = new TResult()));
			assertTrue(r.accepted);
			// Totals of the accepted sale and refund: 12.34 - 2.00 = 10.34; the declined 100.01 is
			// absent.
			String expected = "RAPORT DOBOWY\nSPRZEDAZ 1 12.34\nZWROT 1 2.00\nRAZEM 10.34";
			// The report file is written in ISO-8859-2, and the same text is also the last
			// printout.
			assertEquals(expected, Files.readString(report, java.nio.charset.Charset.forName("ISO-8859-2")));
			assertEquals(expected, printer.printed.get(printer.printed.size() - 1));
		} finally {
			terminal.close();
		}
	}

	@Test
	void packetLengthAndTypeAreLittleEndianAndTagsRoundTrip() throws Exception {
		// Message type given as the hex text 0102, plus tag values that include Polish letters.
		byte[] b = TElavon2Packet.createPacket("0102", TElavon2Tag.create(0x0010, "00"), TElavon2Tag.create(0x0011, "Zażółć"));
		// The first eight bytes hold length and type with the low byte first, as the method name
		// states.
		assertArrayEquals(new byte[] {16, 0, 0, 0, 0, 2, 2, 1}, java.util.Arrays.copyOf(b, 8));
		TElavon2Packet p = new TElavon2Packet();
		p.parsePacket(b);
		assertEquals(0x0102, p.getMessageType());
		assertEquals(24, p.getHeader());
		assertEquals("Zażółć", p.getTag(0x0011).getValue());
		// An absent tag gives null rather than an exception.
		assertNull(p.getTag(0x0012));
	}
}
