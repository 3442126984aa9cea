/*
 * Collects records into one sales and one fiscal import per POS and day, keying both maps by
 * getKey(czas, posNo) and passing posNo to the factory. Each getter creates its import on first
 * use: the three one-to-one premium modes use the factory, and any other mode gets a spoof import.
 * Imports start with auto-commit off, leaving the write to exportCompleted.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.TPcm72Db;
import pl.com.galnolix.pcm72dataexchange.TPcm72DbxDataSource;
import pl.com.galnolix.pcm72db.EPcmFiscalImport;
import pl.com.galnolix.pcm72db.EPcmSalesImport;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.utilities.datetime.IDateTime;

class TCollectorPcmPremiumDataExchangeOneToOne extends ACollectorPcmPremiumDataExchange
        implements ICollectorPcmPremiumDataExchange {

  TCollectorPcmPremiumDataExchangeOneToOne(TPcm72DbxDataSource.Pcm72DataSourceDokWriteType mode, TPcm72Db db,
          IEventJournal logger) {
    super(mode, db, logger);
  }

  /**
   * Synchronized so a lookup and its following put cannot interleave with another call on this
   * collector, which could create two imports for one key.
   */
  synchronized IPcmFiscalImport getFiscalDoc(IDateTime czas, int posNo) throws ESqlDbException {
    try {
      int key = getKey(czas, posNo);
      IPcmFiscalImport fdoc = fiscalImport.get(Integer.valueOf(key));
      if (fdoc == null) {
        switch (workMode) {
          case Premium_OneToOne_No_Write_Receipt:
          case Premium_OneToOne_Write_Receipt_WithCustomer:
          case Premium_OneToOne_Write_Receipt:
            // Passes false where the many-to-one collector passes true.
            fdoc = TPcmSalesAndDataFiscalImportFactory.createFiscalImportDoc(posNo, czas, false, logger,
                    this.getResource(), db.getLastAddedIdSql());
            break;
          default:
            fdoc = new TSpoofPcmFiscalImport();
            break;
        }
        fdoc.setAutoCommit(false);
        fiscalImport.put(Integer.valueOf(key), fdoc);
      }
      return fdoc;
    } catch (EPcmFiscalImport e) {
      throw new ESqlDbException(e.getMessage(), e);
    }
  }

  synchronized IPcmSalesImport getSalesDoc(IDateTime czas, int posNo) throws ESqlDbException {
    try {
      int key = getKey(czas, posNo);
      IPcmSalesImport sdoc = salesImport.get(Integer.valueOf(key));
      if (sdoc == null) {
        boolean dodajNowyDokument = true;
        switch (workMode) {
          case Premium_OneToOne_No_Write_Receipt:
            sdoc = TPcmSalesAndDataFiscalImportFactory.createSalesImportDoc_NoReceipt(dodajNowyDokument, posNo, czas,
                    db.isObslugaWieluKontKlienta(), logger, getResource(), db.getLastAddedIdSql());
            break;
          case Premium_OneToOne_Write_Receipt:
            sdoc = TPcmSalesAndDataFiscalImportFactory.createSalesImportDoc_ReceiptAll(dodajNowyDokument, posNo, czas,
                    db.isObslugaWieluKontKlienta(), logger, getResource(), db.getLastAddedIdSql());
            break;
          case Premium_OneToOne_Write_Receipt_WithCustomer:
            sdoc = TPcmSalesAndDataFiscalImportFactory.createSalesImportDoc_ReceiptWithCustomer(dodajNowyDokument,
                    posNo, czas, db.isObslugaWieluKontKlienta(), logger, getResource(), db.getLastAddedIdSql());
            break;
          default:
            sdoc = new TSpoofPcmSalesImport();
            break;
        }
        // With auto-commit off the import holds its changes until exportCompleted commits or rolls
        // it back.
        sdoc.setAutoCommit(false);
        salesImport.put(Integer.valueOf(key), sdoc);
      }

      return sdoc;
    } catch (EPcmSalesImport e) {
      throw new ESqlDbException(e.getMessage(), e);
    }
  }

  @Override
  public int getKey(IDateTime czas, int posNo) {
    return hashCode(czas, posNo);
  }

}
