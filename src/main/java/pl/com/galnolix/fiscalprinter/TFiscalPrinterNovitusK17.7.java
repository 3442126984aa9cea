package pl.com.galnolix.fiscalprinter;
import java.util.Calendar;

import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.customerdisplay.ICustomerDisplay;
import pl.com.galnolix.documentprinting.matrixprinter.IMatrixPrinter;
import pl.com.galnolix.kitchenserverdisplay.EKitchenDocException;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Novitus K17 variant of the Delio 403 driver. It prints card-payment slips, kitchen orders and
 * plain text documents, all laid out for a 38-character line.
 */
public class TFiscalPrinterNovitusK17 extends TFiscalPrinterNovitusDelio403 implements IFiscalPrinter, ICustomerDisplay, IMatrixPrinter {

    protected void printEFTFooter(int id,
            ICardPaymentPrinter.IEFTPrintableData data,
            boolean duplicate)
            throws EFiscalPrinterException { //EFTPOS
        // Prints "KOPIA" or "ORYGINAL" and then only those EMV fields that are non-empty.
        final int red = 0;
        final int font = 0;
        final boolean expand = false;
        final boolean fiscal = false;
        final int align = 0;
        this.printExEmptyLine(id);
        if (duplicate) //KOPIA
        {
            this.printExLine(id, red, this.convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.KOPIA")), true, expand, font, true, align);
        } else //ORYGINAL
        {
            this.printExLine(id, red, this.convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.ORYGINAL")), true, expand, font, true, align);
        }
        this.printExEmptyLine(id);

        String tmp = null;
        if (data.getEMV_AID().length() != 0) {
            tmp = this.prepareLine(this.convertPl("AID:"), data.getEMV_AID(), 38);
            this.printExLine(id, red, tmp, false, fiscal, font, false, align);
        }
        if (data.getEMV_TC().length() != 0) {
            tmp = this.prepareLine(this.convertPl("TC:"), data.getEMV_TC(), 38);
            this.printExLine(id, red, tmp, false, fiscal, font, false, align);
        }
        if (data.getEMV_AAC().length() != 0) {
            tmp = this.prepareLine(this.convertPl("AAC:"), data.getEMV_AAC(), 38);
            this.printExLine(id, red, tmp, false, fiscal, font, false, align);
        }
        if (data.getEMV_ARQC().length() != 0) {
            tmp = this.prepareLine(this.convertPl("ARQC:"), data.getEMV_ARQC(), 38);
            this.printExLine(id, red, tmp, false, fiscal, font, false, align);
        }
    }

    @Override
    protected void printEFTHeaderDCC(int id,
            ICardPaymentPrinter.IEFTPrintableData ceftpd,
            boolean duplicate)
            throws EFiscalPrinterException { //EFTPOS
        final int red = 0;
        final int font = 0;
        final boolean bold = false;
        final boolean cut = true;
        final boolean fiscal = false;
        final int align = 0;
        String tmp = this.prepareLine(this.convertPl("POS ID:"), String.valueOf(ceftpd.getPOSNumber()), 38);
        this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        tmp = this.prepareLine(this.convertPl("Cashier:"), this.convertPl(ceftpd.getPOSCashierName()), 38);
        this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        tmp = this.prepareLine(this.convertPl("Slip number:"), String.valueOf(ceftpd.getTransactionNumber()), 38);
        this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        tmp = this.prepareLine(this.convertPl("Tran. number:"), String.valueOf(ceftpd.getPOSTransactionNumber()), 38);
        this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        tmp = this.prepareLine(this.convertPl("TID:"), ceftpd.getCardAcceptorTerminalIdentification(), 38);
        this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        tmp = this.prepareLine(this.convertPl("MID:"), ceftpd.getCardAcceptorIdentificationCodeMID(), 38);
        this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        tmp = this.prepareLine(this.convertPl("Card:"), ceftpd.getCardName(), 38);
        this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        String year = String.format("%02d", ceftpd.getDateExpiration().get(Calendar.YEAR) % 100);
        String month = String.format("%02d", ceftpd.getDateExpiration().get(Calendar.MONTH) + 1);
        if (year.equals("00")) {
            month = "**";
            year = "**";
        }
        tmp = this.prepareLine(this.convertPl("Valid to:"), String.format("%s/%s", month, year), 38);
        this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        tmp = this.prepareLine(ceftpd.getPrimaryAccountNumber_Receipt() + " (" + ceftpd.getCardDataInputModeIndicator() + ")", "", 38);
        this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        this.printExEmptyLine(id);

        // A duplicate prints "TRANSACTION VOIDED" in place of the transaction type. Type "R" means
        // refund, and anything else prints as a sale.
        if (duplicate) {
            tmp = this.prepareLine(this.convertPl("TRANSACTION VOIDED"), "", 38);
            this.printExLine(id, red, tmp, bold, fiscal, font, cut, align);
        } else if (ceftpd.getTransactionType().compareTo("R") == 0) {
            tmp = this.prepareLine(this.convertPl("REFUND"), "", 38);
            this.printExLine(id, red, tmp, bold, fiscal, font, cut, align);
        } else {
            tmp = this.prepareLine(this.convertPl("SALE"), "", 38);
            this.printExLine(id, red, tmp, bold, fiscal, font, cut, align);
        }

        // The transaction amount comes in minor units. For example, 12345 becomes "123.45 PLN".
        INumber amount = TNumbersFactory.createNumber(ceftpd.getAmountTransaction()).divideStd(TNumbersFactory.createNumber(100), 2);
        tmp = this.prepareLine(this.convertPl("Transaction Amount:"), amount.toStringFormatted("0.00") + " PLN", 38);
        this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        if (!ceftpd.getCashbackAmountAuthorized().isZero()) {
            tmp = this.prepareLine(this.convertPl("Cashback:"), ceftpd.getCashbackAmountAuthorized().toStringFormatted("0.00"), 38);
            this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        }
        String str = null;

        tmp = this.prepareLine(this.convertPl("Exchange Rate:"), "", 38);
        this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        tmp = this.prepareLine(this.convertPl("1 PLN ="), ceftpd.getDCC_ConversionRate().toStringFormatted("0.0000") + " " + ceftpd.getDCC_CurrencyShortcut(), 38);
        this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);

        if (!ceftpd.getDCC_ConversionCommision().isZero()) {
            tmp = this.prepareLine(this.convertPl("Commision:"), ceftpd.getDCC_ConversionCommision().toStringFormatted("0.00"), 38);
            this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        }

        // The mark-up line appears only when a mark-up value is present. With a label, the
        // combined text is word-wrapped if it exceeds 38 characters. Otherwise the label goes left
        // and the value right. Without a label, "Fee/Mark-Up:" is used.
        if (ceftpd.getDCC_ConversionMarkUp() != null && ceftpd.getDCC_ConversionMarkUp().length() != 0) {
            if (ceftpd.getDCC_ConversionMarkUpText() != null && ceftpd.getDCC_ConversionMarkUpText().length() != 0) {
                str = ceftpd.getDCC_ConversionMarkUpText() + " " + ceftpd.getDCC_ConversionMarkUp() + "%";
                if (str.length() > 38) {
                    String lines[] = TTools.wrapWordsToStrings(this.convertPl(str), 38);
                    for (String aline : lines) {
                        this.printExLine(id, red, this.convertPl(aline), bold, fiscal, font, !cut, align);
                    }
                } else {
                    tmp = this.prepareLine(this.convertPl(ceftpd.getDCC_ConversionMarkUpText()), ceftpd.getDCC_ConversionMarkUp() + "%", 38);
                    this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
                }
            } else {
                tmp = this.prepareLine(this.convertPl("Fee/Mark-Up:"), ceftpd.getDCC_ConversionMarkUp() + "%", 38);
                this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
            }
        }

        tmp = this.prepareLine(this.convertPl("Transaction currency:"), ceftpd.getDCC_CurrencyShortcut(), 38);
        this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);

        this.printExEmptyLine(id);

        this.printExLine(id, red, this.convertPl("Total Transaction Amount"), bold, fiscal, font, cut, align);
        this.printExLine(id, red, this.convertPl(ceftpd.getDCC_CurrencyAmount().toStringFormatted("0.00") + " " + ceftpd.getDCC_CurrencyShortcut()), true, fiscal, font, cut, align);
        this.printExEmptyLine(id);

        str = new String();
        if ((ceftpd.getDCC_Statement() != null) && (ceftpd.getDCC_Statement().length() > 0)) {
            // The supplied statement may contain a literal backslash-n pair. It becomes a real
            // line break before wrapping to 38 columns.
            str = ceftpd.getDCC_Statement().replace("\\n", "\n");
        } else {
            str = str + "This currency conversion is provided by " + ceftpd.getDCC_Service() + "\n";
            str = str + "I have chosen not to use card issuer currency conversion method and I will have no recourse against card issuer concerning" +
                    " the currency conversion or its disclosure";
        }

        String lines[] = TTools.wrapWordsToStrings(this.convertPl(str), 38);
        for (String aline : lines) {
            this.printExLine(id, red, this.convertPl(aline), bold, fiscal, font, cut, align);
        }
        // The charge or credit request line is printed only on the original, not on a duplicate.
        if (!duplicate) {
            this.printExEmptyLine(id);
            if (ceftpd.getTransactionType().compareTo("R") == 0) {
                this.printExLine(id, red, "Please credit my account", bold, fiscal, font, cut, align);
            } else {
                this.printExLine(id, red, "Please charge my account", bold, fiscal, font, cut, align);
            }
        }
    }

    @Override
    protected void printEFTFooterDCC(int id,
            ICardPaymentPrinter.IEFTPrintableData ceftpd,
            boolean duplicate)
            throws EFiscalPrinterException { //EFTPOS
        final int red = 0;
        final int font = 0;
        final boolean bold = false;
        final boolean cut = true;
        final boolean fiscal = false;
        final int align = 0;

        String tmp = null;
        // Same EMV block as the non-DCC footer, with ATC added, followed by the approval code and
        // the transaction time as yyyy-MM-dd HH:mm:ss.
        if (ceftpd.getEMV_AID().length() != 0) {
            tmp = this.prepareLine(this.convertPl("AID:"), ceftpd.getEMV_AID(), 38);
            this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        }
        if (ceftpd.getEMV_TC().length() != 0) {
            tmp = this.prepareLine(this.convertPl("TC:"), ceftpd.getEMV_TC(), 38);
            this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        }

        if (ceftpd.getEMV_ATC().length() != 0) {
            tmp = this.prepareLine(this.convertPl("ATC:"), ceftpd.getEMV_ATC(), 38);
            this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        }
        if (ceftpd.getEMV_AAC().length() != 0) {
            tmp = this.prepareLine(this.convertPl("AAC:"), ceftpd.getEMV_AAC(), 38);
            this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        }
        if (ceftpd.getEMV_ARQC().length() != 0) {
            tmp = this.prepareLine(this.convertPl("ARQC:"), ceftpd.getEMV_ARQC(), 38);
            this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        }

        if (ceftpd.getApprovalCode().length() > 0) {
            tmp = this.prepareLine(this.convertPl("Auth. code:"), ceftpd.getApprovalCode(), 38);
            this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        }

        tmp = this.prepareLine(this.convertPl("Date:"), String.format("%1$tF %1$tT", ceftpd.getDateTimeTransaction()), 38);
        this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);

        if (duplicate) { //KOPIA
            this.printExLine(id, red, "CARDHOLDER COPY", true, fiscal, font, cut, align);
        } else {
            this.printExLine(id, red, "ORIGINAL", true, fiscal, font, cut, align);
        }
        this.printExEmptyLine(id);

        this.printExLine(id, red, "Please retain receipt", bold, fiscal, font, cut, align);
    }

    /**
     * Wydruk dokumentu na drukarkę kuchenną.
     *
     * @param doc dokument
     * @throws EKitchenDocException
     */
    @Override
    public void printKitchenDoc(IDocDisplay doc) throws EKitchenDocException {
        final int timeout = 200;
        final boolean bold = false;
        final boolean expand = true;
        final boolean fiscal = false;
        final int font = 0;
        final boolean cut = true;
        final int red = 0;
        final int gray = 1;
        final int align = 0;
        final int transparent = 0;
        try {

            this.printExStart(timeout, 1);
            // Without a table number the order is a plain "ZAMÓWIENIE", and the document name,
            // order number and table lines are left out.
            this.printExLine(timeout, red, doc.getGastroTableNo().length() > 0 ? "ZAMÓWIENIE KUCHENNE" : "ZAMÓWIENIE", expand, fiscal, font, cut, align);
            this.printExEmptyLine(timeout);

            boolean multiplePrinter = false;
            // A printer id of -1 means the order goes to several printers. The header then shows
            // "Kuchnia" instead of the id, and "Wszystkie zamówienia" instead of the order number.
            if (doc.getPosPrinterId() == (-1)) {
                multiplePrinter = true;
            }
            // id kasy
            this.printExLine(timeout, red, "Kasa: " + TTools.strPadRight(!multiplePrinter ? "" + doc.getPosPrinterId() : "Kuchnia", 32, ' '), bold, fiscal, font, !cut, align);
            //nazwa dokumentu
            if (doc.getGastroTableNo().length() > 0) {
                // The label and padding add up to the 38-column width: 10 + 30 here, and 6 + 32
                // for the "Kasa" and "Czas" lines.
                this.printExLine(timeout, red, "Dokument: " + TTools.strPadRight(doc.getDocName(), 30, ' '), bold, fiscal, font, !cut, align);
            }
            // czas wystawienia
            this.printExLine(timeout, red, "Czas: " + TTools.strPadRight(doc.getTime().toStringFormatted("HH:mm:ss"), 32, ' '), bold, fiscal, font, !cut, align);
            this.printExEmptyLine(timeout);
            boolean cancelled = false;
            if (doc.getGastroTableNo().length() > 0) {
                this.printExLine(timeout, red, !multiplePrinter ? "Zlecenie nr " + doc.getOrderNo() : "Wszystkie zamówienia", true, fiscal, font, cut, align);
                this.printExLine(timeout, red, doc.getGastroTableNo() != null && doc.getGastroTableNo().length() > 0 ? "Stolik nr " + doc.getGastroTableNo() : "", bold, fiscal, font, cut, align);

            }
            this.printExLine(timeout, red, doc.getUserName() != null && doc.getUserName().length() > 0 ? doc.getUserName() : "", bold, fiscal, font, cut, align);
            // A deleted document marks every item "anul." through the cancelled flag, whatever its
            // own state.
            if (doc.isDeleted()) {
                this.printExLine(timeout, red, "Anulowano", bold, fiscal, gray, cut, align);
                cancelled = true;
            }
            if (doc.isChanged() && !doc.isDeleted()) {
                this.printExLine(timeout, red, "Następiły zmiany", bold, fiscal, gray, cut, align);
            }

            if (doc.isError()) {
                this.printExLine(timeout, red, "Przerwa w łączności", bold, fiscal, gray, cut, align);
            }
            this.printExEmptyLine(timeout);

            this.printExLine(timeout, red, TTools.strMinMax("", 38, 38, '-'));
            this.printExLine(timeout, red, "LP | PRODUKT                   | "+this.convertPl("ILOŚĆ"));
            this.printExLine(timeout, red, TTools.strMinMax("", 38, 38, '-'));

            doc.sortItems();
            for (int itemRow = 0; itemRow < doc.getItemCount(); itemRow++) {
                // sprawdza czy pozycja została wykonana
                boolean isDone = false;
                for (int doneItemRow = 0; doneItemRow < doc.getItemsDone().length; doneItemRow++) {
                    if (doc.getItem(itemRow).getUUID() != null) {
                        if (doc.getItem(itemRow).getUUID().equals(doc.getItemsDone()[doneItemRow].getUUID())) {
                            isDone = true;
                        }
                    }
                }

                String[] selectedComments = doc.getItem(itemRow).getSelectedGastroComments();
                // An item order of 999 leaves the index column blank.
                String idx = doc.getItem(itemRow).getItemOrder() == 999 ? "" : Integer.toString(doc.getItem(itemRow).getItemOrder());
                String itemName = convertPl(doc.getItem(itemRow).getName());
                if ((doc.getItem(itemRow).isChanged()) && (!isDone)) {
                    // Prefixes stack in this order: a changed set item prints as "-## name". Done
                    // items keep their plain name even when changed.
                    itemName = "## " + itemName;
                }
                if (doc.getItem(itemRow).isGastroSetItem()) {
                    itemName = "-" + itemName;
                } else if (doc.getItem(itemRow).isFormulaItem()) {
                    itemName = "-" + itemName;
                }

                String itemQty = "";
                String itemQtySign = ""; //znaki: -,+,
                if (doc.getItem(itemRow).getQuantity() != null) {
                    // Quantity text priority: a normal storno or a cancelled document gives
                    // "anul.", a done item gives "wyk.", and item id -6 prints no quantity at all.
                    if ((doc.getItem(itemRow).isItemStorno() && "Normal".equals(doc.getItem(itemRow).getStornoType())) || cancelled) {
                        itemQty = "anul.";
                    } else if (isDone) {
                        itemQty = "wyk.";
                    } else {
                        if (doc.getItem(itemRow).getItemId() == -6) {
                            itemQty = "";
                            itemQtySign = "";
                        } else {
                            INumber qty = doc.getItem(itemRow).getQuantity();
                            // On a changed document the sign is split from the value. For example,
                            // -2 prints as "-" followed by "2.000". When only the gastro comment
                            // changed, the quantity column stays empty.
                            if (doc.isChanged()) {
                                if (!doc.getItem(itemRow).isChangedOnlyGastroComment()) {
                                    itemQtySign = qty.isPositive() ? "+" : "-";
                                    qty = qty.isNegative() ? qty.negate() : qty;
                                } else {
                                    qty = null;
                                }
                            }
                            itemQty = (qty == null) ? "" : qty.toStringFormatted("0.000");
                        }
                    }
                }
                itemName = itemName.trim();
                // Row layout is a 3-character index, "|", a 27-character name and "|", 32
                // characters in all. The sign and quantity get the remaining 6 of the 38 columns.
                final int splitBy = 27;
                String[] chunks = new String[0];

                // Names longer than 27 characters wrap onto extra rows. Only the first row carries
                // the index and quantity.
                if (itemName.length() > splitBy) {
                    chunks = TTools.wrapWordsToStrings(itemName, splitBy);
                } else {
                    chunks = new String[1];
                    chunks[0] = TTools.strMinMax(itemName, splitBy, splitBy, ' ');
                }

                StringBuilder lineStr;
                for (int i = 0; i < chunks.length; i++) {
                    lineStr = new StringBuilder("");
                    if (i == 0) {
                        lineStr.append(TTools.strMinMax(idx, 3, 3, ' '));
                    } else {
                        lineStr.append(TTools.strMinMax("", 3, 3, ' '));
                    }
                    lineStr.append("|");
                    lineStr.append(TTools.strMinMax(chunks[i], splitBy, splitBy, ' '));
                    lineStr.append("|");
                    if (i == 0) {
                        lineStr.append(itemQtySign);
                        lineStr.append(TTools.strPadRight(itemQty, 38 - lineStr.length(), ' '));
                    }
                    // Reduced or cancelled quantities go through the extended call with different
                    // flags, so they print differently from normal rows.
                    if ("-".equals(itemQtySign) || "anul.".equals(itemQty)) {
                        this.printExLine(timeout, red, lineStr.toString(), bold, true, transparent, !cut, align);
                    } else {
                        this.printExLine(timeout, red, lineStr.toString());
                    }
                }

                String comment = doc.getItem(itemRow).getCommentsToItem();
                if (comment != null && comment.length() > 0) {
                    // Wrapping at 20 keeps the 8-character "   |  * " prefix plus the text within
                    // the 28-character cell. CR and LF are removed so a comment cannot break the
                    // row.
                    String commentLines[] = TTools.wrapWordsToStrings(comment, 20);
                    String header = "   |  * ";
                    for (int y = 0; y < commentLines.length; y++) {
                        this.printExLine(timeout, red, TTools.strMinMax(header + convertPl(commentLines[y].replaceAll("(\\r|\\n)", "")), 28, 28, ' ') + "|        ");
                        header = "   |    ";
                    }
                }
                // Selected gastro comments are not wrapped and are skipped for formula items.
                if (!doc.getItem(itemRow).isFormulaItem() && selectedComments != null) {
                    for (int sc = 0; sc < selectedComments.length; sc++) {
                        this.printExLine(timeout, red, TTools.strMinMax("   |  * " + convertPl(selectedComments[sc].replaceAll("(\\r|\\n)", "")), 28, 28, ' ') + "|        ");
                    }
                }
            }
            this.printExLine(timeout, red, TTools.strMinMax("", 38, 38, '-'));

            final String kitchenComment = doc.getKitchenComment();
            final String orderNo = doc.getOrderNo();
            if (kitchenComment != null && kitchenComment.length() > 0) {
                this.printExLine(timeout, red, "Nazwa", bold, fiscal, font, !cut, align);
                final String[] split = TTools.wrapWordsToStrings(convertPl(kitchenComment), 38);
                for (String s : split) {
                    this.printExLine(timeout, red, s);
                }
            }
            this.printExEmptyLine(timeout);

            // The order number is rendered as several text rows only if it has 1–3 characters, all
            // decimal digits, and a value above 0.
            if (orderNo != null && orderNo.length() <= 3 && !TTools.containsAnyOtherChar(orderNo, TTools.DIGITS)) {
                final int orderNoInt = TTools.parseInt(orderNo, 0);
                if (orderNoInt > 0) {
                    String[] list = TTools.parseNumberToASCII(orderNoInt, cfgOrderNumberLimit ? 3 : -1, 5);
                    for (int i = 0; i < list.length; i++) {
                        this.printExLine(timeout, red, list[i], expand, bold, font, cut, align);
                    }
                }
            }
            this.printExEmptyLine(timeout);

            this.printExStop(timeout);
        } catch (EFiscalPrinterException e) {
            throw new EKitchenDocException("Błąd podczas wydruku zamówienia kuchennego", e);
        }
    }

    /**
     * Wysłanie dokumentu tekstowego do drukarki paragonowej
     *
     * @param printerMonitor
     * @param lines
     * @throws EFiscalPrinterException
     */
    @Override
    public void printDocument(IFiscalPrinterProgressListener printerMonitor, TFPPrintLine lines[]) throws EFiscalPrinterException {
        final int timeout = 200;
        final boolean expand = true;
        final boolean fiscal = false;
        final int font = 0;
        final boolean cut = true;
        final int black = 0;
        final int align = 0;
        int line = 0;
        int subDocument = 1;
        this.printExStart(timeout, 1);
        for (TFPPrintLine pline : lines) {
            // Cancellation is checked once per input line, not per 38-character piece. A cancelled
            // run prints a notice, stops the loop and still reaches printExStop.
            if (printerMonitor != null) {
                if (printerMonitor.isCanceled()) {
                    this.printExLine(timeout, 1, convertPl("WYDRUK ANULOWANY"), expand, fiscal, font, cut, align);
                    break;
                }
            }
            String str = pline.getLine();
            final boolean printingBold = pline.isBold();
            final boolean printingExpand = pline.isCenter();
            final boolean printingFiscal = pline.getFormat() == 1;
            final int color = pline.getFont();
            final int printingAlign = pline.getFontParams();
            // Each input line is cut into 38-character pieces, and each piece counts as one line
            // towards the 990 limit.
            for (String str1 : TTools.split(str, 38)) {
                line++;
                // After 990 printed lines the job is closed and a new one opened. The end and
                // continuation markers carry the sub-document number. The counter restarts at 0,
                // and the line that triggered the split is printed in the new job.
                if (line > 990) {
                    line = 0;
                    this.printExLine(timeout, 1, convertPl("KONIEC " + subDocument + " WYDRUKU"), expand, fiscal, font, cut, align);
                    this.printExStop(timeout);
                    this.printExStart(timeout, 1);
                    this.printExLine(timeout, 1, convertPl("KONTYNUACJA WYDRUKU"), expand, fiscal, font, cut, align);
                    subDocument++;
                }
                // wysyłka do drukarki
                this.printExLine(timeout, black, convertPl(str1), printingBold, printingFiscal, color, printingExpand, printingAlign);
            }
        }
        this.printExStop(timeout);
    }

    @Override
    public int getDocumentLineLenght() {
        // Matches the 38-column width used throughout this class's layouts.
        return 38;
    }

    @Override
	public int getCardPaymentDocumentBoldLineLenght() {
		// Half the normal width, rounded down by integer division. For example, a 38-column normal
		// line gives 19.
		return getCardPaymentDocumentNormalLineLenght() / 2;
	}

    /**
     * Both debugIt overloads mask the checksum, so no log path shows the raw value.
     */
    @Override
    protected void debugIt(String fnName, String msg, int type) {
        super.debugIt(fnName, replaceChecksum(msg), type);
    }

    @Override
    protected void debugIt(String fnName, String msg, int type, boolean nl) {
        super.debugIt(fnName, replaceChecksum(msg), type, nl);
    }

    /**
     * Hides the checksum of a printer command before it is logged. A command qualifies only if it
     * starts with ESC, ends with ESC '\' and has four hex digits just before that terminator. For
     * example "<ESC>...1A2F<ESC>\" is logged as "<ESC>...xxxx<ESC>\". Any other string is returned
     * unchanged.
     */
    private String replaceChecksum(final String str) {
        final int strLength = str.length();
        // With more than 6 characters, strLength - 6 is at least 1. This keeps the substring below
        // in range and leaves the leading ESC outside the masked part.
        if (strLength <= 6) {
            return str;
        }
        // sprawdzenie ostatnich bajtów polecenia
        if (str.charAt(0) != 0x1b || str.charAt(strLength - 1) != '\\' || str.charAt(strLength - 2) != 0x1b) {
            return str;
        }
        // sprawdzenie poprawności ostatnich bajtów polecenia
        if (TTools.containsAnyOtherChar(str.substring(strLength - 6, strLength - 2), TTools.HEXDIGITS)) {
            return str;
        }
        final StringBuffer sb = new StringBuffer(str);
        // maskowanie ostatnich bajtów polecenia (suma kontrolna)
        sb.replace(strLength - 6, strLength - 2, "xxxx");
        return sb.toString();
    }

}
