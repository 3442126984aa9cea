/*
 * Implements the sales-import interface as a no-op. Every import, commit, rollback, auto-commit
 * and setDoc call does nothing, and the getters return fixed values. Callers get today's date,
 * zero ids and amounts, no accepted changes and no document, so the import flow can run without
 * touching the database.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import pl.com.galnolix.pcm72db.EPcmSalesImport;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TSpoofPcmSalesImport implements IPcmSalesImport{

    @Override
    public void importReceipt(UdrStruct doc, ISqlDbResource resource, boolean doCommit) throws EPcmSalesImport {}

    @Override
    public void importRefund(ICollectorPcmPremiumDataExchange.IReceiptRefundDesc refund, ISqlDbResource resource, boolean doCommit) throws EPcmSalesImport {

    }

    @Override
    public UdrStruct acceptChanges(ISqlDbResource resource, boolean doCommit) throws EPcmSalesImport {
        // Returns null rather than an accepted-changes struct, so callers must be ready for a null
        // result.
        return null;
    }

    @Override
    public void commit() {}

    @Override
    public void rollback() {}

    @Override
    public void setAutoCommit(boolean value) {}

    @Override
    public void importBill(UdrStruct bill, ISqlDbResource resource, boolean doCommit) { }

    @Override
    public void importDeleteReceipt(UdrStruct refundDoc, ISqlDbResource resource, boolean doCommit) { }

    @Override
    public void importPayIn(UdrStruct payIn, ISqlDbResource resource, boolean doCommit) { }

    @Override
    public void importPayOut(UdrStruct payOut, ISqlDbResource resource, boolean doCommit) { }

    @Override
    public IDateTime getDate() {
        // Takes the current date-time and strips the time part with TTools.asDateOnly, so calls
        // made on the same day give the same date.
        return TTools.asDateOnly(TDateTimeFactory.createDateTime());
    }

    @Override
    public int getKasaId() {
        return 0;
    }

    @Override
    public int getMagId() {
        return 0;
    }

    @Override
    public INumber getNettoMag() {
        return TNumbersFactory.ZERO;
    }

    @Override
    public INumber getPodatekMag() {
        return TNumbersFactory.ZERO;
    }

    @Override
    public boolean checkIsDocUpdated(UdrStruct receipt, ISqlDbResource resource, boolean doCommit) throws EPcmSalesImport {
        // Always reports the document as not updated, so checks that rely on it never see a
        // change.
        return false;
    }
    
    @Override
    public Pcm72Dok getDoc() {
        // No document is held and setDoc discards its argument, so this stays null even after
        // setDoc is called.
        return null;
    }
    
    @Override
    public void setDoc(Pcm72Dok doc) {
    }

}
