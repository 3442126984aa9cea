/*
 * Creates the Premium POS import objects. The public entry point chooses a collector class from
 * the write mode's name. Package-level helpers give collectors a fiscal import and one of three
 * sales imports, and the three sales helpers differ only in the IPcmSalesImportType they pass.
 * Each sales import is always created with the third constructor argument set to true.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.TPcm72Db;
import pl.com.galnolix.pcm72dataexchange.TPcm72DbxDataSource.Pcm72DataSourceDokWriteType;
import pl.com.galnolix.pcm72db.EPcmFiscalImport;
import pl.com.galnolix.pcm72db.EPcmSalesImport;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Creates the Premium POS import into the back office: the collector for a write mode and, for the
 * collectors, the sales and fiscal documents of one POS and day. Sales imports always change stock.
 */
public class TPcmSalesAndDataFiscalImportFactory {

  /**
   * Collector of the mode: Premium_OneToOne_* - each POS into its own documents, Premium_* - all POS
   * into the documents of POS posNumber; null mode - a collector that refuses every call.
   */
  public static ICollectorPcmPremiumDataExchange createCollector(Pcm72DataSourceDokWriteType mode, int posNumber, TPcm72Db db,
      IEventJournal log) {
    // A null mode gives the spoof collector instead of failing.
    if (mode == null) {
      return new TCollectorPcmPremiumDataExchangeSpoof();
    }
    // The choice depends only on the name prefix, so a new mode needs the right prefix to reach
    // the one-to-one collector.
    return mode.name().startsWith("Premium_OneToOne_") ? new TCollectorPcmPremiumDataExchangeOneToOne(mode, db, log)
        : new TCollectorPcmPremiumDataExchangeManyToOne(mode, posNumber, db, log);
  }

  /**
   * The constructor resolves the till at once, so an unknown POS number fails here.
   */
  static IPcmFiscalImport createFiscalImportDoc(int posNumber, IDateTime date, boolean manyPos, IEventJournal log,
      ISqlDbResource res, String lastIdSql) throws EPcmFiscalImport {
    return new TPcmFiscalImport(posNumber, date, manyPos, log, res, lastIdSql);
  }

  /** newDocument - the day's document of the POS is created when missing (always so). */
  static IPcmSalesImport createSalesImportDoc_NoReceipt(boolean newDocument, int posNumber, IDateTime date, boolean customerAccounts,
      IEventJournal log, ISqlDbResource res, String lastIdSql) throws EPcmSalesImport {
    // This uses the None import type, with the same remaining arguments as the other two
    // factories.
    return new TPcmSalesImport(IPcmSalesImport.IPcmSalesImportType.None, date, true, posNumber, customerAccounts, log, res, lastIdSql);
  }

  static IPcmSalesImport createSalesImportDoc_ReceiptAll(boolean newDocument, int posNumber, IDateTime date, boolean customerAccounts,
      IEventJournal log, ISqlDbResource res, String lastIdSql) throws EPcmSalesImport {
    // This uses the All import type.
    return new TPcmSalesImport(IPcmSalesImport.IPcmSalesImportType.All, date, true, posNumber, customerAccounts, log, res, lastIdSql);
  }

  static IPcmSalesImport createSalesImportDoc_ReceiptWithCustomer(boolean newDocument, int posNumber, IDateTime date,
      boolean customerAccounts, IEventJournal log, ISqlDbResource res, String lastIdSql) throws EPcmSalesImport {
    // This uses the WithCustomer import type.
    return new TPcmSalesImport(IPcmSalesImport.IPcmSalesImportType.WithCustomer, date, true, posNumber, customerAccounts, log, res,
        lastIdSql);
  }
}
