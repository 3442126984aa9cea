/*
 * Closes a fiscal receipt on a driver built on TFiscalPrinterEpson810, replacing only the receipt
 * ending and the buyer ID step. endFiscalReceipt turns the discount into a kind code and gathers
 * payments into three parallel strings of codes, names and values. It then builds the closing
 * command from the driver's shared state (total, packagesSold, packagesReturned, ecrNumber,
 * operator) and sends buyer ID, payments and closing, in that order. A failed send triggers a
 * cancel sequence before the error is rethrown, and openedReceiptId is cleared only on success or
 * in simulation.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TFiscalPrinterEpson801V2 extends pl.com.galnolix.fiscalprinter.TFiscalPrinterEpson810
		implements
			IFiscalPrinter

{

	public TFiscalPrinterEpson801V2(ISIngleSectionConfigParams configParams, ISIngleSectionConfigParams configParamsEx,
			IEventJournal journal, ISerialPort serialPort) throws EFiscalPrinterException {
		super(configParams, configParamsEx, journal, serialPort);

		return;

	}

	@Override
	public IReceiptFiscalReturn
			endFiscalReceipt(IFPTransactionId transactionId, INumber totalOnReceipt, IFPDiscount discount,
					IFPPayment[] payment, IFPTransactionExtInfo[] additionalInfo)
					throws EFiscalPrinterException

	{
		String paymentData = "";
		String paymentValues = "";
		String paymentNames = "";

		// suma płatności
		INumber transactionPayments = TNumbersFactory.createNumber(0);

		INumber packages = TNumbersFactory.createNumber(0);

		INumber bills50 = TNumbersFactory.createNumber(0);

		throwBadReceiptId(transactionId);

		// Simulated receipts end here: nothing is sent to the printer, and only the open receipt
		// id is dropped. The cast means transaction ids must be
		// TFiscalPrinterThermal102.TTransactionId instances.
		if (transactionId != null && ((TFiscalPrinterThermal102.TTransactionId) transactionId).simulateMode) {

			// anuluj id paragonu
			openedReceiptId = null;

			return TFiscalPrinterFactory.createReceiptFiscalReturn();
		}

		debugIt("", Messages.getInstance().getString("TFiscalPrinterEpson810.###_TOTAL_przyslany_z_paragonu_") + totalOnReceipt,
				0);
		debugIt("", Messages.getInstance().getString("TFiscalPrinterEpson810.###_TOTAL_obliczony_przez_sterownik_") + total,
				0);

		if (!packagesReturned.isEmpty())
			debugIt("", Messages.getInstance().getString(
					"TFiscalPrinterEpson810.###_OPAK_ZWR._obliczone_przez_sterownik_") + packagesReturned
							.sum(), 0);

		if (!packagesSold.isEmpty())
			debugIt("", Messages.getInstance().getString("TFiscalPrinterEpson810.###_OPAK_SPRZ._obliczone_przez_sterownik_")
					+ packagesSold.sum(), 0);

		// rodzaj rabatu:
		// 0: brak rabatu
		// 1: rabat procentowy
		// 2: upust procentowy
		// 3: rabat kwotowy
		// 4: upust kwotowy
		int discountKind = 0;

		// Maps the discount onto kinds 1-4, where only a strictly positive value counts as a
		// rebate. So a zero or negative RATE gives 2, and a zero or negative VALUE gives 4. A NONE
		// discount must carry zero, otherwise the receipt is refused.
		switch (discount.getType())

		{

		case NONE:

			discountKind = 0;

			if (discount.getValue().isZero() == false) {
				throw new EFiscalPrinterException(Messages.getInstance()
						.getString("TFiscalPrinterEpson810.Niezdefiniowany_rodzaj_rabatu"),
						getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
			}

			break;

		case RATE:

			if (discount.getValue().signum() > 0) {
				// rabat
				discountKind = 1;
			} else {
				// dopłata
				discountKind = 2;
			}

			break;

		case VALUE:

			if (discount.getValue().signum() > 0) {
				// rabat
				discountKind = 3;
			} else {
				// dopłata
				discountKind = 4;
			}

			break;

		}

		// przygotuj dane o płatnościach
		for (IFPPayment currentPayment : payment) {

			// Only the first default-currency payment is used: the break at the end of the body
			// leaves the loop after it, and foreign-currency entries before it are skipped. Each
			// non-zero part appends a code and ';' to paymentData, a name and a carriage return to
			// paymentNames, and an amount and '/' to paymentValues, which keeps the three lists
			// aligned.
			if (!currentPayment.isDefaultCurrency())
				continue;

			if (!currentPayment.getCash().isZero()) {
				// gotówka
				paymentData += "0;";
				paymentNames += String.format("%s\r", convertPl("GOT"));
				paymentValues += currentPayment.getCash().toStringFormatted("0.00") + "/";
				transactionPayments = transactionPayments.add(currentPayment.getCash());
			}

			if (!currentPayment.getCard().isZero())
				// karta
				for (IFPExtPaymentDescription desc : currentPayment.getCardDescription()) {
					paymentData += "1;";
					// Card names are lower-cased and lose a leading "karta " before conversion and
					// the 16-character cut, e.g. "Karta Visa" becomes "visa".
					String descToCollect = desc.getName().toLowerCase();
					if (descToCollect.startsWith("karta "))
						descToCollect = descToCollect.replaceFirst("karta ", "");
					paymentNames += String.format("%s\r", TTools.strMax(convertPl(descToCollect), 16));
					paymentValues += desc.getValue().toStringFormatted("0.00") + "/";
					transactionPayments = transactionPayments.add(desc.getValue());
				}

			if (!currentPayment.getCheck().isZero()) {
				// czek
				paymentData += "2;";
				paymentNames += TTools.strMax(
						convertPl(currentPayment.getCheckNumber()), 16)
						+ "\r";
				paymentValues += currentPayment.getCheck().toStringFormatted("0.00") + "/";
				transactionPayments = transactionPayments.add(currentPayment.getCheck());
			}

			if (!currentPayment.getCoupon().isZero())
				// bon
				for (IFPExtPaymentDescription desc : currentPayment.getCouponDescription()) {
					paymentData += "3;";
					// Coupon names are treated the same way, with a leading "bon " removed.
					String descToCollect = desc.getName().toLowerCase();
					if (descToCollect.startsWith("bon "))
						descToCollect = descToCollect.replaceFirst("bon ", "");
					paymentNames += String.format("%s\r", TTools.strMax(convertPl(descToCollect), 16));
					paymentValues += desc.getValue().toStringFormatted("0.00") + "/";
					transactionPayments = transactionPayments.add(desc.getValue());
				}

			if (!currentPayment.getMoneyTransfer().isZero()) {
				// przelew
				paymentData += "4;";
				paymentNames += Messages.getInstance().getString("TFiscalPrinterEpson810.przelew") + "\r";
				paymentValues += currentPayment.getMoneyTransfer().toStringFormatted("0.00") + "/";
				transactionPayments = transactionPayments.add(currentPayment.getMoneyTransfer());
			}

			if (!currentPayment.getResidual().isZero()) {
				// reszta
				paymentData += "4;";
				paymentNames += "\r";
				paymentValues += currentPayment.getResidual().toStringFormatted("0.00") + "/";
				transactionPayments = transactionPayments.add(currentPayment.getResidual());
			}

			if (!currentPayment.getCredit().isZero()) {
				// kredyt
				paymentData += "5;";
				paymentNames += TTools.strMax(convertPl(currentPayment.getCreditCardCode()), 16) + "\r";
				paymentValues += currentPayment.getCredit().toStringFormatted("0.00") + "/";
				transactionPayments = transactionPayments.add(currentPayment.getCredit());
			}

			// wyjdź z pętli
			break;
		}

		// Przelew zd wyliczeniu dla płatności walutowych
		for (IFPPayment currentPayment : payment) {

			// dla płatności w walucie domyślnej pomiń
			if (currentPayment.isDefaultCurrency())
				continue;

			// brak dodanych walut
			if (currentPayment.getTotalInCurrency().isZero())
				continue;

			// przelew
			paymentData += "4;";

			// Each foreign-currency payment is sent as code 4, with a name made of amount,
			// currency code, 'x' and rate, cut to 16 characters. The amount sent is getTotal, not
			// the currency amount.
			paymentNames += TTools.strMax(
					String.format("%s%sx%s", currentPayment.getTotalInCurrency().
							toStringFormatted("#.##"), currentPayment.
							getCurrencyCode(), currentPayment.getCurrencyRate().
							toStringFormatted("#.####")), 16)
					+ "\r";

			paymentValues += currentPayment.getTotal().toStringFormatted("0.00") + "/";

			transactionPayments = transactionPayments.add(currentPayment.getTotal());

		}

		INumber paragon = null;

		INumber razem = TNumbersFactory.createNumber(total);

		String barCode = "";

		// With cfgPrintBarcodeSystemNo set, the printed code is createBarCode's result framed in
		// '#'; otherwise the raw system number is printed.
		if (cfgPrintBarcodeSystemNo)
			barCode = "#" + createBarCode(((TFiscalPrinterThermal102.TTransactionId) transactionId).systemNo, ecrNumber, null,
					null) + "#";
		else
			barCode = ((TFiscalPrinterThermal102.TTransactionId) transactionId).systemNo;

		// operator
		String operatorName = TTools.strMax(convertPl(formatCashierName(operator)), 17);

		// The amount due is the item total plus packages sold minus packages returned, e.g. 20.00
		// + 1.00 - 3.00 = 18.00. A negative result sets the fourth flag and a positive one the
		// eleventh, and the command carries the absolute value.
		INumber suma = razem.add(packagesSold.sum()).subtract(packagesReturned.sum());

		// razem
		String command = String.format("\033P" +
				"%d;%d;%d;%d;" +
				"%d;" + // rodzaj rabatu
				"%d;%d;%d;%d;%d;%d;%d$" +
				"y%s\r" + // numer kasy
				"%s\r" + // nazwa kasjera
				"%s\r" + // kod kreskowy
				"%s%s%s%s" +
				"%s/%s/%s/%s/%s/%s%s",
				0,
				3,
				0,
				suma.signum() == -1 ? 1 : 0,
				discountKind,
				packagesSold.count() > 0 ? 1 : 0,
				packagesReturned.count() > 0 ? 1 : 0,
				1,
				0,
				0,
				suma.isPositive() ? 1 : 0,
				0,
				TTools.strMax(ecrNumber, 8),
				operatorName,
				barCode,
				(packagesSold.count() > 0) ? "\r" : "",
				(packagesSold.count() > 0) ? "\r" : "",
				(packagesReturned.count() > 0) ? "\r" : "",
				(packagesReturned.count() > 0) ? "\r" : "",
				razem.toStringFormatted("0.00"),
				suma.abs().toStringFormatted("0.00"),
				discount.getValue().abs().toStringFormatted("0.00"),
				transactionPayments.toStringFormatted("0.00"),
				"0.00",
				packagesSold.count() > 0 ? (packagesSold.sum().
						toStringFormatted("0.00") + "/") : "",
				packagesReturned.count() > 0 ? (packagesReturned.sum().
						toStringFormatted("0.00") + "/") : "");

		try {

			// The buyer NIP and the payments go out before the closing command, and additional
			// lines are skipped when the total is zero.
			sendCustomerID(additionalInfo);

			sendPayments(paymentData, paymentNames, paymentValues);

			sendEndTransaction(command);

			if (!razem.isZero())
				sendAdditionalLines(additionalInfo);
			resetReceipt();
		} catch (EFiscalPrinterException e) {
			// Any printer error sends the ESC P 0 $ e sequence before rethrowing. openedReceiptId
			// then stays set, because the clearing below is skipped.
			sendOnly(calculateChecksum("\033" + "P" + "0" + "$" + "e"));
			throw e;
		}

		debugIt("", Messages.getInstance().getString("TFiscalPrinterEpson810.###_Zakonczono_poprawnie"), 0);

		// anuluj id paragonu
		openedReceiptId = null;

		return TFiscalPrinterFactory.createReceiptFiscalReturn();

	}

	/**
	 * Wysyła informację o nabywcy paragonu
	 */

	protected void sendCustomerID(IFPTransactionExtInfo[] additionalInfo)
			throws EFiscalPrinterException {
		// The NIP is looked up twice with the same arguments (limit 13, flag false), and nothing
		// is sent when none is found.
		if (getCustomerNIP(additionalInfo, 13, false) != null)
			sendOnly(calculateChecksum(
					String.format("\033" + "P" + "100;1$z%s\r",
							getCustomerNIP(additionalInfo, 13, false))));

	}

}
