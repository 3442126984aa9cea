/*
 * Exercises TFiscaltrustServiceClient, TFiscaltrustSendingThread and TFiscaltrustPrinter against
 * TFiscaltrustStandIn, an HTTP server on a local port that checks the cash box id and the access
 * token. Each test writes a pos.conf with the read timeout into a temporary directory, and the
 * client reports results back through TProvider, which hands out queued receipts and records marks
 * and signatures. The server numbers its signatures in order, so the order of calls decides the
 * ids asserted: the init takes the first, and each signed receipt or invoice and then the daily
 * closing take the next ones. The last test checks that the receipt model writes UTC moments when
 * the local zone is far from UTC.
 */
package pl.com.galnolix.fiscalprinter.fiscaltrust;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.fiscalprinter.EFiscalPrinterException;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPDiscount;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPOperator;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPPayment;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPTransactionExtInfo;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPTransactionId;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPVatRate;
import pl.com.galnolix.fiscalprinter.TFPDiscount;
import pl.com.galnolix.fiscalprinter.TFPOperator;
import pl.com.galnolix.fiscalprinter.TFPPayment;
import pl.com.galnolix.fiscalprinter.TFPTransactionExtInfo;
import pl.com.galnolix.fiscalprinter.TFPVatRate;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.comm.json.EJsonCommException;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import stubs.cardpayment.TFiscaltrustStandIn;

/** C10: Fiscaltrust signing (echo, init, background resend, daily closing) against the HTTP stand-in. */
class TFiscaltrustServiceClientTest {
	/**
	 * A fresh directory for each test holds its pos.conf.
	 */
	@TempDir
	Path dir;
	private final IEventJournal log = EventJournalFactory.createEventJournalConsole();
	/**
	 * Each test sets this field itself, so stop() closes only a server that was actually started.
	 */
	private TFiscaltrustStandIn server;

	/** Data provider keeping what the client and the resend thread report back. */
	static class TProvider implements IFiscaltrustServiceDataProvider {
		/**
		 * The test fills this list, and getNotSendedReceipts drains it, so each receipt is handed
		 * to the resend thread once.
		 */
		final List<UdrStruct> unsent = new ArrayList<>();
		/**
		 * Concurrent maps, because the resend thread writes them while the test polls their size.
		 */
		final Map<String, String> marked = new ConcurrentHashMap<>();
		final Map<String, List<String>> signatures = new ConcurrentHashMap<>();
		public String getShopName() { return "Sklep 1"; }
		public Integer getPosNumber() { return 3; }
		public UdrStruct getFieldChargeItem(String paragonId) { return new TBasicUdrStruct(); }
		/**
		 * Copies the queue, then clears it, so a second call returns an empty list.
		 */
		public ArrayList<UdrStruct> getNotSendedReceipts() { ArrayList<UdrStruct> l = new ArrayList<>(unsent); unsent.clear(); return l; }
		/**
		 * String.valueOf turns a null id into the text "null", which is what the unbalanced
		 * receipt is expected to leave.
		 */
		public void markReceiptIsSendedToFiscaltrustService(String id, int pos, int doc) { marked.put(pos + "/" + doc, String.valueOf(id)); }
		/**
		 * This shares the map with the marks above, keyed by pos and printer number instead of by
		 * document.
		 */
		public void updateExtPrinterNumber(int pos, int printer, String docId) { marked.put(pos + "/" + printer, docId); }
		/**
		 * Keyed "printer/pos", so receipt 105 at pos 3 is stored under "3/105".
		 */
		public void storeFtSignatures(List<String> s, int printer, int pos) { signatures.put(printer + "/" + pos, s); }
		public void closeConnection() { }
	}

	/**
	 * Builds a receipt row the way the resend thread reads it: one charge item of 12.50 at 7% and
	 * one cash pay item of the given amount, so any amount other than 12.50 leaves charge and pay
	 * totals unequal.
	 */
	private static UdrStruct receipt(int receiptId, String paid) throws Exception {
		TBasicUdrStruct r = new TBasicUdrStruct();
		r.addIntegerValue("docType", 1);
		r.addIntegerValue("posId", 3);
		r.addIntegerValue("receiptId", receiptId);
		r.addStringValue("ftReceiptCase", Long.toString(0x4445000000000001L));
		r.addStringValue("cbReceiptMoment", "2026-12-15T10:00:00");
		r.addStringValue("cbTerminalID", "3");
		r.addStringValue("cbReceiptReference", Integer.toString(receiptId));
		r.addBigDecimalValue("cbReceiptAmount", new BigDecimal("12.50"));
		r.addStringValue("cbArea", "Sklep 1");
		r.addStringValue("cbUser", "Anna");
		TBaseUdrTable charge = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		TBasicUdrStruct item = new TBasicUdrStruct();
		item.addStringValue("productBarcode", "590123");
		item.addBigDecimalValue("amount", new BigDecimal("12.50"));
		item.addStringValue("description", "Chleb");
		item.addBigDecimalValue("quantity", BigDecimal.ONE);
		item.addStringValue("unit", "szt");
		item.addBigDecimalValue("vatRate", new BigDecimal("7"));
		item.addStringValue("ftChargeItemCase", Long.toString(0x4445000000000001L));
		charge.addElement(item);
		r.addTableValue("cbChargeItems", charge);
		TBaseUdrTable pay = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		TBasicUdrStruct cash = new TBasicUdrStruct();
		cash.addStringValue("ftPayItemCase", Long.toString(0x4445000000000001L));
		cash.addBigDecimalValue("amount", new BigDecimal(paid));
		cash.addStringValue("description", "Gotówka");
		cash.addBigDecimalValue("quantity", BigDecimal.ONE);
		pay.addElement(cash);
		r.addTableValue("cbPayItems", pay);
		return r;
	}

	@AfterEach
	void stop() {
		if (server != null)
			server.close();
	}

	@Test
	void initThenBackgroundResendSignsBalancedReceiptsAndDailyClosing() throws Exception {
		// The server accepts only this box id and token.
		server = new TFiscaltrustStandIn(0, "box-1", "token-1");
		String url = "http://127.0.0.1:" + server.getPort();
		// echoTest returns the HTTP status, and a wrong token surfaces as EJsonCommException
		// rather than a status.
		assertEquals(200, TFiscaltrustServiceClient.echoTest(url, "box-1", "token-1", log));
		// a wrong access token is refused
		assertThrows(EJsonCommException.class, () -> TFiscaltrustServiceClient.echoTest(url, "box-1", "bad", log));
		// Registers the init operation receipt for terminal 3, which takes the cash box's first
		// signature.
		assertEquals(200, TFiscaltrustServiceClient.sendRegisterOperationReceipt(true, url, "box-1", "token-1", "3", "Sklep 1", log));

		// The client reads the FiscaltrustService section of this file.
		Files.writeString(dir.resolve("pos.conf"), "[FiscaltrustService]\nCOM_ReadTimeoutSec=5\n");
		TProvider provider = new TProvider();
		TFiscaltrustServiceClient client = new TFiscaltrustServiceClient(
				AppConfigFactory.createSingleSectionParams(AppConfigFactory.createConfigParamController(dir.resolve("pos.conf").toString()), "FiscaltrustService"),
				url, "3", "1", "", null, null, log, "box-1", "token-1", provider);
		// Receipt 105 is balanced; receipt 106 pays 10.00 against 12.50 of charges.
		provider.unsent.add(receipt(105, "12.50"));
		provider.unsent.add(receipt(106, "10.00"));
		TFiscaltrustSendingThread thread = new TFiscaltrustSendingThread(provider, 0, client);
		thread.start();
		// Polls every 100 ms for at most 5 s until both receipts are marked, then disposes of the
		// thread either way and lets the assertions decide.
		for (int i = 0; i < 50 && provider.marked.size() < 2; i++)
			Thread.sleep(100);
		thread.dispose();
		// The balanced receipt takes signature 2, right after the init.
		assertEquals("ft2#3:105", provider.marked.get("3/105"));
		assertEquals("null", provider.marked.get("3/106"), "unbalanced receipt stays unsent");
		// The first stored signature line is semicolon-separated, and its text matches the second
		// signature.
		assertTrue(provider.signatures.get("3/105").get(0).startsWith(Long.toString(0x4445000000000010L) + ";1;Signatur 2;"));

		// The closing goes to pos 3, document 7; receipt 106 took no signature, so this is
		// signature 3.
		List<String> closing = client.sendDailyClosingReceipt("Z-1", "Anna", TUdrIdFactory.createIdFactory().createFromTwoInt(3, 7));
		assertEquals(1, closing.size());
		assertEquals("ft3#Z-1", provider.marked.get("3/7"));
	}

	/** The interface answering the given values by method name; other numbers 0, arrays empty, texts "". */
	@SuppressWarnings("unchecked")
	private static <T> T with(Class<T> type, Object... nameValue) {
		Map<String, Object> v = new HashMap<>();
		for (int i = 0; i < nameValue.length; i += 2)
			v.put((String) nameValue[i], nameValue[i + 1]);
		// The proxy hands back the listed value as given, with no type check; for unlisted methods
		// the return type picks the default.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			Class<?> r = m.getReturnType();
			return v.containsKey(m.getName()) ? v.get(m.getName()) : r == INumber.class ? TNumbersFactory.ZERO
					: r.isArray() ? Array.newInstance(r.getComponentType(), 0) : r == String.class ? "" : r == boolean.class ? false : null;
		});
	}

	@Test
	void vatInvoiceStepByStepIsSigned() throws Exception {
		server = new TFiscaltrustStandIn(0, "box-1", "token-1");
		String url = "http://127.0.0.1:" + server.getPort();
		assertEquals(200, TFiscaltrustServiceClient.sendRegisterOperationReceipt(true, url, "box-1", "token-1", "3", "Sklep 1", log));
		Files.writeString(dir.resolve("pos.conf"), "[FiscaltrustService]\nCOM_ReadTimeoutSec=5\n");
		TProvider provider = new TProvider();
		var params = AppConfigFactory.createSingleSectionParams(AppConfigFactory.createConfigParamController(dir.resolve("pos.conf").toString()), "FiscaltrustService");
		TFiscaltrustServiceClient client = new TFiscaltrustServiceClient(params, url, "3", "1", "", null, null, log, "box-1", "token-1", provider);
		TFiscaltrustPrinter printer = new TFiscaltrustPrinter(params, params, log, null, false, "");

		// Only the operator's first and family names are set; every other getter falls back to a
		// default.
		IFPTransactionId id = printer.vatInvoiceBegin(with(IFPOperator.class, "getFirstName", "Anna", "getFamilyName", "Nowak"), "3", "", null,
				"FV 1/2026", "Gotówka", null, null, null, "");
		// Trace: 2 × 61.50 = 123.00, the same as the total and the cash payment below.
		printer.vatInvoicePrintItem(id, "Chleb", "szt", with(IFPVatRate.class, "getValue", TNumbersFactory.createNumber("23")),
				TNumbersFactory.createNumber("2"), TNumbersFactory.createNumber("61.50"), with(IFPDiscount.class), null, "590123");
		printer.vatInvoiceEnd(id, TNumbersFactory.createNumber("123.00"), with(IFPDiscount.class),
				new IFPPayment[] { with(IFPPayment.class, "getCashInCurrency", TNumbersFactory.createNumber("123.00")) },
				new IFPTransactionExtInfo[] { with(IFPTransactionExtInfo.class, "getType", IFPTransactionExtInfo.FPTransactionExtInfoType.TRANSACTION_NUMBER, "getInfo", "FV1") });

		// the invoice took the second signature of the cash box (the first was the init), so the closing gets the third
		client.sendDailyClosingReceipt("Z-1", "Anna", TUdrIdFactory.createIdFactory().createFromTwoInt(3, 7));
		// The invoice took signature 2, so the closing is marked with signature 3.
		assertEquals("ft3#Z-1", provider.marked.get("3/7"));
	}

	@Test
	void refusedStepByStepInvoiceIsReported() throws Exception {
		// the cash box was never initialised, so the service refuses the invoice and vatInvoiceEnd says so
		server = new TFiscaltrustStandIn(0, "box-1", "token-1");
		Files.writeString(dir.resolve("pos.conf"), "[FiscaltrustService]\nCOM_ReadTimeoutSec=5\n");
		var params = AppConfigFactory.createSingleSectionParams(AppConfigFactory.createConfigParamController(dir.resolve("pos.conf").toString()), "FiscaltrustService");
		// The client is built and thrown away, and no init receipt is sent, which is why the
		// invoice below is refused.
		new TFiscaltrustServiceClient(params, "http://127.0.0.1:" + server.getPort(), "3", "1", "", null, null, log, "box-1", "token-1", new TProvider());
		TFiscaltrustPrinter printer = new TFiscaltrustPrinter(params, params, log, null, false, "");
		TFPDiscount none = new TFPDiscount(0, BigDecimal.ZERO);
		IFPTransactionId id = printer.vatInvoiceBegin(new TFPOperator("anna", "Anna", "Nowak", "", ""), "3", "", null, "FV 2/2026", "Gotówka", null, null, null, "");
		printer.vatInvoicePrintItem(id, "Chleb", "szt", new TFPVatRate(new BigDecimal("23"), false), TNumbersFactory.createNumber("1"),
				TNumbersFactory.createNumber("10.00"), none, null, "590123");
		TFPPayment cash = new TFPPayment();
		cash.setCashInCurrency(new BigDecimal("10.00"));
		// Trace: 1 × 10.00 = 10.00, matching the payment, so the refusal comes from the service
		// and not from the totals.
		assertThrows(EFiscalPrinterException.class, () -> printer.vatInvoiceEnd(id, TNumbersFactory.createNumber("10.00"), none, new IFPPayment[] { cash },
				new IFPTransactionExtInfo[] { new TFPTransactionExtInfo(TFPTransactionExtInfo.type2Int(IFPTransactionExtInfo.FPTransactionExtInfoType.TRANSACTION_NUMBER), "FV2") }));
	}

	@Test
	void payMomentIsUtcOnAMachineInAnotherZone() throws Exception {
		// the moments end in "Z", so they must be the UTC time, also where the local zone is far from it
		TimeZone zone = TimeZone.getDefault();
		try {
			// Kiritimati is UTC+14, so a local time wrongly marked with "Z" would be off by many
			// hours.
			TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
			TFiscaltrustReceiptModel model = new TFiscaltrustReceiptModel("Sklep 1");
			model.addPayItem(0x4445000000000001L, 10.0, "CASH");
			var json = model.asJson();
			// A five-minute window is far smaller than the zone offset, so only a true UTC moment
			// passes.
			assertTrue(Duration.between(Instant.parse(json.getString("cbReceiptMoment")), Instant.now()).abs().toMinutes() < 5, json.toString());
			assertTrue(Duration.between(Instant.parse(json.getJSONArray("cbPayItems").getJSONObject(0).getString("Moment")), Instant.now()).abs().toMinutes() < 5);
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
