/*
 * Tests TPePConfigurableDevice's settings page and a full session with TPePFactory's service
 * against a TEserviceStandIn terminal. The settings tests read stored values from the
 * CPPeP2Service section, write them back with updateParam, and check what is saved. That covers
 * list values saved as text, an indexed yes/no list saved as its position, and out-of-range
 * integers replaced by the default. The session test runs a sale, refunds, a last-transaction
 * reprint and the daily report, checking the printer and report file.
 */
package pl.com.galnolix.cardpayment.pep;

import static org.junit.jupiter.api.Assertions.*;
import static pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.TCardPaymentTestKit;
import pl.com.galnolix.cardpayment.TCardPaymentTestKit.TEditor;
import pl.com.galnolix.cardpayment.TCardPaymentTestKit.TPrinter;
import pl.com.galnolix.cardpayment.TCardPaymentTestKit.TResult;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.serialport.SerialPortFactory;
import stubs.cardpayment.TEserviceStandIn;

/** C3 (Polskie ePłatności) through TPePFactory against the eService terminal stand-in, and its settings page. */
class TPePConfigurableDeviceTest {
	@TempDir
	Path dir;

	/**
	 * Keys the parameters by short name; a duplicate name keeps the last one.
	 */
	private static Map<String, ISingleParamDef> byName(ISingleParamDef[] params) {
		Map<String, ISingleParamDef> m = new HashMap<>();
		for (ISingleParamDef p : params)
			m.put(p.getShortName(), p);
		return m;
	}

	@Test
	void readsStoredValuesAndSavesThemBackInTheDeviceSection() throws Exception {
		Path file = dir.resolve("pos.conf");
		Files.writeString(file, "[CPPeP2Service]\nSPeP_TypeConnection=Ethernet\n");
		IConfigParamController ctrl = AppConfigFactory.createConfigParamController(file.toString());

		Map<String, ISingleParamDef> p = byName(new TPePConfigurableDevice(ctrl).getCfgParams());
		// The stored "Ethernet" is list position 1. Keys missing from the file show their
		// defaults, 60 and ORIGINAL_AND_COPY.
		assertEquals(1, p.get("SPeP_TypeConnection").getValueIndex());
		assertEquals("60", p.get("SPeP_WaitTimeoutSec").getValue());
		assertEquals("ORIGINAL_AND_COPY", p.get("SPeP_PrintMode").getValue());

		// A second device on the same controller. updateParam writes each parameter back into the
		// CPPeP2Service section.
		TPePConfigurableDevice dev = new TPePConfigurableDevice(ctrl);
		p = byName(dev.getCfgParams());
		p.get("SPeP_TypeConnection").setValueIndex(0);
		p.get("SPeP_PrintMode").setValue("SCO");
		for (ISingleParamDef param : p.values())
			dev.updateParam(param);
		// the service reads these keys as text from the same section
		assertEquals("RS232", ctrl.readParamAsStringWithDefault("CPPeP2Service", "SPeP_TypeConnection", ""));
		assertEquals("SCO", ctrl.readParamAsStringWithDefault("CPPeP2Service", "SPeP_PrintMode", ""));

		// integers outside min..max or not numbers are saved as the default
		ISingleParamDef timeout = p.get("SPeP_WaitTimeoutSec");
		timeout.setValue("90");
		dev.updateParam(timeout);
		// A new controller reading the file sees 90, so updateParam saved the value to disk and
		// not only in memory.
		assertEquals("90", byName(new TPePConfigurableDevice(AppConfigFactory.createConfigParamController(file.toString()))
				.getCfgParams()).get("SPeP_WaitTimeoutSec").getValue());
		// 500 is above the allowed range and "x" is not a number; both are saved as the default
		// 60.
		for (String bad : new String[] {"500", "x"}) {
			timeout.setValue(bad);
			dev.updateParam(timeout);
			assertEquals(60, ctrl.readParamAsIntWithDefault("CPPeP2Service", "SPeP_WaitTimeoutSec", -1));
		}
	}

	@Test
	void indexedListIsStoredAsItsPosition() throws Exception {
		IConfigParamController ctrl = AppConfigFactory.createConfigParamController(dir.resolve("y.conf").toString());
		// A device with a single yes/no parameter whose default true shows as "Tak". Its section
		// name comes from getCfgDeviceUniqueName, here "Dev".
		AConfigurableDevice dev = new AConfigurableDevice(ctrl) {
			protected void createParams() {
				params.add(SingleParamDefFactory.createSingleParamDefYesNo("Flag", "", true));
			}
			public String getCfgClassName() { return ""; }
			public String getCfgDeviceName() { return ""; }
			public String getCfgDeviceUniqueName() { return "Dev"; }
			public String getCfgDeviceDescription() { return ""; }
		};
		ISingleParamDef flag = dev.getCfgParams()[0];
		assertEquals("Tak", flag.getValue());
		flag.setValueIndex(0);
		dev.updateParam(flag);
		assertEquals(0, ctrl.readParamAsIntWithDefault("Dev", "Flag", -1));
	}

	private static TResult run(ICardPaymentService s, ICardPaymentEditor.CP_Direction d, String amount) {
		TResult r = new TResult();
		ICardPaymentEditor e = TCardPaymentTestKit.editor(d, amount, r);
		s.createTransaction(new TEditor()).executePayment(e);
		// The declined message is copied only on a decline, so after an accepted sale account
		// keeps the card number checked below.
		if (!r.accepted)
			r.account = e.getDeclinedMessage();
		return r;
	}

	@Test
	void saleRefundLastTransactionAndDailyReportOnTheTerminal() throws Exception {
		TEserviceStandIn terminal = new TEserviceStandIn(0, 10000);
		terminal.start();
		TPrinter printer = new TPrinter();
		Path report = dir.resolve("raport.txt");
		// The daily report is written to raport.txt. ORGINAL_ONLY gives one slip per transaction.
		ICardPaymentService s = TPePFactory.createServicePeP(SerialPortFactory.createSerialPort(),
				TCardPaymentTestKit.params(dir.resolve("pos.conf"), "[CPPeP2Service]\nSPeP_RS232ConnectString=127.0.0.1:" + terminal.getPort()
						+ "\nSPeP_WaitTimeoutSec=5\nSPeP_TID=T0000042\nSPeP_PrintMode=ORGINAL_ONLY\n", TPePFactory::createConfigurable),
				printer, null, EventJournalFactory.createEventJournalConsole(), null, false, report.toString(), null, false);
		try {
			TResult r = run(s, CPD_Sale, "12.34");
			assertTrue(r.accepted);
			assertEquals("4000000000000002", r.account);
			// The slip masks the card number down to its last four digits.
			assertEquals("POLSKIE EPŁATNOŚCI  TID T0000042\nSPRZEDAŻ 12.34 PLN\nKARTA ************0002\nKOD AUTORYZACJI 008639\n"
					+ "EGZEMPLARZ AKCEPTANTA", printer.printed.get(0));
			// 20.00 is above the 12.34 sale and is declined with code 51. It prints nothing, so
			// the 12.34 sale slip and the 2.00 refund slip make two.
			assertEquals("Transakcja odrzucona (51): ODMOWA: ZWROT PONAD OBROT", run(s, CPD_Refund, "20.00").account);
			assertTrue(run(s, CPD_Refund, "2.00").accepted);
			assertEquals(2, printer.printed.size());

			assertTrue(run(s, CPD_LastTransaction, "0").accepted);
			// Slip 2 is the duplicate of the last transaction, the 2.00 refund.
			assertTrue(printer.printed.get(2).startsWith("POLSKIE EPŁATNOŚCI  TID T0000042\nDUPLIKAT\nZWROT 2.00 PLN\n"), printer.printed.get(2));

			assertTrue(run(s, CPD_DayReport, "0").accepted);
			// The total is 12.34 − 2.00 = 10.34. The same lines are printed joined with newlines
			// as slip 3.
			assertEquals(List.of("RAPORT DOBOWY TID T0000042", "SPRZEDAZ   1      12.34", "ZWROT      1       2.00", "RAZEM             10.34"),
					Files.readAllLines(report));
			assertEquals(String.join("\n", Files.readAllLines(report)), printer.printed.get(3));
			// the report closed the day: nothing left to refund
			assertFalse(run(s, CPD_Refund, "2.00").accepted);
		} finally {
			s.dispose();
			terminal.close();
		}
	}
}
