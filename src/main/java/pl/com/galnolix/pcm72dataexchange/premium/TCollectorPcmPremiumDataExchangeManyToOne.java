/*
 * Collects the records of all POS into one sales and one fiscal import per day, built for the
 * fixed POS number pn. Both getters look up by getKey(czas), which ignores their posNo argument,
 * and create the import on first use. The three many-to-one premium modes use the factory; any
 * other mode gets a spoof import. Created imports have auto-commit off, so their changes wait for
 * exportCompleted.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.TPcm72Db;
import pl.com.galnolix.pcm72dataexchange.TPcm72DbxDataSource;
import pl.com.galnolix.pcm72db.EPcmFiscalImport;
import pl.com.galnolix.pcm72db.EPcmSalesImport;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.utilities.datetime.IDateTime;

class TCollectorPcmPremiumDataExchangeManyToOne extends ACollectorPcmPremiumDataExchange
        implements ICollectorPcmPremiumDataExchange {

  /**
   * POS number every document is created and keyed under.
   */
  private int pn;

  TCollectorPcmPremiumDataExchangeManyToOne(TPcm72DbxDataSource.Pcm72DataSourceDokWriteType mode, int pn, TPcm72Db db,
          IEventJournal logger) {
    super(mode, db, logger);
    this.pn = pn;
  }

  /**
   * Synchronized so a lookup and its following put cannot interleave with another call, which
   * could create two imports for one day.
   */
  synchronized IPcmFiscalImport getFiscalDoc(IDateTime czas, int posNo) throws ESqlDbException {
    try {
      int key = getKey(czas);
      IPcmFiscalImport fdoc = fiscalImport.get(Integer.valueOf(key));
      if (fdoc == null) {
        switch (workMode) {
          case Premium_Write_Receipt:
          case Premium_Write_Receipt_WithCustomer:
          case Premium_No_Write_Receipt:
            // Passes true where the one-to-one collector passes false.
            fdoc = TPcmSalesAndDataFiscalImportFactory.createFiscalImportDoc(pn, czas, true, logger,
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
      int key = getKey(czas);
      IPcmSalesImport sdoc = salesImport.get(Integer.valueOf(key));
      if (sdoc == null) {

        boolean dodajNowyDokument = true;
        switch (workMode) {
          case Premium_No_Write_Receipt:
            sdoc = TPcmSalesAndDataFiscalImportFactory.createSalesImportDoc_NoReceipt(dodajNowyDokument, pn, czas,
                    db.isObslugaWieluKontKlienta(), logger, getResource(), db.getLastAddedIdSql());
            break;
          case Premium_Write_Receipt:
            sdoc = TPcmSalesAndDataFiscalImportFactory.createSalesImportDoc_ReceiptAll(dodajNowyDokument, pn, czas,
                    db.isObslugaWieluKontKlienta(), logger, getResource(), db.getLastAddedIdSql());
            break;
          case Premium_Write_Receipt_WithCustomer:
            sdoc = TPcmSalesAndDataFiscalImportFactory.createSalesImportDoc_ReceiptWithCustomer(dodajNowyDokument, pn,
                    czas, db.isObslugaWieluKontKlienta(), logger, getResource(), db.getLastAddedIdSql());
            break;
          default:
            sdoc = new TSpoofPcmSalesImport();
            break;
        }
        sdoc.setAutoCommit(false);
        salesImport.put(Integer.valueOf(key), sdoc);
      }

      return sdoc;
    } catch (EPcmSalesImport e) {
      throw new ESqlDbException(e.getMessage(), e);
    }
  }

  /**
   * hashCode of the day and pn, so records of any POS on one day share a key.
   */
  private int getKey(IDateTime czas) {
    return hashCode(czas, pn);
  }

  @Override
  public int getKey(IDateTime czas, int posNo) {
    return hashCode(czas, posNo);
  }
}
