/*
 * Runs one demo card sale through the UposEft service from the command line, with this class
 * acting as both the receipt printer and the on-screen editor. main chooses a configuration file,
 * start reads its UposEft section, builds the demo service with this object as printer, opens a
 * transaction whose visual editor listener is an inner TCardPaymentVE, and executes a sale
 * payment. The printer and editor callbacks only log their calls to standard output, return fixed
 * answers or do nothing, so the console shows which callbacks the service invoked and in what
 * order. Any exception from the chain is printed and the program then ends.
 */
package test;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentAcceptanceListener;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.TCardPaymentFactory;
import pl.com.galnolix.cardpayment.uposeft.TUposEftFactory;
import pl.com.galnolix.fiscalprinter.EFiscalPrinterException;
import pl.com.galnolix.fiscalprinter.TFPPrintLine;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TTestUposEft implements ICardPaymentPrinter {

    public static void main(String[] args) {
       new TTestUposEft().start(args.length > 0 ? args[0] : "c:\\Projects\\Java\\PcPos7\\baza\\pcpos7.conf");
    }

    private void start(String profile) {
       // The configuration file path comes from the first argument (old fixed path as default); the
       // section name below chooses which part of it is read.
       String section = "UposEft";
      
       // The controller is bound to the same section name that the single-section view is then
       // created for, so both read the UposEft part of the profile.
       ISIngleSectionConfigParams singleSectionParams = AppConfigFactory.createSingleSectionParams(AppConfigFactory.createConfigParamController(profile, section, ""), section);

        try {
            // The calls are chained: the demo service is built with this object as its printer,
            // createTransaction attaches a new TCardPaymentVE as the visual editor listener, and
            // executePayment runs a sale (CPD_Sale) whose editor is built with TEN and ZERO as its
            // two number arguments plus the remaining fixed values; a failure at any step lands in
            // the catch below.
            TUposEftFactory.createServiceUposEftDemo(singleSectionParams, this, null, null)
                    .createTransaction(new TCardPaymentVE())
                    .executePayment(TCardPaymentFactory.createCardPaymentEditor(ICardPaymentEditor.CP_Direction.CPD_Sale, false, TNumbersFactory.TEN, TNumbersFactory.ZERO, 1, 123, 1, "Anna Przykladowa", null, "", null, "", "", null));
        } catch (Exception e) {
            // Errors are only printed, so main returns normally even when the payment fails.
            e.printStackTrace();
        }
    }

    @Override
    public boolean isInTransaction() throws EFiscalPrinterException {
        // Always reports that no fiscal transaction is open on the printer.
        return false;
    }

    public void printCardPaymentDailyReport(IEFTDailyReportPrintableData report) throws ECardPaymentPrinterException {
    }
    
    @Override
    public void printCardPaymentDailyReport(IEFTDailyReportPrintableData report, REPORT_MODE report_mode)throws ECardPaymentPrinterException{
        
    }

    @Override
    public void printCardPaymentDocument(String[] lines, String title) throws ECardPaymentPrinterException {
    }

    @Override
    public void printCardPaymentDocument(TFPPrintLine[] lines) throws ECardPaymentPrinterException {
    }

    @Override
    public int getCardPaymentDocumentNormalLineLenght(){
        // Both line-length queries return 0, as this stub formats and prints no document lines.
        return 0;
    }
    
    @Override
    public int getCardPaymentDocumentBoldLineLenght(){
        return 0;
    }

    @Override
    public void freePrinter(boolean wait, boolean retry_logon, String station) throws ECardPaymentPrinterException {
    }

    @Override
    public void printRTAP(IEFTPrintableData fptd, boolean bln) throws ECardPaymentPrinterException {
        // Each printRT callback only logs its name with a PRINTER prefix and ignores the printable
        // data and the flag, so the output shows which of them the service invoked.
        System.out.println("PRINTER: printRTAP()");
    }

    @Override
    public void printRTAN(IEFTPrintableData fptd, boolean bln) throws ECardPaymentPrinterException {
        System.out.println("PRINTER: printRTAN()");
    }

    @Override
    public void printRTAS(IEFTPrintableData fptd, boolean bln) throws ECardPaymentPrinterException {
        System.out.println("PRINTER: printRTAS()");
    }

    @Override
    public void printRTC(IEFTPrintableData fptd, boolean bln) throws ECardPaymentPrinterException {
        System.out.println("PRINTER: printRTC()");
    }

    @Override
    public void printRTD(IEFTPrintableData fptd, boolean bln) throws ECardPaymentPrinterException {
        System.out.println("PRINTER: printRTD()");
    }

    @Override
    public void printRTE(IEFTPrintableData fptd, boolean bln) throws ECardPaymentPrinterException {
        System.out.println("PRINTER: printRTE()");
    }
    
    /**
     * Logs acceptance events, including the account string, and cancellation events under an
     * ACC_LISTENER prefix.
     */
    private class TCardPaymentAccListener implements ICardPaymentAcceptanceListener{

        @Override
        public void onAcceptance(String account, boolean bln) {
            System.out.println("ACC_LISTENER: onAcceptance(), account: " + account);
        }

        @Override
        public void onCancellance() {
            System.out.println("ACC_LISTENER: onCancellance()");
        }
        
    }
    
    /**
     * Scripted editor that answers every prompt without user input: simple requests are logged
     * with an EDITOR prefix, card data comes from a fixed string, and yes/no questions get fixed
     * answers.
     */
    private class TCardPaymentVE implements ICardPaymentVisualEditorListener {

        @Override
        public void closeEditor() {
            System.out.println("EDITOR: closeEditor()");
        }

        @Override
        public ICardPaymentVisualEditorListener.IVEAdvInfo getInfo(String infoExeId){
            System.out.println("EDITOR: getInfo()");
            // No advanced info is supplied; the service receives null for any info id.
            return null;
        }

        @Override
        public String getMSRTrack2(String mask) throws ECardPaymentException {
            System.out.println("EDITOR: getMSRTrack2()");
            // Returns the same fixed track data on every call and ignores the mask, so the payment
            // can run without a magnetic stripe reader.
            return "4000000000000002";
        }
 
        @Override
        public boolean getYesNo(String question) {
            System.out.println("EDITOR: getYesNo(\"" + question + "\")");
            // This simple form always confirms, while the overload taking a break listener and
            // action destination always declines.
            return true;
        }

        @Override
        public void lockEditor() {
            System.out.println("EDITOR: lockEditor()");
        }

        @Override
        public void setMessage(String comment) {
            System.out.println("EDITOR: setMessage(\"" + comment + "\")");
        }

        @Override
        public void unlockEditor() {
            System.out.println("EDITOR: unlockEditor()");
        }

        @Override
        public void showErrorMessage(String comment) {
            // Only this single-argument overload logs, and it does not print the message text; the
            // overload taking an exception logs nothing.
            System.out.println("EDITOR: showErrorMessage()");
        }

        @Override
        public void showErrorMessage(String error, Exception exception) {
        }

        @Override
        public void lockCancel() {
        }

        @Override
        public void unlockCancel() {
        }

        @Override
        public ICardPaymentVisualEditorListener.IVEExtInfo getExtInfo(EVEDialogType infoData, String caption, String desc, EVEInputMode inputMode, int len, int lines, EVEAuthorityLevel aLevel, IVEShouldBreakListener breakListener) {
            // No extended input is provided for any dialog type; null is returned whatever the
            // caption, input mode, length or authority level.
            return null;
        }

        @Override
        public boolean getYesNo(String string, IVEShouldBreakListener ivesbl, ACTION_DESTINATION action_destination) {
            return false;
        }

        @Override
        public boolean isCanceled() {
            // Never reports cancellation to the service.
            return false;
        }
        
    }
    
}
