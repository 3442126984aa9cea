/*
 * Builds the record list for one scale export and stores which products the scale holds.
 * prepareExpBuf reads the stored map of product id to PLU, and the last export time, and marks
 * each product as new, changed, unchanged or deleted. verifyPluRecs then gives every record to be
 * sent a PLU number and a barcode. The caller sends the records from getPluRecs and sets trOk on
 * those that went through; saveTrOk then folds them back into the map and writes it. The map lives
 * in the exported field between these calls, so the calls must run in that order on one instance.
 */
package pl.com.galnolix.labelscale;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;

import pl.com.galnolix.labelscale.ILabelScaleDataSource.ILabelScaleProduct;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Bufor eksportu do wagi. Wysłane towary są pamiętane we właściwości wagi "ExportedPlu" jako "idTowaru:PLU,...";
 * eksport zmian bierze towary zmienione po "LastExportTime" (yyyyMMddHHmmssSSS) i towary jeszcze niewysłane.
 */
class TExpBuf {

    static final String PROP_EXPORTED = "ExportedPlu";
    static final String PROP_LAST_EXPORT = "LastExportTime";

    /** Stan rekordu: bez zmian, nowy, zmieniony, usunięty z wagi. */
    enum EStatus { st_None, st_Add, st_Upd, st_Del }

    /** Numer PLU: kolejny wolny z zakresu albo z kodu kreskowego towaru. */
    enum EPluCreateMehod { cm_Auto, cm_Barcode }

    /** Kody ważone krótkie (numer PLU z zakresu) albo długie (EAN-13 "2x" z numerem na pozycjach 3-7). */
    enum ECodeSL { sl_Short, sl_Long }

    /** Rekord eksportu. */
    static class TPluRec {
        ILabelScaleProduct product;
        int productId;
        EStatus status;
        int sendPlu;
        String sendBarcode = "";
        boolean trOk = false;
    }

    private final ALabelScale scale;
    private final ILabelScaleDataSource dataSource;
    private final ArrayList<TPluRec> pluRecs = new ArrayList<TPluRec>();
    /**
     * Maps product id to PLU number. A TreeMap keeps the saved property sorted by id, e.g. {5=1,
     * 12=2} is written as "5:1,12:2".
     */
    private Map<Integer, Integer> exported = new TreeMap<Integer, Integer>();

    TExpBuf(ALabelScale scale, ILabelScaleDataSource dataSource) {
        this.scale = scale;
        this.dataSource = dataSource;
    }

    void prepareExpBuf(int deviceId, ILabelScaleController.EExportType eType) throws ELabelScaleException {
        exported = readExported(deviceId);
        IDateTime last = null;
        String lastS = dataSource.readProperty(deviceId, PROP_LAST_EXPORT);
        // An empty or unparsable value leaves last null. Only a warning is logged and the export
        // goes on.
        if (lastS != null && lastS.length() > 0) {
            try {
                last = TDateTimeFactory.createDateTime("yyyyMMddHHmmssSSS", lastS);
            } catch (EInvalidDateTimeException e) {
                scale.log.logEvent(Level.WARNING, "Niepoprawny LastExportTime: " + lastS);
            }
        }
        Set<Integer> present = new HashSet<Integer>();
        for (ILabelScaleProduct product : dataSource.getProducts(deviceId)) {
            TPluRec rec = new TPluRec();
            rec.product = product;
            rec.productId = product.getId();
            present.add(product.getId());
            // A product missing from the map is new whatever the export type. Otherwise it counts
            // as changed on a full export, when last is null, or when it was modified at or after
            // last (compareTo >= 0, so equal times count). Only the rest stay unchanged.
            if (!exported.containsKey(product.getId()))
                rec.status = EStatus.st_Add;
            else if (eType == ILabelScaleController.EExportType.et_Full || last == null
                    || product.getModificationTime().compareTo(last) >= 0)
                rec.status = EStatus.st_Upd;
            else
                rec.status = EStatus.st_None;
            // Records are appended and pluRecs is never cleared, so each call adds to the records
            // of earlier calls.
            pluRecs.add(rec);
        }
        // Mapped ids that are no longer among the products become st_Del records. Each keeps the
        // PLU it was sent under and has no product object.
        for (Integer id : exported.keySet()) {
            if (!present.contains(id)) {
                TPluRec rec = new TPluRec();
                rec.productId = id;
                rec.status = EStatus.st_Del;
                rec.sendPlu = exported.get(id);
                pluRecs.add(rec);
            }
        }
    }

    /**
     * Nadaje numery PLU i kody wysyłanym rekordom. Rekord bez poprawnego numeru (kod spoza zakresu, kod długi bez
     * prefiksu 2) jest pomijany (st_None). Brak wolnego numeru w zakresie przerywa eksport.
     */
    void verifyPluRecs(EPluCreateMehod method, ECodeSL codeSL, int pluStart, int pluEnd) throws ELabelScaleException {
        // Seeding the used set with every mapped PLU, deleted ones included, keeps automatic
        // numbering off all of them. next only moves forward: with range 1-10 and used {1,2,4},
        // new products get 3, then 5.
        Set<Integer> used = new HashSet<Integer>(exported.values());
        int next = pluStart;
        for (TPluRec rec : pluRecs) {
            // The status test must come first because st_Del records have no product to read a
            // barcode from.
            if (rec.status != EStatus.st_Add && rec.status != EStatus.st_Upd)
                continue;
            String barcode = rec.product.getBarcode() == null ? "" : rec.product.getBarcode().trim();
            int plu = -1;
            if (method == EPluCreateMehod.cm_Auto) {
                // In automatic mode an already exported product keeps its PLU, so repeated exports
                // do not renumber it.
                if (exported.containsKey(rec.productId)) {
                    plu = exported.get(rec.productId);
                } else {
                    while (next <= pluEnd && used.contains(next))
                        next++;
                    // A single product without a free number aborts the whole run with an
                    // exception rather than skipping that product.
                    if (next > pluEnd)
                        throw new ELabelScaleException("Brak wolnych numerów PLU w zakresie " + pluStart + "-" + pluEnd);
                    plu = next;
                    used.add(plu);
                }
            } else if (codeSL == ECodeSL.sl_Short && barcode.matches("\\d{1,9}")) {
                plu = Integer.parseInt(barcode);
                // A short code outside pluStart-pluEnd is reset to -1, and the record is skipped
                // below.
                if (plu < pluStart || plu > pluEnd)
                    plu = -1;
            } else if (codeSL == ECodeSL.sl_Long && barcode.matches("2\\d{6,12}")) {
                // Characters at indexes 2-6 become the PLU, e.g. "2012345678901" gives 12345. The
                // pluStart-pluEnd range is not applied to long codes.
                plu = Integer.parseInt(barcode.substring(2, 7));
            }
            // Zero also counts as no number, so a short code "0" is skipped, as is a long code
            // with 00000 in those places. A barcode matching neither pattern keeps -1.
            if (plu <= 0) {
                scale.log.logEvent(Level.WARNING, "Towar " + rec.product.getName() + " (" + barcode + ") pominięty: brak numeru PLU");
                rec.status = EStatus.st_None;
                continue;
            }
            rec.sendPlu = plu;
            // Short codes send the PLU itself as the barcode; long codes send the trimmed barcode
            // as given.
            rec.sendBarcode = codeSL == ECodeSL.sl_Short ? String.valueOf(plu) : barcode;
        }
    }

    int getCountToSend() {
        int count = 0;
        for (TPluRec rec : pluRecs)
            if (rec.status == EStatus.st_Add || rec.status == EStatus.st_Upd)
                count++;
        return count;
    }

    ArrayList<TPluRec> getPluRecs() {
        // Returns the live list. This is how callers set trOk on records before saveTrOk reads
        // them; nothing in this class sets trOk.
        return pluRecs;
    }

    /** Zapamiętuje rekordy przesłane poprawnie (trOk). */
    void saveTrOk(int deviceId) throws ELabelScaleException {
        for (TPluRec rec : pluRecs) {
            // Unconfirmed records leave the map as it was. A failed deletion stays mapped, and a
            // failed new product stays unmapped and is offered again next time.
            if (!rec.trOk)
                continue;
            if (rec.status == EStatus.st_Del)
                exported.remove(rec.productId);
            else if (rec.status != EStatus.st_None)
                exported.put(rec.productId, rec.sendPlu);
        }
        StringBuilder sb = new StringBuilder();
        // The whole map is rewritten, not just the changed entries. An empty map writes an empty
        // string.
        for (Map.Entry<Integer, Integer> e : exported.entrySet())
            sb.append(sb.length() > 0 ? "," : "").append(e.getKey()).append(':').append(e.getValue());
        dataSource.writeProperty(deviceId, PROP_EXPORTED, sb.toString());
    }

    void clearAllPosProductExport(int deviceId) throws ELabelScaleException {
        // Clearing the in-memory map as well keeps a later saveTrOk on this instance from writing
        // the old entries back.
        exported.clear();
        dataSource.writeProperty(deviceId, PROP_EXPORTED, "");
    }

    private Map<Integer, Integer> readExported(int deviceId) throws ELabelScaleException {
        Map<Integer, Integer> map = new TreeMap<Integer, Integer>();
        String s = dataSource.readProperty(deviceId, PROP_EXPORTED);
        if (s != null) {
            // An empty property splits into one empty piece. Any piece without exactly one colon
            // is skipped, so both read as no pairs.
            for (String pair : s.split(",")) {
                String[] kv = pair.split(":");
                if (kv.length == 2)
                    map.put(Integer.valueOf(kv[0].trim()), Integer.valueOf(kv[1].trim()));
            }
        }
        return map;
    }
}
