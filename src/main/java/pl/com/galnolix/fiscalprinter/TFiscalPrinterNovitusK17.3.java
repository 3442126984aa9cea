package pl.com.galnolix.fiscalprinter;
import java.util.logging.Level;
import pl.com.galnolix.customerdisplay.ICustomerDisplay;
import pl.com.galnolix.documentprinting.matrixprinter.IMatrixPrinter;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/*
 * Novitus K17 fiscal printer driver: closing a fiscal receipt, sending the end-of-transaction
 * command and handling its acknowledgement, sending EUR payment data, printing the daily report,
 * and opening and filling a VAT invoice.
 */
public class TFiscalPrinterNovitusK17 extends TFiscalPrinterNovitusDelio403
		implements IFiscalPrinter, ICustomerDisplay, IMatrixPrinter {

	//kasa drukuje kod QR
	boolean printQR = false;
    /**
     * Set per transaction; printed only when printQR is true.
     */
    protected String QRCode;
    /**
     * Taken from the shop info when an invoice begins.
     */
    protected String invoiceShopAccount;
    protected String invoiceComment;

    @Override
	public IReceiptFiscalReturn endFiscalReceipt( IFPTransactionId receiptId, INumber calculatedTotal, IFPDiscount discount, IFPPayment[] payments, IFPTransactionExtInfo[] extInfos ) throws EFiscalPrinterException {
    	// In simulate mode an empty result is returned and nothing is sent. The cast requires
    	// receiptId to be a TFiscalPrinterThermal102.TTransactionId.
    	if ( (receiptId != null) && ((TFiscalPrinterThermal102.TTransactionId)receiptId).simulateMode ) {
        	return TFiscalPrinterFactory.createReceiptFiscalReturn();
    	}
    	throwBadReceiptId( receiptId );
    	
        IFPPayment eurPayment = null;
        int paymentMethodsCount = 0;
        String paymentMethodsType = "";
        String paymentMethodsValue = "";
        String paymentMethodsDesc = "";
        INumber cashPayment = TNumbersFactory.createNumber( 0 );
        INumber cardPayment = TNumbersFactory.createNumber( 0 );
        INumber creditPayment = TNumbersFactory.createNumber( 0 );
        INumber cardOrCheckPayment = TNumbersFactory.createNumber( 0 );
        byte discountType = 0;
        
    	//totals
        debugIt( "", Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_TOTAL_przyslany_z_paragonu_") + calculatedTotal, 0);
        debugIt( "", Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_TOTAL_obliczony_przez_sterownik_") + total, 0);
        if ( !packagesReturned.isEmpty() ) {
            debugIt( "", Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_OPAK_ZWR._obliczone_przez_sterownik_") + packagesReturned.sum(), 0);
        }
        if ( !packagesSold.isEmpty() ) {
            debugIt( "", Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_OPAK_SPRZ._obliczone_przez_sterownik_") + packagesSold.sum(), 0);
        }
            
        //DISCOUNT TYPE
        switch (discount.getType()) {
            // A NONE discount must carry a zero value; any other value is rejected before anything
            // is sent.
            case NONE :
                if ( !discount.getValue().isZero() ) {
                    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.Niezdefiniowany_rodzaj_rabatu"), getErrorDescription( EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0 ) );
                }
                discountType = 0; //bez rabatu
                break;
            case RATE :
                // Only a positive value counts as a rebate, so a RATE of zero is sent as a
                // percentage markup.
                if ( discount.getValue().signum() > 0 ) {
                    discountType = 1; //rabat procentowy
                }
                else {
                    discountType = 2;//narzut procentowy
                }
                break;
            case VALUE :
                if ( discount.getValue().signum() > 0) {
                    discountType = 3; //rabat wartosciowy
                }
                else {
                    discountType = 4;//narzut wartosciowy
                }
                break;
            // Any other discount type is sent as no discount.
            default :
                discountType = 0; //bez rabatu
                break;
        }
        
            //zbieranie informacji o platnosciach w walucie domyslnej (tylko pierwsza taka platnosc)
            for (IFPPayment p : payments) {
                if (!p.isDefaultCurrency()) {
                    continue;
                }
                
                if (!p.getCash().isZero()) {
                    cashPayment = p.getCash();
                }
                if (!p.getCard().isZero()) {
                    for ( IFPExtPaymentDescription epd : p.getCardDescription() ) {
                        paymentMethodsCount++;
                        // Type, description and value are appended together for each method, so
                        // the three strings stay aligned entry by entry. For example, a card
                        // "Karta Visa" for 50.00 adds "1;", "visa\r" and "50.00/".
                        paymentMethodsType += "1;";
                        String description = epd.getName().toLowerCase();
                        // The text is lowercased first, so "Karta Visa" also loses its prefix. The
                        // remaining name is cut to 16 characters.
                        if ( description.startsWith("karta ") ) {
                            description = description.replaceFirst("karta ", "");
                        }
                        paymentMethodsDesc += String.format("%s\r", TTools.strMax(convertPl( description), 16));
                        paymentMethodsValue += epd.getValue().toStringFormatted( "0.00" ) + "/";
                    }
                }
                if (!p.getCheck().isZero()) {
                    paymentMethodsCount++;
                    paymentMethodsType += "2;";
                    paymentMethodsDesc += TTools.strMax(convertPl( p.getCheckNumber()), 16) + "\r";
                    paymentMethodsValue += p.getCheck().toStringFormatted("0.00") + "/";
                }
                if (!p.getCoupon().isZero()) {
                    for ( IFPExtPaymentDescription epd : p.getCouponDescription() ) {
                        paymentMethodsCount++;
                        paymentMethodsType += "3;";
                        String couponNo = epd.getName().toLowerCase();
                        if ( couponNo.startsWith("bon ")) {
                            couponNo = couponNo.replaceFirst("bon ", "");
                        }
                        paymentMethodsDesc += String.format("%s\r", TTools.strMax(convertPl( couponNo ), 16));
                        paymentMethodsValue += epd.getValue().toStringFormatted( "0.00" ) + "/";
                    }
                }
                if (!p.getMoneyTransfer().isZero()) {
                    paymentMethodsCount++;
                    paymentMethodsType += "4;";
                    paymentMethodsDesc += Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.przelew");
                    paymentMethodsValue += p.getMoneyTransfer().toStringFormatted("0.00") + "/";
                }
                // Residual is sent with the same type 4 as a money transfer, but with an empty
                // description line.
                if (!p.getResidual().isZero()) {
                    paymentMethodsCount++;
                    paymentMethodsType += "4;";
                    paymentMethodsDesc += "\r";
                    paymentMethodsValue += p.getResidual().toStringFormatted("0.00") + "/";
                }
                if (!p.getCredit().isZero()) {
                    paymentMethodsCount++;
                    paymentMethodsType += "5;";
                    paymentMethodsDesc += TTools.strMax(convertPl( p.getCreditCardCode()), 16) + "\r";
                    paymentMethodsValue += p.getCredit().toStringFormatted("0.00") + "/";
                }
                // Only the first payment in the default currency is read; any later ones are
                // ignored.
                break;
            }
            
            //waluty zagraniczne
            for (IFPPayment p : payments) {
                if (p.isDefaultCurrency()) {
                    continue;
                }
                
                if (p.getTotalInCurrency().isZero()) {
                    continue;
                }
                // EUR goes out as its own command. If several EUR payments are present, only the
                // last one is kept.
                if ( p.getCurrencyCode().equalsIgnoreCase("EUR") ) {
                    //platnosc w EUR wysylana jest osobnym poleceniem
                    eurPayment = p;
                    continue;
                }
                paymentMethodsCount++;
                paymentMethodsType += "4;";
                // For example, 20 USD at rate 3.9512 gives "20USDx3.9512", cut to 16 characters.
                // The value sent is the total in the default currency.
                paymentMethodsDesc += TTools.strMax(String.format("%sx%s", p.getTotalInCurrency().toStringFormatted("#.##") + p.getCurrencyCode(), p.getCurrencyRate().toStringFormatted("#.####")), 16) + "\r";
                paymentMethodsValue += p.getTotal().toStringFormatted("0.00") + "/";
            }
            
            
        //
        //total i roznica
        INumber diffTotal = null;
        INumber receiptTotal;
        if ( diffTotal != null && !diffTotal.isZero() ) {
            receiptTotal = TNumbersFactory.createNumber( diffTotal );
        }
        else {
            receiptTotal = TNumbersFactory.createNumber( total );
        }
        // The sign of this value sets field (2), and the printer receives it as an absolute value.
        // For example, total 100.00 with 0.50 of packages sold and 2.00 returned gives 98.50.
        INumber difference = receiptTotal.add( packagesSold.sum() ).subtract( packagesReturned.sum() );
            
        //kod kreskowy
        String barcode = "";
        // The QR code takes precedence. Otherwise a "#" barcode built from the system number is
        // used if configured, and failing that the raw system number.
        if ( printQR ) {
        	barcode = prepareQRCode(QRCode, ((TFiscalPrinterThermal102.TTransactionId)receiptId).systemNo, ecrNumber, shopNumber);
        }
        else if ( cfgPrintBarcodeSystemNo ) {
            barcode = "#" + createBarCode( ((TFiscalPrinterThermal102.TTransactionId)receiptId).systemNo, ecrNumber, null, null);
        }
        else {
            barcode = ((TFiscalPrinterThermal102.TTransactionId)receiptId).systemNo;
        }
        
     
            // The end command is built here but sent last, after the EUR, payment and customer ID
            // commands. Additional lines and air ticket data are printed only after it.
            String command =
                String.format(
                        "\u001bP%d;3;0;%d;%d;%d;%d;%d;0;0;1;%d$y%s\r%s\r%s\r%s%s%s%s%s/%s/%s/%s/%s/%s%s",
                        0, // (1)
                        difference.signum() == -1 ? 1 : 0, // (2) ujemna wartosc paragonu
                        discountType,// (3) DISCOUNT TYPE
                        packagesSold.count() > 0 ? 1 : 0,// (4) opakowania sprzedane
                        packagesReturned.count() > 0 ? 1 : 0,// (5) opakowania zwrocone
                        1, // (6)
                        0, // (7)
                        TTools.strMax(ecrNumber, 8), // ECR number
                        TTools.strMax(convertPl( formatCashierName( operator )  ), 17), // kasjer
                        barcode,
                        "",
                        packagesSold.count() > 0 ? "\r\r" : "", // sold packages
                        packagesReturned.count() > 0 ? "\r\r" : "", // returned packages
                        "",
                        receiptTotal.toStringFormatted("0.00"), // TOTAL
                        difference.abs().toStringFormatted("0.00"), // zawsze dodatni
                        discount.getValue().abs().toStringFormatted("0.00"), // rabat
                        cashPayment.toStringFormatted("0.00"), // gotowka
                        cardOrCheckPayment.abs().toStringFormatted("0.00"),
                        packagesSold.count() > 0 ? packagesSold.sum().toStringFormatted("0.00") + "/" : "",
                        packagesReturned.count() > 0 ? packagesReturned.sum().toStringFormatted("0.00") + "/" : ""
                        );
            //
            //wydruk platnosci w EUR
            sendPaymentEUR( eurPayment, difference );
            //wydruk platnosci
            sendPayments( paymentMethodsType, paymentMethodsDesc, paymentMethodsValue, cashPayment );
            //
            //wydruk identyfikatora klienta
            sendCustomerID( extInfos );
            //
            //zakonczenie
            sendEndTransaction( command );
            //
            //wydruk dodatkowych linii
            sendAdditionalLines( extInfos );
            //
            if ( airTicketInfo != null ) {
                sendAirTicketInfo( airTicketInfo );
            }
            //
            resetReceipt();
        
        //
        debugIt( "", Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_Zakonczono_poprawnie"), 0);
        // This is cleared only when every step above succeeded. Any exception leaves the receipt
        // id set.
        openedReceiptId = null;
        //
        return TFiscalPrinterFactory.createReceiptFiscalReturn();
    }
    

    @Override
    protected void sendEndTransaction( String command ) throws EFiscalPrinterException {
        //wydruk paragonu
        boolean succeeded = false;
        // At most two attempts. Only IO_ERROR leads to another attempt; any other printer error is
        // rethrown at once. Success means the printer has left the transaction after the command,
        // so a call that returns without error while the receipt is still open also counts as a
        // failed attempt.
        for ( int retry = 0; retry < 2; retry++ ) {
            try {
                // The check runs before every attempt, including the second. If the printer is no
                // longer in a transaction, the command is not sent again and a TRANSACTION_ERROR
                // is raised instead.
                if ( !isInTransaction() ) {
                    throw new EFiscalPrinterException( Messages.getInstance().getString("TFiscalPrinterThermal102.Paragon_zostal_samoczynnie_zaanulowany_przez_drukarke"), getErrorDescription( EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, 0 ) );
                }
		        
		        // The checksum is added here, so callers pass the raw command.
		        sendAndCheckEndTransaction( calculateChecksum(command) );
		        
		        if ( !isInTransaction() ) {
		            succeeded = true;
		            break;
		        }
            }
            catch ( EFiscalPrinterException ex ) {
	            if ( ex.getErrorDescription().getType() != EFiscalPrinterException.FPErrorType.IO_ERROR ) {
	                throw ex;
	            }
            }
        }
        
        if ( !succeeded ) {
            throw new EFiscalPrinterException( Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription( EFiscalPrinterException.FPErrorType.IO_ERROR, 0 ) );
        }
    }

    /**
     * send command and check for response
     * @param command
     * @throws EFiscalPrinterException 
     */
    protected void sendAndCheckEndTransaction( String command ) throws EFiscalPrinterException {
    
    int errorNo = 0;
    // The command is sent at most twice. Error numbers 0, 2 and 4 cause a resend. Any other number
    // cancels the transaction and throws at once.
    for ( int retry = 0; retry < 2; retry++ ) {

        sendOnly( command );
        checkDLE();
        byte received;
        try {
        	//pytanie o status (ENQ) az drukarka odpowie
        	while ( true ) {
	            debugIt( "PC:", "<ENQ>", 0);
            	// ENQ (byte 5) is repeated until a byte other than XON arrives and the port
            	// reports received data. Otherwise only an exception from the port or checkDLE
            	// ends this loop.
            	port.put( (byte) 5, true );
            	//pomijanie bajtow 17 (XON)
            	do {
                    // XON bytes (17) are flow control, not status, so they are skipped before the
                    // status byte is judged.
                    received = port.get();
                } while ( received == 17 );
                if ( port.bytesReceived() != 0 ) {
                    break;
                }
            	debugIt( "DF:", Messages.getInstance().getString("TFiscalPrinterThermal102.(drukarka_nie_odpowiada)"), 0);
            	checkDLE();
            }
        }
        catch ( ESerialPortException ex ) {
            throw new EFiscalPrinterException( Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"), getErrorDescription( EFiscalPrinterException.FPErrorType.IO_ERROR, 0 ) );
        }
        // Bit 0x04 of the status byte marks the command as accepted. For example, status 0b0110 is
        // accepted and 0b0010 is not.
        boolean commandAccepted = ( received & 0x04 ) != 0;
        debugIt( "DF:", String.format("%s (CMD=%b)", Integer.toString( received, 2 ), commandAccepted), 0);
        
        if ( commandAccepted ) {
            return;
        }
        
        errorNo = readErrorNo();
        if ( errorNo == 2 ||
             errorNo == 4 ||
             errorNo == 0 ) {
            //ponowienie proby
        }
        else {
            try {
                // A failure of the cancel command is swallowed so that the printer's original
                // error number is the one reported.
                sendOnly( calculateChecksum("\u001bP0$e") );//anulowanie transakcji
            }
            catch ( EFiscalPrinterException ex ) {
            }
            throw new EFiscalPrinterException( Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription( EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorNo ) );
        }
    }
        // Reached only after both sends were rejected with a retryable code. Error 0 is reported
        // as IO_ERROR; 2 or 4 is reported as TRANSACTION_ERROR carrying that number.
        throw errorNo != 0 ?
            new EFiscalPrinterException( Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription( EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorNo ) ):
            new EFiscalPrinterException( Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription( EFiscalPrinterException.FPErrorType.IO_ERROR, 0 ) );
    }

    
    /**
     * Wyslanie komendy wydruku platnosci w EUR
     * @param p platnosc w EUR
     * @param paragonValue wartosc paragonu
     * @throws EFiscalPrinterException 
     */
    protected void sendPaymentEUR( IFiscalPrinter.IFPPayment p, INumber paragonValue ) throws EFiscalPrinterException {
        //
        if ( p != null ) {
            String paragonValue_strPLN = "0.00", 
                    paymentEUR_strPLN = "0.00", 
                    paymentEUR_strEUR = "0.00", 
                    currencyRate = "0.00"; 

            //kurs walut
            currencyRate = p.getCurrencyRate().toStringFormatted("#.####");
            //obliczony ekwiwalent
            paragonValue_strPLN = paragonValue.divideStd( p.getCurrencyRate(), 2 ).toStringFormatted("#.##");
            //wartosc platnosci w walucie zagranicznej
            paymentEUR_strEUR = p.getTotalInCurrency().toStringFormatted("#.###");
            
            //
            String command = String.format( "\u001bP99;4$z%s\r%s\r%s\r%s\r", currencyRate, paragonValue_strPLN, paymentEUR_strEUR, paymentEUR_strPLN );
            //
            sendOnly( calculateChecksum(command) );
        }
    }
    
    /**
     * Polecenie drukuje raport dobowy i resetuje liczniki podatkowe w drukarce.
     */
    @Override
	public void printDailyReport( IFPTotalizer[] totalizers, IFPOperator operator, String ecrNumber ) throws EFiscalPrinterException {
    	openConnection();
    	
        //raport za dzien wg daty drukarki
        IDateTime dateTimeNow = getDeviceDateTime();
        
        String description = "";
        if ( ecrNumberLogOn != null && operatorLogOn != null ) {
            //numer kasy (max 8 znakow) i kasjer (max 17 znakow)
            description = String.format( "%s\r%s\r",  
                    TTools.strMax( ecrNumberLogOn, 8 ),
                    TTools.strMax( convertPl( formatCashierName( operatorLogOn ) ), 17 ) );
        }
        // An explicit operator with a non-empty ECR number overrides the logon values. With
        // neither, the description is empty.
        if ( operator != null && ecrNumber != null && ecrNumber.length() > 0 ) {
            //numer kasy (max 8 znakow) i kasjer (max 17 znakow)
            description = String.format( "%s\r%s\r",  
                    TTools.strMax( ecrNumber, 8 ),
                    TTools.strMax( convertPl( formatCashierName( operator ) ), 17 ) );
        }
        
        // The date comes from the printer's clock and the year is sent with two digits, so year
        // 2024 is sent as 24.
        sendAndCheckDailyReport( calculateChecksum( String.format( "\u001bP1;%d;%d;%d#r%s", dateTimeNow.getYear() % 2000, dateTimeNow.getMonth(), dateTimeNow.getDay(), description ) ) );
        
        //kontrola czasu
        try {
            // Clock correction runs after the report. Its failure is only logged, and the report
            // stays printed.
            correctPrinterClock( true );
        }
        catch ( EFiscalPrinterException ex ) {
            locEventJournal.logEvent( Level.WARNING, Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.Nie_powiodla_sie_korekta_czasu_na_drukarce._") + ex.getMessage() );
        }
        
    }
    
    @Override
    public IFPTransactionId vatInvoiceBegin( IFPOperator operator, String ecrNumber, 
            String receiptId, IShopInfo shopInfo, String invoiceTitle, 
            String invoicePlace, IDateTime invoiceDate, IFPCustomer ifpCustomerIssuer, 
            IFPCustomer ifpCustomerRecipient, String posTransactionSystemNumberAndDate ) throws EFiscalPrinterException {
        
        // A receipt left open is cancelled first, because the invoice cannot start inside it.
        if ( isInTransaction() ) {
            //anuluj paragon
            sendOnly( calculateChecksum("\u001bP0$e") );
        }
        
        //rest
        this.operator = operator;
        this.ecrNumber = ecrNumber;
        // shopInfo must not be null.
        invoiceShopAccount = shopInfo.getBankAccount();
        this.invoiceComment = posTransactionSystemNumberAndDate;
        
        //dane nabywcy (maksymalnie 42 znaki w linii)
        String customerNamesAndAddresses;
        String nip;
        // The recipient is used only when it is present and its name differs from the issuer's.
        // The issuer must never be null.
        if ( ifpCustomerRecipient != null && !ifpCustomerIssuer.getName().equals( ifpCustomerRecipient.getName() ) ) {
            customerNamesAndAddresses = formatVatCustomerName( ifpCustomerIssuer, ifpCustomerRecipient, 42 );
            nip = ifpCustomerRecipient.getNip();
        }
        else {
            customerNamesAndAddresses = formatVatCustomerName( ifpCustomerIssuer.getName(), ifpCustomerIssuer.getStreetBuildingApartment(),
                    ifpCustomerIssuer.getZIPCode() + " " + ifpCustomerIssuer.getCity(), 42 );
            nip = ifpCustomerIssuer.getNip();
        }
        // The number of \r-separated lines is sent as the buyer line count, so it must match the
        // text sent below.
        int customerLines = TTools.countWords( customerNamesAndAddresses, "\r" );
        
        String dateInvoice = invoiceDate.toStringFormatted( "dd-MM-yyyy" );
        
        //komenda rozpoczecia faktury
        String command = 
                String.format( "\u001bP%d;%d;%d;%d;%d;;%d;;;%d;$h%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s\r",
                    0,
                    //liczba linii danych nabywcy
                    customerLines,
                    1,
                    2,
                    0,
                    0,
                    cfgIsVatInvoiceSignature ? 0 : 1,
                    //tytul faktury
                    invoiceTitle,
                    //dane nabywcy
                    customerNamesAndAddresses,
                    //numer nip
                    TTools.strMax( nip, 13 ),
                    dateInvoice,
                    //miejscowosc
                    convertPl( invoicePlace ),
                    "",
                    //sprzedawca
                    convertPl( TTools.strMax( formatCashierName( operator ), 26 ) ),
                    //numer transakcji
                    receiptId
                    );
        
        //wyslij, sprawdz
        sendAndCheck( calculateChecksum( command ) );  
        
        // This second command reuses the invoice date, and its reply is not checked.
        sendOnly( calculateChecksum( String.format( "\u001bP0;1;1;0;0;0;0;0;128;0;0@c" + dateInvoice + "\r\r\r\r\r\r" ) ) );

        //roboczy wskaznik paragonu
        openedReceiptId = new TFiscalPrinterThermal102.TTransactionId( receiptId, 0 );
        
        // The id pairs the given receipt number with 0 and marks the invoice as the open
        // transaction.
        return openedReceiptId;
    }

    /**
     * Invoice items are printed through the receipt item path, with the final flag false.
     */
    @Override
    public void vatInvoicePrintItem( IFPTransactionId transactionId, 
            String itemDescription, 
            String vatSymbol, 
            IFPVatRate vatRate, 
            INumber quantity, 
            INumber price, 
            IFPDiscount itemDiscount, 
            String[] multipleDiscounts, 
            String transactionJournalInfo ) throws EFiscalPrinterException {
        //
        printRecItem( transactionId, 
                    itemDescription, 
                    vatSymbol, 
                    vatRate, 
                    quantity, 
                    price, 
                    itemDiscount, 
                    multipleDiscounts, 
                    transactionJournalInfo, 
                    false ); 
    }
    

    @Override
    protected String formatVatCustomerName( String customer, String address, String city_and_zip, int lineWidth ) {
        String formated = new String();
        try {
            //nazwa i adres
            String[] word1 = TTools.wrapWordsToStrings( customer, lineWidth );
            // Address and city are joined before wrapping, so they may share or split lines at the
            // comma.
            String[] word2 = TTools.wrapWordsToStrings( address + ",\n" + city_and_zip, lineWidth );
            
            //nazwa zajmuje linie pozostale z 8 po adresie
            int limitCustomerNameLines = 8 - word2.length;
            // The name gets the rows left from 8 after the address. A 3-line address leaves up to
            // 5 name lines; an address of 8 or more lines drops the name entirely.
            for ( int row = 0; row < limitCustomerNameLines && row < word1.length; row++ ) {
                formated += ( word1[row] + "\r" );
            }
            
            //wiersze adresu
            for ( String word : word2 ) {
                formated += ( word + "\r" );
            }
            
            //usun ostatni znak \r
            if ( formated.endsWith( "\r" ) ) {
                // The trailing \r is removed so the counted lines match the lines actually
                // printed.
                formated = formated.substring( 0, formated.length() - 1 );
            }
        } 
        catch ( Throwable ex ) {
            // Any error is logged, and whatever text was built so far, possibly empty, is still
            // returned.
            locEventJournal.logEvent( Level.SEVERE, Messages.getInstance().getString("TFiscalPrinterNovitusQuarto.Blad_podczas_formatowania_danych_odbiorcy_") + customer + ", " + address + ", " + city_and_zip + "\"", ex );
        }

        return convertPl( formated );
    }
}
