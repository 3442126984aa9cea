/*
 * Drives a Novitus online fiscal printer by building escape-sequence commands, passing them
 * through calculateChecksum and sending them with the send helpers inherited from the BonoLanE
 * driver. initialize reads the print width into the static MAX_LINE_LEN, which later sizes invoice
 * address lines, and then sets up the communication protocol. Advance lines and their storno print
 * through one shared routine that also keeps the inherited running total up to date.
 * endFiscalReceipt uses that total, the package sums and the payments to send payment, currency,
 * customer and end-of-transaction commands, then resets receipt state. Transaction ids in simulate
 * mode skip printing.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Obsługa kas fiskalnych Novitus Online
 */
public class TFiscalPrinterNovitusOnline extends TFiscalPrinterNovitusBonoLanE
        implements IFiscalPrinter {

    // szerokość linii wydruku, odczytywana z drukarki przy inicjalizacji
    private static int MAX_LINE_LEN = 42;

    /**
     * Only passes every argument to the BonoLanE constructor; this class adds no state of its own
     * beyond the static width.
     */
    TFiscalPrinterNovitusOnline(
            ISIngleSectionConfigParams prCfgParams,
            ISIngleSectionConfigParams adCfgParams,
            IEventJournal eventJournal,
            ISerialPort serialPort) throws EFiscalPrinterException {
        super(prCfgParams, adCfgParams, eventJournal, serialPort);
    }

    @Override
    public void initialize() throws EFiscalPrinterException {
        // The base initialization runs first; the two protocol exchanges below follow it.
        super.initialize();

        // maksymalna szerokość paragonu pomniejszona o 2
        try {
            // The word at index 1 of the CR-separated answer is parsed as the printer width, with
            // 44 used when it is not a number. A reported 48 gives a width of 46, while the
            // fallback 44 gives 42. Any exception is swallowed, so the width keeps its current
            // value.
            String answer = sendAndReceive("\u001BP3$i\u001B\\");
            int maxLen = TTools.strToIntDef(TTools.selectWord(answer, 1, "\r"), 44);
            // The field is static, so the new width applies to every instance of this driver.
            MAX_LINE_LEN = maxLen - 2;
        } catch (Exception ex) {
        }

        try {
            // After the command is sent, the code waits one second and then waits up to 15000 for
            // DLE. A failure is only logged as a warning, so initialize still completes normally.
            sendOnly(calculateChecksum(String.format(
                    "\u001bP2^c5\r%d\r8\r%d\r", 1, 0)));
            TTools.sleep(1000);
            checkDLE(15000);
        } catch (Exception ex) {
            locEventJournal.logEvent(Level.WARNING,
                    "B\u0142\u0105d inicjalizacji protoko\u0142u komunikacyjnego", ex);
        }
    }

    @Override
    public int getPrintDocumentLineSize() {
        // Returns the width read during initialize, or 42 if that read failed or never ran.
        return MAX_LINE_LEN;
    }

    protected void localPrintRecAdvance(IFPTransactionId bonId,
            boolean logicReceiptIsOPen,
            boolean actionIsIncome,
            String itemLabel,
            IFPVatRate itemVatRate,
            INumber itemVal,
            INumber itemTotal) throws EFiscalPrinterException {

        // sprawdzamy czy identyfikator paragonu jest poprawny
        throwBadReceiptId(bonId);

        // The command prefix encodes both flags: normal outgoing 0, normal income 1, storno
        // outgoing 2, storno income 3. Storno therefore adds 2 to the normal code.
        int dataType;
        if (logicReceiptIsOPen) {
            if (actionIsIncome) {
                dataType = 3;
            } else {
                dataType = 2;
            }
        } else {
            if (actionIsIncome) {
                dataType = 1;
            } else {
                dataType = 0;
            }
        }

        String strItemLabel = formatItemName(itemLabel, itemVatRate, 1, 40, ' ');

		char vatRateLetter = vatLetter(itemVatRate);
        
		// Sends the value and the remainder itemTotal minus itemVal, each with two decimals. For
		// example, itemVal 100 and itemTotal 300 give "100.00/200.00/".
		String cmd = String.format("\u001BP%d@z%s\r%c\r%s/%s/", dataType,
				strItemLabel, vatRateLetter,
				itemVal.toStringFormatted("0.00"),
                itemTotal.subtract(itemVal).toStringFormatted("0.00"));
		// The send is checked with a 4000 timeout before the total changes, so if it throws, total
		// stays as it was.
		sendAndCheck(calculateChecksum(cmd), 4000);

        //linia wliczana do sumy paragonu
        if (actionIsIncome == true) {
            // Storno reverses the sign used for a normal line. An income advance of 50 adds 50,
            // and its storno subtracts 50, leaving the total as it was before both.
            if (logicReceiptIsOPen == true) {
                total = total.subtract(itemVal);
            } else {
                total = total.add(itemVal);
            }
        } else {
            if (logicReceiptIsOPen == true) {
                total = total.add(itemVal);
            } else {
                total = total.subtract(itemVal);
            }
        }
    }

    /**
     * Drukuje pozycję zaliczki na paragonie
     */
    @Override
    public void printRecAdvance(
            IFPTransactionId bonId,
            boolean actionIsIncome,
            String itemName,
            IFPVatRate itemVatRate,
            INumber itemVal,
            INumber itemTotal) throws EFiscalPrinterException {

        //tryb training mode
        if (bonId != null && ((TFiscalPrinterThermal102.TTransactionId) bonId).simulateMode) {
            // Simulate mode returns without printing or touching total. The cast requires bonId to
            // be a TFiscalPrinterThermal102.TTransactionId.
            return;
        }

        // false selects the normal (non-storno) command codes and total direction.
        localPrintRecAdvance(bonId, false, actionIsIncome, itemName, itemVatRate,
                itemVal, itemTotal);
    }

    /**
     * Wycofuje (storno) pozycję zaliczki na paragonie
     */
    @Override
    public void stornoRecAdvance(
            IFPTransactionId bonId,
            boolean actionIsIncome,
            String itemName,
            IFPVatRate itemVatRate,
            INumber itemVal,
            INumber itemTotal) throws EFiscalPrinterException {
        //tryb training mode
        if (bonId != null && ((TFiscalPrinterThermal102.TTransactionId) bonId).simulateMode) {
            return;
        }

        // true selects the storno command codes and reverses the total update.
        localPrintRecAdvance(bonId, true, actionIsIncome, itemName, itemVatRate,
                itemVal, itemTotal);
    }

    @Override
    public IReceiptFiscalReturn endFiscalReceipt(
            IFPTransactionId receiptId,
            INumber receiptTotal,
            IFPDiscount afterSaleDiscount,
            IFPPayment[] payment,
            IFPTransactionExtInfo[] footerStrings) throws EFiscalPrinterException {

        int discountType;
        INumber prevTotal;
        String paymentNames;
        String paymentTotals;
        INumber cash;
        INumber credit;
        INumber visa;
        String paymentTypes;

        // Payment amounts start at zero and the three payment strings start empty, so payment
        // kinds that are absent contribute nothing.
        cash = TNumbersFactory.createNumber(0);
        credit = TNumbersFactory.createNumber(0);
        visa = TNumbersFactory.createNumber(0);
        paymentTypes = "";
        paymentNames = "";
        paymentTotals = "";

        // tryb training mode
        if (receiptId != null && ((TFiscalPrinterThermal102.TTransactionId) receiptId).simulateMode) {
            // Simulate mode returns before validation and before resetReceipt, so receipt state is
            // left as it is.
            return TFiscalPrinterFactory.createReceiptFiscalReturn();
        }

        // sprawdzamy czy identyfikator paragonu jest poprawny
        throwBadReceiptId(receiptId);

        // pokazuję totale oraz opakowania
        debugIt("",
                Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_TOTAL_przyslany_z_paragonu_") + receiptTotal,
                0);
        debugIt("",
                Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_TOTAL_obliczony_przez_sterownik_")
                + this.total,
                0);
        if (!this.packagesReturned.isEmpty()) {
            debugIt("", Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_OPAK_ZWR._obliczone_przez_sterownik_")
                    + this.packagesReturned.sum(),
                    0);
        }
        if (!this.packagesSold.isEmpty()) {
            debugIt("", Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_OPAK_SPRZ._obliczone_przez_sterownik_")
                    + this.packagesSold.sum(),
                    0);
        }

        // określam tryb rabatu
        // rabat wyłączony
        discountType = 0;

        // Positive values are markups and all others discounts: RATE gives 1 or 2, VALUE gives 3
        // or 4. NONE keeps 0 but rejects a non-zero value, and a RATE or VALUE of exactly zero
        // still counts as a discount.
        switch (afterSaleDiscount.getType()) {

            case RATE: // w procentach
                if (afterSaleDiscount.getValue().signum() > 0) { // narzut
                    discountType = 1;
                } else { // rabat
                    discountType = 2;
                }
                break;
            case VALUE: // w złotówkach
                if (afterSaleDiscount.getValue().signum() > 0) { // narzut
                    discountType = 3;
                } else { // rabat
                    discountType = 4;
                }
                break;

            case NONE:
                if (afterSaleDiscount.getValue().isZero() == false) {
                    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.Niezdefiniowany_rodzaj_rabatu"),
                            getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
                }
                break;
        }

        // zbieram dane do zapłaty
        for (IFPPayment payItem : payment) {
            // Only the first default-currency payment is read because of the break below;
            // foreign-currency payments go through sendCurrencyPayments.
            if (payItem.isDefaultCurrency()) {
                if (!payItem.getCash().isZero()) {
                    // Cash is taken as the payment's own number, not a copy made here.
                    cash = payItem.getCash();
                }

                if (!payItem.getCard().isZero()) {
                    // Each card entry appends to all three strings together, keeping them
                    // parallel. "Karta Visa" for 25 adds "1;", "visa\r" (lowercased, prefix
                    // removed, at most 16 characters) and "25.00/".
                    for (IFPExtPaymentDescription key : payItem.getCardDescription()) {
                        paymentTypes += "1;";
                        String authCode = key.getName().toLowerCase();
                        if (authCode.startsWith("karta ")) {
                            authCode = authCode.replaceFirst("karta ", "");
                        }
                        paymentNames += String.format("%s\r", TTools.strMax(convertPl(authCode), 16));
                        paymentTotals += key.getValue().toStringFormatted("0.00") + "/";
                    }
                }
                // przewidziałbym możliwość jedynie jednego czeku na zapłatę w paragonie
                if (!payItem.getCheck().isZero()) {
                    paymentTypes += "2;";
                    paymentNames += TTools.strMax(convertPl(payItem.getCheckNumber()), 16) + "\r";
                    paymentTotals += payItem.getCheck().toStringFormatted("0.00") + "/";
                }
                if (!payItem.getCoupon().isZero()) {
                    for (IFPExtPaymentDescription key : payItem.getCouponDescription()) {
                        paymentTypes += "3;";
                        String couponName = key.getName().toLowerCase();
                        if (couponName.startsWith("bon ")) {
                            couponName = couponName.replaceFirst("bon ", "");
                        }
                        paymentNames += String.format("%s\r", TTools.strMax(convertPl(couponName), 16));
                        paymentTotals += key.getValue().toStringFormatted("0.00") + "/";
                    }

                }
                if (!payItem.getMoneyTransfer().isZero()) {
                    paymentTypes += "4;";
                    paymentNames += Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.przelew") + "\r";
                    paymentTotals += payItem.getMoneyTransfer().toStringFormatted("0.00") + "/";
                }
                // A residual reuses type 4, like a money transfer, but with an empty name.
                if (!payItem.getResidual().isZero()) {
                    paymentTypes += "4;";
                    paymentNames += "\r";
                    paymentTotals += payItem.getResidual().toStringFormatted("0.00") + "/";
                }
                if (!payItem.getCredit().isZero()) {
                    paymentTypes += "5;";
                    paymentNames += TTools.strMax(convertPl(payItem.getCreditCardCode()), 16) + "\r";
                    paymentTotals += payItem.getCredit().toStringFormatted("0.00") + "/";
                }
                break; // uwzględniam tylko pierwszą płatność w walucie domyślnej
            }
        }

        // prevTotal copies the running total. totalToPay adds sold packages and subtracts returned
        // ones: a total of 100 with 5 sold and 20 returned gives 85.
        prevTotal = TNumbersFactory.createNumber(this.total);

        // kwota do zapłaty z uwzględnieniem sprzedaży i zwrotu opakowań
        INumber totalToPay = prevTotal.add(packagesSold.sum()).subtract(packagesReturned.sum());

        String c7value;
        // The system number goes out as a barcode with a "#" prefix when configured, otherwise as
        // plain text. Both branches cast receiptId to TTransactionId.
        if (cfgPrintBarcodeSystemNo) {
            c7value = "#" + createBarCode(((TFiscalPrinterThermal102.TTransactionId) receiptId).systemNo, this.ecrNumber, null, null);
        } else {
            c7value = ((TFiscalPrinterThermal102.TTransactionId) receiptId).systemNo;
        }

        // Flags are, in order: a negative-receipt flag when totalToPay is below zero,
        // discountType, and package-sold and package-returned flags. The amounts include
        // prevTotal, the absolute totalToPay and discount, and cash. Package sums are added with a
        // trailing "/" only when packages occurred.
        String cmd = String.format(
                "\u001BP%d;3;0;%d;%d;%d;%d;%d;0;0;1;%d$y%s\r%s\r%s\r%s%s%s%s%s/%s/%s/%s/%s/%s%s",
                0,
                totalToPay.signum() == -1 ? 1 : 0, // paragon ujemny
                discountType, // typ rabatu
                packagesSold.count() > 0 ? 1 : 0, // wystąpiła sprzedaż opakowań
                packagesReturned.count() > 0 ? 1 : 0, // wystąpił zwrot opakowań
                1,
                0,
                TTools.strMax(ecrNumber, 8),
                TTools.strMax(convertPl(formatCashierName(operator)), 17),
                c7value,
                "",
                packagesSold.count() > 0 ? "\r\r" : "",
                packagesReturned.count() > 0 ? "\r\r" : "",
                "",
                prevTotal.toStringFormatted("0.00"),
                totalToPay.abs().toStringFormatted("0.00"),
                afterSaleDiscount.getValue().abs().toStringFormatted("0.00"),
                cash.toStringFormatted("0.00"), // gotówka
                "0.00",
                packagesSold.count() > 0 ? packagesSold.sum().toStringFormatted("0.00") + "/" : "", // sprzedaż opakowań
                packagesReturned.count() > 0 ? packagesReturned.sum().toStringFormatted("0.00") + "/" : ""); // zwrot opakowań

        // Payments, foreign currencies and the customer id go out before the end command, which is
        // sent last.
        sendPayments(paymentTypes, paymentNames, paymentTotals, cash);
        
        // płatności w walutach obcych
        sendCurrencyPayments(payment);

        sendCustomerID(footerStrings);
        
        sendEndTransaction(cmd);

        // Footer lines and the air ticket info are printed only when the running total (not
        // totalToPay) is non-zero.
        if (!total.isZero()) {
            //printing additional lines           
            sendAdditionalLines(footerStrings);

            if (this.airTicketInfo != null) {
                sendAirTicketInfo(this.airTicketInfo);
            }

        }
        // czyszczę dane paragonu
        resetReceipt();

        debugIt("",
                Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_Zakonczono_poprawnie"),
                0);
        // Cleared after resetReceipt so that no receipt id remains recorded as open.
        this.openedReceiptId = null;
        return TFiscalPrinterFactory.createReceiptFiscalReturn();
    }

    /**
     * Wysyła płatności w walucie obcej
     *
     */
    protected void sendCurrencyPayments(IFPPayment[] payments) throws EFiscalPrinterException {

        // One command goes out for each foreign-currency payment with a non-zero amount in that
        // currency.
        for (IFPPayment p : payments) {
            // pomijam płatności w walucie domyślnej
            if (p.isDefaultCurrency()) {
                continue;
            }
            // czy sa jakies kwoty ?
            if (p.getTotalInCurrency().isZero()) {
                continue;
            }

            String c1 = p.getTotal().toStringFormatted("0.00");
            String c2 = p.getCurrencyCode();
            // The rate is scaled by 10000 and passed through asInt, so 4.3215 becomes 43215.
            String c3 = Integer.toString(p.getCurrencyRate().multiply(TNumbersFactory.createNumber("10000")).asInt());
            // The currency amount uses the pattern "#.##", unlike the "0.00" used for the
            // default-currency total c1.
            String c7 = p.getTotalInCurrency().toStringFormatted("#.##");
            String data = String.format("%s/%s\r%s\r%s/", c1, c2, c3, c7);
            String cmd = String.format("\u001BP%d;%d;%d;%d;%d;%d$b%s", 0, 7, 0, 0, 0, 0, data);

            // Sent without an acknowledgement check, unlike the main invoice command.
            sendOnly(calculateChecksum(cmd));
        }
    }

    
    /**
     * Otwiera fakturę VAT
     */
    @Override
    public IFPTransactionId vatInvoiceBegin(
            IFPOperator operator,
            String ecrNumber,
            String systemNo,
            IShopInfo adres,
            String number,
            String place,
            IDateTime date,
            IFPCustomer customer,
            IFPCustomer reciver,
            String invoiceComment) throws EFiscalPrinterException {

        // jeśli trwa transakcja, wysyłam najpierw komendę $e
        if (this.isInTransaction()) {
            // When a transaction is in progress, the $e command is sent first.
            sendOnly(calculateChecksum("\u001BP0$e"));
        }

        // These instance fields are shared with receipt handling; endFiscalReceipt reads operator
        // and ecrNumber, so opening an invoice replaces the values a following receipt would
        // print.
        this.operator = operator;
        this.ecrNumber = ecrNumber;
        invoiceShopAccount = (adres.getBankAccount());

        this.invoiceComment = invoiceComment;

        // The address is wrapped to MAX_LINE_LEN, so it follows the width read in initialize. The
        // count of CR-separated pieces becomes the address-line parameter of the command.
        String customerAdres = formatVatCustomerName(
                customer.getStreetBuildingApartment(),
                customer.getZIPCode() + " " + customer.getCity(),
                MAX_LINE_LEN);
        //określam ilość linii adresu
        int recipientAdrLinesCount = TTools.countWords(customerAdres, "\r");

        // data wystawienia
        String dateOfIssue = date.toStringFormatted("dd-MM-yyyy");

        // formatuję zawartość komendy dla wystawienia faktury VAT    
        String cmd = String.format(
                "\u001BP%d;%d;%d;%d;%d;;%d;;;%d;%d$h%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s\r",
                0,
                recipientAdrLinesCount, // ilość linii adresu
                1,
                2,
                0,
                0,
                cfgIsVatInvoiceSignature ? 0 : 1,
                0,
                number, // nr dokumentu
                customerAdres, // adres
                TTools.strMax(customer.getNip(), 13), // nip
                dateOfIssue, // data wystawienia
                convertPl(place), // miejsce
                convertPl(TTools.strMax(customer.getNameAbbrev(), 26)), // skrót nazwy
                convertPl(TTools.strMax(formatCashierName(operator), 26)), // sprzedający
                systemNo, // nr systemowy
                convertPl(customer.getName())); // nazwa

        // A second command repeats the issue date, system number and customer name. It is sent
        // after the main invoice command has been checked.
        String subcmd = String.format("\u001BP%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%d@c%s\r\r\r\r\r%s\r\r%s\r",
                0,
                1,
                1,
                0,
                0,
                0,
                0,
                0,
                128,
                0,
                0,
                0,
                date.toStringFormatted("dd-MM-yyyy"),
                systemNo, // nr systemowy
                convertPl(customer.getName()));

        // The main command is checked before the follow-up is sent, so a failure here stops before
        // subcmd.
        sendAndCheck(calculateChecksum(cmd));

        sendOnly(calculateChecksum(subcmd));

        // The new id, built from systemNo and 0, becomes openedReceiptId, which is also the value
        // returned to the caller.
        this.openedReceiptId = new TFiscalPrinterThermal102.TTransactionId(systemNo, 0);

        return this.openedReceiptId;
    }

    /**
     * Zawija adres odbiorcy do podanej szerokości, linie rozdzielone znakiem CR
     */
    protected String formatVatCustomerName(String street, String city, int lineLen) {
        // Street and city are joined with ",\n" before wrapping. Lines are re-joined with CR and
        // the trailing CR is removed, so the address does not end in an empty line. Any Throwable
        // is logged as severe, and whatever was built so far is still returned through convertPl.
        String result = new String();
        try {
            String[] lines = TTools.wrapWordsToStrings(street + ",\n" + city, lineLen);
            for (int i = 0; i < lines.length; i++) {
                result = result + lines[i] + "\r";
            }
            if (result.endsWith("\r")) {
                result = result.substring(0, result.length() - 1);
            }
        } catch (Throwable e) {
            locEventJournal.logEvent(Level.SEVERE,
                    Messages.getInstance()
                    .getString("TFiscalPrinterNovitusQuarto.Blad_podczas_formatowania_danych_odbiorcy_") + ", " + street
                    + ", " + city + "\"", e);
        }
        return convertPl(result);
    }
}
