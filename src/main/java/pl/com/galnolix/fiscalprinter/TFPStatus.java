/*
 * Read-only printer status rebuilt from a UdrStruct. The constructor reads each flag and value
 * pair by field name, turns Cash into an INumber and WorkMode into the FPWorkMode constant of that
 * name. It converts each totalizer row through TRemoteFPWorker.fpTotalizersFromUdrTab. Once built
 * the object never changes, and every getter returns a stored value. The is-flags sit beside their
 * values so callers can tell which values the sender marked as present.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/** Stan drukarki odebrany od zdalnej drukarki (UDR zapisany przez TRemoteFPWorker.fpStatus2Udr). */
public class TFPStatus implements IFiscalPrinter.IFPStatus {

    private final boolean isReceiptCount, isInvoiceCount, isReportCount, isTotalizers, isTotalizersFV, isCash, isWorkMode;
    private final boolean isRAMClearCount, isUniqueNumber, isVersionInfo;
    private final int receiptCount, invoiceCount, reportCount, ramClearCount;
    private final IFiscalPrinter.IFPTotalizer[] totalizers, totalizersFV;
    private final INumber cash;
    private final IFiscalPrinter.FPWorkMode workMode;
    private final String uniqueNumber, deviceType, firmwareVersion;

    /**
     * Every field name must be present with the expected type. Any UdrException from a getter
     * propagates, so no partly filled object is ever returned. WorkMode must match an FPWorkMode
     * constant name exactly, otherwise Enum.valueOf throws IllegalArgumentException, which is not
     * caught here.
     */
    public TFPStatus(UdrStruct udr) throws UdrException {
        isReceiptCount = udr.getFieldBooleanValue("IsReceiptCount");
        receiptCount = udr.getFieldIntegerValue("ReceiptCount");
        isInvoiceCount = udr.getFieldBooleanValue("IsInvoiceCount");
        invoiceCount = udr.getFieldIntegerValue("InvoiceCount");
        isReportCount = udr.getFieldBooleanValue("IsReportCount");
        reportCount = udr.getFieldIntegerValue("ReportCount");
        isTotalizers = udr.getFieldBooleanValue("IsTotalizers");
        // Both totalizer tables are always converted, whatever IsTotalizers and IsTotalizersFV
        // say. The flags are only stored next to the arrays.
        totalizers = totalizers(udr.getFieldTableValue("Totalizers"));
        isTotalizersFV = udr.getFieldBooleanValue("IsTotalizersFV");
        totalizersFV = totalizers(udr.getFieldTableValue("TotalizersFV"));
        isCash = udr.getFieldBooleanValue("IsCash");
        cash = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("Cash"));
        isWorkMode = udr.getFieldBooleanValue("IsWorkMode");
        workMode = IFiscalPrinter.FPWorkMode.valueOf(udr.getFieldStringValue("WorkMode"));
        isRAMClearCount = udr.getFieldBooleanValue("IsRAMClearCount");
        ramClearCount = udr.getFieldIntegerValue("RAMClearCount");
        isUniqueNumber = udr.getFieldBooleanValue("IsUniqueNumber");
        uniqueNumber = udr.getFieldStringValue("UniqueNumber");
        isVersionInfo = udr.getFieldBooleanValue("IsVersionInfo");
        deviceType = udr.getFieldStringValue("DeviceType");
        firmwareVersion = udr.getFieldStringValue("FirmwareVersion");
    }

    /**
     * Builds an array of exactly t.getCount() entries, converting rows in index order. Each row is
     * cast to UdrStruct, so a row of another type fails with ClassCastException. An empty table
     * gives a zero-length array, never null.
     */
    private static IFiscalPrinter.IFPTotalizer[] totalizers(UdrTable t) throws UdrException {
        IFiscalPrinter.IFPTotalizer[] r = new IFiscalPrinter.IFPTotalizer[t.getCount()];
        for (int i = 0; i < r.length; i++) {
            r[i] = TRemoteFPWorker.fpTotalizersFromUdrTab((UdrStruct) t.getValue(i));
        }
        return r;
    }

    public boolean isReceiptCount() {return isReceiptCount;}
    public int getReceiptCount() {return receiptCount;}
    /**
     * The finished-receipt pair reuses the ordinary receipt count and flag, so the two pairs
     * always agree.
     */
    public boolean isReceiptFinishedCount() {return isReceiptCount;}
    public int getReceiptFinishedCount() {return receiptCount;}
    public boolean isInvoiceCount() {return isInvoiceCount;}
    public int getInvoiceCount() {return invoiceCount;}
    public boolean isReportCount() {return isReportCount;}
    public int getReportCount() {return reportCount;}
    public boolean isTotalizers() {return isTotalizers;}
    public IFiscalPrinter.IFPTotalizer[] getTotalizers() {return totalizers;}
    public boolean isTotalizersFV() {return isTotalizersFV;}
    public IFiscalPrinter.IFPTotalizer[] getTotalizersFV() {return totalizersFV;}
    public boolean isCash() {return isCash;}
    public INumber getCash() {return cash;}
    public boolean isWorkMode() {return isWorkMode;}
    public IFiscalPrinter.FPWorkMode getWorkMode() {return workMode;}
    public boolean isRAMClearCount() {return isRAMClearCount;}
    public int getRAMClearCount() {return ramClearCount;}
    public boolean isUniqueNumber() {return isUniqueNumber;}
    public String getUniqueNumber() {return uniqueNumber;}
    public boolean isVersionInfo() {return isVersionInfo;}
    public String getDeviceType() {return deviceType;}
    public String getFirmwareVersion() {return firmwareVersion;}
    /** Liczba wydrukow nie jest przesylana. */
    public int getPrintsCount() {return 0;}
    /**
     * Fixed false, paired with getPrintsCount() returning 0, so the print count is always reported
     * as absent.
     */
    public boolean isPrintstCount() {return false;}
}
