package pl.com.galnolix.fiscalprinter;

import java.util.Calendar;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData;
import pl.com.galnolix.customerdisplay.ICustomerDisplay;
import pl.com.galnolix.documentprinting.matrixprinter.IMatrixPrinter;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * This class prints card-payment slips and the EFT daily report on a 38-column line, on top of the
 * Delio403 behaviour it extends.
 */
public class TFiscalPrinterNovitusK17 extends TFiscalPrinterNovitusDelio403 implements IFiscalPrinter, ICustomerDisplay, IMatrixPrinter {
    @Override
    public void printCardPaymentDailyReport(ICardPaymentPrinter.IEFTDailyReportPrintableData i, ICardPaymentPrinter.REPORT_MODE report_mode) throws ECardPaymentPrinterException {
        // The same print code is passed to start, every line and stop of one printout.
        final int print_code = 200;
        try {
            printExStart(print_code, 1);        // duzy format znakow
            printExLine(print_code, 0, convertPl("ZAMKNIĘCIE DNIA"), true, false, 0, true, 0);
            printExLine(print_code, 0, i.getDate().toStringFormatted("dd.MM.yyyy HH:mm"), true, false, 0, true, 0);
            printExEmptyLine(print_code);
            printExLine(print_code, 0, prepareLine("od rach.:", i.getReceiptBegin(), 38), false, false, 0, false, 0);
            printExLine(print_code, 0, prepareLine("do rach.:", i.getReceiptEnd(), 38), false, false, 0, false, 0);
            printExLine(print_code, 0, prepareLine("TID:", i.getTID(), 38), false, false, 0, false, 0);
            printExLine(print_code, 0, prepareLine("MID:", i.getMID(), 38), false, false, 0, false, 0);
            printExEmptyLine(print_code);
            printExLine(print_code, 0, prepareLine("", "ilość   kwota", 38), false, false, 0, false, 0);
            // Each row pairs a count padded to 3 with an amount padded to 8, under the "ilość
            // kwota" heading.
            printExLine(print_code, 0, prepareLine("Sprzedaż",
                    TTools.strPadRight(Integer.toString(i.getSaleNumber()), 3, ' ') + " "
                            + TTools.strPadRight(i.getSaleAmount().toStringFormatted("0.00"), 8, ' '), 38), false, false, 0, false, 0);
            printExLine(print_code, 0, prepareLine("Sprzedaż anul", TTools.strPadRight(Integer.toString(i.getSaleCancelNumber()), 3, ' ') + " "
                    + TTools.strPadRight(i.getSaleCancelAmount().toStringFormatted("0.00"), 8, ' '), 38), false, false, 0, false, 0);
            printExLine(print_code, 0, prepareLine("Zwrot", TTools.strPadRight(Integer.toString(i.getRefundNumber()), 3, ' ') + " "
                    + TTools.strPadRight(i.getRefundAmount().toStringFormatted("0.00"), 8, ' '), 38), false, false, 0, false, 0);
            printExLine(print_code, 0, prepareLine("Zwrot anul.",
                    TTools.strPadRight(Integer.toString(i.getRefundCancelNumber()), 3, ' ') + " "
                            + TTools.strPadRight(i.getRefundCancelAmount().toStringFormatted("0.00"), 8, ' '), 38), false, false, 0, false, 0);
            printExLine(print_code, 0, "-------------------------------------", false, false, 0, false, 0);
            printExLine(print_code, 0, prepareLine("Razem", TTools.strPadRight(Integer.toString(i.getTotalNumber()), 3, ' ') + " "
                    + TTools.strPadRight(i.getTotalAmount().toStringFormatted("0.00"), 8, ' '), 38), false, false, 0, false, 0);
            printExEmptyLine(print_code);
            printExLine(print_code, 0, prepareLine("Wypłata got.",
                    TTools.strPadRight(Integer.toString(i.getCashBackNumber()), 3, ' ') + " "
                            + TTools.strPadRight(i.getCashBackAmount().toStringFormatted("0.00"), 8, ' '), 38), false, false, 0, false, 0);
            printExEmptyLine(print_code);

            // In SIMPLIFIED mode with the flag set, or UNKNOWN mode with it clear, this block runs
            // but neither layout below matches, so only the heading and the closing rule are
            // printed.
            if (cfgPrintTransactionsOnSPReport || report_mode != ICardPaymentPrinter.REPORT_MODE.SIMPLIFIED) {
                printExLine(print_code, 0, "--------------TRANSAKCJE-------------", false, false, 0, false, 0);
                // The switch maps each transaction type to a two-letter tag, and any type it does
                // not list prints as "UN".
                for (TCardPaymentDailyReportData.TDailyReportTransaction t : i.getTransactions()) {
                    String op = "";
                    switch (t.getType()) {
                        case SALE:
                            op = "S";
                            break;
                        case SALE_CANCEL:
                            op = "SC";
                            break;
                        case REFUND:
                            op = "R";
                            break;
                        case REFUND_CANCEL:
                            op = "RC";
                            break;
                        default:
                            op = "UN";
                            break;
                    }
                    if (report_mode == ICardPaymentPrinter.REPORT_MODE.EXTENDED
                            || (report_mode == ICardPaymentPrinter.REPORT_MODE.UNKNOWN && cfgPrintTransactionsOnSPReport)) {
                        // The widths are 2+1+10+1+24 = 38 columns. Format widths are only
                        // minimums, so a long transaction number can push past 38, and strMax cuts
                        // the line back.
                        String line = String.format("%-2s %10s %24s", op, t.getTransactionNumber(), t.getDate().toStringFormatted("HH:mm dd.MM.yy"));
                        line = TTools.strMax(line, 38);
                        printExLine(print_code, 0, line, false, false, 0, false, 0);

                        // The widths are 16+1+11+1+9 = 38. The card number and name are cut to
                        // their widths first, but the amount is not, so a long amount still needs
                        // the strMax below.
                        String line2 = String.format("%16s %11s %9s", TTools.strMax(t.getCardNumber(), 16), TTools.strMax(t.getCardName(), 11), t.getAmount().toStringFormatted("0.00"));
                        line2 = TTools.strMax(line2, 38);
                        printExLine(print_code, 0, line2, false, false, 0, false, 0);

                        if (t.getAuthorizationCode().length() > 0 || t.getAuthorizationMethod().length() > 0 || t.getCardReadMethod().length() > 0) {
                            // The widths are 16+1+4+1+4 = 26, so this fills exactly the %26s slot
                            // of the next format.
                            line2 = String.format("%-16s %-4s %4s",
                                    TTools.strMax(t.getAuthorizationCode(), 16),
                                    TTools.strMax(t.getAuthorizationMethod(), 4),
                                    TTools.strMax(t.getCardReadMethod(), 4));
                        }
                        // The 26-column first field matches the 16+1+4+1+4 authorization layout
                        // above, and the cashback adds 1+11, giving 38.
                        line2 = String.format("%26s %11s", line2, t.getCashback().toStringFormatted("0.00"));
                        line2 = TTools.strMax(line2, 38);
                        printExLine(print_code, 0, line2, false, false, 0, false, 0);
                        printExEmptyLine(print_code);

                        // This skips the NORMAL-mode row, so each transaction is printed in one
                        // layout only.
                        continue;
                    }

                    if (report_mode == ICardPaymentPrinter.REPORT_MODE.NORMAL) {
                        // The widths are 2+1+7+8+1+9+1+9 = 38. The card name and the transaction
                        // number have no space between them, so a transaction number longer than 8
                        // runs straight into the name.
                        String line = String.format("%-2s %7s%8s %9s %9s", op, TTools.strMax(t.getCardName(), 7), t.getTransactionNumber(), t.getCashback().toStringFormatted("0.00"), t.getAmount().toStringFormatted("0.00"));
                        line = TTools.strMax(line, 38);
                        printExLine(print_code, 0, line, false, false, 0, false, 0);
                    }
                }
                printExLine(print_code, 0, "-------------------------------------", false, false, 0, false, 0);
            }
            printExStop(print_code);
        } catch (EFiscalPrinterException ex) {
            // The cause is kept, while the message is replaced with the localized report-failure
            // text.
            throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Blad_podczas_wydruku_raportu"), ex);
        }
    }

    @Override
    public void printRTAS(ICardPaymentPrinter.IEFTPrintableData i, boolean current_transaction) throws ECardPaymentPrinterException {
        // DCC transaction if conversion rate is defined.
        if (i.getDCC_CurrencyAmount() != null && !i.getDCC_CurrencyAmount().isZero()
            && i.getDCC_ConversionRate() != null && !i.getDCC_ConversionRate().isZero()) {
            // The return keeps the slip from being printed a second time in the local layout.
            printRTASDCC(i, current_transaction);
            return;
        }
        final int print_code = 200;
        try {
            printExStart(print_code, 0);        // standard format znakow
            // The inner finally always closes the started printout, even when a line fails. The
            // outer catch then turns the printer error into a card-payment error.
            try {
                printEFTHeader(print_code, i, false);
                printExEmptyLine(print_code);

                // Type "R" selects the text asking to credit the account. Every other type gets
                // the debit text.
                if (i.getTransactionType().compareTo("R") == 0) {
                    printExLine(print_code, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Prosze_uznac_moje_konto")), false, false, 0, true, 0);
                } else {
                    printExLine(print_code, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Prosze_obciazyc_moje_konto")), false, false, 0, true, 0);
                }
                printExEmptyLine(print_code);
                printExEmptyLine(print_code);
                printExLine(print_code, 0, convertPl("  ..................................  "), false, false, 0, false, 0);
                printExLine(print_code, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.podpis")), false, false, 0, true, 0);
                printEFTFooter(print_code, i, current_transaction);
            } finally {
                printExStop(print_code);
            }
        } catch (EFiscalPrinterException ex) {
            // The printer's message is passed through unchanged to the card-payment exception.
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    @Override
    public void printRTASDCC(ICardPaymentPrinter.IEFTPrintableData i, boolean current_transaction) throws ECardPaymentPrinterException {
        final int print_code = 200;
        try {
            printExStart(print_code, 0);        // standard format znakow
            try {
                printEFTHeaderDCC(print_code, i, false);
                printExEmptyLine(print_code);
                // A slip for the current transaction states that the signature was checked.
                // Otherwise a blank signature line is left for the cardholder.
                if (current_transaction) {
                    // signed by cardholder
                    printExLine(print_code, 0, convertPl("Signature is correct"), false, false, 0, true, 0);
                    printExEmptyLine(print_code);
                } else {
                    printExEmptyLine(print_code);
                    printExEmptyLine(print_code);
                    printExLine(print_code, 0, convertPl("  ..................................  "), false, false, 0, false, 0);
                    printExLine(print_code, 0, convertPl("Cardholder signature"), false, false, 0, true, 0);
                    printExEmptyLine(print_code);
                }

                printEFTFooterDCC(print_code, i, current_transaction);
            } finally {
                printExStop(print_code);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    @Override
    public void printRTAP(ICardPaymentPrinter.IEFTPrintableData i, boolean current_transaction) throws ECardPaymentPrinterException {
        // DCC transaction if conversion rate is defined.
        if (i.getDCC_CurrencyAmount() != null && !i.getDCC_CurrencyAmount().isZero()
            && i.getDCC_ConversionRate() != null && !i.getDCC_ConversionRate().isZero()) {
            printRTAPDCC(i, current_transaction);
            return;
        }
        final int print_code = 200;
        try {
            printExStart(print_code, 0);        // standard format znakow
            try {
                printEFTHeader(print_code, i, false);
                printExEmptyLine(print_code);
                printExLine(print_code, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Transakcja_potwierdzona")), false, false, 0, true, 0);
                printExLine(print_code, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Kod_PIN_zgodny")), false, false, 0, true, 0);
                printEFTFooter(print_code, i, current_transaction);
            } finally {
                printExStop(print_code);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    @Override
    public void printRTAPDCC(ICardPaymentPrinter.IEFTPrintableData i, boolean current_transaction) throws ECardPaymentPrinterException {
        final int print_code = 200;
        try {
            printExStart(print_code, 0);        // standard format znakow
            try {
                printEFTHeaderDCC(print_code, i, false);
                printExEmptyLine(print_code);
                // "Signature not required" is printed only for type "R"; "PIN Verified" always
                // follows.
                if (i.getTransactionType().compareTo("R") == 0) {
                    printExLine(print_code, 0, convertPl("Signature not required"), false, false, 0, true, 0);
                }
                printExLine(print_code, 0, convertPl("PIN Verified"), false, false, 0, true, 0);
                printExEmptyLine(print_code);

                printEFTFooterDCC(print_code, i, current_transaction);
            } finally {
                printExStop(print_code);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    @Override
    public void printRTAN(ICardPaymentPrinter.IEFTPrintableData i, boolean current_transaction) throws ECardPaymentPrinterException {
        // DCC transaction if conversion rate is defined.
        if (i.getDCC_CurrencyAmount() != null && !i.getDCC_CurrencyAmount().isZero()
            && i.getDCC_ConversionRate() != null && !i.getDCC_ConversionRate().isZero()) {
            printRTANDCC(i, current_transaction);
            return;
        }
        final int print_code = 200;
        try {
            printExStart(print_code, 0);        // standard format znakow
            try {
                printEFTHeader(print_code, i, false);
                printExEmptyLine(print_code);
                printExLine(print_code, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Transakcja_potwierdzona")), false, false, 0, true, 0);
                printExLine(print_code, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Karta_bezstykowa")), false, false, 0, true, 0);
                printEFTFooter(print_code, i, current_transaction);
            } finally {
                printExStop(print_code);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    @Override
    public void printRTANDCC(ICardPaymentPrinter.IEFTPrintableData i, boolean current_transaction) throws ECardPaymentPrinterException {
        final int print_code = 200;
        try {
            printExStart(print_code, 0);        // standard format znakow
            try {
                printEFTHeaderDCC(print_code, i, false);
                printExEmptyLine(print_code);
                if (i.getTransactionType().compareTo("R") == 0) {
                    printExLine(print_code, 0, convertPl("Signature not required"), false, false, 0, true, 0);
                }
                // The contactless note depends on the authorization method alone, not on the
                // transaction type.
                if (i.getAuthorizationMethod() == ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.CONTACTLESS) {
                    printExLine(print_code, 0, convertPl("Contactless"), false, false, 0, true, 0);
                }

                printExEmptyLine(print_code);
                printEFTFooterDCC(print_code, i, current_transaction);
            } finally {
                printExStop(print_code);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    @Override
    public void printRTD(ICardPaymentPrinter.IEFTPrintableData i, boolean current_transaction) throws ECardPaymentPrinterException {
        final int print_code = 200;
        try {
            printExStart(print_code, 0);        // standard format znakow
            try {
                // Passing true leaves out the amount, cashback and approval code section of the
                // header.
                printEFTHeader(print_code, i, true);
                printExEmptyLine(print_code);
                printExLine(print_code, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Transakcja_uniewazniona")), false, false, 0, true, 0);
                printEFTFooter(print_code, i, current_transaction);
            } finally {
                printExStop(print_code);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }


    /**
     * A void slip with the same layout as printRTD is printed.
     */
    @Override
    public void printRTE(ICardPaymentPrinter.IEFTPrintableData i, boolean current_transaction) throws ECardPaymentPrinterException {
        printRTD(i, current_transaction);
    }

    /**
     * A void slip with the same layout as printRTD is printed.
     */
    @Override
    public void printRTC(ICardPaymentPrinter.IEFTPrintableData i, boolean current_transaction) throws ECardPaymentPrinterException {
        printRTD(i, current_transaction);
    }


    /**
     * This prints the common heading of a card slip: title, date, POS and cashier, transaction
     * numbers, TID/MID, card name and masked card number. Unless print_transaction_region_only is
     * set, it also prints the amount, cashback and approval code.
     */
    protected void printEFTHeader(int print_code, ICardPaymentPrinter.IEFTPrintableData i, boolean print_transaction_region_only) throws EFiscalPrinterException {
        printExEmptyLine(print_code);
        printExLine(print_code, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.POTWIERDZENIE")), true, false, 0, true, 0);

        if (i.getTransactionType().compareTo("R") == 0) {
            printExLine(print_code, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.TRANSAKCJI_UZNANIA")), true, false, 0, true, 0);
        } else {
            printExLine(print_code, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.ZAPLATY_KARTA")), true, false, 0, true, 0);
        }

        printExEmptyLine(print_code);

        // The date line is left out when no transaction date is present.
        if (i.getDateTimeTransaction() != null) {
            printExLine(print_code,
                    0,
                    prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Data_transakcji"),
                            String.format("%1$tF %1$tT", i.getDateTimeTransaction()), 38), false, false, 0, false, 0);
        }

        printExLine(print_code,
                0,
                prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Kasa") + " " + String.valueOf(i.getPOSNumber()),
                        Messages.getInstance().getString("TFiscalPrinterNovitusK17.Kasjer") + " " + i.getPOSCashierName()
                        , 38), false, false, 0, false, 0);
        printExLine(print_code,
                0,
                prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Nr_transakcji"),
                        String.valueOf(i.getTransactionNumber())
                        , 38), false, false, 0, false, 0);

        // TID and MID are each laid out in their own sub-field of 17 and 21 columns, and the two
        // together fill the 38-column line.
        printExLine(print_code,
                0,
                prepareLine(prepareLine(convertPl("TID:"), i.getCardAcceptorTerminalIdentification(), 17),
                        prepareLine(convertPl(" MID:"), i.getCardAcceptorIdentificationCodeMID(), 21)
                        , 38), false, false, 0, false, 0);


        printExLine(print_code,
                0,
                prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Nr_rachunku"),
                        String.valueOf(i.getPOSTransactionNumber())
                        , 38), false, false, 0, false, 0);
        // The card name is cut to 26 columns so the label still fits on the 38-column line.
        if (i.getCardName().length() > 0) {
            printExLine(print_code,
                    0,
                    prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Karta"),
                            TTools.strMax(i.getCardName(), 26)
                            , 38), false, false, 0, false, 0);

        }
        if (i.getPrimaryAccountNumber_Receipt().length() > 0) {
            String expYear, expMonth;
            // The year is reduced to two digits, e.g. 2027 gives "27". Calendar months start at 0,
            // hence the +1.
            expYear = String.format("%02d", i.getDateExpiration().get(Calendar.YEAR) % 100);
            expMonth = String.format("%02d", i.getDateExpiration().get(Calendar.MONTH) + 1);
            // Any expiry year divisible by 100 makes the two-digit year "00", and then both month
            // and year are masked as "**".
            if (expYear.equals("00")) {
                expMonth = "**";
                expYear = "**";
            }
            printExLine(print_code,
                    0,
                    prepareLine(i.getPrimaryAccountNumber_Receipt() + " (" + i.getCardDataInputModeIndicator() + ")",
                            Messages.getInstance().getString("TFiscalPrinterNovitusK17.Wazna_do") + String.format("%s/%s", expMonth, expYear)
                            , 38), false, false, 0, false, 0);


        }

        printExEmptyLine(print_code);

        if (!print_transaction_region_only) {
            // The transaction amount is taken in minor units and scaled to two decimals, e.g. 1250
            // becomes 12.50. A zero result prints no amount line at all.
            INumber amount = TNumbersFactory.createNumber(i.getAmountTransaction()).divideStd(TNumbersFactory.createNumber(100), 2);
            if (!amount.isZero()) {
                if (!i.getTransactionType().equals("R")) {
                    printExLine(print_code,
                            0,
                            prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Sprzedaz"), amount.toStringFormatted("0.00"), 19), true, false, 0, false, 0);
                } else {
                    printExLine(print_code,
                            0,
                            prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Uznanie"), amount.toStringFormatted("0.00"), 19), true, false, 0, false, 0);
                }
            }
            // Cashback is printed as it is, with no scaling by 100, and only when it is non-zero.
            if (!i.getCashbackAmountAuthorized().isZero()) {
                printExLine(print_code,
                        0,
                        prepareLine(convertPl("Cashback:"), (i.getCashbackAmountAuthorized().toStringFormatted("0.00")), 19), true, false, 0, false, 0);
            }
            if (i.getApprovalCode().length() > 0) {
                printExLine(print_code,
                        0,
                        prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Kod_autoryzacji"), i.getApprovalCode(), 38), false, false, 0, false, 0);
            }
        }

    }
}
