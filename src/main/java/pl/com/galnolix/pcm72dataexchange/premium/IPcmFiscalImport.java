/*
 * Collects one POS's fiscal data for one day in memory and writes it to the back office. The
 * import methods only gather data, and acceptChanges performs the write. With autoCommit off, the
 * caller decides through commit or rollback whether the gathered amounts become the new base.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import pl.com.galnolix.pcm72db.EPcmFiscalImport;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Fiscal data of one POS and day collected in memory (receipts, cancellations, pay-ins and
 * pay-outs, bills, the daily report) and written to the back office by acceptChanges.
 */
interface IPcmFiscalImport {

  /**
   * When this is true, acceptChanges calls commit itself after a successful write.
   */
  void setAutoCommit(boolean autoCommit);

  void importReceipt(UdrStruct receipt) throws UdrException;

  void importDeletedReceipt(UdrStruct receipt) throws UdrException;

  void importPayIn(UdrStruct payment) throws UdrException;

  void importPayOut(UdrStruct payment) throws UdrException;

  void importBill(UdrStruct bill) throws UdrException;

  void importFiscalReportDaily(UdrStruct report) throws UdrException;

  /** Warehouse totals of the sales document of the same POS and day. */
  void importExtTotal(INumber nettoMag, INumber podatekMag);

  /**
   * This writes the current totals, and any failure is reported as EPcmFiscalImport.
   */
  void acceptChanges(ISqlDbResource resource) throws EPcmFiscalImport;

  /**
   * This makes the gathered amounts part of the totals written by later calls.
   */
  void commit();

  /**
   * This drops the amounts gathered since the last commit, and nothing already in the database is
   * undone.
   */
  void rollback();

  /**
   * This is set only by acceptChanges.
   */
  int getDokId();

  int getKasaId();

  IDateTime getDate();
}
