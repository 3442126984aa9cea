package pl.com.galnolix.fiscalprinter;
import pl.com.galnolix.customerdisplay.ICustomerDisplay;
import pl.com.galnolix.documentprinting.matrixprinter.IMatrixPrinter;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Novitus K17 driver that reuses the Delio 403 base and overrides only the VAT invoice printout.
 * The invoice is laid out as plain text lines in a 38-column grid.
 */
public class TFiscalPrinterNovitusK17 extends TFiscalPrinterNovitusDelio403 
                                       implements IFiscalPrinter, 
                                                  ICustomerDisplay,
                                                  IMatrixPrinter {

    /**
     * Prints a VAT invoice as text lines between printExStart and printExStop. Every fixed-width
     * field below is sized so that a row adds up to 38 columns, the width of the dashed
     * separators. Only EFiscalPrinterException is caught and wrapped; anything else leaves the
     * method unchanged, and in both cases printExStop is not reached.
     */
    @Override
    public IReceiptFiscalReturn vatInvoice(IInvoiceData vatInvoice, 
                                           IFPPayment payments[], 
                                           boolean isNormalSale) 
                                        throws EFiscalPrinterException {
        final int maxTxtLen = 200;
        // Scratch buffer reused for the column rows, the totals and the payment labels.
        String t = "";
        // Declared outside the item loop and starting empty. The configured extra line fills
        // either code or desc for each item, and the other keeps this empty value, so its
        // "Kod"/"Opis" line is skipped.
        String code = "";
        String desc = new String();
        try {

            printExStart(maxTxtLen, 1);

            printExLine(maxTxtLen, 0, convertPl("FAKTURA"), true, false, 0, true, 0);
            printExLine(maxTxtLen, 0, convertPl("Numer dokumentu: ") + vatInvoice.getDocumentNumber(), false, false, 0, false, 0);
            if (vatInvoice.getDocumentDate() != null) {
                printExLine(maxTxtLen, 0, convertPl("Data wystawienia: ") 
                                          + vatInvoice.getDocumentDate().toStringFormatted("dd-MM-yyyy"), 
                                          false, false, 0, false, 0);
            }
            if (vatInvoice.getDocumentDateOfSale() != null) {
                printExLine(maxTxtLen, 0, convertPl("Data sprzedaży: ") 
                                          + vatInvoice.getDocumentDateOfSale().toStringFormatted("dd-MM-yyyy"), 
                                          false, false, 0, false, 0);
            }
            printExLine(maxTxtLen, 0, convertPl("Numer kasy: ") + vatInvoice.getPosName(), false, false, 0, false, 0);

            // The line for the base receipt is printed only when the number is neither null nor
            // empty.
            final String baseReceiptNr = vatInvoice.getBaseReceiptFiscalNumber();
            if (baseReceiptNr != null && !baseReceiptNr.isEmpty()) {
                printExLine(maxTxtLen, 0, convertPl("Do paragonu nr: ") + baseReceiptNr, false, false, 0, false, 0);
            }
            printExLine(maxTxtLen, 0, convertPl("--------------------------------------"), false, false, 0, false, 0);
            printExLine(maxTxtLen, 0, convertPl("Sprzedawca:"), false, false, 0, false, 0);

            int i;
            // Multi-word names are split into lines of at most 38 columns instead of being cut.
            String[] oerRadio = TTools.wrapWordsToStrings(vatInvoice.getShopInfo().getName(),
                                                          38);
            for (i = 0; i < oerRadio.length; i++) {
                printExLine(maxTxtLen, 0, convertPl(oerRadio[i]), false, false, 0, true, 0);
            }
            printExLine(maxTxtLen, 0, convertPl(vatInvoice.getShopInfo().getStreet()), false, false, 0, true, 0);
            printExLine(maxTxtLen, 0, convertPl(vatInvoice.getShopInfo().getZIPCode() + " " + vatInvoice.getShopInfo().getCity()), false, false, 0, true, 0);
            printExLine(maxTxtLen, 0, convertPl("NIP: " + vatInvoice.getShopInfo().getNip()), false, false, 0, true, 0);

            if (vatInvoice.getShopInfo().getBankAccount() != null && vatInvoice.getShopInfo().getBankAccount().length() > 0) {
                printExLine(maxTxtLen, 0, convertPl("Numer rachunku bankowego:"), false, false, 0, true, 0);
                printExLine(maxTxtLen, 0, convertPl(vatInvoice.getShopInfo().getBankAccount()), false, false, 0, true, 0);
            }
            printExLine(maxTxtLen, 0, convertPl("--------------------------------------"), false, false, 0, false, 0);
            printExLine(maxTxtLen, 0, convertPl("Nabywca:"), false, false, 0, false, 0);

            oerRadio = TTools.wrapWordsToStrings(vatInvoice.getCustomerInfo().getName(),
                                                 38);
            for (i = 0; i < oerRadio.length; i++) {
                printExLine(maxTxtLen, 0, convertPl(oerRadio[i]), false, false, 0, true, 0);
            }
            // The buyer's street and the ZIP-code/city line are cut to 38 columns. The seller's
            // equivalents above are printed uncut.
            printExLine(maxTxtLen, 0, convertPl(TTools.strMax(vatInvoice.getCustomerInfo().getStreet(), 38)), false, false, 0, true, 0);
            printExLine(maxTxtLen, 0, convertPl(TTools.strMax(vatInvoice.getCustomerInfo().getZIPCode() + " " + vatInvoice.getCustomerInfo().getCity(), 38)), false, false, 0, true, 0);
            if (vatInvoice.getCustomerInfo().getDriveName() != null && !vatInvoice.getCustomerInfo().getDriveName().isEmpty()) {
                printExLine(maxTxtLen, 0, convertPl("Kierowca: " + vatInvoice.getCustomerInfo().getDriveName()), false, false, 0, true, 0);
            }
            if (vatInvoice.getCustomerInfo().getRegistrationNumber() != null && !vatInvoice.getCustomerInfo().getRegistrationNumber().isEmpty()) {
                printExLine(maxTxtLen, 0, convertPl("Numer rejestracyjny: " + vatInvoice.getCustomerInfo().getRegistrationNumber()), false, false, 0, true, 0);
            }
            if (vatInvoice.getCustomerInfo().getMeterInfo() != null && !vatInvoice.getCustomerInfo().getMeterInfo().isEmpty()) {
                printExLine(maxTxtLen, 0, convertPl("Stan licznika: " + vatInvoice.getCustomerInfo().getMeterInfo()), false, false, 0, true, 0);
            }
            if (vatInvoice.getCustomerInfo().getCarType() != null && !vatInvoice.getCustomerInfo().getCarType().isEmpty()) {
                printExLine(maxTxtLen, 0, convertPl("Typ samochodu: " + vatInvoice.getCustomerInfo().getCarType()), false, false, 0, true, 0);
            }
            if (vatInvoice.getCustomerInfo().getComment() != null && !vatInvoice.getCustomerInfo().getComment().isEmpty()) {
                printExLine(maxTxtLen, 0, convertPl("Uwagi: " + vatInvoice.getCustomerInfo().getComment()), false, false, 0, true, 0);
            }
            printExLine(maxTxtLen, 0, convertPl("NIP: " + vatInvoice.getCustomerInfo().getNip()), false, false, 0, true, 0);

            // The recipient block appears only when tax payer data is present.
            if (vatInvoice.getTaxPayerInfo() != null) {
                printExLine(maxTxtLen, 0, convertPl("--------------------------------------"), false, false, 0, false, 0);
                printExLine(maxTxtLen, 0, convertPl("Odbiorca:"), false, false, 0, false, 0);

                oerRadio = TTools.wrapWordsToStrings(vatInvoice.getTaxPayerInfo().getName(),
                                                     38);
                for (i = 0; i < oerRadio.length; i++) {
                    printExLine(maxTxtLen, 0, convertPl(oerRadio[i]), false, false, 0, true, 0);
                }
                printExLine(maxTxtLen, 0, convertPl(TTools.strMax(vatInvoice.getTaxPayerInfo().getStreet(), 38)), false, false, 0, true, 0);
                printExLine(maxTxtLen, 0, convertPl(TTools.strMax(vatInvoice.getTaxPayerInfo().getZIPCode() + " " + vatInvoice.getTaxPayerInfo().getCity(), 38)), false, false, 0, true, 0);
                printExLine(maxTxtLen, 0, convertPl("NIP: " + vatInvoice.getTaxPayerInfo().getNip()), false, false, 0, true, 0);
            }
            printExLine(maxTxtLen, 0, convertPl("--------------------------------------"), false, false, 0, false, 0);
            // These two header lines mirror the two lines printed per item: name with
            // quantity*price first, then the value columns.
            printExLine(maxTxtLen, 0, convertPl("Nazwa        Ilość*Cena Jedn. Brutto  "), false, false, 0, false, 0);
            printExLine(maxTxtLen, 0, convertPl(" Wart.Netto Stawka Podatek Wart.Brutto"), false, false, 0, false, 0);
            printExLine(maxTxtLen, 0, convertPl("--------------------------------------"), false, false, 0, false, 0);
            for (IInvoiceData.IInvoiceVATItem iItem : vatInvoice.getItems()) {
                // The configuration string is upper-cased and must then match an ADD_LINE constant
                // exactly. Any other value makes valueOf throw IllegalArgumentException, which the
                // catch below does not wrap.
                final TFiscalPrinterNovitusDelio403.ADD_LINE addLine = TFiscalPrinterNovitusDelio403.ADD_LINE.valueOf(cfgAdditionalLine.toUpperCase());
                switch (addLine) {
                    case DESC1: {
                        desc = iItem.getDescription1();
                        break;
                    }
                    case DESC2: {
                        desc = iItem.getDescription2();
                        break;
                    }
                    case DESC3: {
                        desc = iItem.getDescription3();
                        break;
                    }
                    case DESC4: {
                        desc = iItem.getDescription4();
                        break;
                    }
                    case DESC5: {
                        desc = iItem.getDescription5();
                        break;
                    }
                    case TEXT: {
                        code = iItem.getBarcode();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // With a non-zero line discount and cfgPrintLineDiscount on, the base price before
                // the discount is shown, followed by a separate discount row. Otherwise the
                // already discounted price is shown.
                if (!iItem.getDiscountValue().isZero() && cfgPrintLineDiscount) {
                    // The name is padded or cut to whatever room this suffix leaves. Example:
                    // quantity 2 and price 12.50 give " 2.000*12.50", which is 12 characters,
                    // leaving 26 for the name.
                    final String s = " " + iItem.getQuantity().toStringFormatted("0.000") + "*" + iItem.getPriceBaseBrutto().toStringFormatted("0.00");
                    printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax(iItem.getProductName(), 38 - s.length(), 38 - s.length(), ' ') + s), false, false, 0, false, 0);
                    // A positive discount value is labelled "Rabat" and a negative one "Narzut".
                    // Both are negated for printing, so 5.00 shows as -5.00 and -5.00 as 5.00. The
                    // label takes 26 columns and the value 12.
                    if (iItem.getDiscountValue().isPositive()) {
                        printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax("Rabat:", 26, 26, ' ')
                                            + TTools.strMinMax(iItem.getDiscountValue().negate().toStringFormatted("0.00"), 12, 12, ' ')), false, false, 0, false, 0);
                    }
                    else {
                        printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax("Narzut:", 26, 26, ' ')
                                            + TTools.strMinMax(iItem.getDiscountValue().negate().toStringFormatted("0.00"), 12, 12, ' ')), false, false, 0, false, 0);
                    }
                }
                else {
                    final String s0 = " " + iItem.getQuantity().toStringFormatted("0.000") + "*" + iItem.getPriceBrutto().toStringFormatted("0.00");
                    printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax(iItem.getProductName(), 38 - s0.length(), 38 - s0.length(), ' ') + s0), false, false, 0, false, 0);
                }
                // Opis towaru
                if (desc.length() > 0) {
                    // 32 is the 38 columns minus the 6 of "Opis: ". A longer description goes
                    // wrapped onto its own lines after a bare label.
                    if (desc.length() <= 32) {
                        printExLine(maxTxtLen, 0, convertPl("Opis: ") + desc, false, false, 0, false, 0);
                    }
                    else {
                        printExLine(maxTxtLen, 0, convertPl("Opis: "), false, false, 0, false, 0);
                        final String[] oerRadio0 = TTools.wrapWordsToStrings(desc,
                                                                             38);
                        for (i = 0; i < oerRadio0.length; i++) {
                            printExLine(maxTxtLen, 0, convertPl(oerRadio0[i]), false, false, 0, false, 0);
                        }
                    }
                }
                // Kod towaru
                if (code.length() > 0) {
                    printExLine(maxTxtLen, 0, convertPl("Kod: ") + code, false, false, 0, false, 0);
                }
                // Value row widths: 1 + 9 + 5 + 8 + 14 = 37 columns.
                t = " " + TTools.strMinMax(iItem.getAmountNetto().toStringFormatted("0.00"), 9, 9, ' ');
                t = t + TTools.strPadRight(iItem.getVatRate(), 5, ' ');
                t = t + TTools.strPadRight(iItem.getVatAmount().toStringFormatted("0.00"), 8, ' ');
                t = t + TTools.strPadRight(iItem.getAmountBrutto().toStringFormatted("0.00"), 14, ' ');
                printExLine(maxTxtLen, 0, convertPl(t), false, false, 0, false, 0);
                TTools.sleep(40);
            }
            printExLine(maxTxtLen, 0, convertPl("--------------------------------------"), false, false, 0, false, 0);
            printExLine(maxTxtLen, 0, convertPl("St.VAT Wart.Netto Wart.VAT Wart.Brutto"), false, false, 0, false, 0);
            printExLine(maxTxtLen, 0, convertPl("--------------------------------------"), false, false, 0, false, 0);
            for (i = 0; i < vatInvoice.getVatInfo().length; i++) {
                final ISingleVatRateInfo vatRate = vatInvoice.getVatInfo()[i];
                // The rate name is forced to 3 columns. With 12 + 11 + 12 for the amounts, the row
                // is 38 wide.
                t = TTools.strMinMax(vatRate.getVatRate().getName(), 3, 3, ' ')
                    + TTools.strPadRight(vatRate.getNetto().toStringFormatted("0.00"), 12, ' ');
                t = t + TTools.strPadRight(vatRate.getVat().toStringFormatted("0.00"), 11, ' ');
                t += TTools.strPadRight(vatRate.getBrutto().toStringFormatted("0.00"), 12, ' ');
                printExLine(maxTxtLen, 0, convertPl(t), false, false, 0, false, 0);
            }
            printExLine(maxTxtLen, 0, convertPl("--------------------------------------"), false, false, 0, false, 0);
            // Three leading spaces take the place of the rate-name column, so the totals line up
            // under the rows above.
            t = "   " + TTools.strPadRight(vatInvoice.getVatTotalNetto().toStringFormatted("0.00"), 12, ' ');
            t = t + TTools.strPadRight(vatInvoice.getVatTotalVat().toStringFormatted("0.00"), 11, ' ');
            t = t + TTools.strPadRight(vatInvoice.getVatTotalBrutto().toStringFormatted("0.00"), 12, ' ');
            printExLine(maxTxtLen, 0, convertPl(t), false, false, 0, false, 0);
            printExLine(maxTxtLen, 0, convertPl("--------------------------------------"), false, false, 0, false, 0);
            t = vatInvoice.getTotal().toStringFormatted("0.00");
            // 19 is half the 38-column width. It is paired here with the flag that is also set for
            // the "FAKTURA" title.
            printExLine(maxTxtLen, 0, TTools.strMinMax("Suma: ", 19 - t.length(), 19 - t.length(), ' ') + t, true, false, 0, false, 0);

            // The returnable packaging section is printed only if the returned or the sold amount
            // is non-zero.
            if (!vatInvoice.getPackagesReturnedAmount().isZero()
                || !vatInvoice.getPackagesSoldAmount().isZero()) {
                printExEmptyLine(maxTxtLen);
                printExLine(maxTxtLen, 0, convertPl("        Opakowania zwrotne            "), false, false, 0, false, 0);
                printExLine(maxTxtLen, 0, convertPl("--------------------------------------"), false, false, 0, false, 0);
                if (!vatInvoice.getPackagesReturnedAmount().isZero()) {
                    for (IInvoiceData.IVatInvoicePackageItem pack : vatInvoice.getPackagesReturned()) {
                        // Row widths: 6 + 12 + 4 + 1 + 7 + 8 = 38. Returned quantity and amount
                        // are negated for printing, while sold rows are printed as stored.
                        t = "Zwrot " + TTools.strMinMax(pack.getProductName(), 12, 12, ' ');
                        t = t + TTools.strPadRight(pack.getQuantity().negate().toStringFormatted("0"), 4, ' ') + "*";
                        t = t + TTools.strMinMax(pack.getPrice().toStringFormatted("0.00"), 7, 7, ' ');
                        t = t + TTools.strPadRight(pack.getAmount().negate().toStringFormatted("0.00"), 8, ' ');
                        printExLine(maxTxtLen, 0, convertPl(t), false, false, 0, false, 0);
                    }
                }
                if (!vatInvoice.getPackagesSoldAmount().isZero()) {
                    for (IInvoiceData.IVatInvoicePackageItem pack : vatInvoice.getPackagesSold()) {
                        t = "Sprz. " + TTools.strMinMax(pack.getProductName(), 12, 12, ' ');
                        t = t + TTools.strPadRight(pack.getQuantity().toStringFormatted("0"), 4, ' ') + "*";
                        t = t + TTools.strMinMax(pack.getPrice().toStringFormatted("0.00"), 7, 7, ' ');
                        t = t + TTools.strPadRight(pack.getAmount().toStringFormatted("0.00"), 8, ' ');
                        printExLine(maxTxtLen, 0, convertPl(t), false, false, 0, false, 0);
                    }
                }
                t = vatInvoice.getTotalPackages().toStringFormatted("0.00");
                printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax("Suma: ", 19 - t.length(), 19 - t.length(), ' ') + t), false, false, 0, false, 0);
                printExLine(maxTxtLen, 0, convertPl("--------------------------------------"));
            }

            //
            // Podsumowanie rabatu
            //
            if (!vatInvoice.getTotalDiscount().isZero()) {
                final String s = vatInvoice.getTotalDiscount().toStringFormatted("0.00");
                String s0;
                // Unlike the per-item discount row, the total discount is printed with its own
                // sign, not negated. A positive total is "Rabat" and anything else is "Narzut".
                if (vatInvoice.getTotalDiscount().isPositive()) {
                    s0 = TTools.strMinMax("Rabat: ", 38 - s.length(), 38 - s.length(), ' ') + s;
                }
                else {
                    s0 = TTools.strMinMax("Narzut: ", 38 - s.length(), 38 - s.length(), ' ') + s;
                }
                printExLine(maxTxtLen, 0, s0, false, false, 0, false, 0);
            }
            // Forma płatności
            t = vatInvoice.getPaymentMethod();
            // The label is padded to the full 38 columns, so the payment method text always starts
            // after column 38.
            printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax("Formy płatności: ", 38, 38, ' ') + t), false, false, 0, false, 0);
            // platnosci w walucie podstawowej
            IFPPayment lastPayment = null;
            // Only the first payment in the default currency is itemised, because of the break at
            // the end of this block. Change is remembered only from that payment.
            for (IFPPayment curpayment : payments) {
                if (curpayment.isDefaultCurrency()) {
                    if (!curpayment.getChange().isZero()) {
                        lastPayment = curpayment;
                    }
                    if (!curpayment.getCash().isZero()) {
                        t = "Gotówka ";
                        String _number = curpayment.getCash().toStringFormatted("0.00");
                        printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax(t, 38 - _number.length(), 38 - _number.length(), ' ') + _number),
                                    false, false, 0, false, 0);
                    }
                    if (!curpayment.getCard().isZero()) {
                        for (IFPExtPaymentDescription IFPExtPaymentDescr : curpayment.getCardDescription()) {
                            // The name is lowered and a leading "karta " is dropped, so the fixed
                            // prefix is not doubled. For example, "Karta Visa" becomes "karta
                            // visa", then "visa", and prints as "Karta visa". The coupon branch
                            // does the same with "bon ".
                            String txt = IFPExtPaymentDescr.getName().toLowerCase();
                            if (txt.startsWith("karta ")) {
                                txt = txt.replaceFirst("karta ", "");
                            }
                            txt = "Karta " + txt;
                            String _number = IFPExtPaymentDescr.getValue().toStringFormatted("0.00");
                            printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax(txt, 38 - _number.length(), 38 - _number.length(), ' ') + _number),
                                        false, false, 0, false, 0);
                        }
                    }
                    if (!curpayment.getCheck().isZero()) {
                        t = "Czek " + convertPl(curpayment.getCheckNumber());
                        String _number = curpayment.getCheck().toStringFormatted("0.00");
                        printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax(t, 38 - _number.length(), 38 - _number.length(), ' ') + _number), false, false, 0, false, 0);
                    }
                    if (!curpayment.getCoupon().isZero()) {
                        for (IFPExtPaymentDescription IFPExtPaymentDescr : curpayment.getCouponDescription()) {
                            String txt = IFPExtPaymentDescr.getName().toLowerCase();
                            if (txt.startsWith("bon ")) {
                                txt = txt.replaceFirst("bon ", "");
                            }
                            txt = "Bon " + txt;
                            String _number = IFPExtPaymentDescr.getValue().toStringFormatted("0.00");
                            printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax(txt, 38 - _number.length(), 38 - _number.length(), ' ') + _number),
                                        false, false, 0, false, 0);
                        }
                    }
                    if (!curpayment.getMoneyTransfer().isZero()) {
                        t = "Przelew ";
                        String _number = curpayment.getMoneyTransfer().toStringFormatted("0.00");
                        printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax(t, 38 - _number.length(), 38 - _number.length(), ' ') + _number),
                                    false, false, 0, false, 0);
                    }
                    if (!curpayment.getCredit().isZero()) {
                        t = "Karta k. " + convertPl(curpayment.getCreditCardCode());
                        String _number = curpayment.getCredit().toStringFormatted("0.00");
                        printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax(t, 38 - _number.length(), 38 - _number.length(), ' ') + _number),
                                    false, false, 0, false, 0);
                    }
                    if (!curpayment.getResidual().isZero()) {
                        t = "Inne ";
                        String _number = curpayment.getResidual().toStringFormatted("0.00");
                        printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax(t, 38 - _number.length(), 38 - _number.length(), ' ') + _number),
                                    false, false, 0, false, 0);
                    }
                    // Any further default-currency payments are ignored.
                    break;
                }
            }
            // podsumowania dewizowe
            for (IFPPayment curpayment : payments) {
                // One line per foreign-currency payment with a non-zero amount: amount in that
                // currency, currency code, "x", rate, and then the base-currency total aligned to
                // column 38. For example, a 6-character total leaves 32 columns for the left part.
                if (!curpayment.isDefaultCurrency() && !curpayment.getTotalInCurrency().isZero()) {
                    String _number = curpayment.getTotal().toStringFormatted("0.00");
                    String line = String.format("%s%sx%s",
                                                curpayment.getTotalInCurrency().toStringFormatted("#.##"), curpayment.getCurrencyCode(),
                                                curpayment.getCurrencyRate().toStringFormatted("#.####")),
                           string = TTools.strMinMax(TTools.strMax(line, 38),
                                                     38 - _number.length(),
                                                     38 - _number.length(), ' ') + _number;
                    printExLine(maxTxtLen, 0, convertPl(string), false, false, 0, false, 0);
                }
            }
            // reszta z ostatniej platnosci - jak jest
            if (lastPayment != null) {
                // Change is printed after the foreign-currency lines, and only if the itemised
                // default-currency payment had non-zero change.
                String textaa = "Reszta ";
                String _number = lastPayment.getChange().toStringFormatted("0.00");
                printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax(textaa, 38 - _number.length(), 38 - _number.length(), ' ') + _number), false, false, 0, false, 0);
            }
            // termin platnosci
            if (vatInvoice.getPaymentDate() != null) {
                printExLine(maxTxtLen, 0, prepareLine(convertPl("Termin płatności: "), vatInvoice.getPaymentDate().toStringFormatted("dd-MM-yyyy"), 38), false, false, 0, false, 0);
            }
            // suma z opakowaniami
            t = vatInvoice.getTotalWithPackages().toStringFormatted("0.00");
            // The amount due includes packaging and uses the same 19-column layout as "Suma".
            printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax("Do zapłaty: ", 19 - t.length(), 19 - t.length(), ' ') + t), true, false, 0, false, 0);
            // slownie
            printExLine(maxTxtLen, 0, convertPl("Słownie:"), false, false, 0, false, 0);
            // The text is converted before wrapping, which is why the lines below are printed
            // without another convertPl.
            final String[] oerRadio1 = TTools.wrapWordsToStrings(
                    convertPl(TNumbersFactory.numberToText(vatInvoice.getTotalWithPackages())),
                    38);
            for (String oerRadio10 : oerRadio1) {
                printExLine(maxTxtLen, 0, oerRadio10, false, false, 0, false, 0);
            }
            printExEmptyLine(maxTxtLen);

            // Komentarz
            if (vatInvoice.getDocumentComment() != null && vatInvoice.getDocumentComment().length() > 0) {
                printExLine(maxTxtLen, 0, convertPl("Komentarz:"), false, false, 0, false, 0);
                oerRadio = TTools.wrapWordsToStrings(vatInvoice.getDocumentComment(),
                                                     38);
                for (i = 0; i < oerRadio.length; i++) {
                    printExLine(maxTxtLen, 0, convertPl(oerRadio[i]), false, false, 0, false, 0);
                }
                printExEmptyLine(maxTxtLen);
            }
            // The signature block for issuer and receiver is optional, controlled by
            // cfgIsVatInvoiceSignature.
            if (cfgIsVatInvoiceSignature) {
                printExLine(maxTxtLen, 0, convertPl(vatInvoice.getCashierName()), false, false, 0, true, 0);
                printExEmptyLine(maxTxtLen);
                printExEmptyLine(maxTxtLen);
                printExLine(maxTxtLen, 0, convertPl("  ..................................  "), false, false, 0, false, 0);
                printExLine(maxTxtLen, 0, convertPl("     imię, nazwisko, podpis osoby     "), false, false, 0, false, 0);
                printExLine(maxTxtLen, 0, convertPl(" upoważnionej do wystaw. faktury VAT  "), false, false, 0, false, 0);
                printExEmptyLine(maxTxtLen);
                printExEmptyLine(maxTxtLen);
                printExLine(maxTxtLen, 0, convertPl("  ..................................  "), false, false, 0, false, 0);
                printExLine(maxTxtLen, 0, convertPl("     imię, nazwisko, podpis osoby     "), false, false, 0, false, 0);
                printExLine(maxTxtLen, 0, convertPl(" upoważnionej do odbioru faktury VAT  "), false, false, 0, false, 0);
            }
            printExStop(maxTxtLen);
        }
        catch (EFiscalPrinterException FPE) {
            // The printer error is kept as the cause and given a message saying the VAT invoice
            // printout failed.
            throw new EFiscalPrinterException("Błąd podczas wydruku faktury VAT", FPE);
        }
        return TFiscalPrinterFactory.createReceiptFiscalReturn();
    }
}
