/*
 * Drives a Novitus fiscal printer over a serial port, on top of the K17 driver it extends. It
 * opens VAT-invoice transactions, books advance payments, and closes receipts with their payment,
 * currency and deposit data. It also prints non-fiscal documents such as invoices, reports,
 * kitchen orders and card-terminal slips. Each of those printouts runs printExStart with id 200,
 * then printExLine frames sent without waiting for a reply, then printExStop. Fiscal steps build
 * ESC P frames, add calculateChecksum and send them with sendAndCheck or sendOnly. Advances change
 * the inherited receipt state (total, packagesSold, packagesReturned, openedReceiptId), and
 * endFiscalReceipt clears it.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData;
import pl.com.galnolix.coupons.pcl.confirmation.EConfirmationException;
import pl.com.galnolix.coupons.pcl.confirmation.IConfirmationAddNewCardPrintData;
import pl.com.galnolix.customerdisplay.ICustomerDisplay;
import pl.com.galnolix.documentprinting.matrixprinter.IMatrixPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.kitchenserverdisplay.EKitchenDocException;
import pl.com.galnolix.kitchenserverdisplay.EOrderNumberException;
import pl.com.galnolix.kitchenserverdisplay.ETransportOrderException;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay;
import pl.com.galnolix.pcm72db.TPcmTypWplatWyplat;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.IPropertyCustomerDef;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * One instance serves as fiscal printer, customer display and document printer, so all three roles
 * share the inherited port, the receipt fields and the configuration flags read from the config
 * sections passed to the constructor.
 */
public class TFiscalPrinterNovitusK17Online extends TFiscalPrinterNovitusK17 implements IFiscalPrinter, ICustomerDisplay, IMatrixPrinter {

    //<editor-fold defaultstate="collapsed" desc="Stałe">
  
    protected final static int MAX_LINE_LEN = 42;
    /**
     * Width of the customer display in characters; getColumnCount returns it, while document lines
     * use 42 columns instead.
     */
    private final int DSP_COLS = 20;
//</editor-fold>
    
 
    
    TFiscalPrinterNovitusK17Online(ISIngleSectionConfigParams locConfig, ISIngleSectionConfigParams defConfig, IEventJournal locEventJournal, ISerialPort port) throws EFiscalPrinterException {
        // The constructor is package-private, so instances are created from inside this package;
        // all port and configuration handling is left to the K17 parent.
        super(locConfig, defConfig, locEventJournal, port);
    }
    
    
    //<editor-fold defaultstate="collapsed" desc="Obsługa Drukarki">

 
    /**
     * Inicjalizacja drukarki
     */
    @Override
    public void initialize() {
        // The isInitialize flag turns repeated calls into no-ops. It is set only at the very end,
        // so if the base initialization throws, the next call runs the whole sequence again.
        if (!isInitialize) {
            // The clock-correction flag is switched off before the base initialize runs, so its
            // value is already in place while that method executes.
            this.autoCorrectPrinterClock = false;
            super.initialize();
            try {
                // The frame for the receipt system-number line goes out with sendOnly, so no
                // printer status is read. If it fails, only a warning is logged and initialization
                // still completes.
                sendOnly(calculateChecksum(String.format("\u001bP1^c8\r%d\r",
                        0)));
            } catch (Exception e) {
                locEventJournal.logEvent(Level.WARNING, "Błąd ustawienie lini numeru systemowego paragonu", e);
            }
            // Because the previous frame was sent without waiting for an acknowledgement, the 150
            // ms pause keeps it apart from whatever the caller sends next.
            TTools.sleep(150);
            isInitialize = true;
        }

    }
    //</editor-fold>  
    
    //<editor-fold defaultstate="collapsed" desc="Obsługa faktur VAT">

    /**
     * Wykonuje otwarcie transakcji zakupu z fakturą.
     *
     * @param operator operator wykonujący transakcję
     * @param ecrNumber numer kasy
     * @param documentNumber numer dokumentu
     * @param shopInfo informacja o sklepie
     * @param invoiceNumber numer faktury
     * @param setName nazwa zestawu
     * @param documentDate data utworzenia faktury
     * @param customer klient
     * @param customer2 odbiorca
     * @param invoiceComment komentarz z faktury
     * @return
     * @throws EFiscalPrinterException
     */
    @Override
    public IFPTransactionId vatInvoiceBegin(IFPOperator operator, String ecrNumber, String documentNumber, IShopInfo shopInfo, String invoiceNumber, String setName, IDateTime documentDate, IFPCustomer customer, IFPCustomer customer2, String invoiceComment) throws EFiscalPrinterException {

        // If the printer still reports an open transaction, the frame ESC P0$e is sent first, with
        // no status check. This is the same frame sendAndCheckENQ sends before it reports a
        // printer error.
        if (isInTransaction()) {
            sendOnly(calculateChecksum("\u001bP0$e"));
        }

        String custName;
        String custNIP;

        // These values are stored on the instance because later calls in the same transaction read
        // them; endFiscalReceipt, for example, uses operator and ecrNumber when it builds the
        // closing frame.
        this.operator = operator;
        this.ecrNumber = ecrNumber;
        this.invoiceShopAccount = shopInfo.getBankAccount();
        this.invoiceComment = invoiceComment;

        // A separate recipient is used only when customer2 is given and its name differs from the
        // buyer's. In that case the address block includes both parties and the NIP comes from
        // customer2; otherwise only the buyer's address and NIP are used. The customer argument
        // must not be null, because its name is read first.
        if (customer2 != null && !customer.getName().equals(customer2.getName())) {
            custName = formatVatCustomerName(customer, customer2, 44);
            // Every non-digit is stripped from the NIP, so "PL 123-456-78-90" becomes
            // "1234567890".
            custNIP = customer2.getNip().replaceAll("[^\\d]", "");
        } else {
            custName = formatVatCustomerNameAdress(customer.getStreetBuildingApartment(), customer.getZIPCode() + " " + customer.getCity(), 44);
            custNIP = customer.getNip().replaceAll("[^\\d]", "");
        }
        // An empty NIP is replaced by the text BRAK, so the NIP field of the header frame is never
        // sent empty.
        if (custNIP.trim().isEmpty()) {
            custNIP = "BRAK";
        }

        // The \r-delimited parts of the formatted name block are counted, and that count goes into
        // the header as the number of name and address lines that follow.
        int custNameLines = TTools.countWords(custName, "\r");
        // The invoice date goes into both the header frame and the follow-up frame in the
        // dd-MM-yyyy form.
        String docDate = documentDate.toStringFormatted("dd-MM-yyyy");

        // The invoice header frame carries numeric parameters before $h, then nine \r-terminated
        // text fields. One parameter is 0 when cfgIsVatInvoiceSignature is set and 1 otherwise,
        // matching the signature block vatInvoice prints. The NIP is cut to 13 characters and the
        // cashier name to 26. sendAndCheck waits for the printer's status, so a rejected header
        // throws before the second frame is sent.
        sendAndCheck(calculateChecksum(String.format("\u001bP%d;%d;%d;%d;%d;;%d;;;%d;%d$h%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s\r",
                0,
                custNameLines,
                1,
                2,
                0,
                0,
                cfgIsVatInvoiceSignature ? 0 : 1,
                0,
                invoiceNumber,
                custName,
                TTools.strMax(custNIP, 13),
                docDate,
                convertPl(setName),
                "",
                convertPl(TTools.strMax(formatCashierName(operator), 26)),
                documentNumber,
                convertPl(customer.getName()))));   // Nazwisko kupującego

        // The second frame repeats the date and document number and adds the buyer name, wrapped
        // to 21-character lines by the single-string formatVatCustomerName. It goes out with
        // sendOnly, so its outcome is not checked.
        sendOnly(calculateChecksum(String.format("\u001bP0;1;1;0;0;0;0;0;128;0;0;0@c%s\r\r\r\r\r%s\r\r%s\r",
                docDate,
                documentNumber,
                formatVatCustomerName(customer.getName(), 21))));

        // The document number with sequence 0 becomes the open transaction id. It is both returned
        // and stored in openedReceiptId, which later item and closing calls pass to
        // throwBadReceiptId.
        openedReceiptId = new TFiscalPrinterThermal102.TTransactionId(documentNumber, 0);

        return openedReceiptId;
    }

    /**
     * Joins the street part and the city part, wraps them to LineLength, and joins the wrapped
     * lines with \r. For "Długa 5" and "00-001 Warszawa" the text before wrapping is "Długa
     * 5,\n00-001 Warszawa".
     */
    protected String formatVatCustomerNameAdress(String adres, String miasto, int LineLength) {

        String res = new String();
        try {
            String zNap = adres;

            // The comma and newline are added only when both parts are non-empty, so a missing
            // street or city does not leave a dangling separator.
            if (adres.length() > 0 && miasto.length() > 0) {
                zNap = zNap + ",\n";
            }
            zNap = zNap + miasto;

            String[] s = TTools.wrapWordsToStrings(zNap, LineLength);
            for (int i = 0, iMax = s.length; i < iMax; i++) {
                res = res + s[i] + "\r";
            }
            // The trailing \r is removed so the block ends on its last line and not on a
            // separator.
            if (res.endsWith("\r")) {
                res = res.substring(0, res.length() - 1);
            }
        } catch (Throwable ex) {
            // Any Throwable, including a null argument, is only logged. The method then returns
            // whatever had been built, converted, so invoice opening carries on with a shorter or
            // empty block.
            locEventJournal.logEvent(Level.SEVERE, Messages.getInstance().getString("TFiscalPrinterNovitusQuarto.Blad_podczas_formatowania_danych_odbiorcy_") + ", " + adres + ", " + miasto + "\"", ex);
        }
        return convertPl(res);
    }

    /**
     * Wraps one name to LineLength and puts the two-escape prefix in front of every wrapped line.
     * The lines are joined with \n and the final \n is dropped, so a name that needs two lines
     * gives prefix+line1\nprefix+line2. Errors are logged and the partial result is returned.
     */
    protected String formatVatCustomerName(String s1, int LineLength) {
        String res = new String();
        try {
            String k = "\u001b+\u001b|";
            String[] secondLines = TTools.wrapWordsToStrings(s1, LineLength);
            for (int y = 0, yMax = secondLines.length; y < yMax; y++) {
                res = res + k + secondLines[y] + "\n";
            }
            if (res.endsWith("\n")) {
                res = res.substring(0, res.length() - 1);
            }
        } catch (Throwable ex) {

            locEventJournal.logEvent(Level.SEVERE, Messages.getInstance().getString("TFiscalPrinterNovitusQuarto.Blad_podczas_formatowania_danych_odbiorcy_") + ", " + s1, ex);
        }
        return convertPl(res);
    }

    /**
     * Builds the buyer-plus-recipient block as fixed-width lines, each padded or cut to
     * LineLength: buyer street, buyer ZIP and city, "NIP: " with digits only, the " Odbiorca:"
     * label, then the recipient's name, street, ZIP and city. The lines are joined with \r and
     * passed through convertPl. With the caller's width of 44 the block has seven lines, or eight
     * when the recipient name is wrapped.
     */
    @Override
    protected String formatVatCustomerName(IFPCustomer customer, IFPCustomer customer2, int LineLength) {

        String res = new String();

        List<String> wyn = new ArrayList<>();

        wyn.add(TTools.strMinMax(customer.getStreetBuildingApartment() + ",", LineLength, LineLength, ' '));
        wyn.add(TTools.strMinMax(customer.getZIPCode() + " " + customer.getCity(), LineLength, LineLength, ' '));
        wyn.add(TTools.strMinMax("NIP: " + customer.getNip().replaceAll("[^\\d]", ""), LineLength, LineLength, ' '));
        wyn.add(TTools.strMinMax(" Odbiorca:", LineLength, LineLength, ' '));
        // A recipient name longer than LineLength is wrapped, and the first two wrapped pieces are
        // added as they are, without the padding the other lines get. Any further wrapped pieces
        // are not added.
        if (customer2.getName().length() > LineLength) {
            String[] s = TTools.wrapWordsToStrings(customer2.getName(), LineLength);
            wyn.add(s[0]);
            wyn.add(s[1]);
            wyn.add(TTools.strMinMax(customer2.getStreetBuildingApartment() + ",", LineLength, LineLength, ' '));
            wyn.add(TTools.strMinMax(customer2.getZIPCode() + " " + customer2.getCity(), LineLength, LineLength, ' '));
        } else {
            wyn.add(TTools.strMinMax(customer2.getName(), LineLength, LineLength, ' '));
            wyn.add(TTools.strMinMax(customer2.getStreetBuildingApartment() + ",", LineLength, LineLength, ' '));
            wyn.add(TTools.strMinMax(customer2.getZIPCode() + " " + customer2.getCity(), LineLength, LineLength, ' '));
        }
        for (String st : wyn) {
            res = res + st + "\r";
        }
        if (res.endsWith("\r")) {
            res = res.substring(0, res.length() - 1);
        }
        return convertPl(res);
    }

    @Override
    public void printRecAdvance(IFPTransactionId trans, boolean positive, String name, IFPVatRate vatRate, INumber amount, INumber itemPrice) throws EFiscalPrinterException {

        // In simulate mode the call returns at once, with no printer traffic and no change to the
        // running total. The cast requires trans to be a TFiscalPrinterThermal102.TTransactionId.
        if ((trans != null) && (((TFiscalPrinterThermal102.TTransactionId) trans).simulateMode)) {
            return;
        }

        // storno is false here; stornoRecAdvance passes true to the same routine, so both share
        // one frame format and one total update.
        localPrintRecAdvance(trans, false, positive, name, vatRate, amount, itemPrice);
    }

    @Override
    public void stornoRecAdvance(IFPTransactionId trans, boolean positive, String name, IFPVatRate vatRate, INumber amount, INumber itemPrice) throws EFiscalPrinterException {
        // In simulate mode the call returns without touching the printer or the total, as
        // printRecAdvance does.
        if ((trans != null) && (((TFiscalPrinterThermal102.TTransactionId) trans).simulateMode)) {
            return;
        }

        localPrintRecAdvance(trans, true, positive, name, vatRate, amount, itemPrice);
    }

    /**
     * Sends one advance line, or its cancellation, and updates the running total. It throws before
     * any frame is sent if trans does not match the open receipt.
     */
    protected void localPrintRecAdvance(IFPTransactionId trans, boolean storno, boolean positive, String name, IFPVatRate vatRate, INumber amount, INumber itemPrice) throws EFiscalPrinterException {
        throwBadReceiptId(trans);

        // The frame's flag comes from the two booleans: storno with positive gives 3, storno with
        // negative gives 2, a plain positive advance gives 1 and a plain negative one gives 0.
        int flag = 0;
        if (storno) {
            if (positive) {
                flag = 3;
            } else {
                flag = 2;
            }
        } else {
            if (positive) {
                flag = 1;
            } else {
                flag = 0;
            }
        }

        // The name is formatted to 40 columns together with the VAT rate, and the rate itself is
        // sent as its letter.
        name = formatItemName(name, vatRate, 1, 40, ' ');
        char xrate = vatLetter(vatRate);

        INumber value = amount;
        // The second amount in the frame is itemPrice minus amount. With itemPrice 100.00 and
        // amount 30.00 the frame ends "30.00/70.00/".
        INumber sumCurrency = itemPrice.subtract(value);

        // sendAndCheck waits for the printer's status, so a rejected advance throws before the
        // total below is changed.
        sendAndCheck(calculateChecksum(String.format("\u001bP%d@z%s\r%c\r%s/%s/",
                flag,
                name,
                xrate,
                value.toStringFormatted("0.00"),
                sumCurrency.toStringFormatted("0.00"))), 4000);
        // A positive advance (a payment in) raises the running total and its storno lowers it
        // again. A negative advance does the opposite, so an advance and its storno cancel out.
        if (storno) {
            if (positive) {
                total = total.subtract(value);
            } else {
                total = total.add(value);
            }
        } else if (positive) {
            total = total.add(value);
        } else {
            total = total.subtract(value);
        }
    }

    /**
     * Wykonuje zakończenie sprzedaży i wydruk paragonu.
     *
     * @param trans
     * @param paidTotal
     * @param discount rabat
     * @param payments płatności płatności
     * @param additionalInfo
     * @return
     * @throws EFiscalPrinterException
     */
    @Override
    public IReceiptFiscalReturn endFiscalReceipt(IFPTransactionId trans,
            INumber paidTotal,
            IFPDiscount discount,
            IFPPayment[] payments,
            IFPTransactionExtInfo[] additionalInfo) throws EFiscalPrinterException {
        // Holds the pieces of the closing frame: the discount mode and three parallel strings
        // (type codes, names, amounts) that collect one entry per non-cash payment.
        int count = 0, discMode = 0;
        String paymentType = "",
                paymentAmounts = "",
                paymentNames = "",
                qrCode;

        INumber cash = TNumbersFactory.createNumber(0);
        INumber parCash = null;

        // In simulate mode an empty result is returned, with no printer traffic and no reset of
        // the receipt state.
        if ((trans != null) && (((TFiscalPrinterThermal102.TTransactionId) trans).simulateMode)) {
            return TFiscalPrinterFactory.createReceiptFiscalReturn();
        }

        throwBadReceiptId(trans);

        // The total sent in and the total the driver computed are only written to the debug log;
        // no comparison is made and neither one blocks the close.
        debugIt("", Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_TOTAL_przyslany_z_paragonu_") + paidTotal, 0);
        debugIt("", Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_TOTAL_obliczony_przez_sterownik_") + total, 0);
        if (!packagesReturned.isEmpty()) {
            debugIt("", Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_OPAK_ZWR._obliczone_przez_sterownik_") + packagesReturned.sum(), 0);
        }

        if (!packagesSold.isEmpty()) {
            debugIt("", Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_OPAK_SPRZ._obliczone_przez_sterownik_") + packagesSold.sum(), 0);
        }

        // Maps the discount to the frame's mode. NONE with a non-zero value throws
        // OPERATION_NOT_POSSIBLE before any frame is sent. NONE with zero gives 0. RATE gives 1
        // when positive and 2 otherwise, so a zero rate also gives 2. VALUE gives 3 when positive
        // and 4 otherwise; a value of -5.00, for example, gives 4.
        switch (discount.getType()) {
            case NONE: {
                if (!discount.getValue().isZero()) {
                    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.Niezdefiniowany_rodzaj_rabatu"), getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
                }
                discMode = 0;
                break;
            }
            case RATE: {
                discMode = (discount.getValue().signum() > 0) ? (1) : (2);
                break;
            }
            case VALUE: {
                discMode = (discount.getValue().signum() > 0) ? (3) : (4);
                break;
            }
            default: {
                discMode = 0;
                break;
            }
        }

        // płatności w walucie domyślnej (tylko pierwsza taka pozycja)
        for (IFPPayment pay : payments) {
            if (pay.isDefaultCurrency()) {
                if (!pay.getCash().isZero()) {
                    // Cash is taken only when it is non-zero; otherwise the zero created above
                    // stays and "0.00" is sent in the cash slot.
                    cash = pay.getCash();
                }
                if (!pay.getCard().isZero()) {
                    // Each card description becomes its own entry with code 1. The name is
                    // lower-cased, a leading "karta " is removed, and the result is cut to 16
                    // characters. Two cards, "Karta Visa" 50 and "Mastercard" 20.5, give codes
                    // "1;1;", names "visa\rmastercard\r" and amounts "50.00/20.50/". The amounts
                    // come from the descriptions, not from getCard.
                    for (IFPExtPaymentDescription cardDesc : pay.getCardDescription()) {
                        count += 1;
                        paymentType += "1;";
                        String temp = cardDesc.getName().toLowerCase();
                        if (temp.startsWith("karta ")) {
                            temp = temp.replaceFirst("karta ", "");
                        }
                        paymentNames += String.format("%s\r", TTools.strMax(convertPl(temp), 16));
                        paymentAmounts += cardDesc.getValue().toStringFormatted("0.00") + "/";
                    }
                }
                if (!pay.getCheck().isZero()) {
                    count += 1;
                    // A cheque is a single entry with code 2, and its cheque number, cut to 16
                    // characters, serves as the payment name.
                    paymentType += "2;";
                    paymentNames += TTools.strMax(convertPl(pay.getCheckNumber()), 16) + "\r";
                    paymentAmounts += pay.getCheck().toStringFormatted("0.00") + "/";
                }
                if (!pay.getCoupon().isZero()) {
                    // Each coupon description is a separate entry with code 3, and a leading "bon
                    // " is removed from its lower-cased name, in the same way as the "karta "
                    // prefix on cards.
                    for (IFPExtPaymentDescription couponDesc : pay.getCouponDescription()) {
                        count += 1;
                        paymentType += "3;";
                        String temp = couponDesc.getName().toLowerCase();
                        if (temp.startsWith("bon ")) {
                            temp = temp.replaceFirst("bon ", "");
                        }
                        paymentNames += String.format("%s\r", TTools.strMax(convertPl(temp), 16));
                        paymentAmounts += couponDesc.getValue().toStringFormatted("0.00") + "/";
                    }
                }
                if (!pay.getMoneyTransfer().isZero()) {
                    count += 1;
                    paymentType += "4;";
                    paymentNames += Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.przelew") + "\r";
                    paymentAmounts += pay.getMoneyTransfer().toStringFormatted("0.00") + "/";
                }

                // A residual amount is sent as code 4 with an empty name line, so the frame's name
                // list still has one \r for this entry.
                if (!pay.getResidual().isZero()) {
                    count += 1;
                    paymentType += "4;";
                    paymentNames += "\r";
                    paymentAmounts += pay.getResidual().toStringFormatted("0.00") + "/";
                }
                // Credit is sent with code 5, and the credit card code, cut to 16 characters, is
                // used as its name.
                if (!pay.getCredit().isZero()) {
                    count += 1;
                    paymentType += "5;";
                    paymentNames += TTools.strMax(convertPl(pay.getCreditCardCode()), 16) + "\r";
                    paymentAmounts += pay.getCredit().toStringFormatted("0.00") + "/";
                }
                // The loop stops after the first default-currency payment, so any later
                // default-currency entries in the array are not added; foreign-currency entries
                // are handled by sendCurrencyPayments.
                break;
            }
        }

        INumber total1;
        if ((parCash != null) && (!parCash.isZero())) {
            total1 = TNumbersFactory.createNumber(parCash);
        } else {
            total1 = TNumbersFactory.createNumber(total);
        }

        // Deposits sold are added to the receipt total and deposits returned are subtracted. A
        // total of 100.00 with 2.00 sold and 5.00 returned gives 97.00. A total of 3.00 with 5.00
        // returned gives -2.00, which sets the negative flag in the frame and is sent as 2.00.
        INumber totalWithPackages = total1.add(packagesSold.sum()).subtract(packagesReturned.sum());

        // The code printed under the receipt is chosen as follows: a QR payload when printQR is
        // set; otherwise "#" plus a barcode built from the system number when
        // cfgPrintBarcodeSystemNo is set; otherwise the plain system number.
        if (printQR) {
            qrCode = prepareQRCode(this.QRCode, ((TFiscalPrinterThermal102.TTransactionId) trans).systemNo, ecrNumber, shopNumber);
        } else if (cfgPrintBarcodeSystemNo) {
            qrCode = "#" + createBarCode(((TFiscalPrinterThermal102.TTransactionId) trans).systemNo, ecrNumber, null, null);
        } else {
            qrCode = ((TFiscalPrinterThermal102.TTransactionId) trans).systemNo;
        }

        // The closing frame's numeric header carries the negative-total flag, the discount mode
        // and one flag each for sold and returned deposits. Then come the cash register number (8
        // characters), the cashier (17 characters) and the code, followed by "\r\r" for each
        // deposit kind present. Next are five slash-terminated amounts: the receipt total, the
        // absolute total with deposits, the absolute discount, cash and 0.00. The deposit sums are
        // appended last, each only when that kind exists.
        String command = String.format("\u001bP%d;3;0;%d;%d;%d;%d;%d;0;0;1;%d$y" +
                "%s\r%s\r%s\r" + // numer kasy, nazwa operatora, numer systemowy / kod
                "%s%s%s%s" +
                "%s/%s/%s/%s/%s/" +
                "%s%s", // opakowania
                0,
                totalWithPackages.signum() == -1 ? 1 : 0,
                discMode,
                packagesSold.count() > 0 ? 1 : 0,
                packagesReturned.count() > 0 ? 1 : 0,
                1,
                0,
                TTools.strMax(ecrNumber, 8),
                TTools.strMax(convertPl(formatCashierName(operator)), 17),
                qrCode,
                "",
                (packagesSold.count() > 0) ? "\r\r" : "",
                (packagesReturned.count() > 0) ? "\r\r" : "",
                "",
                total1.toStringFormatted("0.00"),
                totalWithPackages.abs().toStringFormatted("0.00"),
                discount.getValue().abs().toStringFormatted("0.00"),
                cash.toStringFormatted("0.00"),
                "0.00",
                packagesSold.count() > 0 ? packagesSold.sum().toStringFormatted("0.00") + "/" : "",
                packagesReturned.count() > 0 ? packagesReturned.sum().toStringFormatted("0.00") + "/" : "");

        // The closing frame is built first but sent only after the payment, foreign-currency and
        // customer-ID frames. The additional lines and air-ticket data are sent after the close.
        sendPayments(paymentType, paymentNames, paymentAmounts, cash);

        sendCurrencyPayments(payments); // wysłanie płatności w walutach innych niż domyślna (z kodem waluty i jej kursem)
        sendCustomerID(additionalInfo);

        sendEndTransaction(command);

        sendAdditionalLines(additionalInfo);

        if (airTicketInfo != null) {
            sendAirTicketInfo(airTicketInfo);
        }
        // If any frame above throws, control leaves before this point, so resetReceipt does not
        // run and openedReceiptId keeps the open receipt.
        resetReceipt();

        debugIt("", Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_Zakonczono_poprawnie"), 0);

        openedReceiptId = null;

        return TFiscalPrinterFactory.createReceiptFiscalReturn();
    }

    

// Transakcje w walutach innych niż domyślna
    protected void sendCurrencyPayments(IFPPayment[] payments) throws EFiscalPrinterException {
        for (IFPPayment currency : payments) {
            // Only foreign-currency entries with a non-zero amount in that currency are sent, each
            // in its own frame and without a status check.
            if (!currency.isDefaultCurrency() && !currency.getTotalInCurrency().isZero()) {
                String totalPln = currency.getTotal().toStringFormatted("0.00");
                String currencyCode = currency.getCurrencyCode();
                // The rate is sent as an integer scaled by 10000, so a rate of 4.3215 becomes
                // "43215".
                String currencyRate = Integer.toString(currency.getCurrencyRate().multiply(TNumbersFactory.createNumber("10000")).asInt());
                // The currency amount uses the "#.##" pattern, while the PLN amount before it uses
                // "0.00".
                String totalCurrency = currency.getTotalInCurrency().toStringFormatted("#.##");

                sendOnly(calculateChecksum(String.format("\u001bP0;7;0;0;0;0$b%s/%s\r%s\r%s/",
                         totalPln,
                         currencyCode,
                         currencyRate,
                         totalCurrency)));
            }
        }
    }

    @Override
    public IReceiptFiscalReturn vatInvoice(IInvoiceData invoice, IFPPayment[] payments, boolean VATfromNetAmount) throws EFiscalPrinterException {
        // Prints the whole invoice as one non-fiscal printout with id 200. The parts come in
        // order: header, seller, buyer, optional recipient, items, VAT table, totals, deposits,
        // discount, payments, change, due date, the amount in words, comment and signature lines.
        // An EFiscalPrinterException from any line is rethrown wrapped in a Polish message.
        int id = 200;
        String itemAdd = "";
        String itemBarcode = "";
        String value;
        try {
            printExStart(id, 1, 8);
            // The printExLine arguments are, in order: printout id, line type, text, bold,
            // negative, font, centered and font parameter. This line prints the heading bold and
            // centered.
            printExLine(id, 1, convertPl("FAKTURA"), true, false, 0, true, 0);
            printExLine(id, 1, convertPl("Numer dokumentu: ") + invoice.getDocumentNumber(), false, false, 0, false, 0);
            if (invoice.getDocumentDate() != null) {
                printExLine(id, 1, convertPl("Data wystawienia: ") + invoice.getDocumentDate().toStringFormatted("dd-MM-yyyy"), false, false, 0, false, 0);
            }
            if (invoice.getDocumentDateOfSale() != null) {
                printExLine(id, 1, convertPl("Data sprzedaży: ") + invoice.getDocumentDateOfSale().toStringFormatted("dd-MM-yyyy"), false, false, 0, false, 0);
            }
            //---
            printExLine(id, 1, convertPl("Numer kasy: ") + invoice.getPosName(), false, false, 0, false, 0);
            value = invoice.getBaseReceiptFiscalNumber();

            // The base receipt line is printed only when a fiscal number is present and non-empty.
            if (value != null && !value.isEmpty()) {
                printExLine(id, 1, convertPl("Do paragonu nr: ") + value, false, false, 0, false, 0);
            }
            //---
            printExLine(id, 1, convertPl("------------------------------------------"), false, false, 0, false, 0);

            printExLine(id, 1, convertPl("Sprzedawca:"), false, false, 0, false, 0);
            // The seller name is wrapped into 42-character lines. Street, city and NIP are printed
            // as they are, while the buyer's street and city lines are cut to 42 characters.
            String[] items = TTools.wrapWordsToStrings(invoice.getShopInfo().getName(), MAX_LINE_LEN);
            for (int i = 0; i < items.length; i++) {
                printExLine(id, 1, convertPl(items[i]), false, false, 0, true, 0);
            }
            printExLine(id, 1, convertPl(invoice.getShopInfo().getStreet()), false, false, 0, true, 0);
            printExLine(id, 1, convertPl(invoice.getShopInfo().getZIPCode() + " " + invoice.getShopInfo().getCity()), false, false, 0, true, 0);
            printExLine(id, 1, convertPl("NIP: " + invoice.getShopInfo().getNip()), false, false, 0, true, 0);
            if (invoice.getShopInfo().getBankAccount() != null && invoice.getShopInfo().getBankAccount().length() > 0) {
                printExLine(id, 1, convertPl("Numer rachunku bankowego:"), false, false, 0, true, 0);
                printExLine(id, 1, convertPl(invoice.getShopInfo().getBankAccount()), false, false, 0, true, 0);
            }
            printExLine(id, 1, convertPl("------------------------------------------"), false, false, 0, false, 0);

            printExLine(id, 1, convertPl("Nabywca:"), false, false, 0, false, 0);
            items = TTools.wrapWordsToStrings(invoice.getCustomerInfo().getName(), MAX_LINE_LEN);
            for (int i = 0; i < items.length; i++) {
                printExLine(id, 1, convertPl(items[i]), false, false, 0, true, 0);
            }
            printExLine(id, 1, convertPl(TTools.strMax(invoice.getCustomerInfo().getStreet(), MAX_LINE_LEN)), false, false, 0, true, 0);
            printExLine(id, 1, convertPl(TTools.strMax(invoice.getCustomerInfo().getZIPCode() + " " + invoice.getCustomerInfo().getCity(), MAX_LINE_LEN)), false, false, 0, true, 0);
            // Each optional buyer detail (driver, registration number, meter reading, car type,
            // comments) is printed only when it is non-null and non-empty.
            if (invoice.getCustomerInfo().getDriveName() != null && !invoice.getCustomerInfo().getDriveName().isEmpty()) {
                printExLine(id, 1, convertPl("Kierowca: " + invoice.getCustomerInfo().getDriveName()), false, false, 0, true, 0);
            }
            if (invoice.getCustomerInfo().getRegistrationNumber() != null && !invoice.getCustomerInfo().getRegistrationNumber().isEmpty()) {
                printExLine(id, 1, convertPl("Numer rejestracyjny: " + invoice.getCustomerInfo().getRegistrationNumber()), false, false, 0, true, 0);
            }
            if (invoice.getCustomerInfo().getMeterInfo() != null && !invoice.getCustomerInfo().getMeterInfo().isEmpty()) {
                printExLine(id, 1, convertPl("Stan licznika: " + invoice.getCustomerInfo().getMeterInfo()), false, false, 0, true, 0);
            }
            if (invoice.getCustomerInfo().getCarType() != null && !invoice.getCustomerInfo().getCarType().isEmpty()) {
                printExLine(id, 1, convertPl("Typ samochodu: " + invoice.getCustomerInfo().getCarType()), false, false, 0, true, 0);
            }
            if (invoice.getCustomerInfo().getComment() != null && !invoice.getCustomerInfo().getComment().isEmpty()) {
                printExLine(id, 1, convertPl("Uwagi: " + invoice.getCustomerInfo().getComment()), false, false, 0, true, 0);
            }
            printExLine(id, 1, convertPl("NIP: " + invoice.getCustomerInfo().getNip()), false, false, 0, true, 0);
            //---
            if (invoice.getTaxPayerInfo() != null) {
                printExLine(id, 1, convertPl("------------------------------------------"), false, false, 0, false, 0);

                printExLine(id, 1, convertPl("Odbiorca:"), false, false, 0, false, 0);
                items = TTools.wrapWordsToStrings(invoice.getTaxPayerInfo().getName(), MAX_LINE_LEN);
                for (int i = 0; i < items.length; i++) {
                    printExLine(id, 1, convertPl(items[i]), false, false, 0, true, 0);
                }
                printExLine(id, 1, convertPl(TTools.strMax(invoice.getTaxPayerInfo().getStreet(), MAX_LINE_LEN)), false, false, 0, true, 0);
                printExLine(id, 1, convertPl(TTools.strMax(invoice.getTaxPayerInfo().getZIPCode() + " " + invoice.getTaxPayerInfo().getCity(), MAX_LINE_LEN)), false, false, 0, true, 0);
                printExLine(id, 1, convertPl("NIP: " + invoice.getTaxPayerInfo().getNip()), false, false, 0, true, 0);
            }
            //---

            printExLine(id, 1, convertPl("------------------------------------------"), false, false, 0, false, 0);
            printExLine(id, 1, convertPl("Nazwa        Ilość*Cena  Jedn.   Brutto   "), false, false, 0, false, 0);
            printExLine(id, 1, convertPl(" Wart.Netto  Stawka  Podatek  Wart.Brutto "), false, false, 0, false, 0);

            printExLine(id, 1, convertPl("------------------------------------------"), false, false, 0, false, 0);
            for (IInvoiceData.IInvoiceVATItem tmp : invoice.getItems()) {
                //---
                TFiscalPrinterNovitusDelio403.ADD_LINE additionalLine = TFiscalPrinterNovitusDelio403.ADD_LINE.valueOf(cfgAdditionalLine.toUpperCase());
                switch (additionalLine) {
                    case DESC1:
                        itemAdd = tmp.getDescription1();
                        break;
                    case DESC2:
                        itemAdd = tmp.getDescription2();
                        break;
                    case DESC3:
                        itemAdd = tmp.getDescription3();
                        break;
                    case DESC4:
                        itemAdd = tmp.getDescription4();
                        break;
                    case DESC5:
                        itemAdd = tmp.getDescription5();
                        break;
                    case TEXT:
                        itemBarcode = tmp.getBarcode();
                        break;
                    default:
                        break;
                }
                //---
                if(!tmp.getDiscountValue().isZero()  && cfgPrintLineDiscount) {
                    String s1 = " "+tmp.getQuantity().toStringFormatted("0.000") + "*" + tmp.getPriceBaseBrutto().toStringFormatted("0.00");
                    // The product name is padded or cut to 42 minus the length of the quantity
                    // part. " 2.000*10.00" is 12 characters, so the name gets 30.
                    printExLine(id, 1, convertPl(TTools.strMinMax(tmp.getProductName(), MAX_LINE_LEN-s1.length(), (MAX_LINE_LEN-s1.length()), ' ') + s1), false, false, 0, false, 0);
                    if(tmp.getDiscountValue().isPositive())
                        printExLine(id, 1, convertPl(TTools.strMinMax("Rabat:", 30, 30, ' ') + TTools.strMinMax(tmp.getDiscountValue().negate().toStringFormatted("0.00"), 12, 12, ' ')), false, false, 0, false, 0);
                    else
                        printExLine(id, 1, convertPl(TTools.strMinMax("Narzut:", 30, 30, ' ') + TTools.strMinMax(tmp.getDiscountValue().negate().toStringFormatted("0.00"), 12, 12, ' ')), false, false, 0, false, 0);
                } else {
                    String s1 = " "+tmp.getQuantity().toStringFormatted("0.000") + "*" + tmp.getPriceBrutto().toStringFormatted("0.00");
                    printExLine(id, 1, convertPl(TTools.strMinMax(tmp.getProductName(), MAX_LINE_LEN-s1.length(), (MAX_LINE_LEN-s1.length()), ' ') + s1), false, false, 0, false, 0);
                }

                if (itemAdd.length() > 0) {
                    // A description of up to 36 characters (42 minus the six of "Opis: ") is
                    // printed on the label line. A longer one gets the label alone, followed by
                    // the description wrapped to 42 columns.
                    if (itemAdd.length() <= MAX_LINE_LEN - 6) {
                        printExLine(id, 1, convertPl("Opis: ") + itemAdd, false, false, 0, false, 0);
                    } else {
                        printExLine(id, 1, convertPl("Opis: "), false, false, 0, false, 0);
                        items = TTools.wrapWordsToStrings(itemAdd, MAX_LINE_LEN);
                        for (int i = 0; i < items.length; i++) {
                            printExLine(id, 1, convertPl(items[i]), false, false, 0, false, 0);
                        }
                    }
                }

                if (itemBarcode.length() > 0) {
                    printExLine(id, 1, convertPl("Kod: ") + itemBarcode, false, false, 0, false, 0);
                }
                // The item's amounts line is made of two spaces, then net, rate, VAT and gross in
                // fields of 10, 5, 10 and 14 characters, under the second header row.
                String s1 = "  " + TTools.strMinMax(tmp.getAmountNetto().toStringFormatted("0.00"), 10, 10, ' ');
                String s2 = s1 + TTools.strPadRight(tmp.getVatRate(), 5, ' ');
                String s3 = s2 + TTools.strPadRight(tmp.getVatAmount().toStringFormatted("0.00"), 10, ' ');
                String s4 = s3 + TTools.strPadRight(tmp.getAmountBrutto().toStringFormatted("0.00"), 14, ' ');
                printExLine(id, 1, convertPl(s4), false, false, 0, false, 0);
                // A 40 ms pause after each item spaces out the line frames, which are sent without
                // acknowledgement.
                TTools.sleep(40);
            }

            printExLine(id, 1, convertPl("------------------------------------------"), false, false, 0, false, 0);

            printExLine(id, 1, convertPl("St.VAT  Wart.Netto  Wart.VAT  Wart.Brutto "), false, false, 0, false, 0);

            printExLine(id, 1, convertPl("------------------------------------------"), false, false, 0, false, 0);

            for (int i = 0; i < invoice.getVatInfo().length; i++) {
                ISingleVatRateInfo entry = invoice.getVatInfo()[i];
                // Each VAT row is the rate name in 4 characters plus net, VAT and gross in 13, 12
                // and 13, which is 42 columns in all. The totals row below uses four spaces in
                // place of the rate name.
                String s1 = TTools.strMinMax(entry.getVatRate().getName(), 4, 4, ' ') + TTools.strPadRight(entry.getNetto().toStringFormatted("0.00"), 13, ' ');
                String s2 = s1 + TTools.strPadRight(entry.getVat().toStringFormatted("0.00"), 12, ' ');
                String s3 = s2 + TTools.strPadRight(entry.getBrutto().toStringFormatted("0.00"), 13, ' ');
                printExLine(id, 1, convertPl(s3), false, false, 0, false, 0);
            }

            printExLine(id, 1, convertPl("------------------------------------------"), false, false, 0, false, 0);
            String s1 = "    " + TTools.strPadRight(invoice.getVatTotalNetto().toStringFormatted("0.00"), 13, ' ');
            String s2 = s1 + TTools.strPadRight(invoice.getVatTotalVat().toStringFormatted("0.00"), 12, ' ');
            String s3 = s2 + TTools.strPadRight(invoice.getVatTotalBrutto().toStringFormatted("0.00"), 13, ' ');
            printExLine(id, 1, convertPl(s3), false, false, 0, false, 0);
            printExLine(id, 1, convertPl("------------------------------------------"), false, false, 0, false, 0);

            // The bold total line uses width 21 rather than 42, as does the "Do zapłaty" line.
            printExLine(id, 1, prepareLine("Suma: ", invoice.getTotal().toStringFormatted("0.00"), 21), true, false, 0, false, 0);

            // The deposit section is printed when either the returned or the sold amount is
            // non-zero. Inside it, each list is printed only when its own amount is non-zero.
            if (!invoice.getPackagesReturnedAmount().isZero() || !invoice.getPackagesSoldAmount().isZero()) {
                printExEmptyLine(id);
                printExLine(id, 1, convertPl("          Opakowania zwrotne              "), false, false, 0, false, 0);
                printExLine(id, 1, convertPl("------------------------------------------"), false, false, 0, false, 0);

                if (!invoice.getPackagesReturnedAmount().isZero()) {
                    for (IInvoiceData.IVatInvoicePackageItem tmp : invoice.getPackagesReturned()) {
                        String s5 = "Zwrot " + TTools.strMinMax(tmp.getProductName(), 14, 14, ' ');
                        // For returned deposits the quantity and amount are printed negated, and
                        // the line starts with "Zwrot"; sold deposits print their values as they
                        // are, after "Sprz.".
                        String s6 = s5 + TTools.strPadRight(tmp.getQuantity().negate().toStringFormatted("0"), 5, ' ') + "*";
                        String s7 = s6 + TTools.strMinMax(tmp.getPrice().toStringFormatted("0.00"), 8, 8, ' ');
                        String s8 = s7 + TTools.strPadRight(tmp.getAmount().negate().toStringFormatted("0.00"), 8, ' ');
                        printExLine(id, 1, convertPl(s8), false, false, 0, false, 0);
                    }
                }

                if (!invoice.getPackagesSoldAmount().isZero()) {
                    for (IInvoiceData.IVatInvoicePackageItem tmp : invoice.getPackagesSold()) {
                        String s5 = "Sprz. " + TTools.strMinMax(tmp.getProductName(), 14, 14, ' ');
                        String s6 = s5 + TTools.strPadRight(tmp.getQuantity().toStringFormatted("0"), 5, ' ') + "*";
                        String s7 = s6 + TTools.strMinMax(tmp.getPrice().toStringFormatted("0.00"), 8, 8, ' ');
                        String s8 = s7 + TTools.strPadRight(tmp.getAmount().toStringFormatted("0.00"), 8, ' ');
                        printExLine(id, 1, convertPl(s8), false, false, 0, false, 0);
                    }
                }
                printExLine(id, 1, prepareLine("Suma: ", invoice.getTotalPackages().toStringFormatted("0.00"), MAX_LINE_LEN), false, false, 0, false, 0);
                printExLine(id, 1, convertPl("------------------------------------------"));
            }

            if (!invoice.getTotalDiscount().isZero()) {
                // A positive total discount is labelled "Rabat:" and any other non-zero value
                // "Narzut:". The value is printed with its sign.
                if (invoice.getTotalDiscount().isPositive()) {
                    value = prepareLine("Rabat: ", invoice.getTotalDiscount().toStringFormatted("0.00"), MAX_LINE_LEN);
                } else {
                    value = prepareLine("Narzut: ", invoice.getTotalDiscount().toStringFormatted("0.00"), MAX_LINE_LEN);
                }
                printExLine(id, 1, value, false, false, 0, false, 0);
            }
            printExLine(id, 1, prepareLine("Formy płatności: ", invoice.getPaymentMethod(), MAX_LINE_LEN), false, false, 0, false, 0);

            IFPPayment entry = null;
            // The payment breakdown is taken from the first default-currency payment only. If that
            // payment has change, it is remembered here and printed after the foreign-currency
            // lines.
            for (IFPPayment se : payments) {
                // uwzględniana tylko pierwsza płatność w walucie domyślnej
                if (!se.isDefaultCurrency()) {
                    continue;
                }
                if (!se.getChange().isZero()) {
                    entry = se;
                }
                if (!se.getCash().isZero()) {
                    printExLine(id, 1, prepareLine("Gotówka ", se.getCash().toStringFormatted("0.00"), MAX_LINE_LEN), false, false, 0, false, 0);
                }
                if (!se.getCard().isZero()) {
                    for (IFPExtPaymentDescription aa : se.getCardDescription()) {
                        String temp = aa.getName().toLowerCase();
                        if (temp.startsWith("karta ")) {
                            temp = temp.replaceFirst("karta ", "");
                        }
                        printExLine(id, 1, prepareLine("Karta " + temp, aa.getValue().toStringFormatted("0.00"), MAX_LINE_LEN), false, false, 0, false, 0);
                    }
                }
                if (!se.getCheck().isZero()) {
                    printExLine(id, 1, prepareLine("Czek " + convertPl(se.getCheckNumber()), se.getCheck().toStringFormatted("0.00"), MAX_LINE_LEN), false, false, 0, false, 0);
                }
                if (!se.getCoupon().isZero()) {
                    for (IFPExtPaymentDescription aa : se.getCouponDescription()) {
                        String temp = aa.getName().toLowerCase();
                        if (temp.startsWith("bon ")) {
                            temp = temp.replaceFirst("bon ", "");
                        }
                        printExLine(id, 1, prepareLine("Bon " + temp, aa.getValue().toStringFormatted("0.00"), MAX_LINE_LEN), false, false, 0, false, 0);
                    }
                }
                if (!se.getMoneyTransfer().isZero()) {
                    printExLine(id, 1, prepareLine("Przelew ", se.getMoneyTransfer().toStringFormatted("0.00"), MAX_LINE_LEN), false, false, 0, false, 0);
                }
                if (!se.getCredit().isZero()) {
                    printExLine(id, 1, prepareLine("Karta k. " + convertPl(se.getCreditCardCode()), se.getCredit().toStringFormatted("0.00"), MAX_LINE_LEN), false, false, 0, false, 0);
                }
                if (!se.getResidual().isZero()) {
                    printExLine(id, 1, prepareLine("Inne ", se.getResidual().toStringFormatted("0.00"), MAX_LINE_LEN), false, false, 0, false, 0);
                }
                break;
            }
            for (IFPPayment se : payments) {
                if (se.isDefaultCurrency() || se.getTotalInCurrency().isZero()) {
                    continue;
                }
                // A foreign payment prints as the currency amount, code and rate on the left and
                // the PLN total on the right, for example "12.5EURx4.3215" against 54.02.
                printExLine(id, 1, convertPl(prepareLine(TTools.strMax(String.format("%s%sx%s", se.getTotalInCurrency().toStringFormatted("#.##"), se.getCurrencyCode(), se.getCurrencyRate().toStringFormatted("#.####")), MAX_LINE_LEN), se.getTotal().toStringFormatted("0.00"), MAX_LINE_LEN)), false, false, 0, false, 0);
            }
            if (entry != null) {
                printExLine(id, 1, prepareLine("Reszta ", entry.getChange().toStringFormatted("0.00"), MAX_LINE_LEN), false, false, 0, false, 0);
            }
            if (invoice.getPaymentDate() != null) {
                printExLine(id, 1, prepareLine(convertPl("Termin płatności: "), invoice.getPaymentDate().toStringFormatted("dd-MM-yyyy"), MAX_LINE_LEN), false, false, 0, false, 0);
            }
            printExLine(id, 1, prepareLine("Do zapłaty:", invoice.getTotalWithPackages().toStringFormatted("0.00"), 21), true, false, 0, false, 0);

            printExLine(id, 1, convertPl("Słownie:"), false, false, 0, false, 0);
            // The amount due, including deposits, is spelled out in words, converted and wrapped
            // to 42 columns.
            String[] words = TTools.wrapWordsToStrings(convertPl(TNumbersFactory.numberToText(invoice.getTotalWithPackages())), MAX_LINE_LEN);
            for (int i = 0; i < words.length; i++) {
                printExLine(id, 1, words[i], false, false, 0, false, 0);
            }
            printExEmptyLine(id);
            if ((invoice.getDocumentComment() != null) && (invoice.getDocumentComment().length() > 0)) {
                printExLine(id, 1, convertPl("Komentarz:"), false, false, 0, false, 0);
                items = TTools.wrapWordsToStrings(invoice.getDocumentComment(), MAX_LINE_LEN);
                for (int i = 0; i < items.length; i++) {
                    printExLine(id, 1, convertPl(items[i]), false, false, 0, false, 0);
                }
                printExEmptyLine(id);
            }
            // The signature block is printed only when cfgIsVatInvoiceSignature is set, matching
            // the flag that vatInvoiceBegin sends in the invoice header.
            if (cfgIsVatInvoiceSignature) {
                printExLine(id, 1, convertPl(invoice.getCashierName()), false, false, 0, true, 0);
                printExEmptyLine(id);
                printExEmptyLine(id);
                printExLine(id, 1, convertPl("    ..................................    "), false, false, 0, false, 0);
                printExLine(id, 1, convertPl("       imię, nazwisko, podpis osoby       "), false, false, 0, false, 0);
                printExLine(id, 1, convertPl("   upoważnionej do wystaw. faktury VAT    "), false, false, 0, false, 0);
                printExEmptyLine(id);
                printExEmptyLine(id);
                printExLine(id, 1, convertPl("    ..................................    "), false, false, 0, false, 0);
                printExLine(id, 1, convertPl("       imię, nazwisko, podpis osoby       "), false, false, 0, false, 0);
                printExLine(id, 1, convertPl("   upoważnionej do odbioru faktury VAT    "), false, false, 0, false, 0);
            }

            printExStop(id);

        } catch (EFiscalPrinterException ex) {
            throw new EFiscalPrinterException("Błąd podczas wydruku faktury VAT", ex);
        }
        return TFiscalPrinterFactory.createReceiptFiscalReturn();
    }

    /**
     * Wykonuje wydruk dokumentu
     *
     * @param pml
     * @param print
     * @throws EFiscalPrinterException
     */
    @Override
    public void printDocument(IFiscalPrinterProgressListener pml, TFPPrintLine[] print) throws EFiscalPrinterException {

        // Prints arbitrary formatted lines as printout 200. Each source line is split into
        // 42-character chunks, and every chunk is sent as its own frame with the source line's
        // styling.
        int id = 200;
        int counter = 0;
        int pg = 1;
        String s;
        printExStart(id, 1, 8);
        for (TFPPrintLine tmp : print) {
            // Cancellation is checked once per source line, before its chunks go out. When it is
            // cancelled, a bold centered notice is printed, the loop ends and printExStop still
            // closes the printout.
            if (pml != null && pml.isCanceled()) {
                printExLine(id, 1, convertPl("WYDRUK ANULOWANY"), true, false, 0, true, 0);
                break;
            }
            int typeOfText = 1;
            boolean isBold = tmp.isBold();
            boolean isCenter = tmp.isCenter();
            // Format 1 prints in negative, and an underlined line uses line type 254 instead of 1.
            boolean isNegative = (tmp.getFormat() == 1);
            int iFont = tmp.getFont();
            int iFontParam = tmp.getFontParams();
            if (tmp.isUnderline()) {
                typeOfText = 254;
            }

            for (String txt : TTools.split(tmp.getLine(), MAX_LINE_LEN)) {
                counter++;

                if (counter > 990) {
                    counter = 0;
                    s = "KONIEC " + pg + " WYDRUKU";
                    printExLine(id, 1, convertPl(s), true, false, 0, true, 0);
                    printExStop(id);
                    printExStart(id, 1, 8);
                    s = "KONTYNUACJA WYDRUKU";
                    printExLine(id, 1, convertPl(s), true, false, 0, true, 0);
                    pg++;
                }
                // co pewną liczbę linii wysyłka z potwierdzeniem drukarki
                if (counter >= 350) {
                    counter = 0;
                    printExLineWitchCheck(id, typeOfText, convertPl(txt), isBold, isNegative, iFont, isCenter, iFontParam);
                } else {
                    printExLine(id, typeOfText, convertPl(txt), isBold, isNegative, iFont, isCenter, iFontParam);
                }
            }
        }
        printExStop(id);
    }
    //</editor-fold>  

    //<editor-fold defaultstate="collapsed" desc="Obsługa Zamówień">
    @Override
    public void printTransportOrder(IPropertyCustomerDef customer, String kitchenOrder, String driverName, boolean isPickup, boolean endOfShift) throws ETransportOrderException {
        // Prints a transport or pickup slip as printout 200. Every optional customer field is
        // skipped when it is null or empty, and printer errors are rethrown as
        // ETransportOrderException.
        int id = 200;
        String res = "";
        try {
            printExStart(id, 1, 8);
            if (isPickup) {
                printExLine(id, 1, convertPl("ODBIÓR WŁASNY"), true, false, 0, true, 0);
            } else {
                printExLine(id, 1, convertPl("ZLECENIE TRANSPORTU"), true, false, 0, true, 0);
            }
            if (endOfShift) {
                printExLine(id, 1, convertPl("NASTĄPIŁY ZMIANY"), true, false, 0, true, 0);
            }
            printExLine(id, 1, TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"), false, false, 0, true, 0);

            printExEmptyLine(id);
            //---
            if (customer.getCustomerName() != null) {
                printExLine(id, 1, prepareLine("Nazwa klienta:", customer.getCustomerName(), getDocumentLineLenght()), false, false, 0, false, 0);
            }
            if (driverName != null && driverName.length() > 0) {
                printExLine(id, 1, prepareLine("Nazwa kierowcy:", driverName, getDocumentLineLenght()), false, false, 0, false, 0);
            }
            ICustomer customerEntry = customer.getCustomer();
            if (customerEntry != null) {
                if (customerEntry.getPhoneNumber() != null) {
                    printExLine(id, 1, prepareLine("Numer telefonu:", customerEntry.getPhoneNumber(), getDocumentLineLenght()), false, false, 0, false, 0);
                }
                // The city and ZIP are joined as "city\nZIP". When the joined text is wider than
                // the document line, they are printed as two separate lines instead.
                res = "";
                if (customerEntry.getCity() != null) {
                    res += customerEntry.getCity() + "\n";
                }
                if (customerEntry.getZIPCode() != null) {
                    res += customerEntry.getZIPCode();
                }
                printExLine(id, 1, convertPl("Adres:"), false, false, 0, false, 0);
                if (res.length() > getDocumentLineLenght()) {
                    printExLine(id, 1, convertPl(customerEntry.getCity()), false, false, 0, false, 0);
                    printExLine(id, 1, customerEntry.getZIPCode(), false, false, 0, false, 0);
                } else {
                    if (res.length() > 0) {
                        printExLine(id, 1, convertPl(res), false, false, 0, false, 0);
                    }
                }
                if (customerEntry.getUlicaDomLokal() != null) {
                    // The street, building and apartment text is wrapped to the document width, so
                    // a long address runs over several lines instead of being cut.
                    String [] c = TTools.wrapWordsToStrings(customerEntry.getUlicaDomLokal(), getDocumentLineLenght());
                    for (String c1 : c) {
                        printExLine(id, 1, convertPl(c1), false, false, 0, false, 0);
                    }
                }
            }
            if ((kitchenOrder != null) && (kitchenOrder.length() > 0)) {
                printExEmptyLine(id);
                printExLine(id, 1, prepareLine("Zamówienie kuchenne:", kitchenOrder, getDocumentLineLenght()), false, false, 0, false, 0);
            }
            printExStop(id);
        } catch (EFiscalPrinterException ex) {
            throw new ETransportOrderException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), ex);
        }
    }
    //</editor-fold>  

    //<editor-fold defaultstate="collapsed" desc="Obsługa Paragonów Tymczasowych">
    @Override
    public void printPreliminaryBill(IFPPreliminaryBill list) throws EFiscalPrinterException {
        // Prints an informational, non-fiscal bill for the items gathered so far, as printout 200,
        // together with the VAT summary and totals.
        int id = 200;
        INumber locValue;
        INumber locTotalValue;
        INumber locTotalDiscount = TNumbersFactory.ZERO;
        printExStart(id, 1, 8);
        printExLine(id, 1, convertPl("PARAGON"), true, false, 0, true, 0);
        printExEmptyLine(id);
        locTotalValue = TNumbersFactory.ZERO;
        for (IFPReceiptItem tmp : list.getRecItems()) {
            printExLine(id, 1, TTools.strMinMax(convertPl(tmp.getName()), getDocumentLineLenght(), getDocumentLineLenght(), ' '), false, false, 0, false, 0);
            INumber price = tmp.getPrice();
            INumber amount = tmp.getAmount();
            IFPDiscount discount = tmp.getDiscount();
            // Each item's base value is price times quantity, rounded to 2 places. The discounted
            // value comes from calculateItemValue using the configured rounding method. The
            // difference adds to the total discount: for 3 × 9.99 = 29.97, if calculateItemValue
            // returns 26.97 the discount is 3.00.
            INumber basePrice = price.multiply(amount).round(2);
            INumber priceWithDiscount = calculateItemValue(amount, price, discount, getRecItemRoundupMethod());
            locValue = priceWithDiscount;
            INumber locDiscount = basePrice.subtract(priceWithDiscount);
            locTotalDiscount = locTotalDiscount.add(locDiscount);
            if (!tmp.getDiscount().getValue().isZero()) {
                // With cfgPrintLineDiscount set, the base line is printed followed by a RABAT line
                // (negated) or a NARZUT line. Without it, the unit price shown is the discounted
                // value divided by the quantity, so 26.97 / 3 prints as 8.99.
                if (this.cfgPrintLineDiscount) {
                    // The quantity line is 40 columns wide: eight spaces, quantity in 9, " x ",
                    // price in 9, two spaces and value in 9.
                    printExLine(id, 1, convertPl(String.format("        %9s x %9s  %9s",
                            amount.toStringFormatted("0.00"),
                            price.toStringFormatted("0.00"),
                            basePrice.toStringFormatted("0.00"))), false, false, 0, false, 0);
                    if (tmp.getDiscount().getValue().isPositive()) {
                        printExLine(id, 1, convertPl(String.format("RABAT%35s", locDiscount.negate().toStringFormatted("0.00"))), false, false, 0, false, 0);
                    } else {
                        printExLine(id, 1, convertPl(String.format("NARZUT%34s", locDiscount.toStringFormatted("0.00"))), false, false, 0, false, 0);
                    }
                } else {
                    INumber wynik = priceWithDiscount.divideStd(amount, 2);
                    printExLine(id, 1, convertPl(String.format("        %9s x %9s  %9s", amount.toStringFormatted("0.00"), wynik.toStringFormatted("0.00"), priceWithDiscount.toStringFormatted("0.00"))), false, false, 0, false, 0);
                }
            } else {
                printExLine(id, 1, convertPl(String.format("        %9s x %9s  %9s", amount.toStringFormatted("0.00"), price.toStringFormatted("0.00"), basePrice.toStringFormatted("0.00"))), false, false, 0, false, 0);
            }
            // The PLN total adds up the discounted item values, so it already includes every
            // discount.
            locTotalValue = locTotalValue.add(locValue);
        }
        INumber vat = TNumbersFactory.ZERO;
        printExLine(id, 1, "________________________________________", false, false, 0, false, 0);
        for (IFPVatRecord op : list.getRecVatTable()) {
            // One line is printed per VAT record with its rate, gross amount and VAT, and the VAT
            // amounts are added up for the "Suma PTU" line.
            printExLine(id, 1, convertPl(String.format("SP. OP.        %4s%% %10s %8s", op.getRate().getValue().toStringFormatted("0"), op.getBrutto().toStringFormatted("0.00"), op.getValue().toStringFormatted("0.00"))), false, false, 0, false, 0);
            vat = vat.add(op.getValue());
        }

        printExLine(id, 1, convertPl(String.format("                  Suma PTU: %12s", vat.toStringFormatted("0.00"))), false, false, 0, false, 0);
        printExLine(id, 1, "________________________________________", false, false, 0, false, 0);
        printExLine(id, 1, convertPl(String.format("                  Suma PLN: %12s", locTotalValue.toStringFormatted("0.00"))), false, false, 0, false, 0);
        // The combined discount line appears only when there was some discount and per-line
        // discounts were not printed.
        if (!locTotalDiscount.isZero() && !this.cfgPrintLineDiscount) {
            printExEmptyLine(id);
            printExLine(id, 1, convertPl(String.format("Udzielono rabatów łącznie%15s", locTotalDiscount.toStringFormatted("0.00"))), false, false, 0, false, 0);
        }

        printExStop(id);
    }
    //</editor-fold>  

    //<editor-fold defaultstate="collapsed" desc="Obsługa Zleceń">
    @Override
    public void printOrderNumber(int ordersNumber, String cashierName, String deskNumber) throws EOrderNumberException {
        // Prints an order number slip as printout 200. The number appears in large ASCII-art
        // digits and again as plain text. Printer errors are rethrown as EOrderNumberException.
        int id = 200;
        String res;
        try {
            printExStart(id, 1, 8);
            printExLine(id, 1, convertPl("NUMER ZLECENIA"), true, false, 0, true, 0);

            printExEmptyLine(id);
            //---

            printExLine(id, 1, "Data:                   " + TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"), false, false, 0, false, 0);
            printExLine(id, 1, "Kasjer: " + TTools.strPadRight(cashierName, 32, ' '), false, false, 0, false, 0);
            if ((deskNumber != null) && (deskNumber.length() > 0)) {
                // "Numer stolika:" is 14 characters, and the desk number is padded to 26, which
                // makes a 40-character line.
                res = "Numer stolika:" + TTools.strPadRight(deskNumber, 31 - 5, ' ');
                printExLine(id, 1, res);
            }
            printExEmptyLine(id);
            // cfgOrderNumberLimit decides whether 2 or -1 is passed as the digit limit for the
            // large-digit rendering.
            String[] s = TTools.parseNumberToASCII(ordersNumber, (cfgOrderNumberLimit) ? (2) : (-1), 5);
            for (int i = 0; i < s.length; i++) {
                printExLine(id, 1, s[i], true, false, 0, true, 0);
            }
            printExEmptyLine(id);
            res = Integer.toString(ordersNumber);
            // When the limit is on, only the last two digits are printed, so 1234 prints as "34"
            // and 7 stays "7".
            if (cfgOrderNumberLimit) {
                if (res.length() > 2) {
                    res = res.substring(res.length() - 2);
                } else {
                    res = res.substring(0);
                }
            }
            res = "Numer: " + TTools.strPadRight(res, 33, ' ');
            printExLine(id, 1, res, false, false, 0, false, 0);
            printExStop(id);
        } catch (EFiscalPrinterException ex) {
            throw new EOrderNumberException("Błąd podczas wydruku raportu", ex);
        }
    }
    //</editor-fold>  

    //<editor-fold defaultstate="collapsed" desc="Obsługa Raportów">

    /**
     * Drukuje raport kasjera standardiwy.
     *
     * @param params
     * @throws EFiscalPrinterException
     */
    
    @Override
    public void printCashierReport(IFPCashierShiftReportDef params) throws EFiscalPrinterException {
        // Prints the standard cashier report as printout 200. Printer errors are rethrown with a
        // report-specific message.
        int id = 200;
        INumber countValue;
        INumber fndChange = TNumbersFactory.ZERO;
        String fndCur = "";
        // English cash-in and cash-out type names are used only when the JVM default language is
        // "en"; every other locale gets the Polish names.
        int polishNames = (Locale.getDefault().getLanguage().equals("en")) ? (0) : (1);

        try {
            printExStart(id, 1, 8);
            if (params.getIsShiftClosed()) {
                printExLine(id, 1, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.RAPORT_KASJERA")), true, false, 0, true, 0);
            } else {
                printExLine(id, 1, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.STAN_KASY")), true, false, 0, true, 0);
            }

            // The shift details block is skipped when the shift number is -1.
            if (params.getShiftNo() != -1) {
                printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Status_zmiany"), (!params.getIsShiftClosed()) ? (convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.otwarta"))) : (convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.zamknieta"))), 42), false, false, 0, false, 0);
                printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Zmiana_nr"), String.valueOf(params.getShiftNo()), 42), false, false, 0, false, 0);
                printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Kasjer"), params.getOperatorName(), 42), false, false, 0, false, 0);
                printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Zmiane_rozpoczeto"), params.getStartTime().toStringFormatted("yyyy-MM-dd HH:mm:ss"), 42), false, false, 0, false, 0);
                if (params.getStopTime() != null) {
                    printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Zmiane_zakonczono"), params.getStopTime().toStringFormatted("yyyy-MM-dd HH:mm:ss"), 42), false, false, 0, false, 0);
                }
                printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Czas_trwania"), params.getDurationString(), 42), false, false, 0, false, 0);
                printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Transakcji_godz"), params.getRecPerHour().toStringFormatted("0.00"), 42), false, false, 0, false, 0);
                printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Utarg_godz"), params.getValuePerHour().toStringFormatted("0.00"), 42), false, false, 0, false, 0);
                printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Pozycji_godz"), params.getItemsPerHour().toStringFormatted("0.00"), 42), false, false, 0, false, 0);
                printExEmptyLine(id);
            }
            // Only the first default-currency fund is used here. Its currency code and cash
            // balance feed the turnover section further down; if there is none, the code stays
            // empty and the balance stays zero.
            for (IFPCashierShiftReportDef.IFPCashierShiftFund locFundData : params.getFunds()) {
                if (!locFundData.isCurrencyDefault()) {
                    continue;
                }
                countValue = TNumbersFactory.ZERO;
                fndCur = locFundData.getCurrencyCode();
                fndChange = locFundData.getCash();
                // The declared amount is the value of the cash-out entry with extended type 2. If
                // several match, the last one wins.
                for (IFPCashInOutByExtType wal : params.getCashOutByExtType()) {
                    if (wal.getExtType() == 2) {
                        countValue = wal.getValue();
                    }
                }
                if (params.printUllageSurplus()) {
                    printExLine(id, 1, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Rozliczenie_gotowki") + locFundData.getCurrencyCode()), false, false, 0, true, 0);
                    printExLine(id, 1, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.na_zamkniecie_zmiany")), false, false, 0, true, 0);
                    // "Should be" is the fund cash plus the declared amount. A positive cash value
                    // is printed as Manko and anything else as Superata, both as absolute values.
                    // With cash 20.00 and 480.00 declared, the report shows 500.00, 480.00 and a
                    // Manko of 20.00.
                    printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Winno_byc"), locFundData.getCash().add(countValue).toStringFormatted("0.00"), 42), false, false, 0, false, 2);
                    printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Zadeklarowano"), countValue.toStringFormatted("0.00"), 42), false, false, 0, false, 2);
                    if (locFundData.getCash().isPositive()) {
                        printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Manko"), locFundData.getCash().abs().toStringFormatted("0.00"), 42), false, false, 0, false, 2);
                    } else {
                        printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Superata"), locFundData.getCash().abs().toStringFormatted("0.00"), 42), false, false, 0, false, 2);
                    }
                    printExEmptyLine(id);
                }
                break;
            }
            printExLine(id, 1, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Stan_srodkow_w_kasie")), false, false, 0, true, 0);
            // Only the first default-currency fund's balance is printed, and every
            // foreign-currency fund follows with its code and cash.
            for (IFPCashierShiftReportDef.IFPCashierShiftFund locFundData : params.getFunds()) {
                if (locFundData.isCurrencyDefault()) {
                    printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Gotowka") + locFundData.getCurrencyCode() + " " + Messages.getInstance().getString("TFiscalPrinterNovitusK17.saldo") + ":", locFundData.getCash().toStringFormatted("0.00"), 42), false, false, 0, false, 0);
                    break;
                }
            }
            for (IFPCashierShiftReportDef.IFPCashierShiftFund locFundData : params.getFunds()) {
                if (!locFundData.isCurrencyDefault()) {
                    printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Gotowka") + locFundData.getCurrencyCode() + ":", locFundData.getCash().toStringFormatted("0.00"), 42), false, false, 0, false, 0);
                }
            }
            for (IFPCashierShiftReportDef.IFPCashierShiftFund locFundData : params.getFunds()) {
                if (locFundData.isCurrencyDefault()) {
                    printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Karty_platnicze"), locFundData.getCard().toStringFormatted("0.00"), 42), false, false, 0, false, 0);
                    printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Karty_kredytowe"), locFundData.getCredit().toStringFormatted("0.00"), 42), false, false, 0, false, 0);
                    printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Bony"), locFundData.getCoupon().toStringFormatted("0.00"), 42), false, false, 0, false, 0);
                    printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Przelewy"), locFundData.getMoneyTransfer().toStringFormatted("0.00"), 42), false, false, 0, false, 0);
                    printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Czeki"), locFundData.getCheck().toStringFormatted("0.00"), 42), false, false, 0, false, 0);
                    printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Inne_platnosci"), locFundData.getOther().toStringFormatted("0.00"), 42), false, false, 0, false, 0);
                }
            }
            printExEmptyLine(id);
            printExLine(id, 1, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Obrot_gotowki") + " " + fndCur), false, false, 0, true, 0);
            // Cash from sales is the balance minus net cash in (cash in minus cash out). With a
            // balance of 500.00, 100.00 in and 30.00 out, it prints 430.00.
            printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Gotowka_ze_sprzedazy"), fndChange.subtract(params.getCashIn().subtract(params.getCashOut())).toStringFormatted("0.00"), 42), false, false, 0, false, 0);
            printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Wplaty"), params.getCashIn().toStringFormatted("0.00"), 42), false, false, 0, false, 0);

            for (IFPCashInOutByExtType wal : params.getCashInByExtType()) {
                printExLine(id, 1, prepareLine(" - "+((polishNames != 0) ? TPcmTypWplatWyplat.getNamePL(wal.getExtType()) : TPcmTypWplatWyplat.getNameEN(wal.getExtType())), wal.getValue().toStringFormatted("0.00"), 42), false, false, 0, false, 0);        
            }

            printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Wyplaty"), params.getCashOut().toStringFormatted("0.00"), 42), false, false, 0, false, 0);
            for (IFPCashInOutByExtType wal : params.getCashOutByExtType()) {
                printExLine(id, 1, prepareLine(" - "+((polishNames != 0) ? TPcmTypWplatWyplat.getNamePL(wal.getExtType()) : TPcmTypWplatWyplat.getNameEN(wal.getExtType())), wal.getValue().toStringFormatted("0.00"), 42), false, false, 0, false, 0);
            }
            printExLine(id, 1, prepareLine(String.format(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Gotowka_saldo"), fndCur), fndChange.toStringFormatted("0.00"), 42), false, false, 0, false, 0);
            printExEmptyLine(id);
            printExLine(id, 1, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Podsumowanie_sprzedazy")), false, false, 0, true, 0);
            // The three-argument prepareLine puts the label, the count and the value side by side.
            // The receipt value leaves out deposits (value minus sold plus returned), and the item
            // count subtracts both deposit counts.
            printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Paragony_i_faktury"), String.valueOf(params.getReceiptCount()), params.getReceiptValue().subtract(params.getPackagesSold()).add(params.getPackagesReturned()).toStringFormatted("0.00")), false, false, 0, false, 0);
            printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Pozycje_towarowe"), String.valueOf(params.getItemsCount() - params.getPackagesReturnedCount() - params.getPackagesSoldCount()), ""), false, false, 0, false, 0);
            printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Anulowane_paragony"), String.valueOf(params.getReceiptCancelCount()), params.getReceiptCancelValue().toStringFormatted("0.00")), false, false, 0, false, 0);
            printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Stornowanye_pozycje"), String.valueOf(params.getStornoCount()), params.getStornoValue().toStringFormatted("0.00")), false, false, 0, false, 0);
            printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Rabaty_suma") + params.getDiscountStat2Perc().toStringFormattedNoTrailingZeros(2) + "%:", params.getDiscountStat2Value().toStringFormatted("0.00"), 42), false, false, 0, false, 0);
            printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.kwotowe"), params.getDiscountValued().toStringFormatted("0.00"), 42), false, false, 0, false, 0);
            printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.procentowe"), params.getDiscountPerc().toStringFormatted("0.00"), 42), false, false, 0, false, 0);
            printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Transakcje_z_rabatem") + params.getDiscountStat1Perc().toStringFormattedNoTrailingZeros(2) + "%:", params.getDiscountStat1Value().toStringFormatted("0.00"), 42), false, false, 0, false, 0);
            printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Opakowania_saldo"), String.valueOf(params.getPackagesSoldCount() - params.getPackagesReturnedCount()), params.getPackagesSold().subtract(params.getPackagesReturned()).toStringFormatted("0.00")), false, false, 0, false, 0);
            printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.wydane"), String.valueOf(params.getPackagesSoldCount()), params.getPackagesSold().toStringFormatted("0.00")), false, false, 0, false, 0);
            printExLine(id, 1, prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.przyjete"), String.valueOf(params.getPackagesReturnedCount()), params.getPackagesReturned().toStringFormatted("0.00")), false, false, 0, false, 0);

            printExEmptyLine(id);
            printExStop(id);
        } catch (EFiscalPrinterException ex) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Blad_podczas_wydruku_raportu"), ex);
        }
    }

    /**
     * Drukuje raport kasjera uproszczony lub rozszerzony, w zależności od konfiguracji typu raportu zmiany kasjera.
     *
     * @param report
     * @throws EFiscalPrinterException
     */
    
    @Override
    public void printCustomReport(IFPCustomShiftReportDef report) throws EFiscalPrinterException {
        // Any value other than "EXTENDED" hands the report to the parent's simple version. The
        // extended version prints shift times, counters, cash movements, sales, discounts and
        // per-currency balances.
        if (!cfgCashierShiftReportType.equals("EXTENDED")) {
            super.printCustomReport(report); //call simple report
        } else {
            int id = 200;
            printExStart(id, 1, 8);

            String langid = Locale.getDefault().getLanguage();

            printExLine(id, 1, convertPl("RAPORT KASJERA"), true, false, 0, true, 0);
            if (report.getShiftCloseDocNumber() != null && report.getShiftCloseDocNumber().length() > 0) {
                printExLine(id, 1, convertPl(report.getShiftCloseDocNumber()), false, false, 0, true, 0);
            }
            printExEmptyLine(id);
            //---

            printExLine(id, 1, prepareLine("Kasjer:", formatCashierName(report.getOperator()), 40));
            printExLine(id, 1, prepareLine("Data:", TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"), getDocumentLineLenght()));
            printExLine(id, 1, prepareLine("Numer kasy:", report.getECRNumber(), getDocumentLineLenght()));
            printExLine(id, 1, prepareLine("Zmianę otwarto:", report.getShiftBeginTime().toStringFormatted("yyyy-MM-dd HH:mm:ss"), getDocumentLineLenght()));
            printExLine(id, 1, prepareLine("Zmianę zamknięto:", report.getShiftEndTime().toStringFormatted("yyyy-MM-dd HH:mm:ss"), getDocumentLineLenght()));
            printExEmptyLine(id);

            printExLine(id, 1, "----------------------------------------");
            printExLine(id, 1, prepareLine("Czas trwania zmiany:", TFPTools.calculateShiftLengthTime(report.getShiftBeginTime(), report.getShiftEndTime()), getDocumentLineLenght()));
            printExLine(id, 1, prepareLine("Paragonów/godz.:", TFPTools.calculateReceiptPerHour(report.getTotalReceiptCount(), report.getShiftBeginTime(), report.getShiftEndTime()), getDocumentLineLenght()));
            printExLine(id, 1, prepareLine("Ilość parg. wystawionych:", String.valueOf(report.getTotalReceiptCount()), getDocumentLineLenght()));
            printExLine(id, 1, prepareLine("Ilość parg. anulowanych:", String.valueOf(report.getTotalCanceledReceiptCount()), getDocumentLineLenght()));
            printExLine(id, 1, prepareLine("Ilość pozycji wystornowanych:", String.valueOf(report.getTotalStornoCount()), getDocumentLineLenght()));
            printExLine(id, 1, prepareLine("Ilość sprz. sztuk na parg.:", report.getTotalReceiptItemsCount().toStringFormattedNoTrailingZeros(4), getDocumentLineLenght()));
            printExLine(id, 1, prepareLine("Ilość faktur VAT wyst.:", String.valueOf(report.getTotalInvoiceVATCount()), getDocumentLineLenght()));
            printExLine(id, 1, "----------------------------------------");

            // Each cash-in and cash-out section is printed when its total is non-zero or it has at
            // least one per-type entry. Each type line shows "count / value".
            if (!report.getTotalCashIn().isZero() || report.getCashInByExtType().length > 0) {
                printExLine(id, 1, prepareLine("Wpłaty (ilość/wartość):", report.getTotalCashIn().toStringFormatted("0.00"), getDocumentLineLenght()));
                for (IFPCashInOutByExtType tmp : report.getCashInByExtType()) {
                    String txt = "";
                    if (langid.equalsIgnoreCase("en")) {
                        txt = " - " + TPcmTypWplatWyplat.getNameEN(tmp.getExtType());
                    } else {
                        txt = " - " + TPcmTypWplatWyplat.getNamePL(tmp.getExtType());
                    }
                    printExLine(id, 1, prepareLine(txt, Integer.toString(tmp.getCount()) + " / " + tmp.getValue().toStringFormatted("0.00"), getDocumentLineLenght()));
                }

            }

            if (!report.getTotalCashOut().isZero() || report.getCashOutByExtType().length > 0) {
                printExLine(id, 1, prepareLine("Wypłaty (ilość/wartość):", report.getTotalCashOut().toStringFormatted("0.00"), getDocumentLineLenght()));
                for (IFPCashInOutByExtType tmp : report.getCashOutByExtType()) {
                    String txt = "";
                    if (langid.equalsIgnoreCase("en")) {
                        txt = " - " + TPcmTypWplatWyplat.getNameEN(tmp.getExtType());
                    } else {
                        txt = " - " + TPcmTypWplatWyplat.getNamePL(tmp.getExtType());
                    }
                    printExLine(id, 1, prepareLine(txt, Integer.toString(tmp.getCount()) + " / " + tmp.getValue().toStringFormatted("0.00"), getDocumentLineLenght()));
                }
            }

            printExLine(id, 1, prepareLine("Gotówka ze sprzedaży det.:", report.getTotalCashSale().toStringFormatted("0.00"), getDocumentLineLenght()));
            printExLine(id, 1, prepareLine("Wydane reszty: (sprzed. det.)", report.getTotalChange().toStringFormatted("0.00"), getDocumentLineLenght()));
            printExLine(id, 1, prepareLine("Ilość sprz. doładowań:", String.valueOf(report.getTotalPrepaidCount()), getDocumentLineLenght()));
            printExLine(id, 1, prepareLine("Wartość doładowań:", report.getTotalPrepaid().toStringFormatted("0.00"), getDocumentLineLenght()));
            printExLine(id, 1, prepareLine("Ilość sprz. rachunków:", String.valueOf(report.getTotalBillCount()), getDocumentLineLenght()));
            printExLine(id, 1, prepareLine("Wartość rachunków:", report.getTotalBill().toStringFormatted("0.00"), getDocumentLineLenght()));
            printExLine(id, 1, prepareLine("Gotówka z rachunków:", report.getTotalCashInForBill().toStringFormatted("0.00"), getDocumentLineLenght()));
            printExLine(id, 1, prepareLine("Opakowania sprzedane:", report.getTotalDeposit().toStringFormatted("0.00"), getDocumentLineLenght()));
            printExLine(id, 1, prepareLine("Opakowania zwrócone:", report.getTotalDepositReturned().toStringFormatted("0.00"), getDocumentLineLenght()));
            printExLine(id, 1, prepareLine("Sprzedaż cał. det.:", report.getTotalSale().toStringFormatted("0.00"), getDocumentLineLenght()));
            // Retail sales without deposits is total sales minus deposits sold plus deposits
            // returned. "Utarg bez zwrotów" subtracts the cash paid out for returns instead.
            printExLine(id, 1, prepareLine("Sprzedaż cał.(bez opk) det.:", report.getTotalSale().subtract(report.getTotalDeposit()).add(report.getTotalDepositReturned()).toStringFormatted("0.00"), getDocumentLineLenght()));
            printExLine(id, 1, prepareLine("Utarg bez zwrotów:", report.getTotalSale().subtract(report.getTotalCashOutConnectedWithReturns()).toStringFormatted("0.00"), getDocumentLineLenght()));
            printExEmptyLine(id);
            printExLine(id, 1, prepareLine("Rabaty łącznie (sprz. det.):", report.getTotalDiscount().toStringFormatted("0.00"), getDocumentLineLenght()));
            printExLine(id, 1, prepareLine("Rabaty kwotowe (sprz. det.):", report.getTotalValueDiscount().toStringFormatted("0.00"), getDocumentLineLenght()));
            printExLine(id, 1, prepareLine("Rabaty procentowe (sprz. det.):", report.getTotalPercentDiscount().toStringFormatted("0.00"), getDocumentLineLenght()));
            printExLine(id, 1, prepareLine("Ilość paragonów z rabatami:", report.getReceiptWithDiscountCount().toString(), getDocumentLineLenght()));
            printExLine(id, 1, prepareLine("Wartość faktur VAT:",  report.getTotalInvoiceVat().toStringFormatted("0.00"), getDocumentLineLenght()));
            printExLine(id, 1, prepareLine(" - zapłacone gotówką", report.getTotalInvoiceVatCash().toStringFormatted("0.00"), getDocumentLineLenght()));
            printExLine(id, 1, prepareLine(" - zapłacone kartą", report.getTotalInvoiceVatPaymentCard().toStringFormatted("0.00"), getDocumentLineLenght()));
            printExLine(id, 1, prepareLine(" - zapłacone przelewem", report.getTotalInvoiceVatMoneyTransfer().toStringFormatted("0.00"), getDocumentLineLenght()));
            printExLine(id, 1, "--------------------------------------");

            // This loop has no break, so every default-currency entry in the payment info prints
            // its own block.
            for (IFPPayment tmp : report.getPaymentInfo()) {
                //Oddzielne formatowanie dla domyślnej waluty
                if (tmp.isDefaultCurrency()) {
                    INumber vCards = tmp.getCardInCurrency();
                    INumber vCredits = tmp.getCreditInCurrency();
                    INumber vChecks = tmp.getCheckInCurrency();
                    INumber vCoupons = tmp.getCouponInCurrency();
                    INumber vMoneyTransfers = tmp.getMoneyTransferInCurrency();
                    INumber vResiduals = tmp.getResidualInCurrency();
                    INumber vChanges = tmp.getChangeInCurrency();
                    INumber vCash = tmp.getCashInCurrency();

                    printExLine(id, 1, TTools.strCenter(convertPl("Waluta domyślna"), getDocumentLineLenght(), ' '));
                    printExLine(id, 1, prepareLine("Karty płatnicze:", vCards.toStringFormatted("0.00"), getDocumentLineLenght()));
                    printExLine(id, 1, prepareLine("Karty kredytowe:", vCredits.toStringFormatted("0.00"), getDocumentLineLenght()));
                    printExLine(id, 1, prepareLine("Czeki:", vChecks.toStringFormatted("0.00"), getDocumentLineLenght()));
                    printExLine(id, 1, prepareLine("Bony:", vCoupons.toStringFormatted("0.00"), getDocumentLineLenght()));
                    printExLine(id, 1, prepareLine("Przelewy (paragony):", tmp.getMoneyTransferInCurrency().toStringFormatted("0.00"), getDocumentLineLenght()));
                    printExLine(id, 1, prepareLine("Inne f. płat.:", vResiduals.toStringFormatted("0.00"), getDocumentLineLenght()));
                    printExLine(id, 1, prepareLine("Wydane reszty gotówką:", vChanges.toStringFormatted("0.00"), getDocumentLineLenght()));
                    printExLine(id, 1, prepareLine("STAN KASY:", vCash.toStringFormatted("0.00"), getDocumentLineLenght()));
                }

            }

            // A foreign currency is printed only when its change or cash is non-zero, and it shows
            // the current rate to four decimals.
            for (IFPPayment tmp : report.getPaymentInfo()) {
                if (tmp.isDefaultCurrency()) {
                    continue;
                }
                INumber vChanges = tmp.getChangeInCurrency();
                INumber vCash = tmp.getCashInCurrency();
                if (vChanges.isZero() && vCash.isZero()) {
                    continue;
                }
                printExLine(id, 1, TTools.strCenter(convertPl(tmp.getCurrencyCode()), getDocumentLineLenght(), ' '));
                printExLine(id, 1, prepareLine("Aktualny kurs:", tmp.getCurrencyRate().toStringFormatted("0.0000"), getDocumentLineLenght()));
                printExLine(id, 1, prepareLine("Wydane reszty tą walutą:", vChanges.toStringFormatted("0.00"), getDocumentLineLenght()));
                printExLine(id, 1, prepareLine("STAN KASY:", vCash.toStringFormatted("0.00"), getDocumentLineLenght()));
            }
            printExStop(id);
        }
    }

    //</editor-fold>  
    //<editor-fold defaultstate="collapsed" desc="Obsługa Kart Podarunkowych">
    
    @Override
    public void printConfirmation(IConfirmationAddNewCardPrintData params) throws EConfirmationException {
        // Prints a card issue confirmation as printout 200. Header, content and footer are each
        // wrapped to the document width, and each is followed by an empty line only when wrapping
        // gave at least one line.
        int id = 200;
        try {
            printExStart(id, 1, 8);

            printExEmptyLine(id);
            printExLine(id, 1, convertPl("POTWIERDZENIE WYDANIA KARTY"), true, false, 0, true, 0);
            printExLine(id, 1, convertPl("NR: ") + params.getCardNumber(), true, false, 0, true, 0);
            printExLine(id, 1, TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"), false, false, 0, true, 0);
            printExEmptyLine(id);
            //---
            String[] s = TTools.wrapWordsToStrings(params.getHeader(), getDocumentLineLenght());
            if (s.length > 0) {
                for (String c : s) {
                    printExLine(id, 1, convertPl(c), false, false, 0, false, 0);
                }
                printExEmptyLine(id);
            }

            s = TTools.wrapWordsToStrings(params.getContent(), getDocumentLineLenght());
            if (s.length > 0) {
                for (String c : s) {
                    printExLine(id, 1, convertPl(c), false, false, 0, false, 0);
                }
                printExEmptyLine(id);
            }

            s = TTools.wrapWordsToStrings(params.getFooter(), getDocumentLineLenght());
            if (s.length > 0) {
                for (String c : s) {
                    printExLine(id, 1, convertPl(c), false, false, 0, false, 0);
                }
                printExEmptyLine(id);
            }
            printExStop(id);
        } catch (EFiscalPrinterException ex) {
            throw new EConfirmationException("Błąd podczas wydruku raportu", ex);
        }
    }
    //</editor-fold>  

    //<editor-fold defaultstate="collapsed" desc="Obsługa Dowolnego Wydruku">
    @Override
    public void printDocument(String[] text, String textSlip) throws EFiscalPrinterException {
        // Each text is split to the 42-column document width, and every piece is padded to exactly
        // that width before printing.
        int id = 200;
        printExStart(id, 1, 8);
        List<String> items = new ArrayList<>();

        int maxLen = getDocumentLineLenght();

        for (String t : text) {
            items.addAll(Arrays.asList(TTools.split(t, maxLen)));
        }

        for (String i : items) {
            printExLine(id, 1, TTools.strMinMax(convertPl(i), maxLen, maxLen, ' '), false, false, 0, false, 0);
        }
        // The slip text is sent with id 254 and type 0, not on printout 200, and it goes out
        // before printout 200 is stopped.
        if ((textSlip != null) && (textSlip.length() > 0)) {
            printExLine(254, 0, textSlip);
        }
        printExStop(id);
    }
    //</editor-fold>  

    //<editor-fold defaultstate="collapsed" desc="Obsługa wypłat i wpłat">
    @Override
    protected void cashInOut(boolean isIn, IFPOperator operator, String stockName, String partnerName, String partnerAddress, IFPCurrencyPayment[] payments) throws EFiscalPrinterException {
        // Prints a cash-in or cash-out slip as printout 200, with one amount line per currency
        // payment.
        int id = 200;
        try {
            printExStart(id, 1, 8);
            if (isIn) {
                printExLine(id, 1, convertPl("WPŁATA"), true, false, 0, true, 0);
            } else {
                printExLine(id, 1, convertPl("WYPŁATA"), true, false, 0, true, 0);
            }

            printExLine(id, 1, prepareLine("Kasjer:", operator.getName(), getDocumentLineLenght()), false, false, 0, false, 0);
            printExLine(id, 1, prepareLine("Kasa:", stockName, getDocumentLineLenght()), false, false, 0, false, 0);

            if ((partnerName != null) && (partnerName.length() > 0)) {
                printExLine(id, 1, prepareLine("Klient:", partnerName, getDocumentLineLenght()), false, false, 0, false, 0);
            }

            for (IFPCurrencyPayment current : payments) {
                printExLine(id, 1, prepareLine(convertPl((isIn) ? ("Wpłata środków:") : ("Wypłata środków:")), current.getValue().toStringFormatted("0.00") + " " + current.getCode(), getDocumentLineLenght()), false, false, 0, false, 0);
            }
            // The partnerAddress text is printed under the "Komentarz:" label. It is printed next
            // to the label when it is no more than 25 characters (42 minus 17); otherwise the
            // label stands alone and the text is wrapped below it.
            if ((partnerAddress != null) && (partnerAddress.length() > 0)) {
                if (partnerAddress.length() <= getDocumentLineLenght() - 17) {
                    printExLine(id, 1, prepareLine("Komentarz:", partnerAddress, getDocumentLineLenght()), false, false, 0, false, 0);
                } else {
                    printExLine(id, 1, "Komentarz:", false, false, 0, false, 0);
                    String[] items = TTools.wrapWordsToStrings(partnerAddress, getDocumentLineLenght());
                    for (int i = 0; i < items.length; i++) {
                        printExLine(id, 1, convertPl(items[i]), false, false, 0, false, 0);
                    }
                }
            }

            printExStop(id);
        } catch (EFiscalPrinterException ex) {
            throw new EFiscalPrinterException("Błąd podczas wydruku raportu", ex);
        }
    }
    //</editor-fold>  

    //<editor-fold defaultstate="collapsed" desc="Obsługa wydruków terminala płatniczego">
    @Override
    public void printCardPaymentDailyReport(ICardPaymentPrinter.IEFTDailyReportPrintableData report, ICardPaymentPrinter.REPORT_MODE mode) throws ECardPaymentPrinterException {
        // Prints the payment terminal's day-closing report. Sales, cancellations, refunds and
        // totals each show a count padded to 3 characters and an amount padded to 8.
        int id = 200;
        try {
            printExStart(id, 1, 8);
            printExLine(id, 1, convertPl("ZAMKNIĘCIE DNIA"), true, false, 0, true, 0);
            printExLine(id, 1, report.getDate().toStringFormatted("dd.MM.yyyy HH:mm"), true, false, 0, true, 0);
            printExEmptyLine(id);
            printExLine(id, 1, prepareLine("od rach.:", report.getReceiptBegin(), getDocumentLineLenght()), false, false, 0, false, 0);
            printExLine(id, 1, prepareLine("do rach.:", report.getReceiptEnd(), getDocumentLineLenght()), false, false, 0, false, 0);
            printExLine(id, 1, prepareLine("TID:", report.getTID(), getDocumentLineLenght()), false, false, 0, false, 0);
            printExLine(id, 1, prepareLine("MID:", report.getMID(), getDocumentLineLenght()), false, false, 0, false, 0);
            printExEmptyLine(id);
            printExLine(id, 1, prepareLine("", "ilość   kwota", getDocumentLineLenght()), false, false, 0, false, 0);
            printExLine(id, 1, prepareLine("Sprzedaż:", TTools.strPadRight(Integer.toString(report.getSaleNumber()), 3, ' ') + " " + TTools.strPadRight(report.getSaleAmount().toStringFormatted("0.00"), 8, ' '), getDocumentLineLenght()), false, false, 0, false, 0);
            printExLine(id, 1, prepareLine("Sprzedaż anul:", TTools.strPadRight(Integer.toString(report.getSaleCancelNumber()), 3, ' ') + " " + TTools.strPadRight(report.getSaleCancelAmount().toStringFormatted("0.00"), 8, ' '), getDocumentLineLenght()), false, false, 0, false, 0);
            printExLine(id, 1, prepareLine("Zwrot:", TTools.strPadRight(Integer.toString(report.getRefundNumber()), 3, ' ') + " " + TTools.strPadRight(report.getRefundAmount().toStringFormatted("0.00"), 8, ' '), getDocumentLineLenght()), false, false, 0, false, 0);
            printExLine(id, 1, prepareLine("Zwrot anul.:", TTools.strPadRight(Integer.toString(report.getRefundCancelNumber()), 3, ' ') + " " + TTools.strPadRight(report.getRefundCancelAmount().toStringFormatted("0.00"), 8, ' '), getDocumentLineLenght()), false, false, 0, false, 0);
            printExLine(id, 1, "-------------------------------------", false, false, 0, false, 0);
            printExLine(id, 1, prepareLine("Razem:", TTools.strPadRight(Integer.toString(report.getTotalNumber()), 3, ' ') + " " + TTools.strPadRight(report.getTotalAmount().toStringFormatted("0.00"), 8, ' '), getDocumentLineLenght()), false, false, 0, false, 0);
            printExEmptyLine(id);
            printExLine(id, 1, prepareLine("Wypłata got.:", TTools.strPadRight(Integer.toString(report.getCashBackNumber()), 3, ' ') + " " + TTools.strPadRight(report.getCashBackAmount().toStringFormatted("0.00"), 8, ' '), getDocumentLineLenght()), false, false, 0, false, 0);
            printExEmptyLine(id);
            // The transaction section is printed when cfgPrintTransactionsOnSPReport is set or the
            // mode is not SIMPLIFIED. In SIMPLIFIED mode with the flag set, and in UNKNOWN mode
            // without it, only the section's border lines are printed, because neither row branch
            // matches.
            if (cfgPrintTransactionsOnSPReport || mode != ICardPaymentPrinter.REPORT_MODE.SIMPLIFIED) {
                printExLine(id, 1, "--------------TRANSAKCJE-------------", false, false, 0, false, 0);
                for (TCardPaymentDailyReportData.TDailyReportTransaction trans : report.getTransactions()) {
                    String type;
                    // Each transaction type is reduced to a short code for the row: S, SC, R and
                    // RC, with UN for any other type.
                    switch (trans.getType()) {
                        case SALE:
                            type = "S";
                            break;
                        case SALE_CANCEL:
                            type = "SC";
                            break;
                        case REFUND:
                            type = "R";
                            break;
                        case REFUND_CANCEL:
                            type = "RC";
                            break;
                        default:
                            type = "UN";
                            break;
                    }
                    // wydruk rozszerzony: tryb EXTENDED lub UNKNOWN z włączonym drukiem transakcji
                    if (mode == ICardPaymentPrinter.REPORT_MODE.EXTENDED || (mode == ICardPaymentPrinter.REPORT_MODE.UNKNOWN && cfgPrintTransactionsOnSPReport)) {
                        // The first detail line holds the type code left-aligned in 2 characters,
                        // the transaction number in 10 and the time and date in 24, all cut to the
                        // document width.
                        printExLine(id, 1, TTools.strMax(String.format("%-2s %10s %24s", type, trans.getTransactionNumber(), trans.getDate().toStringFormatted("HH:mm dd.MM.yy")), getDocumentLineLenght()), false, false, 0, false, 0);
                        String line = String.format("%16s %11s %9s", TTools.strMax(trans.getCardNumber(), 16), TTools.strMax(trans.getCardName(), 11), trans.getAmount().toStringFormatted("0.00"));
                        printExLine(id, 1, TTools.strMax(line, getDocumentLineLenght()), false, false, 0, false, 0);
                        if (trans.getAuthorizationCode().length() > 0 || trans.getAuthorizationMethod().length() > 0 || trans.getCardReadMethod().length() > 0) {
                            line = String.format("%-16s %-4s %4s", TTools.strMax(trans.getAuthorizationCode(), 16), TTools.strMax(trans.getAuthorizationMethod(), 4), TTools.strMax(trans.getCardReadMethod(), 4));
                        }
                        printExLine(id, 1, TTools.strMax(String.format("%26s %11s", line, trans.getCashback().toStringFormatted("0.00")), getDocumentLineLenght()), false, false, 0, false, 0);
                        printExEmptyLine(id);
                    } else if (mode == ICardPaymentPrinter.REPORT_MODE.NORMAL) {
                        // NORMAL mode prints one line per transaction: type, card name cut to 7
                        // characters, number, cashback and amount.
                        printExLine(id, 1, TTools.strMax(String.format("%-2s %7s%8s %9s %9s", type, TTools.strMax(trans.getCardName(), 7), trans.getTransactionNumber(), trans.getCashback().toStringFormatted("0.00"), trans.getAmount().toStringFormatted("0.00")), getDocumentLineLenght()), false, false, 0, false, 0);
                    }
                }
                printExLine(id, 1, "-------------------------------------", false, false, 0, false, 0);
            }
            printExStop(id);
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException("Błąd podczas wydruku raportu", ex);
        }
    }

    @Override
    public void printRTAS(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy) throws ECardPaymentPrinterException {
        // When a DCC currency amount and a conversion rate are both present and non-zero, the
        // English DCC slip is printed instead. printRTAP and printRTAN make the same check.
        if (data.getDCC_CurrencyAmount() != null && !data.getDCC_CurrencyAmount().isZero() && data.getDCC_ConversionRate() != null && !data.getDCC_ConversionRate().isZero()) {
            printRTASDCC(data, isCopy);
            return;
        }
        int id = 200;
        try {
            printExStart(id, 1, 8);
            // The inner finally stops printout 200 even when a line fails. The outer catch then
            // rethrows the error as ECardPaymentPrinterException with the same message.
            try {
                printEFTHeader(id, data, false);
                printExEmptyLine(id);
                // Transaction type "R" asks for the account to be credited; any other type asks
                // for it to be charged.
                if (data.getTransactionType().compareTo("R") == 0) {
                    printExLine(id, 1, convertPl("Proszę uznać moje konto"), false, false, 0, true, 0);
                } else {
                    printExLine(id, 1, convertPl("Proszę obciążyć moje konto"), false, false, 0, true, 0);
                }
                printExEmptyLine(id);
                printExEmptyLine(id);
                printExLine(id, 1, convertPl("  ..................................  "), false, false, 0, true, 0);
                printExLine(id, 1, convertPl("podpis"), false, false, 0, true, 0);
                printEFTFooter(id, data, isCopy);
            } finally {
                printExStop(id);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    @Override
    public void printRTASDCC(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy) throws ECardPaymentPrinterException {
        int id = 200;
        try {
            printExStart(id, 1, 8);
            try {
                printEFTHeaderDCC(id, data, false);
                printExEmptyLine(id);
                // A copy states that the signature is correct; the original gets an empty
                // signature line with its caption.
                if (isCopy) {
                    printExLine(id, 1, convertPl("Signature is correct"), false, false, 0, true, 0);
                    printExEmptyLine(id);
                } else {
                    printExEmptyLine(id);
                    printExEmptyLine(id);
                    printExLine(id, 1, convertPl("  ..................................  "), false, false, 0, true, 0);
                    printExLine(id, 1, convertPl("Cardholder signature"), false, false, 0, true, 0);
                    printExEmptyLine(id);
                }
                printEFTFooterDCC(id, data, isCopy);
            } finally {
                printExStop(id);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    @Override
    public void printRTAP(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy) throws ECardPaymentPrinterException {
        if (data.getDCC_CurrencyAmount() != null && !data.getDCC_CurrencyAmount().isZero() && data.getDCC_ConversionRate() != null && !data.getDCC_ConversionRate().isZero()) {
            printRTAPDCC(data, isCopy);
            return;
        }
        int id = 200;
        try {
            printExStart(id, 1, 8);
            try {
                printEFTHeader(id, data, false);
                printExEmptyLine(id);
                printExLine(id, 1, convertPl("Transakcja potwierdzona"), false, false, 0, true, 0);
                printExLine(id, 1, convertPl("Kod PIN zgodny"), false, false, 0, true, 0);
                printEFTFooter(id, data, isCopy);
            } finally {
                printExStop(id);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    @Override
    public void printRTAPDCC(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy) throws ECardPaymentPrinterException {
        int id = 200;
        try {
            printExStart(id, 1, 8);
            try {
                printEFTHeaderDCC(id, data, false);
                printExEmptyLine(id);
                printExLine(id, 1, convertPl("PIN Verified"), false, false, 0, true, 0);
                printExEmptyLine(id);
                printEFTFooterDCC(id, data, isCopy);
            } finally {
                printExStop(id);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    @Override
    public void printRTAN(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy) throws ECardPaymentPrinterException {
        if (data.getDCC_CurrencyAmount() != null && !data.getDCC_CurrencyAmount().isZero() && data.getDCC_ConversionRate() != null && !data.getDCC_ConversionRate().isZero()) {
            printRTANDCC(data, isCopy);
            return;
        }
        int id = 200;
        try {
            printExStart(id, 1, 8);
            try {
                printEFTHeader(id, data, false);
                printExEmptyLine(id);
                printExLine(id, 1, convertPl("Transakcja potwierdzona"), false, false, 0, true, 0);
                printExLine(id, 1, convertPl("Karta bezstykowa"), false, false, 0, true, 0);
                printEFTFooter(id, data, isCopy);
            } finally {
                printExStop(id);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    @Override
    public void printRTANDCC(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy) throws ECardPaymentPrinterException {
        int id = 200;
        try {
            printExStart(id, 1, 8);
            try {
                printEFTHeaderDCC(id, data, false);
                printExEmptyLine(id);
                printExLine(id, 1, convertPl("Contactless"), false, false, 0, true, 0);
                printExEmptyLine(id);
                printEFTFooterDCC(id, data, isCopy);
            } finally {
                printExStop(id);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    @Override
    public void printRTD(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy) throws ECardPaymentPrinterException {
        int id = 200;
        try {
            printExStart(id, 1, 8);
            try {
                // The voided flag keeps the amount, cashback and approval code out of the header,
                // so only the voided notice follows it.
                printEFTHeader(id, data, true);
                printExEmptyLine(id);
                printExLine(id, 1, convertPl("Transakcja unieważniona"), false, false, 0, true, 0);
                printEFTFooter(id, data, isCopy);
            } finally {
                printExStop(id);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    @Override
    public void printRTE(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy) throws ECardPaymentPrinterException {
        // Both printRTE and printRTC produce the same voided-transaction slip as printRTD.
        printRTD(data, isCopy);
    }

    @Override
    public void printRTC(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy) throws ECardPaymentPrinterException {
        printRTD(data, isCopy);
    }

    @Override
    protected void printEFTHeader(int id, ICardPaymentPrinter.IEFTPrintableData data, boolean isVoided) throws EFiscalPrinterException {
        printExEmptyLine(id);
        printExLine(id, 1, convertPl("POTWIERDZENIE"), true, false, 0, true, 0);
        if (data.getTransactionType().compareTo("R") == 0) {
            printExLine(id, 1, convertPl("TRANSAKCJI UZNANIA"), true, false, 0, true, 0);
        } else {
            printExLine(id, 1, convertPl("ZAPŁATY KARTĄ"), true, false, 0, true, 0);
        }
        printExEmptyLine(id);
        if (data.getDateTimeTransaction() != null) {
            // The date uses the Formatter conversions %tF and %tT, which print as yyyy-MM-dd
            // HH:mm:ss. That line is skipped when the date is null.
            printExLine(id, 1, prepareLine("Data transakcji:", String.format("%1$tF %1$tT", data.getDateTimeTransaction()), getDocumentLineLenght()), false, false, 0, false, 0);
        }
        printExLine(id, 1, prepareLine("Kasa: " + String.valueOf(data.getPOSNumber()), "Kasjer: " + data.getPOSCashierName(), getDocumentLineLenght()), false, false, 0, false, 0);
        printExLine(id, 1, prepareLine("Nr transakcji:", String.valueOf(data.getTransactionNumber()), getDocumentLineLenght()), false, false, 0, false, 0);
        // TID and MID are each laid out in their own field, 17 and 21 characters wide, and the two
        // are then placed across the full line.
        printExLine(id, 1, prepareLine(prepareLine("TID:", data.getCardAcceptorTerminalIdentification(), 17), prepareLine(" MID:", data.getCardAcceptorIdentificationCodeMID(), 21), getDocumentLineLenght()), false, false, 0, false, 0);
        printExLine(id, 1, prepareLine("Nr rachunku:", String.valueOf(data.getPOSTransactionNumber()), getDocumentLineLenght()), false, false, 0, false, 0);
        if (data.getCardName().length() > 0) {
            printExLine(id, 1, prepareLine("Karta:", TTools.strMax(data.getCardName(), 26), getDocumentLineLenght()), false, false, 0, false, 0);
        }
        if (data.getPrimaryAccountNumber_Receipt().length() > 0) {
            // Two-digit expiry fields come from the Calendar. The year is taken modulo 100, and
            // the month gets 1 added because Calendar.MONTH counts from 0, so a value of 11 prints
            // as "12".
            String year = String.format("%02d", data.getDateExpiration().get(Calendar.YEAR) % 100);
            String month = String.format("%02d", data.getDateExpiration().get(Calendar.MONTH) + 1);
            // brak daty ważności - maskowanie
            if (year.equals("00")) {
                month = "**";
                year = "**";
            }
            printExLine(id, 1, prepareLine(data.getPrimaryAccountNumber_Receipt() + " (" + data.getCardDataInputModeIndicator() + ")", "Ważna do:" + String.format("%s/%s", month, year), getDocumentLineLenght()), false, false, 0, false, 0);
        }
        printExEmptyLine(id);
        if (!isVoided) {
            // The transaction amount is held in minor units and divided by 100, so 12345 prints as
            // 123.45. A zero amount prints no line, and type "R" labels the amount "Uznanie" in
            // place of "Sprzedaż".
            INumber amount = TNumbersFactory.createNumber(data.getAmountTransaction()).divideStd(TNumbersFactory.createNumber(100), 2);
            if (!amount.isZero()) {
                if (!data.getTransactionType().equals("R")) {
                    printExLine(id, 1, prepareLine("Sprzedaż:", amount.toStringFormatted("0.00"), 19), true, false, 0, false, 0);
                } else {
                    printExLine(id, 1, prepareLine("Uznanie:", amount.toStringFormatted("0.00"), 19), true, false, 0, false, 0);
                }
            }
            if (!data.getCashbackAmountAuthorized().isZero()) {
                printExLine(id, 1, prepareLine("Cashback:", data.getCashbackAmountAuthorized().toStringFormatted("0.00"), 19), true, false, 0, false, 0);
            }
            if (data.getApprovalCode().length() > 0) {
                printExLine(id, 1, prepareLine("Kod autoryzacji:", data.getApprovalCode(), getDocumentLineLenght()), false, false, 0, false, 0);
            }
        }
    }

    @Override
    protected void printEFTFooter(int id, ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy) throws EFiscalPrinterException {
        // The footer marks the slip as KOPIA or ORYGINAL and then lists only the EMV fields that
        // are non-empty.
        printExEmptyLine(id);
        if (isCopy) {
            printExLine(id, 1, convertPl("KOPIA"), true, false, 0, true, 0);
        } else {
            printExLine(id, 1, convertPl("ORYGINAL"), true, false, 0, true, 0);
        }
        printExEmptyLine(id);
        if (data.getEMV_AID().length() != 0) {
            printExLine(id, 1, prepareLine("AID:", data.getEMV_AID(), getDocumentLineLenght()), false, false, 0, false, 0);
        }
        if (data.getEMV_TC().length() != 0) {
            printExLine(id, 1, prepareLine("TC:", data.getEMV_TC(), getDocumentLineLenght()), false, false, 0, false, 0);
        }
        if (data.getEMV_ATC().length() != 0) {
            printExLine(id, 1, prepareLine("ATC:", data.getEMV_ATC(), getDocumentLineLenght()), false, false, 0, false, 0);
        }
        if (data.getEMV_AAC().length() != 0) {
            printExLine(id, 1, prepareLine("AAC:", data.getEMV_AAC(), getDocumentLineLenght()), false, false, 0, false, 0);
        }
        if (data.getEMV_ARQC().length() != 0) {
            printExLine(id, 1, prepareLine("ARQC:", data.getEMV_ARQC(), getDocumentLineLenght()), false, false, 0, false, 0);
        }
    }

    @Override
    protected void printEFTHeaderDCC(int id, ICardPaymentPrinter.IEFTPrintableData data, boolean isVoided) throws EFiscalPrinterException {
        // The DCC header is in English. It lists POS, cashier, slip and transaction numbers, TID,
        // MID, card name, expiry and masked card number, then the operation type.
        printExLine(id, 1, prepareLine("POS ID:", String.valueOf(data.getPOSNumber()), getDocumentLineLenght()), false, false, 0, false, 0);
        printExLine(id, 1, prepareLine("Cashier:", convertPl(data.getPOSCashierName()), getDocumentLineLenght()), false, false, 0, false, 0);
        printExLine(id, 1, prepareLine("Slip number:", String.valueOf(data.getPOSTransactionNumber()), getDocumentLineLenght()), false, false, 0, false, 0);
        printExLine(id, 1, prepareLine("Tran. number:", String.valueOf(data.getTransactionNumber()), getDocumentLineLenght()), false, false, 0, false, 0);
        printExLine(id, 1, prepareLine("TID:", data.getCardAcceptorTerminalIdentification(), getDocumentLineLenght()), false, false, 0, false, 0);
        printExLine(id, 1, prepareLine("MID:", data.getCardAcceptorIdentificationCodeMID(), getDocumentLineLenght()), false, false, 0, false, 0);
        printExLine(id, 1, prepareLine("Card:", data.getCardName(), getDocumentLineLenght()), false, false, 0, false, 0);
        String year = String.format("%02d", data.getDateExpiration().get(Calendar.YEAR) % 100);
        String month = String.format("%02d", data.getDateExpiration().get(Calendar.MONTH) + 1);
        // brak daty ważności - maskowanie
        if (year.equals("00")) {
            month = "**";
            year = "**";
        }
        printExLine(id, 1, prepareLine("Valid to:", String.format("%s/%s", month, year), getDocumentLineLenght()), false, false, 0, false, 0);
        printExLine(id, 1, prepareLine(data.getPrimaryAccountNumber_Receipt() + " (" + data.getCardDataInputModeIndicator() + ")", "", getDocumentLineLenght()), false, false, 0, false, 0);
        printExEmptyLine(id);
        if (isVoided) {
            printExLine(id, 1, prepareLine("TRANSACTION VOIDED", "", getDocumentLineLenght()), false, false, 0, true, 0);
        } else if (data.getTransactionType().compareTo("R") == 0) {
            printExLine(id, 1, "REFUND", true, false, 0, true, 0);
        } else {
            printExLine(id, 1, "SALE", true, false, 0, true, 0);
        }
        // The PLN amount comes from minor units divided by 100, as in the Polish header, and is
        // followed by the rate line "1 PLN = rate currency".
        printExLine(id, 1, prepareLine("Transaction Amount:", TNumbersFactory.createNumber(data.getAmountTransaction()).divideStd(TNumbersFactory.createNumber(100), 2).toStringFormatted("0.00") + " PLN", getDocumentLineLenght()), false, false, 0, false, 0);
        if (!data.getCashbackAmountAuthorized().isZero()) {
            printExLine(id, 1, prepareLine("Cashback:", data.getCashbackAmountAuthorized().toStringFormatted("0.00"), getDocumentLineLenght()), false, false, 0, false, 0);
        }
        printExLine(id, 1, prepareLine("Exchange Rate:", "", getDocumentLineLenght()), false, false, 0, false, 0);
        printExLine(id, 1, prepareLine(convertPl("1 PLN ="), data.getDCC_ConversionRate().toStringFormatted("0.0000") + " " + data.getDCC_CurrencyShortcut(), getDocumentLineLenght()), false, false, 0, false, 0);
        if (!data.getDCC_ConversionCommision().isZero()) {
            printExLine(id, 1, prepareLine("Commision:", data.getDCC_ConversionCommision().toStringFormatted("0.00"), getDocumentLineLenght()), false, false, 0, false, 0);
        }
        // A mark-up is printed only when it is present. With a caption text, caption and value are
        // wrapped when together they exceed the line width, and otherwise set side by side;
        // without a caption, the "Fee/Mark-Up:" label is used.
        if (data.getDCC_ConversionMarkUp() != null && data.getDCC_ConversionMarkUp().length() != 0) {
            if (data.getDCC_ConversionMarkUpText() != null && data.getDCC_ConversionMarkUpText().length() != 0) {
                String markUp = data.getDCC_ConversionMarkUpText() + " " + data.getDCC_ConversionMarkUp() + "%";
                if (markUp.length() > getDocumentLineLenght()) {
                    for (String line : TTools.wrapWordsToStrings(markUp, getDocumentLineLenght())) {
                        printExLine(id, 1, convertPl(line), false, false, 0, false, 0);
                    }
                } else {
                    printExLine(id, 1, prepareLine(data.getDCC_ConversionMarkUpText(), data.getDCC_ConversionMarkUp() + "%", getDocumentLineLenght()), false, false, 0, false, 0);
                }
            } else {
                printExLine(id, 1, prepareLine("Fee/Mark-Up:", data.getDCC_ConversionMarkUp() + "%", getDocumentLineLenght()), false, false, 0, false, 0);
            }
        }
        printExLine(id, 1, prepareLine(convertPl("Transaction currency:"), data.getDCC_CurrencyShortcut(), getDocumentLineLenght()), false, false, 0, false, 0);
        printExEmptyLine(id);
        printExLine(id, 1, convertPl("Total Transaction Amount"), false, false, 0, true, 0);
        printExLine(id, 1, convertPl(data.getDCC_CurrencyAmount().toStringFormatted("0.00") + " " + data.getDCC_CurrencyShortcut()), true, false, 0, true, 0);
        printExEmptyLine(id);
        String statement;
        if (data.getDCC_Statement() != null && data.getDCC_Statement().length() > 0) {
            // A supplied statement has each literal backslash-n pair turned into a real newline
            // before wrapping. Without one, a default English statement naming the DCC service is
            // printed.
            statement = data.getDCC_Statement().replace("\\n", "\n");
        } else {
            statement = "This currency conversion is provided by " + data.getDCC_Service() + "\n"
                    + "I have chosen not to use card issuer currency conversion method and I will have no recourse against card issuer concerning the currency conversion or its disclosure";
        }
        for (String line : TTools.wrapWordsToStrings(statement, getDocumentLineLenght())) {
            printExLine(id, 1, convertPl(line), false, false, 0, true, 0);
        }
        // The charge or credit request line is left out of voided slips.
        if (!isVoided) {
            printExEmptyLine(id);
            if (data.getTransactionType().compareTo("R") == 0) {
                printExLine(id, 1, "Please credit my account", false, false, 0, true, 0);
            } else {
                printExLine(id, 1, "Please charge my account", false, false, 0, true, 0);
            }
        }
    }

    @Override
    protected void printEFTFooterDCC(int id, ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy) throws EFiscalPrinterException {
        // The DCC footer prints only the non-empty EMV fields and approval code, then the
        // transaction date without a null check, then the copy or original mark.
        if (data.getEMV_AID().length() != 0) {
            printExLine(id, 1, prepareLine("AID:", data.getEMV_AID(), getDocumentLineLenght()), false, false, 0, false, 0);
        }
        if (data.getEMV_TC().length() != 0) {
            printExLine(id, 1, prepareLine("TC:", data.getEMV_TC(), getDocumentLineLenght()), false, false, 0, false, 0);
        }
        if (data.getEMV_ATC().length() != 0) {
            printExLine(id, 1, prepareLine("ATC:", data.getEMV_ATC(), getDocumentLineLenght()), false, false, 0, false, 0);
        }
        if (data.getEMV_AAC().length() != 0) {
            printExLine(id, 1, prepareLine("AAC:", data.getEMV_AAC(), getDocumentLineLenght()), false, false, 0, false, 0);
        }
        if (data.getEMV_ARQC().length() != 0) {
            printExLine(id, 1, prepareLine("ARQC:", data.getEMV_ARQC(), getDocumentLineLenght()), false, false, 0, false, 0);
        }
        if (data.getApprovalCode().length() > 0) {
            printExLine(id, 1, prepareLine("Auth. code:", data.getApprovalCode(), getDocumentLineLenght()), false, false, 0, false, 0);
        }
        printExLine(id, 1, prepareLine("Date:", String.format("%1$tF %1$tT", data.getDateTimeTransaction()), getDocumentLineLenght()), false, false, 0, false, 0);
        if (isCopy) {
            printExLine(id, 1, "CARDHOLDER COPY", true, false, 0, true, 0);
        } else {
            printExLine(id, 1, "ORIGINAL", true, false, 0, true, 0);
        }
        printExEmptyLine(id);
        printExLine(id, 1, "Please retain receipt", false, false, 0, true, 0);
    }
    //</editor-fold>  

    //<editor-fold defaultstate="collapsed" desc="Obsługa Zamówień Kuchennych">
    @Override
    public void printKitchenDoc(IDocDisplay doc) throws EKitchenDocException {
        // Prints a kitchen or order ticket as printout 200. It has header lines, a three-column
        // item table (position, product, quantity), comments and, for short numeric order numbers,
        // the order number in large digits.
        int id = 200;
        try {
            printExStart(id, 1, 8);
            printExLine(id, 1, doc.getGastroTableNo().length() > 0 ? "ZAMÓWIENIE KUCHENNE" : "ZAMÓWIENIE", true, false, 0, true, 0);
            printExEmptyLine(id);
            // A POS printer id of -1 means the ticket covers all orders: the cash register line
            // then reads "Kuchnia" and the title becomes "Wszystkie zamówienia".
            boolean allOrders = doc.getPosPrinterId() == -1;
            printExLine(id, 1, "Kasa: " + TTools.strPadRight(!allOrders ? "" + doc.getPosPrinterId() : "Kuchnia", 32, ' '), false, false, 0, false, 0);
            if (doc.getGastroTableNo().length() > 0) {
                printExLine(id, 1, "Dokument: " + TTools.strPadRight(doc.getDocName(), 30, ' '), false, false, 0, false, 0);
            }
            printExLine(id, 1, "Czas: " + TTools.strPadRight(doc.getTime().toStringFormatted("HH:mm:ss"), 32, ' '), false, false, 0, false, 0);
            if (doc.getDeliveryDriverName() != null && doc.getDeliveryDriverName().length() > 0) {
                // The delivery driver name "customerpickup", in any letter case, prints as a
                // pickup line instead of a driver line.
                if (doc.getDeliveryDriverName().toLowerCase().equals("customerpickup")) {
                    printExLine(id, 1, TTools.strPadRight(convertPl("Odbiór własny"), getDocumentLineLenght(), ' '), false, false, 0, false, 0);
                } else {
                    printExLine(id, 1, convertPl("Kierowca: " + TTools.strPadRight(doc.getDeliveryDriverName(), 28, ' ')), false, false, 0, false, 0);
                }
            }
            printExEmptyLine(id);
            boolean deleted = false;
            printExLine(id, 1, convertPl(!allOrders ? "Zlecenie nr " + doc.getOrderNo() : "Wszystkie zamówienia"), true, false, 0, true, 0);
            // The table line is skipped when the table number is null, empty or "-1".
            if (doc.getGastroTableNo() != null && doc.getGastroTableNo().length() > 0 && !doc.getGastroTableNo().equals("-1")) {
                printExLine(id, 1, "Stolik nr " + doc.getGastroTableNo(), false, false, 0, true, 0);
            }
            printExLine(id, 1, doc.getUserName() != null && doc.getUserName().length() > 0 ? doc.getUserName() : "", false, false, 0, true, 0);
            if (doc.isDeleted()) {
                printExLine(id, 1, "Anulowano", false, false, 1, true, 0);
                deleted = true;
            }
            if (doc.isGastroTableChange() && !doc.isDeleted()) {
                printExLine(id, 1, "Zaktualizowano nr stolika", false, false, 1, true, 0);
            }
            if (doc.isChanged() && !doc.isDeleted()) {
                printExLine(id, 1, convertPl("Nastąpiły zmiany"), false, false, 1, true, 0);
            }
            if (doc.isError()) {
                printExLine(id, 1, convertPl("Przerwa w łączności"), false, false, 1, true, 0);
            }
            printExEmptyLine(id);
            printExLine(id, 1, TTools.strMinMax("", getDocumentLineLenght(), getDocumentLineLenght(), '-'));
            printExLine(id, 1, "LP | PRODUKT                   | " + convertPl("ILOŚĆ"));
            printExLine(id, 1, TTools.strMinMax("", getDocumentLineLenght(), getDocumentLineLenght(), '-'));
            doc.sortItems();
            for (int i = 0; i < doc.getItemCount(); i++) {
                boolean done = false;
                // An item counts as done when its non-null UUID matches the UUID of any entry in
                // the done list.
                for (int j = 0; j < doc.getItemsDone().length; j++) {
                    if (doc.getItem(i).getUUID() != null && doc.getItem(i).getUUID().equals(doc.getItemsDone()[j].getUUID())) {
                        done = true;
                    }
                }
                String[] gastroComments = doc.getItem(i).getSelectedGastroComments();
                // An item order of 999 leaves the position column blank.
                String lp = doc.getItem(i).getItemOrder() == 999 ? "" : Integer.toString(doc.getItem(i).getItemOrder());
                String name = convertPl(doc.getItem(i).getName());
                // A changed item that is not done gets a "## " prefix. A set or formula item then
                // gets "-" in front, so a changed set item prints as "-## name".
                if (doc.getItem(i).isChanged() && !done) {
                    name = "## " + name;
                }
                if (doc.getItem(i).isGastroSetItem()) {
                    name = "-" + name;
                } else if (doc.getItem(i).isFormulaItem()) {
                    name = "-" + name;
                }
                String quantityTxt = "";
                String sign = "";
                if (doc.getItem(i).getQuantity() != null) {
                    // && binds tighter than ||, so "anul." is used for a Normal-type storno item
                    // or for any item of a deleted document. Done items show "wyk.", item id -6
                    // shows nothing, and every other item shows its quantity to three decimals.
                    if (doc.getItem(i).isItemStorno() && "Normal".equals(doc.getItem(i).getStornoType()) || deleted) {
                        quantityTxt = "anul.";
                    } else if (done) {
                        quantityTxt = "wyk.";
                    } else if (doc.getItem(i).getItemId() == -6) {
                        quantityTxt = "";
                        sign = "";
                    } else {
                        INumber quantity = doc.getItem(i).getQuantity();
                        // On a changed document the quantity gets an explicit sign and is printed
                        // as its absolute value, so -2 prints as "-" followed by "2.000".
                        if (doc.isChanged()) {
                            sign = quantity.isPositive() ? "+" : "-";
                            if (quantity.isNegative()) {
                                quantity = quantity.negate();
                            }
                        }
                        quantityTxt = quantity.toStringFormatted("0.000");
                    }
                }
                String trimmedName = name.trim();
                String[] nameLines;
                // Names over 27 characters are wrapped to 27 columns. Only the first wrapped line
                // carries the position, sign and quantity; the later lines leave those columns
                // empty.
                if (trimmedName.length() > 27) {
                    nameLines = TTools.wrapWordsToStrings(trimmedName, 27);
                } else {
                    nameLines = new String[]{TTools.strMinMax(trimmedName, 27, 27, ' ')};
                }
                for (int j = 0; j < nameLines.length; j++) {
                    StringBuilder line = new StringBuilder("");
                    if (j == 0) {
                        line.append(TTools.strMinMax(lp, 3, 3, ' '));
                    } else {
                        line.append(TTools.strMinMax("", 3, 3, ' '));
                    }
                    line.append("|");
                    line.append(TTools.strMinMax(nameLines[j], 27, 27, ' '));
                    line.append("|");
                    if (j == 0) {
                        line.append(sign);
                        // The quantity fills the rest of the 42 columns after 3 + 1 + 27 + 1
                        // characters and the sign, which leaves 10 columns, or 9 when there is a
                        // sign.
                        line.append(TTools.strPadRight(quantityTxt, getDocumentLineLenght() - line.length(), ' '));
                    }
                    // pozycje anulowane i zmniejszone drukowane w negatywie
                    if (!"-".equals(sign) && !"anul.".equals(quantityTxt)) {
                        // Lines with a "-" sign or an "anul." quantity are printed in negative;
                        // all others are printed normally.
                        printExLine(id, 1, line.toString());
                    } else {
                        printExLine(id, 1, line.toString(), false, true, 0, false, 0);
                    }
                }
                String itemComments = doc.getItem(i).getCommentsToItem();
                if (itemComments != null && itemComments.length() > 0) {
                    // Item comments are wrapped to 20 characters. The first line gets the "*"
                    // marker prefix and the following lines an indent, and each is padded to 28
                    // columns and closed with the column bar.
                    String[] commentLines = TTools.wrapWordsToStrings(itemComments, 20);
                    String prefix = "   |  * ";
                    for (int j = 0; j < commentLines.length; j++) {
                        printExLine(id, 1, TTools.strMinMax(prefix + convertPl(commentLines[j].replaceAll("(\\r|\\n)", "")), 28, 28, ' ') + "|        ");
                        prefix = "   |    ";
                    }
                }
                // Selected gastro comments are printed for every item except formula items, one
                // line each, with any \r or \n removed.
                if (!doc.getItem(i).isFormulaItem() && gastroComments != null) {
                    for (int j = 0; j < gastroComments.length; j++) {
                        printExLine(id, 1, TTools.strMinMax("   |  * " + convertPl(gastroComments[j].replaceAll("(\\r|\\n)", "")), 28, 28, ' ') + "|        ");
                    }
                }
            }
            printExLine(id, 1, TTools.strMinMax("", getDocumentLineLenght(), getDocumentLineLenght(), '-'));
            String kitchenComment = doc.getKitchenComment();
            String orderNo = doc.getOrderNo();
            if (kitchenComment != null && kitchenComment.length() > 0) {
                // The kitchen comment is wrapped to 38 columns and printed with line type 0.
                for (String line : TTools.wrapWordsToStrings(convertPl(kitchenComment), 38)) {
                    printExLine(id, 0, line);
                }
            }
            printExEmptyLine(id);
            // duży numer zlecenia tylko dla numerów do 3 cyfr
            if (orderNo != null && orderNo.length() <= 3 && !TTools.containsAnyOtherChar(orderNo, TTools.DIGITS)) {
                int orderNumber = TTools.parseInt(orderNo, 0);
                if (orderNumber > 0) {
                    String[] bigNumber = TTools.parseNumberToASCII(orderNumber, cfgOrderNumberLimit ? 3 : -1, 5);
                    for (int i = 0; i < bigNumber.length; i++) {
                        printExLine(id, 0, bigNumber[i], true, false, 0, true, 0);
                    }
                }
            }
            printExEmptyLine(id);
            printExStop(id);
        } catch (EFiscalPrinterException ex) {
            throw new EKitchenDocException("Błąd podczas wydruku zamówienia kuchennego", ex);
        }
    }
    //</editor-fold>  

    @Override
    public int getDocumentLineLenght() {
        // The document line width is 42, the same as MAX_LINE_LEN, which most layouts in this
        // class are built around.
        return 42;
    }
    
    @Override
    protected void printExLine(int id, int typeOfLine, String txt, boolean isBold, boolean isNegative, int font, boolean isCenter, int fontParam) throws EFiscalPrinterException {
        // Every line frame is built as ESC P id;type;bold;negative;font;center;fontParam $w text
        // \r, with booleans sent as 1 or 0, and checksummed. It goes out through sendOnlyNoDLE, so
        // the printer's reply is not read.
        sendOnlyNoDLE(calculateChecksum(String.format("\u001bP%d;%d;%d;%d;%d;%d;%d$w%s\r",
                            id,
                            typeOfLine,
                            isBold ? 1 : 0,
                            isNegative ? 1 : 0,
                            font,
                            isCenter ? 1 : 0,
                            fontParam,
                            convertPl(txt))));
    }
    
    /**
     * Builds the same frame as printExLine but sends it with sendAndCheckOnlyOnce. printDocument
     * uses it at regular intervals so that the printer confirms it has kept up.
     */
    protected void printExLineWitchCheck(int id, int typeOfLine, String txt, boolean isBold, boolean isNegative, int font, boolean isCenter, int fontParam) throws EFiscalPrinterException {
        sendAndCheckOnlyOnce(calculateChecksum(String.format("\u001bP%d;%d;%d;%d;%d;%d;%d$w%s\r",
                            id,
                            typeOfLine,
                            isBold ? 1 : 0,
                            isNegative ? 1 : 0,
                            font,
                            isCenter ? 1 : 0,
                            fontParam,
                            convertPl(txt))));
    }
    
    /**
     * Opens the connection if needed, logs the frame and writes it to the port. A serial port
     * error becomes an EFiscalPrinterException of type IO_ERROR.
     */
    protected void sendOnlyNoDLE(String msg) throws EFiscalPrinterException {
        openConnection();
        debugIt("PC:", msg, 0);
        try {
            port.write(msg, true);
        } catch (ESerialPortException ex) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_wyslania_znakow_na_port"), getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
        }
    }
    
    @Override
    protected void sendAndCheckENQ(String msg) throws EFiscalPrinterException {
        byte tmp;
        int errorNo = 0;
        boolean status;
        // The frame is sent at most twice, and after each send the status is polled with ENQ at
        // most twice. When no byte arrives, checkDLE decides whether to poll again or to resend.
        for (int j = 0; j < 2; j++) {
            sendOnlyNoDLE(msg);
            for (int i = 0; i < 2; i++) {
                try {
                    debugIt("PC:", "<ENQ>", 0);
                    port.put((byte) 5, true);    // Wysłanie zapytania o status drukarki
                    // XON bytes (0x11) are skipped, so tmp holds the first real status byte.
                    while ((tmp = port.get()) == 17) {   // Pominięcie znaków 0x11 (XON)
                    }
                    if (port.bytesReceived() == 0) {
                        debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterThermal102.(drukarka_nie_odpowiada)"), 0);
                        if (checkDLE()) {
                            continue;
                        } else {
                            break;
                        }
                    }
                } catch (ESerialPortException ex) {
                    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"), getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
                }
                // Success is bit 2 (mask 0x04) of the status byte: 0b0110 returns at once, while
                // 0b0010 leads to reading the error number.
                status = (tmp & (0x1 << 2)) != 0;
                debugIt("DF:", String.format("%s (CMD=%b)", Integer.toString(tmp, 2), status), 0);
                if (status) {
                    return;                         // ok. wszystko poszło dobrze
                }
                errorNo = readErrorNo();    // Sprawdzenie komunikatu błędu
                // Error numbers 0, 2 and 4 end the polling and lead to a resend. Any other number
                // sends ESC P0$e, ignoring a failure of that send, and throws a TRANSACTION_ERROR
                // carrying the number.
                if (errorNo == 2 || errorNo == 4 || errorNo == 0) {
                    break;
                }
                try {
                    sendOnly(calculateChecksum("\u001bP0$e"));
                } catch (EFiscalPrinterException e) {
                }
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorNo));
            }

        }
        // After both attempts, a non-zero error number is reported as a TRANSACTION_ERROR and a
        // silent printer as an IO_ERROR.
        if (errorNo != 0) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorNo));
        }
        throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
    }
    
    //<editor-fold defaultstate="collapsed" desc="Obsługa wyświetlacza drukarki">
    @Override
    public int getColumnCount() {
        // The customer display is 20 columns wide, narrower than the 42-column printouts.
        return this.DSP_COLS;
    }
    //</editor-fold>  
    
    //<editor-fold defaultstate="collapsed" desc="Pomocnicze">
    private String prepareLine(String name, String st2, String txt3) {
        // Builds a three-column 42-character line: a 24-character label, a 7-character count and
        // an 11-character value. A count over 7 characters keeps its first 3 plus "...", so
        // "12345678" becomes "123...". A value over 11 keeps its first 7 plus "...", so
        // "123456789.00" becomes "1234567...".
        String s1 = TTools.strMinMax(name, 24, 24, ' ');
        if (st2.length() > 7) {
            s1 += TTools.strMax(TTools.strPadRight(st2.substring(0, 3) + "...", 7, ' '), 7);
        } else {
            s1 += TTools.strMax(TTools.strPadRight(st2, 7, ' '), 7);
        }
        if (txt3.length() > 11) {
            s1 += TTools.strMax(TTools.strPadRight(txt3.substring(0, 7) + "...", 11, ' '), 11);
        } else {
            s1 += TTools.strMax(TTools.strPadRight(txt3, 11, ' '), 11);
        }
        return convertPl(s1);
    }
    //</editor-fold>  
}
