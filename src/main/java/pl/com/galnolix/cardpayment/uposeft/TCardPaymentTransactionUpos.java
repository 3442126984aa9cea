/*
 * Runs one card sale, refund or day report against an EFT server and reacts to the server's
 * callbacks while that call runs. executePayment reads track 2 from the operator UI, locks the
 * editor and dispatches by the editor's direction to the server. From the returned sale result it
 * sets the editor's acceptance, account number and declined message and prints the matching slip.
 * During the server call, the callbacks registered in the constructor prompt the operator and
 * print the first receipt. They record the verification method and whether the first slip was
 * handled, which eftCallbackClose and executePayment read later.
 */
package pl.com.galnolix.cardpayment.uposeft;

import java.util.GregorianCalendar;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.TCardPaymentTools;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLHandlerCreator;

/**
 * Realizacja transakcji płatniczej w {@link TCardPaymentServiceUpos} 
 */
class TCardPaymentTransactionUpos implements ICardPaymentTransaction, IUposEftCallback {
    private final ICardPaymentVisualEditorListener visualEditor;
    private final ICardPaymentPrinter printer;
    private final ICardPaymentPrintContainer printContainer;
    private final IEftServer eftServer;
    private final ISIngleSectionConfigParams cfgParams;
    /**
     * Read once from PrintFirstPINReceipt, default true. When false, eftCallbackPrintApproval
     * sends PIN receipts to printContainer instead of the printer, and eftCallbackClose skips the
     * tear-off prompt.
     */
    private final boolean cfgPrintFirstPINReceipt;
    /**
     * From ShowCutWindow, default false. The tear-off prompt in eftCallbackClose is shown only
     * when this and cfgPrintFirstPINReceipt are both true.
     */
    private final boolean cfgShowCutWindow;
    
    /**
     * Set by eftCallbackClose during the server call and reset by executePayment before it. On a
     * failed result code the error slip is printed only when this is true.
     */
    private boolean isFirstTicketPrinted = false;
    /**
     * Editor of the current transaction, kept so the callbacks can read the account number and POS
     * and cashier data. It is null until executePayment runs.
     */
    private ICardPaymentEditor editor = null;
    /**
     * Assigned only for demo-server sales and not cleared between calls. When non-null,
     * executePayment copies it into the editor at the end.
     */
    private INumber cashBackAmount = null;
    private IXMLHandlerCreator handlerCreator;
    /**
     * Verification method last reported by eftCallbackPrintApproval, starting as PIN.
     * eftCallbackClose asks the cashier to check the signature only when this equals plain
     * signature.
     */
    private TUposEftEnums.EEFTClientAPI_CardHolderVerification cardHolderVerification = TUposEftEnums.EEFTClientAPI_CardHolderVerification.eEFTClientAPI_CHV_PIN;

    /**
     * Both print flags are read once here, so later configuration changes do not affect this
     * object. The object registers itself as the server's callback listener, so callbacks made
     * during sale, refund or report reach this transaction.
     */
    TCardPaymentTransactionUpos(IEftServer EFTServer, ICardPaymentPrinter printer, ICardPaymentPrintContainer printContainer, ICardPaymentVisualEditorListener visualEditor,
            ISIngleSectionConfigParams cfgParams, IXMLHandlerCreator handlerCreator) {
        this.printer = printer;
        this.printContainer = printContainer;
        this.eftServer = EFTServer;
        this.visualEditor = visualEditor;
        this.cfgParams = cfgParams;
        this.handlerCreator = handlerCreator;
        this.cfgPrintFirstPINReceipt = this.cfgParams.readParamAsBooleanWithDefault("PrintFirstPINReceipt", true);
        this.cfgShowCutWindow = this.cfgParams.readParamAsBooleanWithDefault("ShowCutWindow", false);
        EFTServer.setCallbackListener(this);
    }

    /**
     * Answer object of the latest eftCallbackInfo call; each call replaces it.
     */
    private TInfoOutput __infoOutput = null;
    
    @Override
    public void executePayment(ICardPaymentEditor editor) {
        String		 msrTrack2;
        ISaleOutput	 saleResult = null;

        this.editor = editor;

        //wprowadz numer karty - bez karty transakcja nie jest wykonywana
        try {
            // Any ECardPaymentException from the card read ends the method before the editor or
            // the UI lock is touched.
            msrTrack2 = visualEditor.getMSRTrack2("Odczytaj kartę...");
        } catch (ECardPaymentException e) {
            return;
        }

        visualEditor.setMessage("Czekaj...");

        try {
            visualEditor.lockEditor();

            // Reset before the server call because eftCallbackClose may set it during that call.
            isFirstTicketPrinted = false;
            editor.setDeclinedMessage("");

            // porzadkowanie tracka...
            if (msrTrack2.length() >= 16) {
                // numer karty z poczatku track2
                editor.setAccountNumber(msrTrack2.substring(0, 16));
            }

            // Only sale and refund produce a saleResult. The day report finishes the editor here
            // and leaves saleResult null, so neither result branch below runs and only the unlock
            // at the end follows.
            switch (editor.getDirection()) {
            case CPD_Sale:
                // With the demo server the operator chooses cashback and DCC by hand, and the
                // choices are handed to the demo server before the sale.
                if (eftServer instanceof TUposEftDemo) {
                    cashBackAmount = TCardPaymentTools.processCashback(visualEditor, editor, true);
                    boolean isDCC = visualEditor.getYesNo("Czy transakcja w walucie karty (DCC)?");
                    ((TUposEftDemo) eftServer).setParams(cashBackAmount, isDCC);
                }
                // During this call the server may invoke the callback methods of this class, which
                // rely on this.editor having been set above.
                saleResult = eftServer.sale(new TSaleInput(msrTrack2, editor));
                break;
            case CPD_Refund:
                saleResult = eftServer.refund(new TSaleInput(msrTrack2, editor));
                break;
            case CPD_DayReport:
                eftServer.report(printer, handlerCreator);
                visualEditor.setMessage("Operacja zakończona.");
                editor.setAcceptance(true);
                editor.setSessionFinished(true);
                break;
            default:
                // With assertions disabled this branch returns without changing the editor.
                assert false : "Nieznany kierunek transakcji";
                return;
            }
        } catch (ECardPaymentException x) {
            // On a server error the attempt is closed as declined and the account number is
            // cleared, so the editor does not keep the number cut from track 2.
            visualEditor.unlockEditor();
            visualEditor.setMessage("Spróbuj jeszcze raz.\n" + x.getMessage());
            editor.setSessionFinished(true);
            editor.setAcceptance(false);
            editor.setAccountNumber("");
            return;
        }

        //drukuj pokwitowanie - jeszcze tylko to wykonac
        if ((saleResult != null) && (saleResult.getRealized())) {
            // The account number stored here is the one returned by the server, not the 16
            // characters taken from track 2.
            editor.setSessionFinished(true);
            editor.setAcceptance(true);
            editor.setAccountNumber(saleResult.getPrimaryAccountNumber());
            editor.setDeclinedMessage("");
            visualEditor.setMessage("Trwa wydruk...");
            try {
                // Prints from the server's own print data, without the POS and cashier adapter.
                // Any PIN-based verification uses the PIN variant; every other method uses the
                // signature variant.
                switch (saleResult.getCardHolderVerification()) {
                case eEFTClientAPI_CHV_PIN:
                case eEFTClientAPI_CHV_PIN_Identity:
                case eEFTClientAPI_CHV_PIN_Signature:
                case eEFTClientAPI_CHV_PIN_Signature_Identity:
                    printer.printRTAP(saleResult.getObjectAsPrintableData(), false);
                    break;
                case eEFTClientAPI_CHV_Signature:
                case eEFTClientAPI_CHV_Signature_Identity:
                    printer.printRTAS(saleResult.getObjectAsPrintableData(), false);
                    break;
                default:
                    printer.printRTAS(saleResult.getObjectAsPrintableData(), false);
                }
            } catch (ECardPaymentPrinterException x) {
                // A print failure does not undo the payment. The error is only shown, and the flow
                // goes on to close the editor.
                visualEditor.showErrorMessage("Transakcja UDANA! Pieniądze z konta pobrane. Nie udało się tylko wydruk potwierdzenia z powodu problemu z drukarką.", x);
            }
            visualEditor.setMessage("Zrealizowano");
            try {
                // Keeps the completion message visible for one second before the editor closes; an
                // interrupt only shortens the pause.
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
            }

            // Only the realized branch closes the editor; the declined branch leaves it open
            // showing the refusal.
            visualEditor.closeEditor();
        } else if ((saleResult != null) && (!saleResult.getRealized())) {
            editor.setSessionFinished(true);
            editor.setAcceptance(false);
            editor.setAccountNumber("");
            try {
                // Frees the printer with no account number. Any error from this is ignored so the
                // decline handling continues.
                printer.freePrinter(false, false, "");
            } catch (ECardPaymentPrinterException e1) {
            }

            visualEditor.setMessage("Błąd. Trwa wydruk...");
            // A non-success result code takes its text as the declined message. The error slip is
            // printed only if eftCallbackClose already marked the first slip as handled.
            if (saleResult.getResultCode() != TUposEftEnums.EEFTClientAPI_ResultCode.eEFTClientAPI_RC_Success) {
                editor.setDeclinedMessage(saleResult.getResultCodeAsMessage());
                try {
                    if (isFirstTicketPrinted) {
                        printer.printRTE(saleResult.getObjectAsPrintableData(), false);
                    }
                } catch (ECardPaymentPrinterException x) {
                    visualEditor.showErrorMessage("Transakcja nieudana.", x);
                }
            } else {
                // A success code with a non-realized result has two cases. A client cancellation
                // gets the cancellation slip; any other reason gets the decline slip only when the
                // server assigned a transaction number above zero.
                editor.setDeclinedMessage(saleResult.getMessage());
                if (saleResult.getNonRealizedReason() == TUposEftEnums.EEFTClientAPI_NonRealizedReason.eEFTClientAPI_NRR_Rev_ClientCancellation) {
                    try {
                        printer.printRTC(saleResult.getObjectAsPrintableData(), false);
                    } catch (ECardPaymentPrinterException x) {
                        visualEditor.showErrorMessage("Transakcja przerwana.", x);
                    }
                } else {
                    try {
                        if (saleResult.getTransactionNumber() > 0) {
                            printer.printRTD(saleResult.getObjectAsPrintableData(), false);
                        }
                    } catch (ECardPaymentPrinterException x) {
                        visualEditor.showErrorMessage("Transakcja nieudana.", x);
                    }
                }
            }
            // Shows whichever declined message was set above, either the result code text or the
            // server message.
            visualEditor.setMessage("Odmowa !!!\n" + editor.getDeclinedMessage());
        }
        // czy był cashback realizowany w transakcji
        if (cashBackAmount != null) {
            editor.setAmountCashback(cashBackAmount);
        }
        // Reached on both result paths and after the day report; for a realized payment it runs
        // after closeEditor.
        visualEditor.unlockEditor();
    }

    /**
     * Called by the server after the first slip. For plain signature verification the cashier's
     * answer on signature, sex and card number is returned; signature with identity does not take
     * this path. Other methods return true, optionally after a tear-off prompt. If a dialog
     * throws, false is returned and isFirstTicketPrinted keeps its previous value.
     */
    @Override
    public boolean eftCallbackClose() {
        boolean result;
        try {

            if (cardHolderVerification == TUposEftEnums.EEFTClientAPI_CardHolderVerification.eEFTClientAPI_CHV_Signature) {
                result = visualEditor.getYesNo("Czy zgadza się podpis, płeć właściciela i numer karty?", null, ICardPaymentVisualEditorListener.ACTION_DESTINATION.CASHIER);
                isFirstTicketPrinted = true;
                visualEditor.setMessage("Czekaj...");
            } else {
                if (cfgShowCutWindow && cfgPrintFirstPINReceipt) {
                    // The dialog's result is not used; it only pauses until the operator confirms.
                    visualEditor.getExtInfo(ICardPaymentVisualEditorListener.EVEDialogType.Ok, "Oderwij", "Oderwij wydruk", ICardPaymentVisualEditorListener.EVEInputMode.None, 0, 110, ICardPaymentVisualEditorListener.EVEAuthorityLevel.OPERATOR, null);
                    visualEditor.setMessage("Czekaj...");
                }
                result = true;
                isFirstTicketPrinted = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Asks in turn for a referral approval code, a manager password and a commercial code, each
     * only if the server requests it. The first refused prompt skips the rest and requests
     * reversal. Example: approval code accepted, password refused gives the approval code set, the
     * other two empty and reverse true. If nothing is requested, reverse is false.
     */
    @Override
    public IInfoOutput eftCallbackInfo(IInfoInput infoInput) {
        __infoOutput = new TInfoOutput();

        try {
            boolean running = true;

            // pytaj o RC
            if (running) {
                if (infoInput.isApprovalCodeNeeded()) {
                    ICardPaymentVisualEditorListener.IVEAdvInfo info = visualEditor.getInfo("Dzwoń do centrum!   Zatrzymaj kartę!\nNr tel.: " + infoInput.getReferralPhoneNumber() + "\nWpisz kod podany przez centrum.");
                    running = info.isAccepted();
                    if (running) {
                        __infoOutput.setApprovalCode(info.getInfo());
                    }
                }
            }

            // pytaj o kierownika
            if (running) {
                if (infoInput.isBossPasswordNeeded()) {
                    ICardPaymentVisualEditorListener.IVEAdvInfo info = visualEditor.getInfo("Wpisz hasło kierownika");
                    running = info.isAccepted();
                    if (running) {
                        __infoOutput.setBossPassword(info.getInfo());
                    }
                }
            }

            // pytaj o commercial code
            if (running) {
                if (infoInput.isCommercialCodeNeeded()) {
                    ICardPaymentVisualEditorListener.IVEAdvInfo info = visualEditor.getInfo("Wpisz \"Commercial code\"");
                    running = info.isAccepted();
                    if (running) {
                        __infoOutput.setCommercialCode(info.getInfo());
                    }
                }
            }

            __infoOutput.setReverse(!running);

        } catch (Throwable e) {
            e.printStackTrace();
            // An unexpected error answers with no reversal and keeps whatever fields were filled
            // before the failure.
            __infoOutput.setReverse(false);
        }
        return __infoOutput;
    }

    /**
     * Called by the server to print the first receipt. It frees the printer with the editor's
     * account number, then prints the server data wrapped in TPrintableDataAdapter. It returns
     * false if freeing the printer fails, without clearing the status message, or if a later step
     * throws; otherwise it returns true.
     */
    @Override
    public boolean eftCallbackPrintApproval(IPrintInput printInput) {
        boolean result;
        boolean printResult = false;
        // Stored before anything can fail, so eftCallbackClose sees the method even when printing
        // does not succeed.
        cardHolderVerification = printInput.getCardHolderVerification();
        try {
            try {
                visualEditor.setMessage("Trwa wydruk paragonu...");
                // Reads this.editor, so executePayment must have set it before the server calls
                // back.
                printer.freePrinter(false, true, editor.getAccountNumber());
                printResult = true;
            } catch (ECardPaymentPrinterException e) {
                visualEditor.setMessage("Błąd podczas wydruku paragonu:\n" + e.getMessage());
            }

            if (!printResult) {
                return false;
            }

            visualEditor.setMessage("Trwa wydruk pokwitowania...");
            // adapter uzupełniający dane wydruku o dane kasy, transakcji i kasjera
            TPrintableDataAdapter printableDataAdapter = new TPrintableDataAdapter(printInput.getObjectAsPrintableData(), editor.getPOSNumber(),
                    editor.getPOSTransactionNumber(), editor.getCashierName(), editor.getShopInfo());

            // wybór metody
            switch (printInput.getCardHolderVerification()) {
            case eEFTClientAPI_CHV_PIN:
            case eEFTClientAPI_CHV_PIN_Identity:
            case eEFTClientAPI_CHV_PIN_Signature:
            case eEFTClientAPI_CHV_PIN_Signature_Identity:
                // PIN receipts go straight to the printer only when PrintFirstPINReceipt is set;
                // otherwise printContainer takes them.
                if (cfgPrintFirstPINReceipt) {
                    printer.printRTAP(printableDataAdapter, false);
                } else {
                    printContainer.printRTAP(printableDataAdapter, false);
                }
                break;
            case eEFTClientAPI_CHV_Signature:
            case eEFTClientAPI_CHV_Signature_Identity:
                printer.printRTAS(printableDataAdapter, false);
                break;
            default:
                printer.printRTAS(printableDataAdapter, false);
            }

            result = true;
        } catch (Throwable e) {
            e.printStackTrace();
            result = false;
        }
        visualEditor.setMessage("");
        return result;
    }

    @Override
    public void eftCallbackStatus(String stateMessage, int stateCode) {
        try {
            visualEditor.setMessage(stateMessage);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Always false, so callers get no last-transaction lookup from this class.
     */
    @Override
    public boolean isLastTransactionAvailable() {
        return false;
    }

    // dane wejściowe transakcji przekazywane do serwera EFT
    private class TSaleInput implements ISaleInput {
        private final String track2;
        private final ICardPaymentEditor editor;

        /**
         * Keeps its own copy of track 2. The other values are read from the editor and
         * configuration at each getter call, so they reflect the state at the moment the server
         * asks.
         */
        TSaleInput(String track2Data, ICardPaymentEditor editor) {
            this.track2 = new String(track2Data);
            this.editor = editor;
        }

        @Override
        public String getAddress() {
            return cfgParams.readParamAsStringWithDefault("HostIP", "127.0.0.1");
        }

        @Override
        public int getPOSNumber() {
            return this.editor.getPOSNumber();
        }

        @Override
        public int getPOSTransactionNumber() {
            return this.editor.getPOSTransactionNumber();
        }

        @Override
        public int getCashierNumber() {
            return this.editor.getCashierNumber();
        }

        @Override
        public String getCashierName() {
            return this.editor.getCashierName();
        }

        @Override
        public IShopInfo getShopInfo() {
            return this.editor.getShopInfo();
        }

        /**
         * Only track 2 carries card data. Account number, dates and the other tracks are sent
         * empty, matching the MSR track 2 input mode reported below.
         */
        @Override
        public String getPrimaryAccountNumber() {
            return "";
        }

        @Override
        public String getDateExpiration() {
            return "";
        }

        @Override
        public String getDateEffective() {
            return "";
        }

        @Override
        public String getTrack1Data() {
            return "";
        }

        @Override
        public String getTrack2Data() {
            return this.track2;
        }

        @Override
        public String getTrack3Data() {
            return "";
        }

        @Override
        public int getAmountTransaction() {
            // Amount in minor units: the editor amount times 100, converted to int. For example,
            // 12.34 becomes 1234.
            return editor.getAmount().multiply(TNumbersFactory.createNumber(100)).asInt();
        }

        @Override
        public EEFTClientAPI_CardDataInputMode getCardDataInputMode() {
            return ISaleInput.EEFTClientAPI_CardDataInputMode.eEFTClientAPI_CDIM_MSRTrack2;
        }

        @Override
        public int getTimeout() {
            // Server timeout from the Timeout parameter, 60 when it is absent.
            return cfgParams.readParamAsIntWithDefault("Timeout", 60);
        }

    }

    // odpowiedzi operatora na zapytania serwera EFT (kod autoryzacji, hasło kierownika, commercial code)
    private class TInfoOutput implements IInfoOutput {
        /**
         * A fresh answer requests reversal with client cancellation until eftCallbackInfo sets
         * reverse explicitly.
         */
        private boolean reverse = true;
        private TUposEftEnums.EEFTClientAPI_ReverseReason reverseReason = TUposEftEnums.EEFTClientAPI_ReverseReason.eEFTClientAPI_RR_ClientCancellation;
        private String approvalCode = "";
        private String bossPassword = "";
        private String commercialCode = "";

        @Override
        public boolean getReverse() {
            return reverse;
        }

        @Override
        public TUposEftEnums.EEFTClientAPI_ReverseReason getReverseReason() {
            return reverseReason;
        }

        @Override
        public String getApprovalCode() {
            return approvalCode;
        }

        @Override
        public String getBossPassword() {
            return bossPassword;
        }

        @Override
        public String getCommercialCode() {
            return commercialCode;
        }

        void setApprovalCode(String approvalCode) {
            this.approvalCode = approvalCode;
        }

        void setBossPassword(String bossPassword) {
            this.bossPassword = bossPassword;
        }

        void setCommercialCode(String commercialCode) {
            this.commercialCode = commercialCode;
        }

        void setReverse(boolean reverse) {
            this.reverse = reverse;
        }

        void setReverseReason(TUposEftEnums.EEFTClientAPI_ReverseReason reverseReason) {
            this.reverseReason = reverseReason;
        }
    }

    // adapter danych wydruku z serwera EFT, uzupełniony o dane kasy, transakcji, kasjera i sklepu
    private class TPrintableDataAdapter implements ICardPaymentPrinter.IEFTPrintableData {
        /**
         * Most fields pass through to the server's print data. POS number, POS transaction number,
         * cashier name and shop info come from the editor instead.
         */
        private final ICardPaymentPrinter.IEFTPrintableData data;
        private final int POSNumber;
        private final int POSTransactionNumber;
        private final String CashierName;
        private final IShopInfo shopInfo;

        TPrintableDataAdapter(ICardPaymentPrinter.IEFTPrintableData data, int posNumber, int posTransactionNumber, String cashierName, IShopInfo shopInfo) {
            this.data = data;
            POSNumber = posNumber;
            POSTransactionNumber = posTransactionNumber;
            CashierName = cashierName;
            this.shopInfo = shopInfo;
        }

        @Override
        public String getTransactionType() {
            return data.getTransactionType();
        }

        @Override
        public GregorianCalendar getDateTimeTransaction() {
            return data.getDateTimeTransaction();
        }

        @Override
        public String getCardAcceptorTerminalIdentification() {
            return data.getCardAcceptorTerminalIdentification();
        }

        @Override
        public String getCardAcceptorIdentificationCodeMID() {
            return data.getCardAcceptorIdentificationCodeMID();
        }

        @Override
        public int getTransactionNumber() {
            return data.getTransactionNumber();
        }

        @Override
        public int getBatchNumber() {
            return data.getBatchNumber();
        }

        @Override
        public int getSTAN() {
            return data.getSTAN();
        }

        @Override
        public int getPOSNumber() {
            return POSNumber;
        }

        @Override
        public int getPOSTransactionNumber() {
            return POSTransactionNumber;
        }

        @Override
        public String getCardName() {
            return data.getCardName();
        }

        @Override
        public String getCommercialCode() {
            return data.getCommercialCode();
        }

        @Override
        public String getCardDataInputModeIndicator() {
            return data.getCardDataInputModeIndicator();
        }

        @Override
        public String getPrimaryAccountNumber_Receipt() {
            return data.getPrimaryAccountNumber_Receipt();
        }

        @Override
        public GregorianCalendar getDateExpiration() {
            return data.getDateExpiration();
        }

        @Override
        public int getAmountTransaction() {
            return data.getAmountTransaction();
        }

        @Override
        public String getCardHolderVerificationIndicator() {
            return data.getCardHolderVerificationIndicator();
        }

        @Override
        public String getApprovalCode() {
            return data.getApprovalCode();
        }

        @Override
        public String getAuthorizationSourceCode() {
            return data.getAuthorizationSourceCode();
        }

        @Override
        public String getPOSCashierName() {
            return CashierName;
        }

        @Override
        public IShopInfo getPOSShopInfo() {
            return shopInfo;
        }

        @Override
        public String getMessageReceipt() {
            return data.getMessageReceipt();
        }

        @Override
        public String getResponseCode() {
            return data.getResponseCode();
        }

        @Override
        public INumber getCashbackAmountAuthorized() {
            return data.getCashbackAmountAuthorized();
        }

        @Override
        public INumber getDCC_ConversionCommision() {
            return data.getDCC_ConversionCommision();
        }

        @Override
        public String getDCC_ConversionMarkUp() {
            return data.getDCC_ConversionMarkUp();
        }

        @Override
        public String getDCC_ConversionMarkUpText() {
            return data.getDCC_ConversionMarkUpText();
        }

        @Override
        public INumber getDCC_ConversionRate() {
            return data.getDCC_ConversionRate();
        }

        @Override
        public INumber getDCC_CurrencyAmount() {
            return data.getDCC_CurrencyAmount();
        }

        @Override
        public String getDCC_CurrencyShortcut() {
            return data.getDCC_CurrencyShortcut();
        }

        /**
         * DCC statement, reference code, ATC, authorization text and service are returned empty,
         * and the authorization method as unknown, whatever the server sent. The DCC service name
         * is a fixed text.
         */
        @Override
        public String getDCC_Statement() {
            return "";
        }

        @Override
        public String getDCC_Service() {
            return "UPOS ETF";
        }

        @Override
        public String getEMV_AAC() {
            return data.getEMV_AAC();
        }

        @Override
        public String getEMV_AID() {
            return data.getEMV_AID();
        }

        @Override
        public String getEMV_ARQC() {
            return data.getEMV_ARQC();
        }

        @Override
        public String getEMV_TC() {
            return data.getEMV_TC();
        }

        @Override
        public String getReferenceCode() {
            return "";
        }

        @Override
        public String getEMV_ATC() {
            return "";
        }

        @Override
        public AUTORIZATION_METHOD getAuthorizationMethod() {
            return AUTORIZATION_METHOD.UNKNOWN;
        }

        @Override
        public String getAuthorizationText() {
            return "";
        }

        @Override
        public String getService() {
            return "";
        }
    }
}
