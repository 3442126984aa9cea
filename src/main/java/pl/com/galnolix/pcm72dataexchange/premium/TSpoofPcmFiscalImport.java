/*
 * Implements IPcmFiscalImport as a no-op for modes that write no fiscal data: every import,
 * accept, commit and rollback call does nothing, and nothing is written.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Fiscal import of the modes that write no fiscal data: imports are ignored, the id is 0.
 */
class TSpoofPcmFiscalImport implements IPcmFiscalImport {

  public void setAutoCommit(boolean autoCommit) {}

  public void importReceipt(UdrStruct receipt) {}

  public void importDeletedReceipt(UdrStruct receipt) {}

  public void importPayIn(UdrStruct payment) {}

  public void importPayOut(UdrStruct payment) {}

  public void importBill(UdrStruct bill) {}

  public void importFiscalReportDaily(UdrStruct report) {}

  public void importExtTotal(INumber nettoMag, INumber podatekMag) {}

  /**
   * This neither writes anything nor throws.
   */
  public void acceptChanges(ISqlDbResource resource) {}

  public void commit() {}

  public void rollback() {}

  /**
   * Callers get 0 rather than a real document id.
   */
  public int getDokId() {
    return 0;
  }

  public int getKasaId() {
    return 0;
  }

  public IDateTime getDate() {
    // This returns today's date at the moment of the call, without the time, so it can change
    // between calls.
    return TTools.asDateOnly(TDateTimeFactory.createDateTime());
  }
}
