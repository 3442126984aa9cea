/*
 * Aggregates one till's fiscal day in memory and stores it as one back-office document. Each
 * import call adds to an array of pending changes (zmiany). acceptChanges finds or creates the
 * day's document and overwrites its amounts with the saved plus pending totals. commit then moves
 * the pending values into the saved array (zapisane), while rollback discards them. The saved
 * totals start at zero and are never read back from the database, so the stored amounts always
 * reflect only what this object has imported.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.EPcmFiscalImport;
import pl.com.galnolix.pcm72db.TPcmKasa;
import pl.com.galnolix.pcm72db.TPcmTekstDok;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Fiscal day of one POS written as a back-office document TypDok 22 (one per till and day, linked
 * through DokKasa): Netto/Podatek/Razem of the receipts, Kwota1 pay-ins and bills, Kwota2
 * pay-outs, NettoMag/PodatekMag from the sales document, Param1 receipts, Param3 cancelled receipts,
 * Opcja1 1 when the sales of many tills are kept under one till; TekstDok 28 the daily report's
 * FRSystemNumber. Amounts are kept as pending changes until commit.
 */
class TPcmFiscalImport implements IPcmFiscalImport {

  /**
   * This is the TypDok used both to look up and to create the day's document.
   */
  static final int TYP_RAPORT_FISKALNY = 22;

  /**
   * These indices address zapisane and zmiany, and the first five must stay in the order of the
   * pola names in acceptChanges.
   */
  private static final int NETTO = 0, PODATEK = 1, RAZEM = 2, WPLATY = 3, WYPLATY = 4, PARAGONY = 5, ANULOWANE = 6;

  private final int kasaId;
  private final IDateTime date;
  private final boolean manyPos;
  private final IEventJournal log;
  private final String lastIdSql;
  /**
   * This array holds committed totals.
   */
  private final INumber[] zapisane = new INumber[7];
  /**
   * This array holds amounts gathered since the last commit or rollback.
   */
  private final INumber[] zmiany = new INumber[7];
  private INumber nettoMag = TNumbersFactory.ZERO, podatekMag = TNumbersFactory.ZERO;
  private String numerRaportu;
  private boolean autoCommit = true;
  private int dokId;

  /**
   * The POS number is resolved to a KasaId at once, so an unknown till fails here, before any data
   * is gathered.
   */
  TPcmFiscalImport(int posNumber, IDateTime date, boolean manyPos, IEventJournal log, ISqlDbResource res, String lastIdSql)
      throws EPcmFiscalImport {
    try {
      UdrStruct kasa = TPcmKasa.readPosPremiumByNumber(posNumber, res, false);
      if (kasa == null) {
        throw new EPcmFiscalImport("W bazie pc marketa brak kasy o numerze " + posNumber);
      }
      kasaId = kasa.getFieldIntegerValue("KasaId");
    } catch (EPcmFiscalImport e) {
      // The not-found error is rethrown as is, while any other failure is wrapped with its
      // message.
      throw e;
    } catch (Exception e) {
      throw new EPcmFiscalImport(e.getMessage(), e);
    } finally {
      // The resource is released whether or not the lookup succeeded.
      res.release();
    }
    // The time is stripped so the date matches Dok.Data in the lookup.
    this.date = TTools.asDateOnly(date);
    this.manyPos = manyPos;
    this.log = log;
    this.lastIdSql = lastIdSql;
    // Both arrays start at zero so that add and commit never meet a null.
    for (int i = 0; i < zmiany.length; i++) {
      zapisane[i] = TNumbersFactory.ZERO;
      zmiany[i] = TNumbersFactory.ZERO;
    }
  }

  private void add(int i, INumber v) {
    zmiany[i] = zmiany[i].add(v);
  }

  /**
   * A missing or null field counts as zero.
   */
  private static INumber num(UdrStruct s, String field) throws UdrException {
    return s.hasNotNullField(field) ? TNumbersFactory.createNumber(s.getFieldBigDecimalValue(field)) : TNumbersFactory.ZERO;
  }

  /**
   * This sums Value across CurrencyInfo, and an empty table gives zero.
   */
  private static INumber payments(UdrStruct s) throws UdrException {
    INumber sum = TNumbersFactory.ZERO;
    UdrTable t = s.getFieldTableValue("CurrencyInfo");
    for (int i = 0; i < t.getCount(); i++) {
      sum = sum.add(num((UdrStruct) t.getValue(i), "Value"));
    }
    return sum;
  }

  public void setAutoCommit(boolean autoCommit) {
    this.autoCommit = autoCommit;
  }

  public void importReceipt(UdrStruct receipt) throws UdrException {
    add(NETTO, num(receipt, "TotalNetto"));
    add(PODATEK, num(receipt, "TotalVat"));
    // The gross total excludes bills, so a TotalToPay of 50 with a TotalBill of 20 adds 30.
    add(RAZEM, num(receipt, "TotalToPay").subtract(num(receipt, "TotalBill")));
    add(PARAGONY, TNumbersFactory.ONE);
  }

  public void importDeletedReceipt(UdrStruct receipt) {
    // Only the count changes, and none of the amounts do.
    add(ANULOWANE, TNumbersFactory.ONE);
  }

  public void importPayIn(UdrStruct payment) throws UdrException {
    add(WPLATY, payments(payment));
  }

  public void importPayOut(UdrStruct payment) throws UdrException {
    add(WYPLATY, payments(payment));
  }

  /** Bills paid at the till (Value + Interest + Fee of BillInfo) count as a pay-in. */
  public void importBill(UdrStruct bill) throws UdrException {
    UdrTable t = bill.getFieldTableValue("BillInfo");
    for (int i = 0; i < t.getCount(); i++) {
      UdrStruct b = (UdrStruct) t.getValue(i);
      add(WPLATY, num(b, "Value").add(num(b, "Interest")).add(num(b, "Fee")));
    }
  }

  public void importFiscalReportDaily(UdrStruct report) throws UdrException {
    // A later report replaces the number from an earlier one.
    numerRaportu = String.valueOf(report.getFieldIntegerValue("FRSystemNumber"));
  }

  public void importExtTotal(INumber nettoMag, INumber podatekMag) {
    // These values are replaced, not added, and they are outside the commit and rollback arrays.
    this.nettoMag = nettoMag;
    this.podatekMag = podatekMag;
  }

  public void acceptChanges(ISqlDbResource res) throws EPcmFiscalImport {
    try {
      ArrayList p = TSqlDbNamedFactory.createOneIntParamList("dKasaId", kasaId);
      p.add(TSqlDbNamedFactory.createParam("dTypDok", TYP_RAPORT_FISKALNY));
      p.add(TSqlDbNamedFactory.createParam("dData", date));
      // The day's document is found through DokKasa by till, type and date.
      UdrStruct dok = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, "select Dok.DokId from Dok join DokKasa on DokKasa.DokId = Dok.DokId"
          + " where DokKasa.KasaId = :dKasaId and Dok.TypDok = :dTypDok and Dok.Data = :dData", p, null, false);
      if (dok == null) {
        // The new document takes its MagId from the till's row, and its id is read back through
        // lastIdSql.
        dokId = TSqlDbNamedFactory.write(res, "insert into Dok (TypDok, Data, Aktywny, Opcja1, MagId) select :dTypDok, :dData, 1, "
            + (manyPos ? 1 : 0) + ", MagId from Kasa where KasaId = :dKasaId", p, lastIdSql, false);
        ArrayList k = TSqlDbNamedFactory.createOneIntParamList("dDokId", dokId);
        k.add(TSqlDbNamedFactory.createParam("dKasaId", kasaId));
        // The link row is what lets a later run find this document again.
        TSqlDbNamedFactory.write(res, "insert into DokKasa (DokId, KasaId) values (:dDokId, :dKasaId)", k, "", false);
      } else {
        dokId = dok.getFieldIntegerValue("DokId");
      }
      ArrayList u = TSqlDbNamedFactory.createOneIntParamList("dDokId", dokId);
      String[] pola = {"Netto", "Podatek", "Razem", "Kwota1", "Kwota2"};
      // The indices 0 to 4 line up with the five column names.
      for (int i = 0; i < pola.length; i++) {
        // Saved plus pending totals are written, so repeating acceptChanges before commit writes
        // the same totals, not double amounts.
        u.add(TSqlDbNamedFactory.createParam("d" + pola[i], zapisane[i].add(zmiany[i])));
      }
      // For example, 3 committed receipts plus 2 pending ones store 5.
      u.add(TSqlDbNamedFactory.createParam("dParam1", zapisane[PARAGONY].add(zmiany[PARAGONY]).asInteger()));
      u.add(TSqlDbNamedFactory.createParam("dParam3", zapisane[ANULOWANE].add(zmiany[ANULOWANE]).asInteger()));
      u.add(TSqlDbNamedFactory.createParam("dNettoMag", nettoMag));
      u.add(TSqlDbNamedFactory.createParam("dPodatekMag", podatekMag));
      TSqlDbNamedFactory.write(res, "update Dok set Netto = :dNetto, Podatek = :dPodatek, Razem = :dRazem, Kwota1 = :dKwota1,"
          + " Kwota2 = :dKwota2, Param1 = :dParam1, Param3 = :dParam3, NettoMag = :dNettoMag, PodatekMag = :dPodatekMag"
          + " where DokId = :dDokId", u, "", false);
      // The text is written only after a daily report has been imported.
      if (numerRaportu != null) {
        TPcmTekstDok.writeTekstDok(dokId, 28, numerRaportu, res, false);
      }
      if (log != null) {
        log.logEvent(Level.FINE, "Dane fiskalne kasy " + kasaId + " z dnia " + date.toStringFormatted("yyyy-MM-dd") + " zapisane w dokumencie " + dokId);
      }
      // With autoCommit on, the amounts are committed only after the whole write succeeded; a
      // failure leaves them pending.
      if (autoCommit) {
        commit();
      }
    } catch (Exception e) {
      // Every failure, including a problem with the data, surfaces as EPcmFiscalImport.
      throw new EPcmFiscalImport(e.getMessage(), e);
    }
  }

  public void commit() {
    // For example, pending NETTO 15 on saved 10 makes the saved total 25 and the pending one 0.
    for (int i = 0; i < zmiany.length; i++) {
      zapisane[i] = zapisane[i].add(zmiany[i]);
      zmiany[i] = TNumbersFactory.ZERO;
    }
  }

  public void rollback() {
    for (int i = 0; i < zmiany.length; i++) {
      zmiany[i] = TNumbersFactory.ZERO;
    }
  }

  public int getDokId() {
    return dokId;
  }

  public int getKasaId() {
    return kasaId;
  }

  public IDateTime getDate() {
    return date;
  }
}
