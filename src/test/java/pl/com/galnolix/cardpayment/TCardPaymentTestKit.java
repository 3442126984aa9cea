/*
 * Shared helpers for the card payment service tests. params writes a conf file and returns the
 * section for the device the factory creates. editor builds a payment request for a direction and
 * an amount. The recording classes collect what a service prints, shows and reports back. A
 * service built from params creates a transaction with a TEditor, and executePayment receives an
 * editor made here whose outcome lands in a TResult; the recorders keep synchronized lists.
 */
package pl.com.galnolix.cardpayment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.fiscalprinter.TFPPrintLine;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/** Test helpers: service parameters from a conf file section, a recording printer and an editor answering prompts. */
public class TCardPaymentTestKit {

	/** Writes the conf text and returns the parameters of the section of the device the factory creates. */
	public static ISIngleSectionConfigParams params(Path file, String confText, java.util.function.Function<IConfigParamController, IConfigurableDevice> configurable) throws Exception {
		// Overwrites any earlier file, so each call starts the configuration fresh.
		Files.writeString(file, confText);
		IConfigParamController ctrl = AppConfigFactory.createConfigParamController(file.toString());
		// The configurable is made from the same controller, so it reads the file just written.
		return TCardPaymentFactory.createServiceParams(ctrl, configurable.apply(ctrl));
	}

	/** Result of one operation as the POS sees it through the acceptance listener. */
	public static class TResult implements ICardPaymentAcceptanceListener {
		/**
		 * A Boolean, so null means no answer has come yet.
		 */
		public Boolean accepted;
		public String account;
		public void onAcceptance(String account, boolean accepted) { this.accepted = accepted; this.account = account; }
		/**
		 * A cancel reports not accepted and leaves account as it was.
		 */
		public void onCancellance() { accepted = false; }
	}

	public static ICardPaymentEditor editor(ICardPaymentEditor.CP_Direction dir, String amount, TResult result) {
		// The amount text must be something createNumber parses, such as 12.34 or 0.
		INumber a = TNumbersFactory.createNumber(amount);
		return TCardPaymentFactory.createCardPaymentEditor(dir, false, a, TNumbersFactory.ZERO, 1, 123, 7, "Anna", null, "", result, "", "", null);
	}

	/**
	 * Records a label for each printout kind and the full text of documents, so the tests can
	 * check both order and content.
	 */
	public static class TPrinter implements ICardPaymentPrinter {
		public final List<String> printed = Collections.synchronizedList(new ArrayList<>());
		public void printRTAS(IEFTPrintableData d, boolean c) { printed.add("RTAS"); }
		public void printRTAP(IEFTPrintableData d, boolean c) { printed.add("RTAP"); }
		public void printRTAN(IEFTPrintableData d, boolean c) { printed.add("RTAN"); }
		public void printRTD(IEFTPrintableData d, boolean c) { printed.add("RTD"); }
		public void printRTE(IEFTPrintableData d, boolean c) { printed.add("RTE"); }
		public void printRTC(IEFTPrintableData d, boolean c) { printed.add("RTC"); }
		public void printCardPaymentDailyReport(IEFTDailyReportPrintableData d, REPORT_MODE m) { printed.add("REPORT"); }
		/**
		 * The lines are joined by newlines with no trailing one; recordLine is not recorded.
		 */
		public void printCardPaymentDocument(String[] lines, String recordLine) { printed.add(String.join("\n", lines)); }
		/**
		 * Bold lines get a * prefix, and every line ends with a newline.
		 */
		public void printCardPaymentDocument(TFPPrintLine[] lines) {
			StringBuilder sb = new StringBuilder();
			for (TFPPrintLine l : lines)
				sb.append(l.isBold() ? "*" : "").append(l.getLine()).append('\n');
			printed.add(sb.toString());
		}
		/**
		 * Line widths of 40 for normal and 20 for bold lines given to the service's layout.
		 */
		public int getCardPaymentDocumentNormalLineLenght() { return 40; }
		public int getCardPaymentDocumentBoldLineLenght() { return 20; }
		public void freePrinter(boolean cancel, boolean powerOff, String errorCode) { }
		public boolean isInTransaction() { return false; }
	}

	/** Editor that answers yes/no with yes, every input dialog with answerText, and records messages. */
	public static class TEditor implements ICardPaymentVisualEditorListener {
		/**
		 * setMessage texts, and error texts with an ERROR prefix, in the order they arrive.
		 */
		public final List<String> messages = Collections.synchronizedList(new ArrayList<>());
		/**
		 * Question texts from yes/no and input dialogs; prompts.get(0) is the first one the
		 * service asked.
		 */
		public final List<String> prompts = Collections.synchronizedList(new ArrayList<>());
		/**
		 * Text that every input dialog returns, always with the result Ok.
		 */
		public volatile String answerText = "";
		/**
		 * Read only through isCanceled; nothing in the kit sets it.
		 */
		public volatile boolean canceled;
		public void lockEditor() { }
		public void unlockEditor() { }
		public void lockCancel() { }
		public void unlockCancel() { }
		public boolean isCanceled() { return canceled; }
		public void setMessage(String m) { messages.add(m); }
		public void closeEditor() { }
		public boolean getYesNo(String m) { prompts.add(m); return true; }
		public boolean getYesNo(String m, IVEShouldBreakListener b, ACTION_DESTINATION d) { prompts.add(m); return true; }
		public void showErrorMessage(String m) { messages.add("ERROR " + m); }
		public void showErrorMessage(String m, Exception e) { messages.add("ERROR " + m); }
		/**
		 * The same fixed track text for every card read request.
		 */
		public String getMSRTrack2(String m) { return "4000000000000002=3012"; }
		public IVEAdvInfo getInfo(String info) { return null; }
		public IVEExtInfo getExtInfo(EVEDialogType t, String title, String m, EVEInputMode mode, int min, int max, EVEAuthorityLevel l, IVEShouldBreakListener b) {
			prompts.add(m);
			return new IVEExtInfo() {
				public String getResultText() { return answerText; }
				public EVEDialogResult getDialogResult() { return EVEDialogResult.Ok; }
			};
		}
	}
}
