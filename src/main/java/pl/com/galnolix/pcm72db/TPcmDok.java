/*
 * Reads Dok headers and finds or creates the daily sales document of a register.
 * createDocSalesImport looks the document up through DokKasa, inserts Dok and DokKasa rows when
 * none is found, rereads the header and attaches its PozDok rows. All of this runs on one resource
 * that stays open until the final release. dodaj appends typed parameters to a shared list.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Odczyty nagłówków dokumentów PCM (tabela Dok).
 */
public class TPcmDok {

    /** Rekord Dok o identyfikatorze dokId albo null, gdy dokumentu nie ma. */
    public static UdrStruct readDokRecordByDokId(int dokId, ISqlDbResource res, boolean release) throws ESqlDbException {
        // Null when no row has this DokId; the resource is released here when release is set.
        return TSqlDbNamedFactory.readStructOrNullWithRowConv(res, "select * from Dok where DokId = :dDokId",
                TSqlDbNamedFactory.createOneIntParamList("dDokId", dokId), null, release);
    }

    /** Typ dokumentu dziennej sprzedaży kasy (paragony dnia). */
    public static final int TYP_SPRZEDAZ_KASY = 21;

    /**
     * Dokument sprzedaży kasy kasaId z dnia data (TypDok 21, jeden na kasę i dzień): istniejący albo
     * nowo założony (z powiązaniem DokKasa, magazyn kasy, zerowe sumy); błąd bazy jako UdrException. Rekord Dok z tabelą "towary"
     * pozycji (towid, TypTowaru, stawka, CenaDet, CenaDomyslna, Wartosc, IloscPlus, IloscMinus).
     */
    public static UdrStruct createDocSalesImport(int kasaId, IDateTime data, ISqlDbResource res, String lastIdSql, boolean release,
            IEventJournal log) throws UdrException {
        try {
            ArrayList params = TSqlDbNamedFactory.createOneIntParamList("dKasaId", kasaId);
            params.add(TSqlDbNamedFactory.createParam("dTypDok", TYP_SPRZEDAZ_KASY));
            params.add(TSqlDbNamedFactory.createParam("dData", data));
            String sql = "select Dok.* from Dok join DokKasa on DokKasa.DokId = Dok.DokId where DokKasa.KasaId = :dKasaId"
                    + " and Dok.TypDok = :dTypDok and Dok.Data = :dData and Dok.Aktywny = 1 order by Dok.DokId";
            // release false keeps the resource open for the insert and item reads that follow;
            // only documents with Aktywny = 1 are found.
            UdrStruct dok = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sql, params, null, false);
            if (dok == null) {
                // The insert selects from Kasa, so it copies the register's MagId and adds no row
                // when kasaId has no Kasa row; a non-positive id is then reported as a missing
                // register. params already holds dKasaId, dTypDok and dData, and dodaj appends
                // dTeraz and dNrDok to that same list. For register 3, NrDok is "RS/3/" followed
                // by the date as yyyyMMdd.
                int dokId = TSqlDbNamedFactory.write(res, "insert into Dok (TypDok, Data, DataDod, Zmiana, Aktywny, MagId, NrDok, Param3,"
                        + " Netto, Podatek, Razem, NettoDet, PodatekDet, NettoMag, PodatekMag, Kwota1, Kwota2, Kwota11)"
                        + " select :dTypDok, :dData, :dTeraz, :dTeraz, 1, MagId, :dNrDok, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 from Kasa where KasaId = :dKasaId",
                        dodaj(dodaj(params, "dTeraz", TDateTimeFactory.createDateTime()), "dNrDok", "RS/" + kasaId + "/" + data.toStringFormatted("yyyyMMdd")),
                        lastIdSql, false);
                if (dokId <= 0) {
                    throw new ESqlDbException("Brak kasy " + kasaId);
                }
                // Links the new document to its register, so the lookup above finds it on the next
                // call.
                TSqlDbNamedFactory.write(res, "insert into DokKasa (DokId, KasaId) values (:dDokId, :dKasaId)",
                        dodaj(TSqlDbNamedFactory.createOneIntParamList("dDokId", dokId), "dKasaId", kasaId), "", false);
                if (log != null) log.logEvent(Level.FINE, "Nowy dokument sprzedaży kasy " + kasaId + ": " + dokId);
                dok = readDokRecordByDokId(dokId, res, false);
            }
            TBasicUdrStruct result = UdrFactory.asBasicUdrStruct(dok);
            TBaseUdrTable towary = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            // Items are read in Kolejnosc order; a newly created document yields an empty towary
            // table.
            for (UdrStruct p : Pcm72Regula.readList(res, "select * from PozDok where DokId = :dDokId order by Kolejnosc",
                    TSqlDbNamedFactory.createOneIntParamList("dDokId", dok.getFieldIntegerValue("DokId")))) {
                towary.addElement(p);
            }
            result.addTableValue("towary", towary);
            return result;
        } catch (ESqlDbException e) {
            // Database errors reach the caller as UdrException; the finally block still releases
            // the resource when release is set.
            throw new UdrException(e.getMessage(), e);
        } finally {
            if (release) res.release();
        }
    }

    /**
     * Chooses the createParam overload by runtime type: Integer, then IDateTime, otherwise String,
     * so any other type throws ClassCastException. The same list is returned so calls can be
     * nested.
     */
    private static ArrayList dodaj(ArrayList params, String nazwa, Object v) {
        params.add(v instanceof Integer ? TSqlDbNamedFactory.createParam(nazwa, (Integer) v)
                : v instanceof IDateTime ? TSqlDbNamedFactory.createParam(nazwa, (IDateTime) v) : TSqlDbNamedFactory.createParam(nazwa, (String) v));
        return params;
    }
}
