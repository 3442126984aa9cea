/*
 * Collects POS records (receipts, cash movements, bills and daily fiscal reports) into per-day
 * sales and fiscal import objects held in two maps. Each send method reads the time and POS number
 * from the record. It then asks the subclass for the matching imports, which getSalesDoc and
 * getFiscalDoc create on first use, and feeds the record to them. exportCompleted accepts every
 * sales import and its fiscal pair in one database transaction, and commits the in-memory objects
 * only after the database commit. fiscalReportDailySend instead writes its fiscal import at once,
 * in its own transaction.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.TPcm72Db;
import pl.com.galnolix.pcm72dataexchange.TPcm72DbxDataSource;
import pl.com.galnolix.pcm72db.EPcmFiscalImport;
import pl.com.galnolix.pcm72db.EPcmSalesImport;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72ProductType;
import pl.com.galnolix.pcm72db.TPcmTowar;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Subclasses choose which records share a document by supplying getKey, getSalesDoc and
 * getFiscalDoc; this class drives the import flow around them.
 */
abstract class ACollectorPcmPremiumDataExchange implements ICollectorPcmPremiumDataExchange
{
  protected TPcm72Db db;

  protected IEventJournal logger;

  /**
   * Sales imports under the int key from hashCode, one per day and POS (or per day for a fixed POS
   * in many-to-one mode); emptied at the end of every exportCompleted.
   */
  protected Map<Integer, IPcmSalesImport> salesImport;


  /**
   * Fiscal imports under the same keys; exportCompleted pairs each one with the sales import of
   * equal key.
   */
  protected Map<Integer, IPcmFiscalImport> fiscalImport;

  /**
   * Selects which factory method the subclasses call; modes outside their switch get spoof
   * imports.
   */
  protected TPcm72DbxDataSource.Pcm72DataSourceDokWriteType workMode;

  ACollectorPcmPremiumDataExchange(TPcm72DbxDataSource.Pcm72DataSourceDokWriteType mode, TPcm72Db db, IEventJournal logger)
  {
    super();
    this.workMode = mode;
    this.db = db;
    this.logger = logger;
    salesImport = new HashMap<>();
    fiscalImport = new HashMap<>();
  }

  /**
   * Sums the warehouse value of items whose PCM product type is 1: CenaMag of the product in
   * warehouse idMag times the quantity, rounded to 4 places. Returns go to ZwrotOpakCenaMag and
   * the rest to SprzedazOpakCenaMag, so CenaMag 2.5 and Quantity 3 add 7.5 to the sale total. A
   * receipt with no such items yields two zeros. The resource is released in finally, so the
   * caller must pass one it won't reuse; any Throwable is rethrown as Exception.
   */
  private UdrStruct obliczWartosciMag(UdrStruct udr, int idMag, ISqlDbResource res) throws Exception
  {
    try {
      TBasicUdrStruct result = new TBasicUdrStruct();
      INumber przychod = TNumbersFactory.ZERO;
      INumber rozchod = TNumbersFactory.ZERO;
      UdrTable dients = udr.getFieldTableValue("DocItems");
      for (int i = 0; i < dients.getCount(); i++) {
        UdrStruct dient = (UdrStruct)dients.getValue(i);
        int idTowaru = TNumbersFactory.createNumber(dient.getFieldStringValue("ProductExtId")).asInt();
        int typTowaru = new Pcm72ProductType(dient.getFieldIntegerValue("ProductType")).getPcmType();
        boolean zwrot = dient.getFieldBooleanValue("IsReturn");
        INumber ilosc = TNumbersFactory.createNumber(dient.getFieldBigDecimalValue("Quantity"));
        if (typTowaru == 1) {
          UdrStruct ldm = TPcmTowar.towarMag(idTowaru, idMag, res, false);
          INumber cenaMag = TNumbersFactory.createNumber(ldm.getFieldBigDecimalValue("CenaMag"));
          INumber wartosc = cenaMag.multiply(ilosc).round(4);
          if (zwrot)
            rozchod = rozchod.add(wartosc);
          else
            przychod = przychod.add(wartosc);
        }
      }
      result.addBigDecimalValue("SprzedazOpakCenaMag", przychod.asBigDecimal());
      result.addBigDecimalValue("ZwrotOpakCenaMag", rozchod.asBigDecimal());
      return result;
    }
    catch (Throwable e) {
      throw new Exception(e.getMessage(), e);
    }
    finally {
      res.release();
    }
  }

  /**
   * Adds the warehouse values and an IsDocUpdated flag (1 or 0) to a copy of the receipt. It then
   * imports the copy by Type: 1 as a receipt into both imports, 2 as a deletion; for other Type
   * values no import method is called. Every failure is wrapped in ESqlDbException.
   */
  @Override
  public void receiptSend(UdrStruct udr) throws ESqlDbException
  {
    try {
      IDateTime czas = getDate(udr, "DateTime");
      int posNo = getPosNo(udr);

      // Fetching the sales import first creates it if absent and gives the warehouse used for
      // pricing.
      int docMagId = getSalesDoc(czas, posNo).getMagId();
      int key = getKey(czas, posNo);
      // Null when nothing is stored under this key, and then the Kwota totals are left as they
      // are.
      IPcmSalesImport doc = salesImport.get(key);
      boolean isDocUpdated = false;
      UdrStruct pwd = obliczWartosciMag(udr, docMagId, getResource());
      // With Type 2 a true result keeps the deletion away from the sales import; the fiscal import
      // always gets it.
      isDocUpdated = getSalesDoc(czas, posNo).checkIsDocUpdated(udr, getResource(), true);
      // The caller's record is copied so fields can be added; the imports below receive the copy.
      TBasicUdrStruct tmp = UdrFactory.asBasicUdrStruct(udr);
      tmp.addBigDecimalValue("SprzedazOpakCenaMag", pwd.getFieldBigDecimalValue("SprzedazOpakCenaMag"));
      tmp.addBigDecimalValue("ZwrotOpakCenaMag", pwd.getFieldBigDecimalValue("ZwrotOpakCenaMag"));
      if (doc != null) {
        Pcm72Dok pdok = doc.getDoc();
        if (pdok != null) {
          // Kwota1 accumulates sale and Kwota2 return warehouse value over all receipts of the
          // document: two receipts with 7.5 and 2.5 of sales raise Kwota1 by 10.
          pdok.setKwota1(pdok.getKwota1().add(TNumbersFactory.createNumber(pwd.getFieldBigDecimalValue("SprzedazOpakCenaMag"))));
          pdok.setKwota2(pdok.getKwota2().add(TNumbersFactory.createNumber(pwd.getFieldBigDecimalValue("ZwrotOpakCenaMag"))));
          doc.setDoc(pdok);
        }
      }
      tmp.addIntegerValue("IsDocUpdated", isDocUpdated ? 1 : 0);
      udr = tmp;
      if (udr.getFieldIntegerValue("Type") == 1) {
        getSalesDoc(czas, posNo).importReceipt(udr, getResource(), true);
        getFiscalDoc(czas, posNo).importReceipt(udr);
      } else if (udr.getFieldIntegerValue("Type") == 2) {
        if (isDocUpdated == false)
          getSalesDoc(czas, posNo).importDeleteReceipt(udr, getResource(), true);
        getFiscalDoc(czas, posNo).importDeletedReceipt(udr);
      }
    } catch (Exception e) {
      throw new ESqlDbException(e.getMessage(), e);
    }
  }

  public void receiptRefundSend(IReceiptRefundDesc desc) throws ESqlDbException
  {
  }

  /**
   * Type 3 or 5 is a pay-in and 4 or 6 a pay-out, fed to the fiscal import before the sales
   * import; any other Type is ignored. Only UdrException is wrapped here.
   */
  @Override
  public void payInOutSend(UdrStruct udr) throws ESqlDbException
  {
    try {
      IDateTime czas = getDate(udr, "DateTime");
      int posNo = getPosNo(udr);
      if ((udr.getFieldIntegerValue("Type") == 3) || (udr.getFieldIntegerValue("Type") == 5)) {
        getFiscalDoc(czas, posNo).importPayIn(udr);
        getSalesDoc(czas, posNo).importPayIn(udr, getResource(), true);
      }
      if ((udr.getFieldIntegerValue("Type") == 4) || (udr.getFieldIntegerValue("Type") == 6)) {
        getFiscalDoc(czas, posNo).importPayOut(udr);
        getSalesDoc(czas, posNo).importPayOut(udr, getResource(), true);
      }
    } catch (UdrException e) {
      throw new ESqlDbException(e.getMessage(), e);
    }
  }

  @Override
  public void billSend(UdrStruct udr) throws ESqlDbException
  {
    try {
      IDateTime czas = getDate(udr, "datetime");
      int posNo = getPosNo(udr);
      getFiscalDoc(czas, posNo).importBill(udr);
      getSalesDoc(czas, posNo).importBill(udr, getResource(), true);
    } catch (UdrException e) {
      throw new ESqlDbException(e.getMessage(), e);
    }
  }

  /**
   * Writes the fiscal import right away: acceptChanges runs inside its own transaction, and the
   * in-memory commit follows only after the database commit. Returns FiscalReportComplete true and
   * ExtDokId as the decimal id when the id is positive (57 gives "57"), otherwise null.
   */
  @Override
  public UdrStruct fiscalReportDailySend(UdrStruct udr) throws ESqlDbException
  {
    ISqlDbResource res = null;
    try {
      res = getResource();
      res.startTransaction();

      IDateTime czas = getDate(udr, "reportTime");
      int posNo = getPosNo(udr);

      getFiscalDoc(czas, posNo).importFiscalReportDaily(udr);
      getFiscalDoc(czas, posNo).acceptChanges(res);
      res.commitTransaction();
      getFiscalDoc(czas, posNo).commit();
      TBasicUdrStruct result = new TBasicUdrStruct();
      int id = getFiscalDoc(czas, posNo).getDokId();
      if (id > 0) {
        result.addBooleanValue("FiscalReportComplete", true);
        result.addStringValue("ExtDokId", String.valueOf(id));
        return result;
      }
      return null;
    } catch (Exception e) {
      throw new ESqlDbException(e.getMessage(), e);
    }
    finally {
      if (res != null) {
        res.release();
      }
    }
  }

  /**
   * Returns the result of the last sales acceptChanges iterated, or null when no sales imports
   * exist. A fiscal import is accepted only when a sales import has the same key. On an import
   * exception the database and every import object are rolled back before rethrowing.
   */
  @Override
  public UdrStruct exportCompleted(boolean removeAll) throws ESqlDbException
  {
    UdrStruct result = null;
    ISqlDbResource res = getResource();
    try
    {
      // Released here because the finally below does not yet cover a failed start.
      db.startTransaction(res);
    } catch (ESqlDbException e1) {
      res.release();
      throw e1;
    }
    try {
      for (Iterator<Integer> iter = salesImport.keySet().iterator(); iter.hasNext(); ) {
        Integer key = iter.next();
        IPcmSalesImport psi = salesImport.get(key);
        IPcmFiscalImport pfi = fiscalImport.get(key);
        result = psi.acceptChanges(res, false);
        if (pfi != null) {
          // The fiscal import gets the warehouse netto and tax of its sales pair before it is
          // accepted.
          pfi.importExtTotal(psi.getNettoMag(), psi.getPodatekMag());
          pfi.acceptChanges(res);
        }
      }
      db.commitTransaction(res);
      for (Iterator localIterator1 = salesImport.values().iterator(); localIterator1.hasNext(); ) { IPcmSalesImport psi = (IPcmSalesImport)localIterator1.next();
        psi.commit();
      }
      for (Iterator localIterator11 = fiscalImport.values().iterator(); localIterator11.hasNext(); ) { IPcmFiscalImport pfi = (IPcmFiscalImport)localIterator11.next();
        pfi.commit();
      }
      removeDoc(removeAll);
    } catch (EPcmSalesImport e) {
      db.rollbackTransaction(res);
      for (Iterator localIterator2 = salesImport.values().iterator(); localIterator2.hasNext(); ) { IPcmSalesImport psi = (IPcmSalesImport)localIterator2.next();
        psi.rollback();
      }
      for (Iterator localIterator21 = fiscalImport.values().iterator(); localIterator21.hasNext(); ) { IPcmFiscalImport pfi = (IPcmFiscalImport)localIterator21.next();
        pfi.rollback();
      }
      throw new ESqlDbException(e.getMessage(), e);
    }
    catch (EPcmFiscalImport e) {
      db.rollbackTransaction(res);
      for (Iterator localIterator3 = salesImport.values().iterator(); localIterator3.hasNext(); ) { IPcmSalesImport psi = (IPcmSalesImport)localIterator3.next();
        psi.rollback();
      }
      for (Iterator localIterator31 = fiscalImport.values().iterator(); localIterator31.hasNext(); ) { IPcmFiscalImport pfi = (IPcmFiscalImport)localIterator31.next();
        pfi.rollback();
      }
      throw new ESqlDbException(e.getMessage(), e);
    }
    finally {
      // Both maps are emptied on success and failure alike, so later records start new import
      // objects.
      res.release();
      salesImport.clear();
      fiscalImport.clear();
    }
    return result;
  }

  abstract IPcmFiscalImport getFiscalDoc(IDateTime paramDateTime, int paramInt) throws ESqlDbException;

  abstract IPcmSalesImport getSalesDoc(IDateTime paramDateTime, int paramInt) throws ESqlDbException;

  /**
   * Map key for a record's day and POS; receiptSend uses it to find the stored sales import.
   */
  abstract int getKey(IDateTime paramDateTime, int paramInt);

  // Document key built from the day and the POS number
  protected int hashCode(IDateTime czas, int posNo)
  {
    // Only the day part of the time enters the text, so every record of one POS on one day gives
    // the same key.
    String tmp = String.format("[dt:%s][pn:%d]", new Object[] { czas.toStringFormatted("dd.MM.yyyy"), Integer.valueOf(posNo) });
    return tmp.hashCode();
  }

  // Either drops all documents or keeps only the newest one per POS
  private void removeDoc(boolean removeAll) {
    if (removeAll) {
      fiscalImport.clear();
      salesImport.clear();
    } else {
      // Keys are gathered first because removing from the map while iterating it would fail the
      // iterator.
      ArrayList keysToRemove = new ArrayList();
      HashMap archValues = new HashMap();
      for (Iterator iter = salesImport.values().iterator(); iter.hasNext(); ) {
        IPcmSalesImport tmp = (IPcmSalesImport)iter.next();
        IPcmSalesImport tmp2 = (IPcmSalesImport)archValues.get(Integer.valueOf(tmp.getKasaId()));
        if (tmp2 == null) {
          archValues.put(Integer.valueOf(tmp.getKasaId()), tmp);
        } else if (tmp.getDate().compareTo(tmp2.getDate()) > 0) {
          archValues.put(Integer.valueOf(tmp.getKasaId()), tmp);
        }
      }

      for (Iterator iter = salesImport.entrySet().iterator(); iter.hasNext(); ) {
        Map.Entry tmp = (Map.Entry)iter.next();
        boolean remove = true;
        for (Iterator iter2 = archValues.values().iterator(); iter2.hasNext(); ) {
          IPcmSalesImport arch = (IPcmSalesImport)iter2.next();
          if (tmp.getValue() == arch) {
            remove = false;
            break;
          }
        }
        if (remove) {
          keysToRemove.add((Integer)tmp.getKey());
        }
      }

      for (Iterator iter = keysToRemove.iterator(); iter.hasNext(); ) {
        Integer key = (Integer)iter.next();
        salesImport.remove(key);
      }
      keysToRemove.clear();
      HashMap archValuesFiscal = new HashMap();
      for (Iterator iter = fiscalImport.values().iterator(); iter.hasNext(); ) {
        IPcmFiscalImport tmp = (IPcmFiscalImport)iter.next();
        IPcmFiscalImport tmp2 = (IPcmFiscalImport)archValuesFiscal.get(Integer.valueOf(tmp.getKasaId()));
        if (tmp2 == null) {
          archValuesFiscal.put(Integer.valueOf(tmp.getKasaId()), tmp);
        } else if (tmp.getDate().compareTo(tmp2.getDate()) > 0) {
          archValuesFiscal.put(Integer.valueOf(tmp.getKasaId()), tmp);
        }
      }

      for (Iterator iter = fiscalImport.entrySet().iterator(); iter.hasNext(); ) {
        Map.Entry tmp = (Map.Entry)iter.next();
        boolean remove = true;
        for (Iterator iter2 = archValuesFiscal.values().iterator(); iter2.hasNext(); ) {
          IPcmFiscalImport arch = (IPcmFiscalImport)iter2.next();
          if (tmp.getValue() == arch) {
            remove = false;
            break;
          }
        }
        if (remove) {
          keysToRemove.add((Integer)tmp.getKey());
        }
      }
      for (Iterator iter = keysToRemove.iterator(); iter.hasNext(); ) {
        Integer key = (Integer)iter.next();
        fiscalImport.remove(key);
      }
    }
  }

  protected IDateTime getDate(UdrStruct udr, String key) throws UdrException
  {
    return TDateTimeFactory.createDateTime(udr.getFieldDateValue(key));
  }

  protected int getPosNo(UdrStruct udr) throws UdrException
  {
    return udr.getFieldIntegerValue("Posid");
  }

  /**
   * Each call asks db for a resource; the methods here that hold one release it in finally.
   */
  protected ISqlDbResource getResource() throws ESqlDbException
  {
    return this.db.getResource();
  }
}
