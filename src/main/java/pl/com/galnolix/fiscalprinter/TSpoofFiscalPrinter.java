/*
 * Stands in for a fiscal printer when no device is attached. Every transport hook of
 * TFiscalPrinterThermal102 is overridden so packets only go to debugIt with an "SPOOF:" prefix,
 * status reads just clear the status, and the device clock is the computer's current time, which
 * cannot be set. Receipt handling still runs in the superclass. Transaction state rests only on
 * openedReceiptId, which isInTransaction tests for null.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Drukarka fiskalna bez urzadzenia: przyjmuje kazdy rozkaz i nic nie drukuje, pilnuje tylko
 * identyfikatora otwartego paragonu i sum sterownika. Zegar to zegar komputera.
 */
class TSpoofFiscalPrinter extends TFiscalPrinterThermal102 {

    TSpoofFiscalPrinter(ISIngleSectionConfigParams deviceConfig, ISIngleSectionConfigParams presConfig, IEventJournal eventJournal)
            throws EFiscalPrinterException {
        super(deviceConfig, presConfig, eventJournal, null);
    }

    @Override protected void openConnection() {}
    @Override public void closeConnection() {}
    @Override protected void sendOnly(String packet) {debugIt("SPOOF:", packet, 1);}
    /**
     * The timeout is ignored and no reply is read, so the packet is only logged like any other.
     */
    @Override protected void sendAndCheck(String packet, int timeout) {sendOnly(packet);}
    @Override protected void sendAndCheckOnlyOnce(String packet) {sendOnly(packet);}
    @Override protected boolean checkDLE(int timeout) {return false;}
    @Override public boolean isInTransaction() {return openedReceiptId != null;}
    @Override public boolean isSpoofFiscalPrinter() {return true;}
    @Override public IDateTime getDeviceDateTime() {return TDateTimeFactory.createDateTime();}
    @Override public void setDeviceDateTime(IDateTime dt) {}
    @Override protected void readStatus() {status.clear();}
    @Override protected void sendEndTransaction(String command) {sendOnly(command);}

    @Override
    public IFPTransactionId beginFiscalReceipt(IFPOperator operator, String cashierName, String posName, boolean isInvoice,
            IFPAirlineTicketInfo airlineTicketInfo, String customerNip) throws EFiscalPrinterException {
        // Only one receipt may be open at a time: calling beginFiscalReceipt again before
        // openedReceiptId is cleared throws OPERATION_NOT_POSSIBLE and never reaches the
        // superclass.
        if (openedReceiptId != null) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TSpoofFiscalPrinter.Transakcja_nie_zostala_zainicjowana"),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
        }
        return super.beginFiscalReceipt(operator, cashierName, posName, isInvoice, airlineTicketInfo, customerNip);
    }
}
