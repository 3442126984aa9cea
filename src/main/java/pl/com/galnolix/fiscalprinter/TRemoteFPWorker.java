/*
 * Converts fiscal printer, card payment and kitchen document data to and from UDR structs and
 * tables, and maps command names and errors for a command-based exchange. Every request struct
 * starts from createUdr, which stores the command name in a "Function" field, and replies are
 * checked with isResultOK and generateException. Most data types have a writer that copies getters
 * into named fields and a reader that uses the same names. Readers either copy into concrete
 * objects up front (payments, totalizers, discounts, VAT rates) or return anonymous views that
 * re-read the wrapped struct on each getter call and fall back to defaults. All members are static
 * and share no state, so calls may come in any order.
 */
package pl.com.galnolix.fiscalprinter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.TEFTPrintableData;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.FPDiscountType;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPCashInOutByExtType;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPCurrencyPayment;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPCustomShiftReportDef;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPDiscount;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPExtPaymentDescription;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPPayment;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPTransactionExtInfo;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPVatRate;
import pl.com.galnolix.kitchenserverdisplay.EKitchenDocException;
import pl.com.galnolix.kitchenserverdisplay.EOrderNumberException;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay.IDocDisplayItem;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrDebug;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Holds only static helpers and the command enum; it has no fields or instance state, so it is
 * never used through an instance. Keeping both directions of each conversion here makes the field
 * names a single contract. A renamed key must change in the writer and the reader together, or the
 * reader will throw or quietly fall back to its default.
 */
class TRemoteFPWorker {

	/**
	 * Command vocabulary shared by both sides of the exchange. A new constant needs a case in
	 * getCommandName and a matching test in getCommandByName, or it cannot be sent or recognised.
	 */
	enum FPCommandType {
		beginFiscalReceipt, cancelReceipt, cashIn, cashOut, closeConnection, displayMessage, endFiscalReceipt, getDeviceDateTime, getMaxLinesCount,
		getPrinterStatus, getRecItemRoundupMethod, initialize, isCashCalculated, isDepositAsOnlyItemAllowed, isDepositInFirstLineAllowed,
		isDepositReturnedInFirstLineAllowed, isInTransaction, isPackageFractionalQuantityAllowed, operatorLogOff, operatorLogOn, paperFeed,
		printCustomReport, printDailyReport, printPeriodicReport, printRecItem, printRecPackage, printSubTotal, printTotalCash, setParams,
		stornoRecItem, stornoRecPackage, openDrawer, printRTAP, printRTAS, printRTAN, printRTC, printRTD, printRTE, isZeroTotalizersAllowed,
		printKitchenDoc, printPreliminaryBill, printOrderNumber;
	}

	/**
	 * Maps each constant to its wire name, which is the constant name with its first letter in
	 * upper case (printRecItem becomes "PrintRecItem"). Each of the 42 current constants has a
	 * case, so the default throw is reached only by a constant added to the enum without a case
	 * here.
	 */
	static String getCommandName(FPCommandType commandType) throws EFiscalPrinterConfigException {
		switch (commandType) {
			case beginFiscalReceipt:
				return "BeginFiscalReceipt";
			case cancelReceipt:
				return "CancelReceipt";
			case cashIn:
				return "CashIn";
			case cashOut:
				return "CashOut";
			case closeConnection:
				return "CloseConnection";
			case displayMessage:
				return "DisplayMessage";
			case endFiscalReceipt:
				return "EndFiscalReceipt";
			case getDeviceDateTime:
				return "GetDeviceDateTime";
			case getMaxLinesCount:
				return "GetMaxLinesCount";
			case getPrinterStatus:
				return "GetPrinterStatus";
			case getRecItemRoundupMethod:
				return "GetRecItemRoundupMethod";
			case initialize:
				return "Initialize";
			case isCashCalculated:
				return "IsCashCalculated";
			case isDepositAsOnlyItemAllowed:
				return "IsDepositAsOnlyItemAllowed";
			case isDepositInFirstLineAllowed:
				return "IsDepositInFirstLineAllowed";
			case isDepositReturnedInFirstLineAllowed:
				return "IsDepositReturnedInFirstLineAllowed";
			case isInTransaction:
				return "IsInTransaction";
			case isPackageFractionalQuantityAllowed:
				return "IsPackageFractionalQuantityAllowed";
			case openDrawer:
				return "OpenDrawer";
			case operatorLogOff:
				return "OperatorLogOff";
			case operatorLogOn:
				return "OperatorLogOn";
			case paperFeed:
				return "PaperFeed";
			case printCustomReport:
				return "PrintCustomReport";
			case printDailyReport:
				return "PrintDailyReport";
			case printPeriodicReport:
				return "PrintPeriodicReport";
			case printRecItem:
				return "PrintRecItem";
			case printRecPackage:
				return "PrintRecPackage";
			case printRTAP:
				return "PrintRTAP";
			case printRTAS:
				return "PrintRTAS";
			case printRTAN:
				return "PrintRTAN";
			case printRTC:
				return "PrintRTC";
			case printRTD:
				return "PrintRTD";
			case printRTE:
				return "PrintRTE";
			case printSubTotal:
				return "PrintSubTotal";
			case printTotalCash:
				return "PrintTotalCash";
			case setParams:
				return "SetParams";
			case stornoRecItem:
				return "StornoRecItem";
			case stornoRecPackage:
				return "StornoRecPackage";
			case isZeroTotalizersAllowed:
				return "IsZeroTotalizersAllowed";
			case printKitchenDoc:
				return "PrintKitchenDoc";
			case printPreliminaryBill:
				return "PrintPreliminaryBill";
			case printOrderNumber:
				return "PrintOrderNumber";
			default:
				// The message text is looked up by key in the Messages bundle, so the exception
				// carries a localized description and not the offending value.
				throw new EFiscalPrinterConfigException(Messages.getInstance().getString("TRemoteFPWorker.Nieprawidlowy_typ_rozkazu"));
		}
	}

	/**
	 * Reverse of getCommandName, tried in a fixed order with compareToIgnoreCase, so
	 * "printrecitem" and "PRINTRECITEM" both yield printRecItem. Each wire name is distinct, so
	 * the test order does not change the result. A null name fails on the first comparison with a
	 * NullPointerException and does not reach the configuration exception.
	 */
	static FPCommandType getCommandByName(String name) throws EFiscalPrinterConfigException {
		if (name.compareToIgnoreCase("BeginFiscalReceipt") == 0)
			return FPCommandType.beginFiscalReceipt;

		if (name.compareToIgnoreCase("CancelReceipt") == 0)
			return FPCommandType.cancelReceipt;

		if (name.compareToIgnoreCase("CashIn") == 0)
			return FPCommandType.cashIn;

		if (name.compareToIgnoreCase("CashOut") == 0)
			return FPCommandType.cashOut;

		if (name.compareToIgnoreCase("CloseConnection") == 0)
			return FPCommandType.closeConnection;

		if (name.compareToIgnoreCase("DisplayMessage") == 0)
			return FPCommandType.displayMessage;

		if (name.compareToIgnoreCase("EndFiscalReceipt") == 0)
			return FPCommandType.endFiscalReceipt;

		if (name.compareToIgnoreCase("GetDeviceDateTime") == 0)
			return FPCommandType.getDeviceDateTime;

		if (name.compareToIgnoreCase("GetMaxLinesCount") == 0)
			return FPCommandType.getMaxLinesCount;

		if (name.compareToIgnoreCase("GetPrinterStatus") == 0)
			return FPCommandType.getPrinterStatus;

		if (name.compareToIgnoreCase("GetRecItemRoundupMethod") == 0)
			return FPCommandType.getRecItemRoundupMethod;

		if (name.compareToIgnoreCase("Initialize") == 0)
			return FPCommandType.initialize;

		if (name.compareToIgnoreCase("IsCashCalculated") == 0)
			return FPCommandType.isCashCalculated;

		if (name.compareToIgnoreCase("IsDepositAsOnlyItemAllowed") == 0)
			return FPCommandType.isDepositAsOnlyItemAllowed;

		if (name.compareToIgnoreCase("IsDepositInFirstLineAllowed") == 0)
			return FPCommandType.isDepositInFirstLineAllowed;

		if (name.compareToIgnoreCase("IsDepositReturnedInFirstLineAllowed") == 0)
			return FPCommandType.isDepositReturnedInFirstLineAllowed;

		if (name.compareToIgnoreCase("IsInTransaction") == 0)
			return FPCommandType.isInTransaction;

		if (name.compareToIgnoreCase("IsPackageFractionalQuantityAllowed") == 0)
			return FPCommandType.isPackageFractionalQuantityAllowed;

		if (name.compareToIgnoreCase("OpenDrawer") == 0)
			return FPCommandType.openDrawer;

		if (name.compareToIgnoreCase("OperatorLogOff") == 0)
			return FPCommandType.operatorLogOff;

		if (name.compareToIgnoreCase("OperatorLogOn") == 0)
			return FPCommandType.operatorLogOn;

		if (name.compareToIgnoreCase("PaperFeed") == 0)
			return FPCommandType.paperFeed;

		if (name.compareToIgnoreCase("PrintCustomReport") == 0)
			return FPCommandType.printCustomReport;

		if (name.compareToIgnoreCase("PrintDailyReport") == 0)
			return FPCommandType.printDailyReport;

		if (name.compareToIgnoreCase("PrintPeriodicReport") == 0)
			return FPCommandType.printPeriodicReport;

		if (name.compareToIgnoreCase("PrintRecItem") == 0)
			return FPCommandType.printRecItem;

		if (name.compareToIgnoreCase("PrintRecPackage") == 0)
			return FPCommandType.printRecPackage;

		if (name.compareToIgnoreCase("PrintRTAP") == 0)
			return FPCommandType.printRTAP;

		if (name.compareToIgnoreCase("PrintRTAS") == 0)
			return FPCommandType.printRTAS;

		if (name.compareToIgnoreCase("PrintRTAN") == 0)
			return FPCommandType.printRTAN;

		if (name.compareToIgnoreCase("PrintRTC") == 0)
			return FPCommandType.printRTC;

		if (name.compareToIgnoreCase("PrintRTD") == 0)
			return FPCommandType.printRTD;

		if (name.compareToIgnoreCase("PrintRTE") == 0)
			return FPCommandType.printRTE;

		if (name.compareToIgnoreCase("PrintSubTotal") == 0)
			return FPCommandType.printSubTotal;

		if (name.compareToIgnoreCase("PrintTotalCash") == 0)
			return FPCommandType.printTotalCash;

		if (name.compareToIgnoreCase("SetParams") == 0)
			return FPCommandType.setParams;

		if (name.compareToIgnoreCase("StornoRecItem") == 0)
			return FPCommandType.stornoRecItem;

		if (name.compareToIgnoreCase("StornoRecPackage") == 0)
			return FPCommandType.stornoRecPackage;

		if (name.compareToIgnoreCase("IsZeroTotalizersAllowed") == 0)
			return FPCommandType.isZeroTotalizersAllowed;

		if (name.compareToIgnoreCase("PrintKitchenDoc") == 0)
			return FPCommandType.printKitchenDoc;

		if (name.compareToIgnoreCase("PrintPreliminaryBill") == 0)
			return FPCommandType.printPreliminaryBill;

		if (name.compareToIgnoreCase("PrintOrderNumber") == 0)
			return FPCommandType.printOrderNumber;

		// Unlike getCommandName, this message appends the name that was received, so an unknown
		// command from the other side can be seen in the error.
		throw new EFiscalPrinterConfigException(Messages.getInstance().getString("TRemoteFPWorker.Nieprawidlowa_nazwa_rozkazu_") + name);
	}

	/**
	 * Every request begins here. The caller then adds its arguments to the returned struct, and
	 * the receiver reads "Function" back through getCommandByName to choose the handler.
	 */
	static TBasicUdrStruct createUdr(FPCommandType commandType) throws EFiscalPrinterConfigException {
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addStringValue("Function", getCommandName(commandType));
		return struct;
	}

	/**
	 * A reply counts as successful only when it has a boolean "Result" field that is true. A
	 * missing field, or any other failure that raises UdrException, is treated as failure instead
	 * of being propagated.
	 */
	static boolean isResultOK(UdrStruct udr) {

		try {
			return udr.getFieldBooleanValue("Result");
		} catch (UdrException z) {
		}
		return false;
	}

	/**
	 * Turns the "Exception" sub-struct of a reply into a thrown EFiscalPrinterException, using the
	 * layout written by generateUdrFromException. It returns normally when there is nothing to
	 * raise, so callers can call it and then go on to read the result.
	 */
	static void generateException(UdrStruct udr) throws EFiscalPrinterException {
		try {
			String message = null;
			String causeMessage = null;
			Integer type = null;
			Integer nativeCode = null;
			String nativeMessage = null;

			// With no "Exception" field this throws UdrException, which the catch at the end
			// swallows, so a reply without error details makes the method return quietly.
			UdrStruct ex = udr.getFieldStructValue("Exception");

			if (ex.hasField("Message"))
				message = ex.getFieldStringValue("Message");

			if (ex.hasField("CauseMessage"))
				causeMessage = ex.getFieldStringValue("CauseMessage");

			if (ex.hasField("Type"))
				type = ex.getFieldIntegerValue("Type");

			if (ex.hasField("NativeCode"))
				nativeCode = ex.getFieldIntegerValue("NativeCode");

			if (ex.hasField("NativeMessage"))
				nativeMessage = ex.getFieldStringValue("NativeMessage");

			// The fields present decide which constructor is used. Message, CauseMessage and Type
			// together give the full error description. Message and CauseMessage alone give a
			// plain cause. Message and Type give the error description without a cause. Message
			// alone gives a bare exception.
			EFiscalPrinterException ee = null;
			// Message is the only field required to raise an error. Without it the method returns
			// normally even if Type or CauseMessage are present, so the caller goes on as if there
			// were no error.
			if (message != null)
				if (causeMessage != null)
					if (type != null) {
						// A missing native code or native message is replaced by 0 or "" so that
						// TFPErrorDescription always gets concrete values. For example, Type 3
						// with no native fields gives a TRANSACTION_ERROR with code 0 and an empty
						// message.
						if (nativeCode == null)
							nativeCode = 0;
						if (nativeMessage == null)
							nativeMessage = "";
						ee = new EFiscalPrinterException(message, new TFPErrorDescription(fpErrorTypeFromInt(type), nativeCode, nativeMessage),
								new Exception(causeMessage));
					} else
						ee = new EFiscalPrinterException(message, new Exception(causeMessage));
				else if (type != null)
					ee = new EFiscalPrinterException(message, new TFPErrorDescription(fpErrorTypeFromInt(type), nativeCode == null ? 0 : nativeCode,
							nativeMessage == null ? "" : nativeMessage));
				else
					ee = new EFiscalPrinterException(message);
			else
				return;

			// The thrown EFiscalPrinterException is not a UdrException, so it passes through the
			// catch below to the caller. Only failures that come from reading the struct are
			// swallowed.
			throw ee;

		} catch (UdrException z) {
		}
	}

	/**
	 * Serialises a fiscal printer exception into the struct that generateException reads back.
	 * Message, Type, NativeCode and NativeMessage are always written; CauseMessage is written only
	 * when there is a cause. The cause is rebuilt on the other side as a plain Exception holding
	 * that text.
	 */
	static UdrStruct generateUdrFromException(EFiscalPrinterException ex) {

		TBasicUdrStruct udr = new TBasicUdrStruct();

		String causeMessage = "";
		udr.addStringValue("Message", ex.getMessage());
		Throwable th = ex.getCause();
		// Each pass adds a line separator, so the text is non-empty exactly when ex has at least
		// one cause. The text only decides whether to write CauseMessage; the value written is the
		// message of the immediate cause alone.
		while (th != null) {
			causeMessage += th.getMessage();
			causeMessage += System.getProperty("line.separator");
			th = th.getCause();
		}
		if (causeMessage.length() > 0)
			udr.addStringValue("CauseMessage", ex.getCause().getMessage());

		// The error type goes through fpErrorType2Int so that generateException can map it back
		// with fpErrorTypeFromInt. For example, LINE_ERROR is written as 1 and read back as
		// LINE_ERROR.
		EFiscalPrinterException.IFPErrorDescription edesc = ex.getErrorDescription();

		udr.addIntegerValue("Type", fpErrorType2Int(edesc.getType()));
		udr.addIntegerValue("NativeCode", new Integer(edesc.getNativeErrorCode()));
		udr.addStringValue("NativeMessage", edesc.getMessage());

		return udr;
	}

	/**
	 * Card payment printer variant. It writes only Message and an optional CauseMessage, with no
	 * Type field. When this struct is read by generateException, a struct with a cause becomes a
	 * plain cause exception, and one without a cause becomes a bare exception with no error
	 * description.
	 */
	static UdrStruct generateUdrFromException(ECardPaymentPrinterException ex) {
		TBasicUdrStruct udr = new TBasicUdrStruct();

		String causeMessage = "";
		udr.addStringValue("Message", ex.getMessage());
		Throwable th = ex.getCause();
		while (th != null) {
			causeMessage += th.getMessage();
			causeMessage += System.getProperty("line.separator");
			th = th.getCause();
		}
		if (causeMessage.length() > 0)
			udr.addStringValue("CauseMessage", ex.getCause().getMessage());

		return udr;
	}

	/**
	 * Kitchen document variant with the same layout as the card payment one: Message, plus
	 * CauseMessage only when the exception has a cause.
	 */
	static UdrStruct generateUdrFromException(EKitchenDocException ex) {
		TBasicUdrStruct udr = new TBasicUdrStruct();

		String causeMessage = "";
		udr.addStringValue("Message", ex.getMessage());
		Throwable th = ex.getCause();
		while (th != null) {
			causeMessage += th.getMessage();
			causeMessage += System.getProperty("line.separator");
			th = th.getCause();
		}
		if (causeMessage.length() > 0)
			udr.addStringValue("CauseMessage", ex.getCause().getMessage());

		return udr;
	}

	/**
	 * Order number variant, again Message plus an optional CauseMessage. The four overloads are
	 * chosen at compile time by the declared exception type, so a caller holding only a general
	 * Exception cannot reach them.
	 */
	static UdrStruct generateUdrFromException(EOrderNumberException ex) {
		TBasicUdrStruct udr = new TBasicUdrStruct();

		String causeMessage = "";
		udr.addStringValue("Message", ex.getMessage());
		Throwable th = ex.getCause();
		while (th != null) {
			causeMessage += th.getMessage();
			causeMessage += System.getProperty("line.separator");
			th = th.getCause();
		}
		if (causeMessage.length() > 0)
			udr.addStringValue("CauseMessage", ex.getCause().getMessage());

		return udr;
	}

	/**
	 * Decodes the integer error type: 0 to 3 map to their own kinds, and any other value falls
	 * back to IO_ERROR. For example, 7 becomes IO_ERROR, so an unknown code from the other side
	 * still produces a usable exception. The Integer is unboxed by the comparison.
	 */
	static EFiscalPrinterException.FPErrorType fpErrorTypeFromInt(Integer type) {
		if (type == 0)
			return EFiscalPrinterException.FPErrorType.IO_ERROR;
		if (type == 1)
			return EFiscalPrinterException.FPErrorType.LINE_ERROR;
		if (type == 2)
			return EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE;
		if (type == 3)
			return EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR;
		return EFiscalPrinterException.FPErrorType.IO_ERROR;
	}

	/**
	 * Inverse of fpErrorTypeFromInt for the four known kinds. The default branch also writes 0,
	 * which the reader decodes as IO_ERROR.
	 */
	static Integer fpErrorType2Int(EFiscalPrinterException.FPErrorType type) {
		switch (type) {
			case IO_ERROR:
				return 0;
			case LINE_ERROR:
				return 1;
			case OPERATION_NOT_POSSIBLE:
				return 2;
			case TRANSACTION_ERROR:
				return 3;
			default:
				return 0;
		}
	}

	/**
	 * Builds an operator from the three name parts only; the last two constructor arguments are
	 * always empty strings. fpShiftReportFromUdr rebuilds its operator the same way, so only these
	 * three values cross the exchange.
	 */
	static IFiscalPrinter.IFPOperator generateFPOperator(String name, String firstName, String familyName) {
		return new TFPOperator(name, firstName, familyName, "", "");
	}

	/**
	 * Each totalizer becomes a struct with its VAT rate value, tax-free flag, gross total and VAT
	 * total. The rate letter is not stored, so a totalizer read back by fpTotalizersFromUdrTab has
	 * no letter taken from this data.
	 */
	static UdrTable fpTotalizers2UdrTab(IFiscalPrinter.IFPTotalizer[] totalizers) {
		TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		for (int i = 0; i < totalizers.length; i++) {
			TBasicUdrStruct struct = new TBasicUdrStruct();
			struct.addBigDecimalValue("VatRateValue", totalizers[i].getVatRate().getValue().asBigDecimal());
			struct.addBooleanValue("IsTaxFree", totalizers[i].getVatRate().isTaxFree());
			struct.addBigDecimalValue("TotalBrutto", totalizers[i].getTotalBrutto().asBigDecimal());
			struct.addBigDecimalValue("TotalVat", totalizers[i].getTotalVat().asBigDecimal());
			// A failing addElement is only printed and the loop goes on. In that case the returned
			// table has fewer rows than the input array and the caller is not told.
			try {
				table.addElement(struct);
			} catch (UdrException z) {
				z.printStackTrace();
			}
		}
		return table;
	}

	/**
	 * Despite its name, this reads one row (a struct) and not a whole table. The caller iterates
	 * the table and calls it once per element. A missing field throws UdrException.
	 */
	static IFiscalPrinter.IFPTotalizer fpTotalizersFromUdrTab(UdrStruct struct) throws UdrException {

		BigDecimal totalBrutto = struct.getFieldBigDecimalValue("TotalBrutto");
		BigDecimal totalVat = struct.getFieldBigDecimalValue("TotalVat");
		BigDecimal vatRateValue = struct.getFieldBigDecimalValue("VatRateValue");
		boolean isTaxFree = struct.getFieldBooleanValue("IsTaxFree");

		return new TTotalizer(totalBrutto, totalVat, vatRateValue, isTaxFree);
	}

	/**
	 * Writes every status value together with its availability flag. Counts, cash, unique number
	 * and version strings are written even when their flag is false, so the reader can rely on
	 * each field existing and check the flag for meaning.
	 */
	static UdrStruct fpStatus2Udr(IFiscalPrinter.IFPStatus status) {
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addBooleanValue("IsReceiptCount", status.isReceiptCount());
		struct.addIntegerValue("ReceiptCount", status.getReceiptCount());
		struct.addBooleanValue("IsInvoiceCount", status.isInvoiceCount());
		struct.addIntegerValue("InvoiceCount", status.getInvoiceCount());
		struct.addBooleanValue("IsReportCount", status.isReportCount());
		struct.addIntegerValue("ReportCount", status.getReportCount());
		struct.addBooleanValue("IsTotalizers", status.isTotalizers());
		// When there are no totalizers an empty STRUCT table is stored instead of leaving the
		// field out. Readers can then always fetch "Totalizers" (and "TotalizersFV" below) without
		// catching a missing-field error.
		if (status.isTotalizers())
			struct.addTableValue("Totalizers", fpTotalizers2UdrTab(status.getTotalizers()));
		else
			struct.addTableValue("Totalizers", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
		struct.addBooleanValue("IsTotalizersFV", status.isTotalizersFV());
		if (status.isTotalizersFV())
			struct.addTableValue("TotalizersFV", fpTotalizers2UdrTab(status.getTotalizersFV()));
		else
			struct.addTableValue("TotalizersFV", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
		struct.addBooleanValue("IsCash", status.isCash());
		struct.addBigDecimalValue("Cash", status.getCash().asBigDecimal());
		struct.addBooleanValue("IsWorkMode", status.isWorkMode());
		// Only FISCAL and TRAINING produce a "WorkMode" field. Any other value returned by
		// getWorkMode adds no field, and a reader that needs it will then get a UdrException.
		switch (status.getWorkMode()) {
			case FISCAL:
				struct.addStringValue("WorkMode", "FISCAL");
				break;
			case TRAINING:
				struct.addStringValue("WorkMode", "TRAINING");
				break;
		}
		struct.addBooleanValue("IsRAMClearCount", status.isRAMClearCount());
		struct.addIntegerValue("RAMClearCount", status.getRAMClearCount());
		struct.addBooleanValue("IsUniqueNumber", status.isUniqueNumber());
		struct.addStringValue("UniqueNumber", status.getUniqueNumber());
		struct.addBooleanValue("IsVersionInfo", status.isVersionInfo());
		struct.addStringValue("DeviceType",status.getDeviceType());
		struct.addStringValue("FirmwareVersion",status.getFirmwareVersion());
		return struct;
	}

	/**
	 * The whole status struct is handed to TFPStatus, which does its own field reading. The keys
	 * written by fpStatus2Udr are therefore the contract with that class.
	 */
	static IFiscalPrinter.IFPStatus fpStatusFromUdr(UdrStruct udr) throws UdrException {
		return new TFPStatus(udr);
	}

	/**
	 * Builds one row per payment with convertFPPayment2Udr, keeping the array order. The row
	 * layout is the one convertUdr2FPPayment reads back.
	 */
	static UdrTable fpPayment2UdrTab(IFiscalPrinter.IFPPayment[] payments) throws UdrException {
		TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		for (int i = 0; i < payments.length; i++)
			table.addElement(convertFPPayment2Udr(payments[i]));
		return table;
	}

	/**
	 * Each payment method is stored as an amount in the default currency plus the same amount in
	 * the payment currency, for example Cash and CashInCurrency. Card and coupon payments also
	 * carry nested description tables. Every field is written unconditionally, so the reader can
	 * fetch them all without checking.
	 */
	private static UdrStruct convertFPPayment2Udr(IFiscalPrinter.IFPPayment payment) throws UdrException {
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addStringValue("CurrencyCode", payment.getCurrencyCode());
		struct.addBigDecimalValue("CurrencyRate", payment.getCurrencyRate().asBigDecimal());
		struct.addBooleanValue("IsDefaultCurrency", payment.isDefaultCurrency());
		struct.addBigDecimalValue("Cash", payment.getCash().asBigDecimal());
		struct.addBigDecimalValue("CashInCurrency", payment.getCashInCurrency().asBigDecimal());
		struct.addBigDecimalValue("MoneyTransfer", payment.getMoneyTransfer().asBigDecimal());
		struct.addBigDecimalValue("MoneyTransferInCurrency", payment.getMoneyTransferInCurrency().asBigDecimal());
		struct.addBigDecimalValue("Card", payment.getCard().asBigDecimal());
		struct.addBigDecimalValue("CardInCurrency", payment.getCardInCurrency().asBigDecimal());
		// The card and coupon breakdowns are stored as nested STRUCT tables built by
		// convertFPExtPaymentDescTab2Udr. An empty description array gives an empty table, not a
		// missing field.
		struct.addTableValue("CardDescription", convertFPExtPaymentDescTab2Udr(payment.getCardDescription()));
		struct.addStringValue("CardCode", payment.getCardCode());
		struct.addBigDecimalValue("Check", payment.getCheck().asBigDecimal());
		struct.addBigDecimalValue("CheckInCurrency", payment.getCheckInCurrency().asBigDecimal());
		struct.addStringValue("CheckNumber", payment.getCheckNumber());
		struct.addBigDecimalValue("Credit", payment.getCredit().asBigDecimal());
		struct.addBigDecimalValue("CreditInCurrency", payment.getCreditInCurrency().asBigDecimal());
		struct.addStringValue("CreditCardCode", payment.getCreditCardCode());
		struct.addBigDecimalValue("Coupon", payment.getCoupon().asBigDecimal());
		struct.addBigDecimalValue("CouponInCurrency", payment.getCouponInCurrency().asBigDecimal());
		struct.addTableValue("CouponDescription", convertFPExtPaymentDescTab2Udr(payment.getCouponDescription()));
		struct.addBigDecimalValue("Residual", payment.getResidual().asBigDecimal());
		struct.addBigDecimalValue("ResidualInCurrency", payment.getResidualInCurrency().asBigDecimal());
		struct.addBigDecimalValue("Total", payment.getTotal().asBigDecimal());
		struct.addBigDecimalValue("TotalInCurrency", payment.getTotalInCurrency().asBigDecimal());
		struct.addBigDecimalValue("Change", payment.getChange().asBigDecimal());
		struct.addBigDecimalValue("ChangeInCurrency", payment.getChangeInCurrency().asBigDecimal());
		return struct;
	}

	/**
	 * Preserves the order of the description array, one struct per entry. A failing addElement
	 * propagates as UdrException instead of dropping the row.
	 */
	private static UdrTable convertFPExtPaymentDescTab2Udr(IFPExtPaymentDescription[] paymens) throws UdrException {
		TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		for (int i = 0; i < paymens.length; i++)
			table.addElement(convertFPExtPaymentDesc2Udr(paymens[i]));
		return table;
	}

	/**
	 * Field order here does not matter, because convertUdr2FPExtPaymentDesc reads by name. Note
	 * that its constructor takes value before valueInCurrency, which is the reverse of the order
	 * written here.
	 */
	private static UdrStruct convertFPExtPaymentDesc2Udr(IFPExtPaymentDescription desc) {
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addStringValue("Name", desc.getName());
		struct.addBigDecimalValue("ValueInCurrency", desc.getValueInCurrency().asBigDecimal());		
		struct.addBigDecimalValue("Value", desc.getValue().asBigDecimal());		
		return struct;
	}

	/**
	 * Sizes the array from getCount and casts every element to UdrStruct. This relies on the table
	 * being a STRUCT table like the ones fpPayment2UdrTab builds. A row of another type fails with
	 * ClassCastException.
	 */
	static IFiscalPrinter.IFPPayment[] fpPaymentFromUdrTab(UdrTable table) throws UdrException {
		IFiscalPrinter.IFPPayment[] payments = new IFiscalPrinter.IFPPayment[table.getCount()];
		for (int i = 0; i < table.getCount(); i++)
			payments[i] = convertUdr2FPPayment((UdrStruct) table.getValue(i));
		return payments;
	}

	/**
	 * Copies every field written by convertFPPayment2Udr into a new TFPPayment. Any missing field
	 * stops the conversion with UdrException, so no half-filled payment is returned.
	 */
	private static IFPPayment convertUdr2FPPayment(UdrStruct udr) throws UdrException {
		TFPPayment payment = new TFPPayment();
		try {
			payment.setCurrencyCode(udr.getFieldStringValue("CurrencyCode"));
			payment.setCurrencyRate(udr.getFieldBigDecimalValue("CurrencyRate"));
			payment.setIsDefaultCurrency(udr.getFieldBooleanValue("IsDefaultCurrency"));
			payment.setCash(udr.getFieldBigDecimalValue("Cash"));
			payment.setCashInCurrency(udr.getFieldBigDecimalValue("CashInCurrency"));
			payment.setMoneyTransfer(udr.getFieldBigDecimalValue("MoneyTransfer"));
			payment.setMoneyTransferInCurrency(udr.getFieldBigDecimalValue("MoneyTransferInCurrency"));
			payment.setCard(udr.getFieldBigDecimalValue("Card"));
			payment.setCardInCurrency(udr.getFieldBigDecimalValue("CardInCurrency"));
			payment.setCardDescription(convertUdr2FPExtPaymentDescTab(udr.getFieldTableValue("CardDescription")));
			payment.setCardCode(udr.getFieldStringValue("CardCode"));
			payment.setCheck(udr.getFieldBigDecimalValue("Check"));
			payment.setCheckInCurrency(udr.getFieldBigDecimalValue("CheckInCurrency"));
			payment.setCheckNumber(udr.getFieldStringValue("CheckNumber"));
			payment.setCredit(udr.getFieldBigDecimalValue("Credit"));
			payment.setCreditInCurrency(udr.getFieldBigDecimalValue("CreditInCurrency"));
			payment.setCreditCardCode(udr.getFieldStringValue("CreditCardCode"));
			payment.setCoupon(udr.getFieldBigDecimalValue("Coupon"));
			payment.setCouponInCurrency(udr.getFieldBigDecimalValue("CouponInCurrency"));
			payment.setCouponDescription(convertUdr2FPExtPaymentDescTab(udr.getFieldTableValue("CouponDescription")));
			payment.setResidual(udr.getFieldBigDecimalValue("Residual"));
			payment.setResidualInCurrency(udr.getFieldBigDecimalValue("ResidualInCurrency"));
			payment.setTotal(udr.getFieldBigDecimalValue("Total"));
			payment.setTotalInCurrency(udr.getFieldBigDecimalValue("TotalInCurrency"));
			payment.setChange(udr.getFieldBigDecimalValue("Change"));
			payment.setChangeInCurrency(udr.getFieldBigDecimalValue("ChangeInCurrency"));
		} catch (RuntimeException e) {
			throw new UdrException(e.getMessage(), e);
		}
		return payment;
	}

	/**
	 * Reverse of convertFPExtPaymentDescTab2Udr. The result array has the same length and order as
	 * the table, and an empty table gives an empty array.
	 */
	private static IFPExtPaymentDescription[] convertUdr2FPExtPaymentDescTab(UdrTable table) throws UdrException {
		IFPExtPaymentDescription[] descs = new IFPExtPaymentDescription[table.getCount()];
		for (int i = 0; i < table.getCount(); i++)
			descs[i] = convertUdr2FPExtPaymentDesc((UdrStruct) table.getValue(i));
		return descs;
	}

	private static IFPExtPaymentDescription convertUdr2FPExtPaymentDesc(UdrStruct udr) throws UdrException {
		String name = udr.getFieldStringValue("Name");
		BigDecimal value = udr.getFieldBigDecimalValue("Value");
		BigDecimal valueInCurrency = udr.getFieldBigDecimalValue("ValueInCurrency");
		return new TFPExtPaymentDescription(name, value, valueInCurrency);
	}

	/**
	 * The discount type is encoded as an integer through TFPDiscount.discountType2Int, and
	 * fpDiscountFromUdr hands that integer back to the TFPDiscount constructor. Receipt items, by
	 * contrast, store their discount type as the enum name string.
	 */
	static UdrStruct fpDiscount2Udr(IFiscalPrinter.IFPDiscount discount) {
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addBigDecimalValue("Value", discount.getValue().asBigDecimal());
		struct.addIntegerValue("Type", TFPDiscount.discountType2Int(discount.getType()));
		return struct;
	}

	static IFiscalPrinter.IFPDiscount fpDiscountFromUdr(UdrStruct udr) throws UdrException {
		return new TFPDiscount(udr.getFieldIntegerValue("Type"), udr.getFieldBigDecimalValue("Value"));
	}

	/**
	 * Each entry becomes a struct with its text and an integer type code from
	 * TFPTransactionExtInfo.type2Int. fpTransactionExtInfoFromUdrTab passes that code back to the
	 * TFPTransactionExtInfo constructor.
	 */
	static UdrTable fpTransactionExtInfo2UdrTab(IFPTransactionExtInfo[] infos) throws UdrException {
		TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		for (int i = 0; i < infos.length; i++) {
			TBasicUdrStruct struct = new TBasicUdrStruct();
			struct.addStringValue("Info", infos[i].getInfo());
			struct.addIntegerValue("Type", TFPTransactionExtInfo.type2Int(infos[i].getType()));
			table.addElement(struct);
		}
		return table;
	}

	/**
	 * Rows are read in table order. The first row that lacks Type or Info stops the conversion
	 * with UdrException, and no partial array is returned.
	 */
	static IFPTransactionExtInfo[] fpTransactionExtInfoFromUdrTab(UdrTable table) throws UdrException {
		IFPTransactionExtInfo[] infos = new IFPTransactionExtInfo[table.getCount()];
		for (int i = 0; i < table.getCount(); i++) {
			UdrStruct struct = (UdrStruct) table.getValue(i);
			infos[i] = new TFPTransactionExtInfo(struct.getFieldIntegerValue("Type"), struct.getFieldStringValue("Info"));
		}
		return infos;
	}

	/**
	 * The operator is flattened into three name strings, the shift times into Date values, and
	 * payments and cash-in/out breakdowns into nested tables. Every field is written
	 * unconditionally, so any null monetary getter or report part fails here before anything is
	 * sent.
	 */
	static UdrStruct fpShiftReport2Udr(IFPCustomShiftReportDef report) throws UdrException {
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addStringValue("OperatorName", report.getOperator().getName());
		struct.addStringValue("OperatorFirstName", report.getOperator().getFirstName());
		struct.addStringValue("OperatorFamilyName", report.getOperator().getFamilyName());
		struct.addStringValue("EcrNumber", report.getECRNumber());
		// Shift times are stored as Date. fpShiftReportFromUdr turns them back into IDateTime by
		// way of their millisecond values, so the exact instant is kept.
		struct.addDateValue("ShiftBeginTime", report.getShiftBeginTime().getTime());
		struct.addDateValue("ShiftEndTime", report.getShiftEndTime().getTime());
		struct.addBigDecimalValue("TotalIncome", report.getTotalIncome().asBigDecimal());
		struct.addBigDecimalValue("TotalOutcome", report.getTotalOutcome().asBigDecimal());
		struct.addTableValue("PaymentInfo", fpPayment2UdrTab(report.getPaymentInfo()));
		struct.addBigDecimalValue("TotalCashIn", report.getTotalCashIn().asBigDecimal());
		struct.addBigDecimalValue("TotalCashOut", report.getTotalCashOut().asBigDecimal());
		struct.addBigDecimalValue("TotalCash", report.getTotalCash().asBigDecimal());
		struct.addBigDecimalValue("TotalCashInForBill", report.getTotalCashInForBill().asBigDecimal());
		struct.addBigDecimalValue("TotalChange", report.getTotalChange().asBigDecimal());
		struct.addIntegerValue("TotalReceiptCount", report.getTotalReceiptCount());
		struct.addIntegerValue("TotalCanceledReceiptCount", report.getTotalCanceledReceiptCount());
		struct.addIntegerValue("TotalStornoCount", report.getTotalStornoCount());
		struct.addBigDecimalValue("TotalDeposit", report.getTotalDeposit().asBigDecimal());
		struct.addBigDecimalValue("TotalDepositReturned", report.getTotalDepositReturned().asBigDecimal());
		struct.addBigDecimalValue("TotalPrepaid", report.getTotalPrepaid().asBigDecimal());
		struct.addIntegerValue("TotalPrepaidCount", report.getTotalPrepaidCount());
		struct.addBigDecimalValue("TotalBill", report.getTotalBill().asBigDecimal());
		struct.addBigDecimalValue("TotalSale", report.getTotalSale().asBigDecimal());
		struct.addBigDecimalValue("TotalDiscount", report.getTotalDiscount().asBigDecimal());
		struct.addBigDecimalValue("TotalPercentDiscount", report.getTotalPercentDiscount().asBigDecimal());
		struct.addBigDecimalValue("TotalValueDiscount", report.getTotalValueDiscount().asBigDecimal());
		struct.addIntegerValue("TotalBillCount", report.getTotalBillCount());
		struct.addTableValue("CashInByExtType", fpCashInOut2UdrTab(report.getCashInByExtType()));
		struct.addTableValue("CashOutByExtType", fpCashInOut2UdrTab(report.getCashOutByExtType()));
		return struct;
	}

	/**
	 * Only the operator and the two shift times are decoded here. The whole struct is passed on to
	 * TFPCustomShiftReportDef, which reads the remaining totals and tables itself, and this is
	 * where the EFiscalPrinterException in the signature can arise.
	 */
	static IFPCustomShiftReportDef fpShiftReportFromUdr(UdrStruct udr) throws UdrException, EFiscalPrinterException {
		TFPOperator operator = new TFPOperator(udr.getFieldStringValue("OperatorName"), udr.getFieldStringValue("OperatorFirstName"), udr
				.getFieldStringValue("OperatorFamilyName"), "", "");
		// getTime on the Date gives epoch milliseconds, which TDateTimeFactory turns into the
		// project's date-time type. A missing ShiftBeginTime or ShiftEndTime throws UdrException.
		IDateTime beginShitfTime = TDateTimeFactory.createDateTime(udr.getFieldDateValue("ShiftBeginTime").getTime());
		IDateTime endShitfTime = TDateTimeFactory.createDateTime(udr.getFieldDateValue("ShiftEndTime").getTime());
		return new TFPCustomShiftReportDef(operator, udr, beginShitfTime, endShitfTime);
	}

	/**
	 * Only the rate value and the tax-free flag are carried, not the rate letter. fpVatRateFromUdr
	 * therefore builds its TFPVatRate from these two values alone.
	 */
	static UdrStruct fpVatRate2Udr(IFPVatRate vatRate) {
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addBigDecimalValue("VatRateValue", vatRate.getValue().asBigDecimal());
		struct.addBooleanValue("IsTaxFree", vatRate.isTaxFree());
		return struct;
	}

	static IFPVatRate fpVatRateFromUdr(UdrStruct struct) throws UdrException {
		BigDecimal vatRateValue = struct.getFieldBigDecimalValue("VatRateValue");
		boolean isTaxFree = struct.getFieldBooleanValue("IsTaxFree");
		return new TFPVatRate(vatRateValue, isTaxFree);
	}

	/**
	 * Flattens the card terminal's receipt data into a struct, adding a Copy flag taken from the
	 * caller and not from data. Dates are stored as Date and amounts as integers or BigDecimal,
	 * matching what eftPrintableDataFromUdr reads.
	 */
	static UdrStruct eftPrintableData2Udr(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy) {
		TBasicUdrStruct struct = new TBasicUdrStruct();
		// eftPrintableDataFromUdr does not read Copy back. The flag is only seen by code that
		// inspects the struct directly.
		struct.addBooleanValue("Copy", isCopy);
		struct.addStringValue("TransactionType", data.getTransactionType());
		struct.addDateValue("TransactionDateTime", data.getDateTimeTransaction().getTime());
		struct.addDateValue("ExpirationDateTime", data.getDateExpiration().getTime());
		struct.addStringValue("TermIdent", data.getCardAcceptorTerminalIdentification());
		struct.addStringValue("IdentCodeMID", data.getCardAcceptorIdentificationCodeMID());
		struct.addIntegerValue("TransNumber", data.getTransactionNumber());
		struct.addIntegerValue("BatchNumber", data.getBatchNumber());
		struct.addIntegerValue("Stan", data.getSTAN());
		struct.addStringValue("CardName", data.getCardName());
		struct.addStringValue("CommCode", data.getCommercialCode());
		struct.addStringValue("CardDataInputMode", data.getCardDataInputModeIndicator());
		struct.addStringValue("PrimaryAccountNumber", data.getPrimaryAccountNumber_Receipt());
		struct.addIntegerValue("TransAmount", data.getAmountTransaction());
		struct.addStringValue("CardHolderVerif", data.getCardHolderVerificationIndicator());
		struct.addStringValue("ApprovalCode", data.getApprovalCode());
		struct.addStringValue("AuthSourceCode", data.getAuthorizationSourceCode());
		struct.addStringValue("MsgReceipt", data.getMessageReceipt());
		struct.addStringValue("ResponseCode", data.getResponseCode());
		struct.addIntegerValue("PosNumber", data.getPOSNumber());
		struct.addIntegerValue("PosTransNumber", data.getPOSTransactionNumber());
		struct.addStringValue("PosCashierName", data.getPOSCashierName());
		struct.addBigDecimalValue("CashbackAmountAuthorized", data.getCashbackAmountAuthorized().asBigDecimal());
		struct.addBigDecimalValue("DCC_CurrencyAmount", data.getDCC_CurrencyAmount().asBigDecimal());
		struct.addBigDecimalValue("DCC_ConversionRate", data.getDCC_ConversionRate().asBigDecimal());
		struct.addStringValue("DCC_CurrencyShortcut", data.getDCC_CurrencyShortcut());
		struct.addBigDecimalValue("DCC_ConversionCommision", data.getDCC_ConversionCommision().asBigDecimal());
		struct.addStringValue("DCC_ConversionMarkUp", data.getDCC_ConversionMarkUp());
		struct.addStringValue("DCC_ConversionMarkUpText", data.getDCC_ConversionMarkUpText());
		struct.addStringValue("EMV_AID", data.getEMV_AID());
		struct.addStringValue("EMV_TC", data.getEMV_TC());
		struct.addStringValue("EMV_ATC", data.getEMV_ATC());
		struct.addStringValue("EMV_AAC", data.getEMV_AAC());
		struct.addStringValue("EMV_ARQC", data.getEMV_ARQC());
		// Both values are turned into Strings through the String constructor before storing. The
		// reader passes the stored String straight to the matching setters.
		struct.addStringValue("ReferenceCode", new String(data.getReferenceCode()));
		struct.addStringValue("Service", new String(data.getService()));
		return struct;
	}

	/**
	 * Rebuilds a TEFTPrintableData from the fields written by eftPrintableData2Udr. Every field is
	 * required: the first missing one throws UdrException and the partly filled object is dropped.
	 */
	static ICardPaymentPrinter.IEFTPrintableData eftPrintableDataFromUdr(UdrStruct udr) throws UdrException {
		TEFTPrintableData data = new TEFTPrintableData();
		data.setTransactionType(udr.getFieldStringValue("TransactionType"));
		data.setDateTimeTransaction(udr.getFieldDateValue("TransactionDateTime"));
		data.setDateExpiration(udr.getFieldDateValue("ExpirationDateTime"));
		data.setCardAcceptorTerminalIdentification(udr.getFieldStringValue("TermIdent"));
		data.setCardAcceptorIdentificationCodeMID(udr.getFieldStringValue("IdentCodeMID"));
		data.setTransactionNumber(udr.getFieldIntegerValue("TransNumber"));
		data.setBatchNumber(udr.getFieldIntegerValue("BatchNumber"));
		data.setSTAN(udr.getFieldIntegerValue("Stan"));
		data.setCardName(udr.getFieldStringValue("CardName"));
		data.setCommercialCode(udr.getFieldStringValue("CommCode"));
		data.setCardDataInputModeIndicator(udr.getFieldStringValue("CardDataInputMode"));
		data.setPrimaryAccountNumber_Receipt(udr.getFieldStringValue("PrimaryAccountNumber"));
		data.setAmountTransaction(udr.getFieldIntegerValue("TransAmount"));
		data.setCardHolderVerificationIndicator(udr.getFieldStringValue("CardHolderVerif"));
		data.setApprovalCode(udr.getFieldStringValue("ApprovalCode"));
		data.setAuthorizationSourceCode(udr.getFieldStringValue("AuthSourceCode"));
		data.setMessageReceipt(udr.getFieldStringValue("MsgReceipt"));
		data.setResponseCode(udr.getFieldStringValue("ResponseCode"));
		data.setPOSNumber(udr.getFieldIntegerValue("PosNumber"));
		data.setPOSTransactionNumber(udr.getFieldIntegerValue("PosTransNumber"));
		data.setPOSCashierName(udr.getFieldStringValue("PosCashierName"));
		// Monetary values come back as BigDecimal and are wrapped by TNumbersFactory.createNumber
		// into the INumber type the setters expect. This mirrors the asBigDecimal calls in the
		// writer.
		data.setCashbackAmountAuthorized(TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("CashbackAmountAuthorized")));
		data.setDCC_CurrencyAmount(TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("DCC_CurrencyAmount")));
		data.setDCC_ConversionRate(TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("DCC_ConversionRate")));
		data.setDCC_CurrencyShortcut(udr.getFieldStringValue("DCC_CurrencyShortcut"));
		data.setDCC_ConversionCommision(TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("DCC_ConversionCommision")));
		data.setDCC_ConversionMarkUp(udr.getFieldStringValue("DCC_ConversionMarkUp"));
		data.setDCC_ConversionMarkUpText(udr.getFieldStringValue("DCC_ConversionMarkUpText"));
		data.setEMV_AID(udr.getFieldStringValue("EMV_AID"));
		data.setEMV_TC(udr.getFieldStringValue("EMV_TC"));
		data.setEMV_ATC(udr.getFieldStringValue("EMV_ATC"));
		data.setEMV_AAC(udr.getFieldStringValue("EMV_AAC"));
		data.setEMV_ARQC(udr.getFieldStringValue("EMV_ARQC"));
		data.setReferenceCode(udr.getFieldStringValue("ReferenceCode"));
		data.setService(udr.getFieldStringValue("Service"));
		return data;
	}

	/**
	 * One row per entry with its extension type, count and value. No reader for these rows appears
	 * in this class. fpShiftReport2Udr uses this for both the cash-in and the cash-out breakdown.
	 */
	static UdrTable fpCashInOut2UdrTab(IFPCashInOutByExtType[] cash) throws UdrException {
		TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		for (int i = 0; i < cash.length; i++) {
			TBasicUdrStruct struct = new TBasicUdrStruct();
			struct.addIntegerValue("ExtType", cash[i].getExtType());
			struct.addIntegerValue("Count", cash[i].getCount());
			struct.addBigDecimalValue("Value", cash[i].getValue().asBigDecimal());
			table.addElement(struct);
		}
		return table;
	}

	/**
	 * One row per currency payment, built by convertFPCurrPayment2Udr, in the same order as the
	 * array.
	 */
	static UdrTable fpCurrPayment2UdrTab(IFPCurrencyPayment[] cash) throws UdrException {
		TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		for (int i = 0; i < cash.length; i++)
			table.addElement(convertFPCurrPayment2Udr(cash[i]));
		return table;
	}

	private static UdrStruct convertFPCurrPayment2Udr(IFPCurrencyPayment payment) throws UdrException {
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addStringValue("Code", payment.getCode());
		struct.addStringValue("Name", payment.getName());
		struct.addStringValue("NameAbbrev", payment.getNameAbbrev());
		struct.addBooleanValue("IsDefault", payment.isDefault());
		struct.addBigDecimalValue("Rate", payment.getRate().asBigDecimal());
		struct.addBigDecimalValue("Value", payment.getValue().asBigDecimal());
		struct.addBigDecimalValue("ValueInDefaultCurrency", payment.getValueInDefaultCurrency().asBigDecimal());
		return struct;
	}

	/**
	 * Mirror of fpCurrPayment2UdrTab. The array length equals the table count, and each row must
	 * be a struct.
	 */
	static IFPCurrencyPayment[] fpCurrPaymentFromUdrTab(UdrTable table) throws UdrException {
		IFPCurrencyPayment[] payments = new IFPCurrencyPayment[table.getCount()];
		for (int i = 0; i < table.getCount(); i++)
			payments[i] = convertUdr2FPCurrPayment((UdrStruct) table.getValue(i));
		return payments;
	}

	/**
	 * Reads by name, so the constructor's argument order (Name, NameAbbrev, Code, IsDefault,
	 * Value, Rate, ValueInDefaultCurrency) does not have to follow the write order. Runtime
	 * failures are rethrown as UdrException, as in convertUdr2FPPayment.
	 */
	private static IFPCurrencyPayment convertUdr2FPCurrPayment(UdrStruct udr) throws UdrException {
		try {
			return new TFPCurrencyPayment(udr.getFieldStringValue("Name"), udr.getFieldStringValue("NameAbbrev"), udr.getFieldStringValue("Code"),
					udr.getFieldBooleanValue("IsDefault"), TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("Value")), TNumbersFactory
							.createNumber(udr.getFieldBigDecimalValue("Rate")), TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("ValueInDefaultCurrency")));
		} catch (RuntimeException e) {
			throw new UdrException(e.getMessage(), e);
		}
	}

	/**
	 * Returns a view over udr and not a copy. Each getter re-reads its table on every call and
	 * builds new item objects, so later changes to the struct show up, and repeated calls give
	 * equal but distinct lists.
	 */
	static IFPPreliminaryBill preliminaryBillFromUdr(final UdrStruct udr) throws UdrException {
		return new IFPPreliminaryBill() {

			@Override
			public ArrayList<IFPReceiptItem> getRecItems() {
				ArrayList<IFPReceiptItem> items = new ArrayList<IFPReceiptItem>();
				// Any failure, such as a missing table or a non-struct row, is caught and ends the
				// loop. The list then holds the rows converted before the failure, and it is empty
				// when the table itself is missing. The other three getters behave the same way.
				try {
					UdrTable table = udr.getFieldTableValue("RecItems");
					for (int i = 0; i < table.getCount(); i++)
						items.add(convertUdr2FPReceiptItem((UdrStruct) table.getValue(i)));
				} catch (Exception z) {
					// not thing to do
				}
				return items;
			}

			@Override
			public ArrayList<IFPReceiptItem> getRecPackagesSold() {
				ArrayList<IFPReceiptItem> items = new ArrayList<IFPReceiptItem>();
				try {
					UdrTable table = udr.getFieldTableValue("RecPackagesSold");
					for (int i = 0; i < table.getCount(); i++)
						items.add(convertUdr2FPReceiptItem((UdrStruct) table.getValue(i)));
				} catch (Exception z) {
					// not thing to do
				}
				return items;
			}

			@Override
			public ArrayList<IFPReceiptItem> getRecPackagesReturned() {
				ArrayList<IFPReceiptItem> items = new ArrayList<IFPReceiptItem>();
				try {
					UdrTable table = udr.getFieldTableValue("RecPackagesReturned");
					for (int i = 0; i < table.getCount(); i++)
						items.add(convertUdr2FPReceiptItem((UdrStruct) table.getValue(i)));
				} catch (Exception z) {
					// not thing to do
				}
				return items;
			}

			@Override
			public ArrayList<IFPVatRecord> getRecVatTable() {
				ArrayList<IFPVatRecord> items = new ArrayList<IFPVatRecord>();
				try {
					UdrTable table = udr.getFieldTableValue("RecVatTable");
					for (int i = 0; i < table.getCount(); i++)
						items.add(convertUdr2FPVatRecord((UdrStruct) table.getValue(i)));
				} catch (Exception z) {
					// not thing to do
				}
				return items;
			}
		};
	}

	/**
	 * Wraps one row written by convertFPReceiptItem2Udr. Each getter reads its field lazily and
	 * returns a neutral default ("", zero, false, a blank letter, NONE) when the field is missing,
	 * so a short row never throws UdrException from here.
	 */
	private static IFPReceiptItem convertUdr2FPReceiptItem(final UdrStruct udr) throws UdrException {
		return new IFPReceiptItem() {

			@Override
			public String getName() {
				try {
					return udr.getFieldStringValue("Name");
				} catch (UdrException e) {
					return "";
				}
			}

			@Override
			public String getUnitName() {
				try {
					return udr.getFieldStringValue("UnitName");
				} catch (UdrException e) {
					return "";
				}
			}

			@Override
			public IFPVatRate getVatRate() {
				return new IFPVatRate() {

					@Override
					public char getLetter() {
						try {
							// Only UdrException is caught. An empty VatRateLetter string makes
							// charAt(0) throw StringIndexOutOfBoundsException to the caller
							// instead of returning the blank default.
							return udr.getFieldStringValue("VatRateLetter").charAt(0);
						} catch (UdrException e) {
							return ' ';
						}
					}

					@Override
					public INumber getValue() {
						try {
							return TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("VatRateValue"));
						} catch (UdrException e) {
							return TNumbersFactory.ZERO;
						}
					}

					@Override
					public boolean isTaxFree() {
						try {
							return udr.getFieldBooleanValue("VatRateIsTaxFree");
						} catch (UdrException e) {
							return false;
						}
					}
				};
			}

			@Override
			public INumber getAmount() {
				try {
					return TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("Amount"));
				} catch (UdrException e) {
					return TNumbersFactory.ZERO;
				}
			}

			@Override
			public INumber getPrice() {
				try {
					return TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("Price"));
				} catch (UdrException e) {
					return TNumbersFactory.ZERO;
				}
			}

			@Override
			public IFPDiscount getDiscount() {
				return new IFPDiscount() {

					@Override
					public INumber getValue() {
						try {
							return TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("DiscountValue"));
						} catch (UdrException e) {
							return TNumbersFactory.ZERO;
						}
					}

					@Override
					public FPDiscountType getType() {
						try {
							// The type is stored as the enum name by convertFPReceiptItem2Udr. A
							// missing field gives NONE, but a name that is not an FPDiscountType
							// constant makes valueOf throw IllegalArgumentException, which is not
							// caught.
							return FPDiscountType.valueOf(udr.getFieldStringValue("DiscountType"));
						} catch (UdrException e) {
							return FPDiscountType.NONE;
						}
					}

					// Discount names are not part of the item row, so this always returns an empty
					// string.
					@Override
					public String getName() {
						// not to do
						return "";
					}
				};
			}

		};
	}

	/**
	 * Flattens one receipt item into the field names read by convertUdr2FPReceiptItem. The nested
	 * VAT rate and discount are spread into prefixed top-level fields instead of sub-structs.
	 */
	private static UdrStruct convertFPReceiptItem2Udr(IFPReceiptItem item) throws UdrException {
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addBigDecimalValue("Amount", item.getAmount().asBigDecimal());
		struct.addBigDecimalValue("Price", item.getPrice().asBigDecimal());
		struct.addStringValue("Name", item.getName());
		struct.addStringValue("UnitName", item.getUnitName());
		// Writing the enum name keeps this field readable by FPDiscountType.valueOf in the reader.
		// This differs from fpDiscount2Udr, which writes an integer code.
		struct.addStringValue("DiscountType", item.getDiscount().getType().toString());
		struct.addBigDecimalValue("DiscountValue", item.getDiscount().getValue().asBigDecimal());
		// Appending "" turns the char into a one-character string, for example 'A' becomes "A".
		// The reader takes it back with charAt(0).
		struct.addStringValue("VatRateLetter", item.getVatRate().getLetter() + "");
		struct.addBigDecimalValue("VatRateValue", (item.getVatRate().getValue()).asBigDecimal());
		struct.addBooleanValue("VatRateIsTaxFree", item.getVatRate().isTaxFree());
		return struct;
	}

	/**
	 * View over one VAT summary row: rate letter, rate value and tax-free flag, plus gross and VAT
	 * values. Missing fields give a blank letter, zero or false. An empty letter string has the
	 * same uncaught charAt failure as receipt items.
	 */
	private static IFPVatRecord convertUdr2FPVatRecord(final UdrStruct udr) throws UdrException {
		return new IFPVatRecord() {

			@Override
			public IFPVatRate getRate() {
				return new IFPVatRate() {

					@Override
					public char getLetter() {
						try {
							return udr.getFieldStringValue("RateLetter").charAt(0);
						} catch (UdrException e) {
							return ' ';
						}
					}

					@Override
					public INumber getValue() {
						try {
							return TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("RateValue"));
						} catch (UdrException e) {
							return TNumbersFactory.ZERO;
						}
					}

					@Override
					public boolean isTaxFree() {
						try {
							return udr.getFieldBooleanValue("RateIsTaxFree");
						} catch (UdrException e) {
							return false;
						}
					}
				};
			}

			@Override
			public INumber getBrutto() {
				try {
					return TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("Brutto"));
				} catch (UdrException e) {
					return TNumbersFactory.ZERO;
				}
			}

			@Override
			public INumber getValue() {
				try {
					return TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("Value"));
				} catch (UdrException e) {
					return TNumbersFactory.ZERO;
				}
			}
		};
	}

	/**
	 * Uses the keys RateLetter, RateValue and RateIsTaxFree. These differ from the
	 * VatRate-prefixed keys of receipt items, so VAT records and items cannot share a reader.
	 */
	private static UdrStruct convertFPVatRecord2Udr(IFPVatRecord record) throws UdrException {
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addBigDecimalValue("Brutto", record.getBrutto().asBigDecimal());
		struct.addBigDecimalValue("Value", record.getValue().asBigDecimal());
		struct.addStringValue("RateLetter", record.getRate().getLetter() + "");
		struct.addBigDecimalValue("RateValue", (record.getRate().getValue()).asBigDecimal());
		struct.addBooleanValue("RateIsTaxFree", record.getRate().isTaxFree());

		return struct;
	}

	/**
	 * The four table builders below share one pattern: a STRUCT table with one row per list
	 * element, in list order, using the item or VAT record converter. preliminaryBillFromUdr reads
	 * the results under RecItems, RecPackagesSold, RecPackagesReturned and RecVatTable.
	 */
	static UdrTable fpRecItems2UdrTab(ArrayList<IFPReceiptItem> recItems) throws UdrException {
		TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		for (IFPReceiptItem item : recItems) {
			table.addElement(convertFPReceiptItem2Udr(item));
		}

		return table;
	}

	static UdrTable fpRecPackagesReturned2UdrTab(ArrayList<IFPReceiptItem> recPackagesReturned) throws UdrException {
		TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		for (IFPReceiptItem item : recPackagesReturned) {
			table.addElement(convertFPReceiptItem2Udr(item));
		}

		return table;
	}

	static UdrTable fpRecPackagesSold2UdrTab(ArrayList<IFPReceiptItem> recPackagesSold) throws UdrException {
		TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		for (IFPReceiptItem item : recPackagesSold) {
			table.addElement(convertFPReceiptItem2Udr(item));
		}

		return table;
	}

	/**
	 * Builds the RecVatTable rows. A failing element stops the build with UdrException instead of
	 * skipping it.
	 */
	static UdrTable fpRecVat2UdrTab(ArrayList<IFPVatRecord> recVatTable) throws UdrException {
		TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		for (IFPVatRecord record : recVatTable) {
			table.addElement(convertFPVatRecord2Udr(record));
		}

		return table;
	}

	/**
	 * Flattens a kitchen document into header fields and three item tables: open items, done items
	 * and done items without copy. kitchenDocPrintableDataFromUdr reads these keys back through a
	 * view.
	 */
	static UdrStruct kitchenDocPrintableData2Udr(IDocDisplay data) throws UdrException {
		TBasicUdrStruct struct = new TBasicUdrStruct();

		//OrderData
		struct.addIntegerValue("PosPrinterId", data.getPosPrinterId());
		struct.addStringValue("DocName", data.getDocName());
		struct.addDateValue("Time", data.getTime().getTime());
		struct.addStringValue("OrderNo", data.getOrderNo());
		struct.addStringValue("GastroTableNo", data.getGastroTableNo());
		struct.addStringValue("UserName", data.getUserName());
		struct.addBooleanValue("Deleted", data.isDeleted());
		struct.addBooleanValue("Changed", data.isChanged());
		struct.addBooleanValue("Error", data.isError());
		struct.addBigDecimalValue("Quantity", data.getQuantity().asBigDecimal());
		struct.addIntegerValue("ItemCount", data.getItemCount());
		struct.addStringValue("KitchenComment", data.getKitchenComment());
		struct.addBooleanValue("KitchenCommentChanged", data.isKitchenCommentChanged());

		//Items ToDo
		IDocDisplay.IDocDisplayItem[] itemsTemp = new IDocDisplay.IDocDisplayItem[data.getItemCount()];
		// Open items are fetched one by one through getItem for indexes 0 to getItemCount()-1. The
		// count is also stored separately as ItemCount, and the reader's getItemCount returns that
		// field and not the table size.
		for (int i = 0; i < data.getItemCount(); i++)
			itemsTemp[i] = data.getItem(i);
		// Open items go under the key "Item", which is the key the reader's getItem uses.
		struct.addTableValue("Item", convertUdrFromDocDisplayItemTable(itemsTemp));

		//ItemsDone
		struct.addTableValue("ItemsDone", convertUdrFromDocDisplayItemTable(data.getItemsDone()));

		//ItemsDoneNoCopy
		struct.addTableValue("ItemsDoneNoCopy", convertUdrFromDocDisplayItemTable(data.getItemsDoneNoCopy()));

		return struct;
	}

	/**
	 * Returns a read-only view over udr. Getters re-read the struct on every call and return
	 * defaults when a field is missing, setters do nothing, and comparison, merge and
	 * change-marking methods return false or null.
	 */
	static IDocDisplay kitchenDocPrintableDataFromUdr(UdrStruct udr) throws UdrException {
		return new IDocDisplay() {

			@Override
			public String getDocName() {
				try {
					return udr.getFieldStringValue("DocName");
				} catch (UdrException e) {
					return "";
				}
			}

			@Override
			public INumber getQuantity() {
				try {
					return TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("Quantity"));
				} catch (UdrException e) {
					return TNumbersFactory.ZERO;
				}
			}

			// -1 marks a missing printer id, so it cannot be mistaken for a real id of 0.
			// getPrinterNumber below uses the same marker.
			@Override
			public int getPosPrinterId() {
				try {
					return udr.getFieldIntegerValue("PosPrinterId");
				} catch (UdrException e) {
					return -1;
				}
			}

			// The view carries no document id, so identity-based operations on it cannot work.
			// compareDokid below always returns false for the same reason.
			@Override
			public UdrIdentifier getDocId() {
				return null;
			}

			@Override
			public void setTime(IDateTime time) {

			}

			@Override
			public long getUtc() {
				return 0;
			}

			@Override
			public int getPrinterNumber() {
				try {
					return udr.getFieldIntegerValue("PrinterNumber");
				} catch (UdrException e) {
					return -1;
				}
			}

			@Override
			public IDateTime getTime() {
				try {
					return TDateTimeFactory.createDateTime(udr.getFieldDateValue("Time"));
				} catch (UdrException e) {
					// When Time is missing, a new value from the no-argument
					// TDateTimeFactory.createDateTime() is returned instead of null, so callers
					// can always format the time.
					return TDateTimeFactory.createDateTime();
				}
			}

			@Override
			public int getDocDayCounter() {
				try {
					return udr.getFieldIntegerValue("DocDayCounter");
				} catch (UdrException e) {
					return 0;
				}
			}

			@Override
			public void setDocDayCounter(int counter) {

			}

			@Override
			public IDocDisplayItem getItem(int index) {
				try {
					// Every call fetches the "Item" table and converts one row. An out-of-range
					// index, a missing table or a non-struct row is caught broadly and yields
					// null, so callers must check the result.
					return convertUdr2DocDisplayItem((UdrStruct) udr.getFieldTableValue("Item").getValue(index));
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			public int getItemCount() {
				try {
					return udr.getFieldIntegerValue("ItemCount");
				} catch (UdrException e) {
					return 0;
				}
			}

			@Override
			public void setSendError() {

			}

			@Override
			public boolean isError() {
				try {
					return udr.getFieldBooleanValue("Error");
				} catch (UdrException e) {
					return false;
				}
			}

			@Override
			public boolean isReturn() {
				try {
					return udr.getFieldBooleanValue("Return");
				} catch (UdrException e) {
					return false;
				}
			}

			@Override
			public boolean isDeleted() {
				try {
					return udr.getFieldBooleanValue("Deleted");
				} catch (UdrException e) {
					return false;
				}
			}

			@Override
			public boolean isClose() {
				try {
					return udr.getFieldBooleanValue("Close");
				} catch (UdrException e) {
					return false;
				}
			}

			@Override
			public DokumentDisplayType getType() {
				return null;
			}

			@Override
			public void setType(DokumentDisplayType type) {

			}

			// Unlike the getters, this copies a fixed list of keys from the wrapped struct and
			// lets any missing field throw UdrException to the caller. None of the defaults used
			// elsewhere in the view apply here.
			@Override
			public UdrStruct toUdr() throws UdrException {
				TBasicUdrStruct struct = new TBasicUdrStruct();
				struct.addTableValue("Items", udr.getFieldTableValue("Items"));
				struct.addTableValue("ItemsDone", udr.getFieldTableValue("ItemsDone"));
				struct.addBigDecimalValue("Quantity", udr.getFieldBigDecimalValue("Quantity"));
				struct.addIntegerValue("kasaid", udr.getFieldIntegerValue("kasaid"));
				struct.addIdentifierValue("dokid", udr.getFieldIdentifierValue("dokid"));
				struct.addStringValue("fullPosOrderNo", udr.getFieldStringValue("fullPosOrderNo"));
				struct.addStringValue("orderNo", udr.getFieldStringValue("orderNo"));
				struct.addIntegerValue("printerNumber", udr.getFieldIntegerValue("printerNumber"));
				struct.addStringValue("name", udr.getFieldStringValue("name"));
				struct.addStringValue("status", udr.getFieldStringValue("status"));
				struct.addDateValue("creation", udr.getFieldDateValue("creation"));
				struct.addBooleanValue("sendError", udr.getFieldBooleanValue("sendError"));
				struct.addBooleanValue("isClose", udr.getFieldBooleanValue("isClose"));
				struct.addBooleanValue("isDeleted", udr.getFieldBooleanValue("isDeleted"));
				struct.addBooleanValue("isReturn", udr.getFieldBooleanValue("isReturn"));
				struct.addBooleanValue("isChanged", udr.getFieldBooleanValue("isChanged"));
				struct.addIntegerValue("docDayCounter", udr.getFieldIntegerValue("docDayCounter"));
				struct.addStringValue("UserName", udr.getFieldStringValue("UserName"));
				struct.addStringValue("GastroTableNo", udr.getFieldStringValue("GastroTableNo"));
				struct.addStringValue("KitchenComment", udr.getFieldStringValue("KitchenComment"));
				struct.addBooleanValue("IsAllowedReadByKitchenScreen", udr.getFieldBooleanValue("IsAllowedReadByKitchenScreen"));
				struct.addBooleanValue("locIsAllowedOrderDisplay", udr.getFieldBooleanValue("locIsAllowedOrderDisplay"));
				struct.addBooleanValue("LeavePrintingOrderIfNotChanged", udr.getFieldBooleanValue("LeavePrintingOrderIfNotChanged"));
				struct.addIntegerValue("ReceiptContainerId", udr.getFieldIntegerValue("ReceiptContainerId"));
				struct.addBooleanValue("isOrderDisplaySerialized", udr.getFieldBooleanValue("isOrderDisplaySerialized"));
				struct.addStringValue("DeliveryDriverName", udr.getFieldStringValue("DeliveryDriverName"));
				struct.addBooleanValue("PrintChangesAfterWeightUpdate", udr.getFieldBooleanValue("PrintChangesAfterWeightUpdate"));
				struct.addStringValue("PagerNumber",udr.getFieldStringValue("PagerNumber"));
				return struct;
			}

			// Both comparisons always report "different", so code that skips unchanged documents
			// will treat this view as changed.
			@Override
			public boolean compareTo(IDocDisplay doc) {
				return false;
			}

			@Override
			public boolean compareToDone(IDocDisplay doc) {
				return false;
			}

			@Override
			public void setDeleted() {

			}

			@Override
			public void setChanges() {

			}

			// This and the other mutators of the view do nothing, so state changes made through
			// them are lost. The backing struct is only ever read.
			@Override
			public void cancelChanges() {

			}

			@Override
			public IDocDisplay markChanges(IDocDisplay secondDoc, IEventJournal journal) {
				return null;
			}

			@Override
			public IDocDisplay markChanges(IDocDisplay referenceDoc) {
				return null;
			}

			@Override
			public void mergeDocs(IDocDisplay doc) {

			}

			@Override
			public boolean isChanged() {
				try {
					return udr.getFieldBooleanValue("Changed");
				} catch (UdrException e) {
					return false;
				}
			}

			@Override
			public boolean compareDokid(UdrIdentifier dokid) {
				return false;
			}

			// Converts each ItemsDone row lazily. A failure partway through is swallowed and
			// returns the items converted so far, and a missing table gives an empty array, never
			// null.
			@Override
			public IDocDisplayItem[] getItemsDone() {
				List<IDocDisplayItem> itemsDone = new ArrayList<IDocDisplayItem>();
				try {
					UdrTable itemsDoneTable = udr.getFieldTableValue("ItemsDone");
					for (int i=0;i<itemsDoneTable.getCount();i++) {
						itemsDone.add(convertUdr2DocDisplayItem((UdrStruct) itemsDoneTable.getValue(i)));
					}
				} catch (Exception e) {

				}
				return itemsDone.toArray(new IDocDisplayItem[itemsDone.size()]);
			}

			@Override
			public IDocDisplayItem[] getItemsDoneNoCopy() {
				List<IDocDisplayItem> itemsDoneNoCopy = new ArrayList<IDocDisplayItem>();
				try {
					UdrTable itemsDoneTable = udr.getFieldTableValue("ItemsDoneNoCopy");
					for (int i=0;i<itemsDoneTable.getCount();i++) {
						itemsDoneNoCopy.add(convertUdr2DocDisplayItem((UdrStruct) itemsDoneTable.getValue(i)));
					}
				} catch (Exception e) {

				}
				return itemsDoneNoCopy.toArray(new IDocDisplayItem[itemsDoneNoCopy.size()]);
			}

			@Override
			public void setItemsDone(IDocDisplayItem[] items, boolean isChangedItem) {

			}

			@Override
			public IDocDisplay changeOrderDone() {
				return null;
			}

			@Override
			public String getFullPosOrderNo() {
				try {
					return udr.getFieldStringValue("FullPosOrderNo");
				} catch (UdrException e) {
					return "";
				}
			}

			@Override
			public String getOrderNo() {
				try {
					return udr.getFieldStringValue("OrderNo");
				} catch (UdrException e) {
					return "";
				}
			}

			@Override
			public String getGastroTableNo() {
				try {
					return udr.getFieldStringValue("GastroTableNo");
				} catch (UdrException e) {
					return "";
				}
			}

			@Override
			public String getUserName() {
				try {
					return udr.getFieldStringValue("UserName");
				} catch (UdrException e) {
					return "";
				}
			}

			@Override
			public String getKitchenComment() {
				try {
					return udr.getFieldStringValue("KitchenComment");
				} catch (UdrException e) {
					return "";
				}
			}

			@Override
			public boolean isAllowedReadByKitchenScreen() {
				return false;
			}

			@Override
			public void setAllowedReadByKitchenScreen(boolean isAllowedReadByKitchenScreen) {

			}

			@Override
			public boolean isAllowedOrderDisplay() {
				return false;
			}

			@Override
			public void setAllowedOrderDisplay(boolean isAllowedOrderDisplay) {

			}

			@Override
			public boolean getLeavePrintingOrderIfNotChanged() {
				return false;
			}

			@Override
			public void setLeavePrintingOrderIfNotChanged(boolean leavePrintingOrderIfNotChanged) {

			}

			@Override
			public void sortItems() {

			}

			@Override
			public boolean isKitchenCommentChanged() {
				try {
					return udr.getFieldBooleanValue("KitchenCommentChanged");
				} catch (UdrException e) {
					return false;
				}
			}

			@Override
			public void setReceiptContainerId(Integer receiptContainerId) {

			}

			@Override
			public Integer getReceiptContainerId() {
				try {
					return udr.getFieldIntegerValue("ReceiptContainerId");
				} catch (UdrException e) {
					return 0;
				}
			}

			@Override
			public boolean isOrderDisplaySerialized() {
				return false;
			}

			@Override
			public void setGastroTableNo(String gastroTableNo) {

			}

			@Override
			public void setGastroTableChange(boolean gastroTableChange) {

			}

			@Override
			public boolean isGastroTableChange() {
				return false;
			}

			@Override
			public void setKitchenCommentChanged(boolean kitchenCommentChanged) {

			}

			// Always true, so time-based expiry never removes this view.
			@Override
			public boolean isLiveTime(long deleteExpiredTime) {
				return true;
			}

			@Override
			public IDocDisplay changeOnlyPartialItemsDone() {
				return null;
			}

			@Override
			public void setDeliveryDriverName(String deliveryDriverName) {

			}

			// Unlike the other string getters of this view, a missing driver name gives null and
			// not "". Callers must handle null here.
			@Override
			public String getDeliveryDriverName() {
				try {
					return udr.getFieldStringValue("DeliveryDriverName");
				} catch (UdrException e) {
					return null;
				}
			}

			@Override
			public void setPrintChangesAfterWeightUpdate(boolean printChangesAfterWeightUpdate) {

			}

			@Override
			public boolean getPrintChangesAfterWeightUpdate() {
				return false;
			}

			@Override
			public void setPagerNumber(String pagerNumber) {

			}

			// Always null, even though a struct may carry a PagerNumber field that toUdr copies.
			@Override
			public String getPagerNumber() {
				return null;
			}

			// Dumps the whole wrapped struct through UdrDebug, so logs show every field, including
			// those the view does not expose.
			@Override
			public String toString() {
				return UdrDebug.dumpUdrStructToString(udr, "");
			}
		};
	}

	/**
	 * One row per item, in array order. An empty array gives an empty table, so the kitchen
	 * document writer always stores all three item tables.
	 */
	private static UdrTable convertUdrFromDocDisplayItemTable(IDocDisplay.IDocDisplayItem[] items) throws UdrException {
		TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		for (int i=0;i<items.length;i++) {
			table.addElement(convertUdrFromDocDisplayItem(items[i]));
		}

		return table;
	}

	/**
	 * Flattens one kitchen item into named fields matching the getters of
	 * convertUdr2DocDisplayItem. The UUID is stored as its string form, and the selected comments
	 * as a nested table.
	 */
	private static UdrStruct convertUdrFromDocDisplayItem(IDocDisplay.IDocDisplayItem item) throws UdrException {
		TBasicUdrStruct struct = new TBasicUdrStruct();

		struct.addStringValue("CommentsToGastroSetItem", item.getCommentsToGastroSetItem());
		struct.addStringValue("CommentsToItem", item.getCommentsToItem());
		struct.addStringValue("Description1", item.getDescription1());
		struct.addStringValue("Description2", item.getDescription2());
		struct.addStringValue("Description3", item.getDescription3());
		struct.addStringValue("Description4", item.getDescription4());
		struct.addStringValue("Description5", item.getDescription5());
		struct.addStringValue("GastroSetName", item.getGastroSetName());
		struct.addStringValue("Name", item.getName());
		struct.addStringValue("ParentUUID", item.getParentUUID());
		struct.addStringValue("StornoType", item.getStornoType());
		// A null UUID makes toString throw NullPointerException here, so every item written must
		// have a UUID.
		struct.addStringValue("UUID", item.getUUID().toString());
		struct.addIntegerValue("ItemId", item.getItemId());
		struct.addIntegerValue("ItemOrder", item.getItemOrder());
		struct.addBooleanValue("Changed", item.isChanged());
		struct.addBooleanValue("ChangedOnlyGastroComment", item.isChangedOnlyGastroComment());
		struct.addBooleanValue("Finalized", item.isFinalized());
		struct.addBooleanValue("FirstGastroSetItem", item.isFirstGastroSetItem());
		struct.addBooleanValue("FormulaItem", item.isFormulaItem());
		struct.addBooleanValue("GastroSetItem", item.isGastroSetItem());
		struct.addBooleanValue("ItemStorno", item.isItemStorno());
		struct.addBigDecimalValue("Quantity", item.getQuantity().asBigDecimal());
		struct.addBigDecimalValue("Price", item.getPrice().asBigDecimal());

		TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		// Each selected comment is wrapped in its own one-field struct under "GastroComments",
		// because the table holds structs. getSelectedGastroComments in the reader unwraps the
		// same key.
		for (int i=0; i<item.getSelectedGastroComments().length;i++) {
			TBasicUdrStruct comment1 = new TBasicUdrStruct();
			comment1.addStringValue("GastroComments", item.getSelectedGastroComments()[i]);
			table.addElement(comment1);
		}

		struct.addTableValue("SelectedGastroComments", table);

		return struct;
	}

	/**
	 * View over one kitchen item row. Missing fields give "", zero, 0 or false, and a missing UUID
	 * gives null. Methods for comparison, copying, state and type return false or null, and the
	 * mutators do nothing.
	 */
	private static IDocDisplay.IDocDisplayItem convertUdr2DocDisplayItem(UdrStruct udr) throws UdrException {
		return new IDocDisplay.IDocDisplayItem() {
			@Override
			public String getName() {
				try {
					return udr.getFieldStringValue("Name");
				} catch (UdrException e) {
					return "";
				}
			}

			@Override
			public INumber getQuantity() {
				try {
					return TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("Quantity"));
				} catch (UdrException e) {
					return TNumbersFactory.ZERO;
				}
			}

			@Override
			public int getItemId() {
				try {
					return udr.getFieldIntegerValue("ItemId");
				} catch (UdrException e) {
					return 0;
				}
			}

			@Override
			public boolean isItemStorno() {
				try {
					return udr.getFieldBooleanValue("ItemStorno");
				} catch (UdrException e) {
					return false;
				}
			}

			@Override
			public INumber getPrice() {
				try {
					return TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("Price"));
				} catch (UdrException e) {
					return TNumbersFactory.ZERO;
				}
			}

			@Override
			public String getDescription1() {
				try {
					return udr.getFieldStringValue("Description1");
				} catch (UdrException e) {
					return "";
				}
			}

			@Override
			public String getDescription2() {
				try {
					return udr.getFieldStringValue("Description2");
				} catch (UdrException e) {
					return "";
				}
			}

			@Override
			public String getDescription3() {
				try {
					return udr.getFieldStringValue("Description3");
				} catch (UdrException e) {
					return "";
				}
			}

			@Override
			public String getDescription4() {
				try {
					return udr.getFieldStringValue("Description4");
				} catch (UdrException e) {
					return "";
				}
			}

			@Override
			public String getDescription5() {
				try {
					return udr.getFieldStringValue("Description5");
				} catch (UdrException e) {
					return "";
				}
			}

			@Override
			public String getGastroSetName() {
				try {
					return udr.getFieldStringValue("GastroSetName");
				} catch (UdrException e) {
					return "";
				}
			}

			@Override
			public boolean isFormulaItem() {
				try {
					return udr.getFieldBooleanValue("FormulaItem");
				} catch (UdrException e) {
					return false;
				}
			}

			@Override
			public boolean isGastroSetItem() {
				try {
					return udr.getFieldBooleanValue("GastroSetItem");
				} catch (UdrException e) {
					return false;
				}
			}

			@Override
			public boolean isFirstGastroSetItem() {
				try {
					return udr.getFieldBooleanValue("FirstGastroSetItem");
				} catch (UdrException e) {
					return false;
				}
			}

			@Override
			public boolean isChanged() {
				try {
					return udr.getFieldBooleanValue("Changed");
				} catch (UdrException e) {
					return false;
				}
			}

			@Override
			public boolean isChangedOnlyGastroComment() {
				try {
					return udr.getFieldBooleanValue("ChangedOnlyGastroComment");
				} catch (UdrException e) {
					return false;
				}
			}

			@Override
			public boolean isEqual(IDocDisplayItem itemToCompare) {
				return false;
			}

			@Override
			public UdrStruct toUdr() {
				return null;
			}

			@Override
			public void addQuantity(INumber quantity) {

			}

			@Override
			public IDocDisplayItem duplicate() {
				return null;
			}

			// Rebuilds the comment array from the nested one-field structs. Any failure stops the
			// loop and returns the comments read so far, and a missing table gives an empty array.
			@Override
			public String[] getSelectedGastroComments() {
				List<String> selectedGastroComments = new ArrayList<String>();
				try {
					UdrTable selectedGastroCommentsTable = udr.getFieldTableValue("SelectedGastroComments");
					for (int i=0;i<selectedGastroCommentsTable.getCount();i++) {
						selectedGastroComments.add(((UdrStruct) selectedGastroCommentsTable.getValue(i)).getFieldStringValue("GastroComments"));
					}
				} catch (Exception e) {

				}
				return selectedGastroComments.toArray(new String[selectedGastroComments.size()]);
			}

			// Only a missing field is caught and yields null. A stored string that is not a valid
			// UUID makes UUID.fromString throw IllegalArgumentException to the caller.
			@Override
			public UUID getUUID() {
				try {
					return UUID.fromString(udr.getFieldStringValue("UUID"));
				} catch (UdrException e) {
					return null;
				}
			}

			@Override
			public String getParentUUID() {
				try {
					return udr.getFieldStringValue("ParentUUID");
				} catch (UdrException e) {
					return "";
				}
			}

			@Override
			public String getStornoType() {
				try {
					return udr.getFieldStringValue("StornoType");
				} catch (UdrException e) {
					return "";
				}
			}

			@Override
			public int getItemOrder() {
				try {
					return udr.getFieldIntegerValue("ItemOrder");
				} catch (UdrException e) {
					return 0;
				}
			}

			@Override
			public String getCommentsToItem() {
				try {
					return udr.getFieldStringValue("CommentsToItem");
				} catch (UdrException e) {
					return "";
				}
			}

			@Override
			public DocDisplayItemState getItemState() {
				return null;
			}

			@Override
			public DocDisplayItemType getItemType() {
				return null;
			}

			@Override
			public boolean isFinalized() {
				try {
					return udr.getFieldBooleanValue("Finalized");
				} catch (UdrException e) {
					return false;
				}
			}

			@Override
			public String getCommentsToGastroSetItem() {
				try {
					return udr.getFieldStringValue("CommentsToGastroSetItem");
				} catch (UdrException e) {
					return "";
				}
			}

			@Override
			public boolean compareTo(IDocDisplayItem item) {
				return false;
			}

			@Override
			public boolean isPartialDone() {
				return false;
			}

			@Override
			public void setPartialDone(boolean partialDone) {

			}

			// IsDishByWeight and, below, AbbrevName are not among the keys
			// convertUdrFromDocDisplayItem writes. For rows built by that method these getters
			// return false and "".
			@Override
			public boolean isDishByWeight() {
				try {
					return udr.getFieldBooleanValue("IsDishByWeight");
				} catch (UdrException e) {
					return false;
				}
			}

			@Override
			public String getAbbrevName() {
				try {
					return udr.getFieldStringValue("AbbrevName");
				} catch (UdrException e) {
					return "";
				}
			}
		};
	}

}
