package pl.com.galnolix.fiscalprinter;

import java.util.logging.Level;
import pl.com.galnolix.customerdisplay.ICustomerDisplay;
import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.documentprinting.matrixprinter.IMatrixFormat;
import pl.com.galnolix.documentprinting.matrixprinter.IMatrixFormatSection;
import pl.com.galnolix.documentprinting.matrixprinter.IMatrixPrinter;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Obsluga drukarek fiskalnych Novitus K17
 */
public class TFiscalPrinterNovitusK17 extends TFiscalPrinterNovitusDelio403 implements IFiscalPrinter, ICustomerDisplay, IMatrixPrinter {

    // czy ma uzywac watku wydruku
    private final boolean cfgUseFsThread;
    // Watek obslugujacy przesylanie do drukarki fiskalnej
    protected TFSThread fsThread = null;
    private int dspPosX = 0, dspPosY = 0;
    private String[] dspLines = new String[4];
    private boolean[] dspLinesInverted = new boolean[4];

    @Override
    public int getMaxLinesCount() {
        return 255;
    }

    @Override
    public void openDrawer() {
        try {
            sendOnly(calculateChecksum(""));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Tworzenie tresci dla kodu QR
    protected String prepareQRCode(String text, String systemNo, String currentTransactionUUID, String qrPaymentTitle) {
        String qr = "@"+ text;
        if(qr.contains("@systemNo")) {
            qr = qr.replaceAll("@systemNo", systemNo != null ? systemNo : "");
        }
        if(qr.contains("@accountName")) {
            qr = qr.replaceAll("@accountName", currentTransactionUUID != null ? currentTransactionUUID : "");
        }
        if(qr.contains("")) {
            qr = qr.replaceAll("", qrPaymentTitle != null ? qrPaymentTitle : "");
        }

        return TTools.convertPl(TTools.strMax(qr, 120).toUpperCase(), TTools.PlCharSet.UTF8, TTools.PlCharSet.ASCII);
    }

    @Override
    public void dispose() {
    }

    @Override
    public void clear() {
        String trace = "clear()";
        try {
            locEventJournal.logEvent(Level.FINER, "-> " + trace);
            sendOnly(String.format(""));
            locEventJournal.logEvent(Level.FINER, "<- " + trace);
        } catch (EFiscalPrinterException ex) {
            locEventJournal.logEvent(Level.SEVERE, ex.getMessage(), ex);
            locEventJournal.logEvent(Level.FINER, "<-! " + trace);
            ex.printStackTrace();
        }
    }

    @Override
    public void clearLine(int lineNo) {
        if(lineNo < dspLines.length) {
            dspLines[lineNo] = "";
        }
        sendAllLinesToDisplay();

    }

    @Override
    public void print(String disp, boolean bInvert) {
        if(dspPosY < dspLines.length) {
            dspLines[dspPosY] = convertPl(disp);
            dspLinesInverted[dspPosY] = bInvert;
        }
        // Ostatnia linie, wiecej juz nie beda wysylane wiec trzeba teraz wszystko wyswietlic
        if(dspPosY >= dspLines.length - 1) {
            sendAllLinesToDisplay();
        }

    }

    @Override
    public void gotoXY(int x, int y) {
        dspPosX = x;
        dspPosY = y;
    }

    @Override
    public int getColumnCount() {
        return 21;
    }

    @Override
    public int getRowCount() {
        return 4;
    }

    private void sendAllLinesToDisplay() {
        String trace = "sendAllLinesToDisplay()";
        try {
            locEventJournal.logEvent(Level.FINER, "-> " + trace);
            int displayFormat = 0;
            if(dspLinesInverted[0]) {
                displayFormat++;
            }
            if(dspLinesInverted[1]) {
                displayFormat+=2;
            }
            if(dspLinesInverted[2]) {
                displayFormat+=4;
            }
            if(dspLinesInverted[3]) {
                displayFormat+=8;
            }
            int columnCount = getColumnCount();
            String line0 = TTools.strMinMax(dspLines[0], columnCount, columnCount, ' ');
            String line1 = TTools.strMinMax(dspLines[1], columnCount, columnCount, ' ');
            String line2 = TTools.strMinMax(dspLines[2], columnCount, columnCount, ' ');
            String line3 = TTools.strMinMax(dspLines[3], columnCount, columnCount, ' ');
            sendOnly(calculateChecksum(String.format("", displayFormat, line0, line1, line2, line3)));
            locEventJournal.logEvent(Level.FINER, "<- " + trace);
        } catch (EFiscalPrinterException ex) {
            locEventJournal.logEvent(Level.SEVERE, ex.getMessage(), ex);
            locEventJournal.logEvent(Level.FINER, "<-! " + trace);
        }

    }

    @Override
    public boolean isAllLinesOnce() {
        return true;
    }

    // wprowadza wyswietlacz w stan czuwania
    @Override
    public void sleep() {
        String trace = "displaySleep()";
        try {
            locEventJournal.logEvent(Level.FINER, "-> " + trace);
            sendOnly(calculateChecksum(String.format("")));
            locEventJournal.logEvent(Level.FINER, "<- " + trace);
        } catch (EFiscalPrinterException ex) {
            locEventJournal.logEvent(Level.SEVERE, ex.getMessage(), ex);
            locEventJournal.logEvent(Level.FINER, "<-! " + trace);
            ex.printStackTrace();
        }
    }

    @Override
    public void printDocument(IMatrixFormat frm, IDocumentPrintData dat) throws EDocumentPrintingException {
        int columns = 200;
        try {
            printExStart(columns, 1, 8);
            for (int i = 0; i < frm.getCopies().length; i++) {
                currentCopyName = frm.getCopies()[i];
                for (IMatrixFormatSection s: frm.getSections()) {
                    switch (s.getSectionType()) {
                        case Basic:
                            if (dat.getSectionRepetitionY(s.getSectionName()) != 0)
                                printSection(columns, s, -1, dat);
                            break;
                        case PageFooter:
                            secPageFooter = s;
                            break;
                        case TableHeader:
                            if (dat.getSectionRepetitionY(s.getSectionName()) != 0)
                            printSection(columns, s, -1, dat);
                            break;
                        case TableLine:
                            for (int j = 0; j < dat.getSectionRepetitionY(s.getSectionName()); j++)
                                printSection(columns, s, j, dat);
                            break;
                        case TableFooter:
                            if (dat.getSectionRepetitionY(s.getSectionName()) != 0)
                            printSection(columns, s, 0, dat);
                            break;
                        default:
                            break;
                    }
                }

                if (secPageFooter != null)
                    printSection(columns, secPageFooter, -1, dat);
            }
            printExStop(columns);

        }
        catch (EFiscalPrinterException ex) {
            throw new EDocumentPrintingException("Błąd wydruku dokumentu niefiskalnego", ex);
        } catch (Throwable t) {
            throw new EDocumentPrintingException("Błąd wydruku dokumentu niefiskalnego", t);
        }

    }

    private void printSection(int columns, IMatrixFormatSection sec, int rep, IDocumentPrintData dat)
            throws EDocumentPrintingException, EFiscalPrinterException {
        String lines[] = sec.getLines();
        for (String s: lines) {
            printLineFormatted(columns, s, sec.getSectionName(), rep, dat);
        }
    }

    private void printLineFormatted(int columns, String s, String sectionName, int rep, IDocumentPrintData dat)
            throws EDocumentPrintingException, EFiscalPrinterException {
        printExLine(columns, 0, convertPl(TTools.strMax(replaceSeqences(replaceDynamicFields(s, sectionName, rep, dat)),38)), paramBold, false, 0, false, 0);
    }

    // Wydruk pojedynczej pozycji paragonu.
    @Override
    public void localPrintRecItem(
            IFPTransactionId transactionId,
            String recName,
            String recCode,
            IFPVatRate vatRate,
            INumber quantity,
            INumber unitPrice,
            IFPDiscount discount,
            boolean isStorno,
            String addLines[], // Dodatkowe linie opisu
            String barcode)
            throws EFiscalPrinterException {
        String descString = "";
        String barcodeString = "";
        String descriptionLine = "";
        String barcodeLine = "";
        try {
            ADD_LINE addLineType = ADD_LINE.valueOf(cfgAdditionalLine.toUpperCase());
            switch (addLineType) {
                case DESC1 :
                    descriptionLine = addLines[0] + "\r";
                    break;
                case DESC2 :
                    descriptionLine = addLines[1] + "\r";
                    break;
                case DESC3 :
                    descriptionLine = addLines[2] + "\r";
                    break;
                case DESC4 :
                    descriptionLine = addLines[3] + "\r";
                    break;
                case DESC5 :
                    descriptionLine = addLines[4] + "\r";
                    break;
                case TEXT:
                    barcodeLine = barcode + " ";
                    break;
                case CODE:
                    barcodeLine = "#" + barcode;
                    break;
                default:
                    break;
            }
        }
        catch (Throwable t) {
        }
        // Sprawdzenie identyfikatora transakcji
        throwBadReceiptId(transactionId);

        INumber itemValue, unitPrice2, discountValue;

        String sNamePos;
        String sSale;

        sNamePos = formatItemName(recName, vatRate, 1, 40, ' ');

        //Wylicz wartość pozycji
        if (cfgPrintLineDiscount) {
            unitPrice2     = unitPrice;
            itemValue      = quantity.multiply(unitPrice).round(2);
            discountValue  = quantity.multiply(unitPrice).round(2).subtract(calculateItemValue(quantity, unitPrice, discount, getRecItemRoundupMethod()));

        }
        else {
            itemValue = calculateItemValue(quantity, unitPrice, discount, getRecItemRoundupMethod());
            if ((discount.getType() != FPDiscountType.NONE) && (!discount.getValue().isZero()))
                unitPrice2 = itemValue.divideStd(quantity, 2); //Cena po uwzględnieniu rabatu
            else
                unitPrice2 = unitPrice;
            discountValue = quantity.multiply(unitPrice).round(2).subtract(quantity.multiply(unitPrice2).round(2));
        }

        if ((cfgPrintLineDiscount) &&
                (discount.getType() != FPDiscountType.NONE) &&
                (!discount.getValue().isZero()) &&
                (!discountValue.isZero())) {
            int discountFormat;
            switch (discount.getType()) {
                case VALUE:
                    if (discount.getValue().signum() > 0)
                        discountFormat = 1;  //Rabat kwotowy
                    else
                        discountFormat = 3;  //Narzut kwotowy
                    break;
                case RATE:
                    if (discount.getValue().signum() > 0)
                        discountFormat = 2;  //Rabat procentowy
                    else
                        discountFormat = 4;  //Narzut procentowy
                    break;
                default:
                    discountFormat = 0; //Brak rabatu
                    break;
            }

            String sDiscount = TTools.strMax(discount.getName(),40);
            if (barcodeLine.length() != 0) {
                sSale = String.format("", isStorno? 0 : lineNo, discountFormat, (sDiscount.isEmpty()? 0 : 0x10),
                        sNamePos, barcodeLine, quantity.toStringFormattedNoTrailingZeros(3), vatLetter(vatRate),
                        unitPrice2.toStringFormatted("0.00"), itemValue.toStringFormatted("0.00"),
                        ((discount.getValue().signum() < 0) ? discount.getValue().negate().toStringFormatted("0.00") : discount.getValue().toStringFormatted("0.00")),
                        convertPl(sDiscount));

            }
            else {
                sSale = String.format("", isStorno? 0 : lineNo, discountFormat, (sDiscount.isEmpty()? 0 : 0x10),
                        ((descriptionLine.length() > 0) ? 1 : 0),
                        sNamePos, quantity.toStringFormattedNoTrailingZeros(3), vatLetter(vatRate),
                        unitPrice2.toStringFormatted("0.00"), itemValue.toStringFormatted("0.00"),
                        ((discount.getValue().signum() < 0) ? discount.getValue().negate().toStringFormatted("0.00") : discount.getValue().toStringFormatted("0.00")),
                        convertPl(sDiscount),
                        convertPl(descriptionLine));
            }
        }
        else {
            if (barcodeLine.length() != 0) {
                sSale = String.format("",
                        isStorno ? 0 : lineNo,0, 0,
                        sNamePos, barcodeLine, quantity.toStringFormattedNoTrailingZeros(3), vatLetter(vatRate),
                        unitPrice2.toStringFormatted("0.00"), itemValue.toStringFormatted("0.00"),
                        discount.getValue().toStringFormatted("0.00"), "");
            }
            else {
                sSale = String.format("", isStorno? 0 : lineNo,  0, 0,
                        ((descriptionLine.length() > 0) ? 1 : 0),
                        sNamePos, quantity.toStringFormattedNoTrailingZeros(3), vatLetter(vatRate),
                        unitPrice2.toStringFormatted("0.00"), itemValue.toStringFormatted("0.00"),
                        convertPl(descriptionLine));
            }
        }
        lineNo++;
        sSale = calculateChecksum(sSale);

        if (fsThread == null) {
            sendAndCheckENQ(sSale);
        }
        else {
            fsThread.addRecItem(new TFSRecItem(TFSRecItem.EFSType.fs_RecItem, sSale, recName));
        }

        if (isStorno) {
            total = total.subtract(calculateItemValue(quantity, unitPrice, discount, getRecItemRoundupMethod()));
            totalDiscount = totalDiscount.subtract(discountValue);
        }
        else {
            total = total.add(calculateItemValue(quantity, unitPrice, discount, getRecItemRoundupMethod()));
            totalDiscount = totalDiscount.add(discountValue);
        }

    }

    // Wydruk pojedynczej pozycji opakowania zwrotnego na paragonie.
    @Override
    protected void localPrintRecPackage(int packType, int packCount, INumber quantity, INumber packValue ) throws EFiscalPrinterException {
        INumber sum = packValue.multiply(quantity).round(2);
        String pack = calculateChecksum(String.format("", packType, sum.toStringFormatted("0.00"),
                packCount, quantity.toStringFormatted("0.00")));

        if (fsThread == null) {
            sendAndCheck(pack, 4000);
        }
        else
            fsThread.addRecItem(new TFSRecItem(TFSRecItem.EFSType.fs_RecPackage, pack, "Opakowanie nr " + packCount));

    }

    // Wysylanie pozycji paragonu do drukarki
    protected void sendAndCheckENQ(String msg) throws EFiscalPrinterException {
        sendAndCheck(msg, 4000);
    }

    @Override
    public void fsThreadStart() {
        if (cfgUseFsThread) {
            fsThread = new TFSThread(this);
            fsThread.start();
        }
        else
            fsThread = null;
    }

    @Override
    public void fsThreadJoin() throws EFiscalPrinterException {
        if (fsThread != null) {
            fsThread.join();
            fsThread = null;
        }
    }

}
