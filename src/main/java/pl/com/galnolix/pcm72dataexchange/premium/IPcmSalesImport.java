/*
 * One sales import document as the collector drives it. Records are fed in through the import
 * methods, and then acceptChanges writes the document with the given resource inside an open
 * database transaction. After that, commit or rollback follows, depending on whether that
 * transaction committed.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import pl.com.galnolix.pcm72db.EPcmSalesImport;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public abstract interface IPcmSalesImport
{
  public abstract UdrStruct acceptChanges(ISqlDbResource paramISqlDbResource, boolean paramBoolean)
    throws EPcmSalesImport;

  public abstract void setAutoCommit(boolean paramBoolean);

  public abstract void commit();

  public abstract void rollback();

  /**
   * Together with getDate, decides which import per kasa survives pruning.
   */
  public abstract int getKasaId();

  public abstract IDateTime getDate();

  /**
   * Warehouse whose prices value the receipt items.
   */
  public abstract int getMagId();

  /**
   * Netto and tax warehouse totals handed to the paired fiscal import before it is accepted.
   */
  public abstract INumber getNettoMag();

  public abstract INumber getPodatekMag();

  /**
   * Its result becomes the IsDocUpdated field and decides whether a deleted receipt reaches
   * importDeleteReceipt.
   */
  public abstract boolean checkIsDocUpdated(UdrStruct paramUdrStruct, ISqlDbResource paramISqlDbResource, boolean paramBoolean)
    throws EPcmSalesImport;

  public abstract void importReceipt(UdrStruct paramUdrStruct, ISqlDbResource paramISqlDbResource, boolean paramBoolean)
    throws EPcmSalesImport;

  public abstract void importRefund(ICollectorPcmPremiumDataExchange.IReceiptRefundDesc paramIReceiptRefundDesc, ISqlDbResource paramISqlDbResource, boolean paramBoolean)
    throws EPcmSalesImport;

  public abstract void importPayIn(UdrStruct paramUdrStruct, ISqlDbResource paramISqlDbResource, boolean paramBoolean);

  public abstract void importPayOut(UdrStruct paramUdrStruct, ISqlDbResource paramISqlDbResource, boolean paramBoolean);

  public abstract Pcm72Dok getDoc();

  public abstract void setDoc(Pcm72Dok paramPcm72Dok);

  public abstract void importBill(UdrStruct paramUdrStruct, ISqlDbResource paramISqlDbResource, boolean paramBoolean);

  public abstract void importDeleteReceipt(UdrStruct paramUdrStruct, ISqlDbResource paramISqlDbResource, boolean paramBoolean);

  public static enum IPcmSalesImportType
  {
     None, WithCustomer, All;
  }
}
