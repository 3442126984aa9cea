package pl.com.galnolix.fiscalprinter;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import pl.com.galnolix.customerdisplay.ICustomerDisplay;
import pl.com.galnolix.documentprinting.matrixprinter.IMatrixPrinter;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Novitus driver variant that can print a QR code instead of the system number. It also prints an
 * optional comment and the shop account number after a VAT invoice.
 */
public class TFiscalPrinterNovitusK17 extends TFiscalPrinterNovitusDelio403 implements IFiscalPrinter, ICustomerDisplay, IMatrixPrinter {

	/** Wyswietl ( True ) lub nie (False) kod Qr zamiast numeru systemowego */
	boolean printQR = false;
	/** Tresc dla kodu Qr */
	protected String QRCode;
	/** Oddzielny atrybyt pod numer konta */
	protected String invoiceShopAccount;
	protected String invoiceComment;

	/**
	 * Formatowanie danych do wyslania
	 *
	 * @param customer nabywca
	 * @param customer_receiver odbiorca
	 * @param max szerokosc linii
	 * @return String do wydruku na drukarce
	 */
	protected String formatVatCustomerName(IFPCustomer customer, IFPCustomer customer_receiver, int max) {
		String ret = new String();

		List<String> listString = new ArrayList<>();

		String streetbuildingapartment_zipcity = customer.getStreetBuildingApartment() + ", " + customer.getZIPCode() + " " + customer.getCity();
		String streetbuildingapartment_zipcity_receiver = customer_receiver.getStreetBuildingApartment() + ", " + customer_receiver.getZIPCode() + " " + customer_receiver.getCity();

		// The name is wrapped only when it is too long and the joined address still fits on one
		// line. Only the first two wrapped lines are kept, and those lines are not padded to max.
		if (customer.getName().length() > max && streetbuildingapartment_zipcity.length() <= max) {

			String[] split_names = TTools.wrapWordsToStrings(customer.getName(), max);
			listString.add(split_names[0]);
			listString.add(split_names[1]);
			listString.add(streetbuildingapartment_zipcity);
		} else {
			// Each line is padded or cut to exactly max characters.
			listString.add(TTools.strMinMax(customer.getName(), max, max, ' '));
			listString.add(TTools.strMinMax(customer.getStreetBuildingApartment() + ",", max, max, ' '));
			listString.add(TTools.strMinMax(customer.getZIPCode() + " " + customer.getCity(), max, max, ' '));
		}
		listString.add(TTools.strMinMax("NIP: " + customer.getNip(), max, max, ' '));
		listString.add(TTools.strMinMax(" Odbiorca:", max, max, ' '));
		if (customer_receiver.getName().length() > max && streetbuildingapartment_zipcity_receiver.length() <= max) {

			String[] split_names = TTools.wrapWordsToStrings(customer_receiver.getName(), max);
			listString.add(split_names[0]);
			listString.add(split_names[1]);
			listString.add(streetbuildingapartment_zipcity_receiver);
		} else {
			listString.add(TTools.strMinMax(customer_receiver.getName(), max, max, ' '));
			listString.add(TTools.strMinMax(customer_receiver.getStreetBuildingApartment() + ",", max, max, ' '));
			listString.add(TTools.strMinMax(customer_receiver.getZIPCode() + " " + customer_receiver.getCity(), max, max, ' '));
		}

		// The lines are joined with CR and the trailing CR is removed, e.g. "A" and "B" give
		// "A\rB".
		for (String str : listString) {
			ret += str + "\r";
		}

		if (ret.endsWith("\r")) {
			ret = ret.substring(0, ret.length() - 1);
		}

		// Polish characters are converted once, after the whole block is assembled.
		return convertPl(ret);
	}

	@Override
	public void vatInvoiceEnd(
			IFPTransactionId repId, INumber _total, IFPDiscount discount,
			IFPPayment[] payments, IFPTransactionExtInfo[] additionalInformation)
			throws EFiscalPrinterException {
		// In simulate mode nothing is sent to the device. Here and below, repId is cast to
		// TFiscalPrinterThermal102.TTransactionId, so any other id type fails with a
		// ClassCastException.
		if (repId != null && ((TFiscalPrinterThermal102.TTransactionId) repId).simulateMode) {
			return;
		}

		throwBadReceiptId(repId);

		debugIt("", Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_TOTAL_przyslany_z_paragonu_") + _total, 0);
		debugIt("", Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_TOTAL_obliczony_przez_sterownik_") + total, 0);

		if (!packagesReturned.isEmpty()) {
			debugIt("", Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_OPAK_ZWR._obliczone_przez_sterownik_") + packagesReturned.sum(), 0);
		}
		if (!packagesSold.isEmpty()) {
			debugIt("", Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_OPAK_SPRZ._obliczone_przez_sterownik_") + packagesSold.sum(), 0);
		}

		int discountType;
		switch (discount.getType()) {
			case NONE:
				// A NONE discount is accepted only with a zero value. Any other value aborts the
				// invoice before anything is sent.
				if (discount.getValue().isZero()) {
					discountType = 0;
				} else {
					throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.Niezdefiniowany_rodzaj_rabatu"), getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
				}
				break;

			case RATE:
				// A zero value is not positive, so it maps to type 2 here and to type 4 for VALUE.
				if (discount.getValue().signum() > 0) {
					discountType = 1;
				} else {
					discountType = 2;
				}
				break;

			case VALUE:
				if (discount.getValue().signum() > 0) {
					discountType = 3;
				} else {
					discountType = 4;
				}
				break;
			default:
				discountType = 0;
				break;
		}

		String formsOfPayment = "";
		int formPlatCount = 0;
		String cardAuthCodes = "";
		String formsOfPaymentCargos = "";
		INumber cash = TNumbersFactory.createNumber(0);
		INumber totalPackaging = TNumbersFactory.createNumber(0);
		INumber totalSoldValue = TNumbersFactory.createNumber(0);

		for (IFPPayment payment : payments) {
			if (!payment.isDefaultCurrency()) {
				continue;
			}

			if (!payment.getCash().isZero()) {
				cash = payment.getCash();
			}
			if (!payment.getCard().isZero()) {
				for (IFPExtPaymentDescription desc : payment.getCardDescription()) {
					formPlatCount++;
					// Each card description adds one form "1". Its amount is appended to
					// cardAuthCodes with a "/" separator, in the same order as formsOfPayment.
					formsOfPayment += "1" + ";";
					String cardName = desc.getName().toLowerCase();
					// The prefix is stripped after lowercasing, so "Karta Visa" prints as "visa".
					if (cardName.startsWith("karta ")) {
						cardName = cardName.replaceFirst("karta ", "");
					}
					formsOfPaymentCargos += String.format("%s\r", TTools.strMax(convertPl(cardName), 16));
					cardAuthCodes += desc.getValue().toStringFormatted("0.00") + "/";
				}
			}
			if (!payment.getCheck().isZero()) {
				formPlatCount++;
				formsOfPayment += "2" + ";";
				formsOfPaymentCargos += TTools.strMax(convertPl(payment.getCheckNumber()), 16) + "\r";
				cardAuthCodes += payment.getCheck().toStringFormatted("0.00") + "/";
			}
			if (!payment.getCoupon().isZero()) {
				for (IFPExtPaymentDescription desc : payment.getCouponDescription()) {
					formPlatCount++;
					formsOfPayment += "3" + ";";
					String couponName = desc.getName().toLowerCase();
					if (couponName.startsWith("bon ")) {
						couponName = couponName.replaceFirst("bon ", "");
					}
					formsOfPaymentCargos += String.format("%s\r", TTools.strMax(convertPl(couponName), 16));
					cardAuthCodes += desc.getValue().toStringFormatted("0.00") + "/";
				}
			}
			if (!payment.getMoneyTransfer().isZero()) {
				formPlatCount++;
				formsOfPayment += "4" + ";";
				formsOfPaymentCargos += Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.przelew");
				cardAuthCodes += payment.getMoneyTransfer().toStringFormatted("0.00") + "/";
			}
			// The residual is sent with the same form code as a money transfer.
			if (!payment.getResidual().isZero()) {
				formPlatCount++;
				formsOfPayment += "4" + ";";
				formsOfPaymentCargos += "\r";
				cardAuthCodes += payment.getResidual().toStringFormatted("0.00") + "/";
			}
			if (!payment.getCredit().isZero()) {
				formPlatCount++;
				formsOfPayment += "5" + ";";
				formsOfPaymentCargos += TTools.strMax(convertPl(payment.getCreditCardCode()), 16) + "\r";
				cardAuthCodes += payment.getCredit().toStringFormatted("0.00") + "/";
			}

			// Only the first default-currency payment is turned into payment forms. Any later
			// default-currency entries are skipped.
			break;
		}

		// Dodatnie plateczki obcej waluty
		for (IFPPayment payment : payments) {
			// Each foreign-currency payment becomes its own form "4". Its text is cut to 16
			// characters, e.g. 12.5 EUR at rate 4.3215 gives "12.5EURx4.3215", and the amount sent
			// is the payment total.
			if (payment.isDefaultCurrency() || payment.getTotalInCurrency().isZero()) {
				continue;
			}

			formPlatCount++;
			formsOfPayment += "4" + ";";
			formsOfPaymentCargos += TTools.strMax(String.format("%s%sx%s",
							payment.getTotalInCurrency().toStringFormatted("#.##"), payment.getCurrencyCode(),
							payment.getCurrencyRate().toStringFormatted("#.####"))
					, 16) + "\r";

			cardAuthCodes += payment.getTotal().toStringFormatted("0.00") + "/";
		}

		INumber totalToConfirm = null;
		if (totalToConfirm == null || totalToConfirm.isZero()) {
			totalToConfirm = TNumbersFactory.createNumber(total);
		} else {
			totalToConfirm = TNumbersFactory.createNumber(totalToConfirm);
		}
		// The total sent includes packaging. For example, 100.00 + 2.00 sold - 5.00 returned gives
		// 97.00. A negative result sets the negative-invoice flag, and its absolute value is sent.
		INumber totalWithPackages = totalToConfirm.add(packagesSold.sum()).subtract(packagesReturned.sum());

		String systemNumberOrQR;
		// When printQR is true, the QR code replaces both the barcode and the plain system number.
		if (printQR) {
			systemNumberOrQR = prepareQRCode(QRCode, ((TFiscalPrinterThermal102.TTransactionId) repId).systemNo, this.ecrNumber, this.shopNumber);
		} else {
			// Drukowania jako numer kreskowy
			if (cfgPrintBarcodeSystemNo) {
				// With the barcode option, the number is sent with a "#" prefix.
				systemNumberOrQR = "#" + createBarCode(((TFiscalPrinterThermal102.TTransactionId) repId).systemNo, this.ecrNumber, null, null);
			} else {
				systemNumberOrQR = ((TFiscalPrinterThermal102.TTransactionId) repId).systemNo;
			}
		}

		String confirmStatus;
		confirmStatus = String.format("\033P%d;3;0;%d;%d;%d;%d;%d;0;0;1;%d$y%s\r%s\r%s\r%s%s%s%s%s/%s/%s/%s/%s/%s%s",
				0,
				// ujemna wartosc faktury
				(totalWithPackages.signum() == -1 ? 1 : 0),
				// 0 - FPRateType.NONE - bez, 1-FPRateType.RATE - %, 2-FPRateType.RATE - -%, 3-FPRateType.VALUE - kwotowo 4- FPRateType.VALUE - -kwotowo
				discountType,
				// opakowania sprzedane
				(packagesSold.count() > 0) ? 1 : 0,
				// opakowania zwrocone
				(packagesReturned.count() > 0) ? 1 : 0,
				1,
				0,

				TTools.strMax(ecrNumber, 8),
				TTools.strMax(convertPl(formatCashierName(operator)), 17), systemNumberOrQR,
				"",
				packagesSold.count() > 0 ? "\r\r" : "",
				packagesReturned.count() > 0 ? "\r\r" : "",
				"",

				totalToConfirm.toStringFormatted("0.00"),
				totalWithPackages.abs().toStringFormatted("0.00"),
				discount.getValue().abs().toStringFormatted("0.00"),
				cash.toStringFormatted("0.00"),
				"0.00",
				// sumy opakowan
				(packagesSold.count() > 0 ? packagesSold.sum().toStringFormatted("0.00") + "/" : ""),
				(packagesReturned.count() > 0 ? packagesReturned.sum().toStringFormatted("0.00") + "/" : "")
		);

		// The order matters: payments, then the end of the transaction, then the lines printed
		// below it, then the reset. openedReceiptId is cleared last, so a failure in any earlier
		// step leaves it set.
		sendPayments(formsOfPayment, formsOfPaymentCargos, cardAuthCodes, cash);

		sendEndTransaction(confirmStatus);

		// Errors in the lines below the invoice are only logged, so they never stop the rest of
		// the closing sequence.
		sendAdditionalLinesCommonText(additionalInformation);

		sendAdditionalLinesVat();

		resetReceipt();

		debugIt("", Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_Zakonczono_poprawnie"), 0);

		openedReceiptId = null;
	}

	/**
	 * Wydruk tekstow marketingowych pod paragonem
	 */
	private void sendAdditionalLinesCommonText(IFPTransactionExtInfo[] additionalInformation) {

		try {
			// Only MARKETING_TEXT entries are printed. All other types are ignored.
			for (IFPTransactionExtInfo info : additionalInformation) {
				if (info.getType() == IFPTransactionExtInfo.FPTransactionExtInfoType.MARKETING_TEXT) {
					printExLine(200, 0, convertPl(info.getInfo()), info.isInfoBold(), info.isInfoInwers(), 0, info.isInfoCenter(), 0);
				}
			}
		} catch (Exception e) {
			locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), e);
		}
	}

	/**
	 * Dodatkowe linie informacyjne pod faktura.
	 */
	private void sendAdditionalLinesVat() {

		try {
			if (invoiceComment != null && invoiceComment.length() > 0) {
				printExLine(200, 0, convertPl("Komentarz:"), false, false, 0, false, 0);
				// The comment is word-wrapped to 38 characters per printed line.
				String[] lines_in_comment = TTools.wrapWordsToStrings(invoiceComment, 38);
				for (String line : lines_in_comment) {
					printExLine(200, 0, convertPl(line), false, false, 0, false, 0);
				}
			}
			if (invoiceShopAccount != null && invoiceShopAccount.length() > 0) {
				printExLine(200, 0, convertPl("Numer rachunku sprzedawcy:"), false, false, 0, false, 0);
				printExLine(200, 0, convertPl(invoiceShopAccount), false, false, 0, false, 0);
			}

		} catch (Exception e) {
			locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), e);
		}

		// This is sent once, after the extra lines. A failure is logged and not rethrown.
		String sendAdd = String.format("\033P28;0$z");
		try {
			sendAndCheckOnlyOnce(calculateChecksum(sendAdd));
		} catch (EFiscalPrinterException e) {
			locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), e);
		}
	}

}
