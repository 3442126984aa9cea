/*
 * Writes PozDok rows whose columns are the field names of a UDR record. writePozDok and
 * updatePozDok build the SQL text from those names and pass the record to write. write binds each
 * field as a parameter named "d" plus the field name, runs the statement, and logs any failure
 * before rethrowing it. readMaxPozDokKolejnosc reads the highest item order of a document.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Zapis pozycji dokumentów PCM (tabela PozDok) z rekordów UDR: nazwy pól rekordu to kolumny.
 */
public class TPcmPozDok {

    /** Największa Kolejnosc pozycji dokumentu dokId (0 - brak pozycji). */
    public static int readMaxPozDokKolejnosc(int dokId, ISqlDbResource res, boolean release) throws ESqlDbException, UdrException {
        // coalesce turns the maximum over no rows into 0, so the field read never meets null.
        UdrStruct s = TSqlDbNamedFactory.readStructWithRowConv(res, "select coalesce(max(Kolejnosc), 0) as MaxKol from PozDok where DokId = :dDokId",
                TSqlDbNamedFactory.createOneIntParamList("dDokId", dokId), null, "PozDok", release);
        return s.getFieldIntegerValue("MaxKol");
    }

    /** Wstawia pozycję z pól rekordu params. */
    public static void writePozDok(UdrStruct params, ISqlDbResource res, String lastIdSql, boolean release, IEventJournal log)
            throws ESqlDbException, UdrException {
        StringBuilder cols = new StringBuilder(), vals = new StringBuilder();
        for (String f : params.getFieldNames()) {
            // Columns and placeholders come from the same field iteration, so the n-th column
            // matches the n-th placeholder. For example, fields TowId and Ilosc give "(TowId,
            // Ilosc) values (:dTowId, :dIlosc)".
            cols.append(cols.length() > 0 ? ", " : "").append(f);
            vals.append(vals.length() > 0 ? ", " : "").append(":d").append(f);
        }
        write("insert into PozDok (" + cols + ") values (" + vals + ")", params, new ArrayList<ISqlDbStatementNamedParam>(), res, lastIdSql, release, log);
    }

    /** Zmienia pola z rekordu params w pozycji towaru towId dokumentu dokId. */
    public static void updatePozDok(int dokId, int towId, UdrStruct params, ISqlDbResource res, boolean release, IEventJournal log)
            throws ESqlDbException, UdrException {
        StringBuilder set = new StringBuilder();
        for (String f : params.getFieldNames()) {
            set.append(set.length() > 0 ? ", " : "").append(f).append(" = :d").append(f);
        }
        // Key parameters use the "k" prefix, so they never clash with "d" field parameters even
        // when params holds DokId or TowId. Every row with this DokId and TowId is changed.
        ArrayList<ISqlDbStatementNamedParam> key = new ArrayList<ISqlDbStatementNamedParam>();
        key.add(TSqlDbNamedFactory.createParam("kDokId", dokId));
        key.add(TSqlDbNamedFactory.createParam("kTowId", towId));
        write("update PozDok set " + set + " where DokId = :kDokId and TowId = :kTowId", params, key, res, "", release, log);
    }

    private static void write(String sql, UdrStruct params, ArrayList<ISqlDbStatementNamedParam> list, ISqlDbResource res,
            String lastIdSql, boolean release, IEventJournal log) throws ESqlDbException, UdrException {
        for (String f : params.getFieldNames()) {
            Object v = params.getFieldObjectValue(f);
            // Chooses the overload by runtime type: BigDecimal, Date, String, otherwise Integer. A
            // null value is bound through the Integer overload, and any other type throws
            // ClassCastException.
            list.add(v instanceof BigDecimal ? TSqlDbNamedFactory.createParam("d" + f, (BigDecimal) v)
                    : v instanceof Date ? TSqlDbNamedFactory.createParam("d" + f, (Date) v)
                    : v instanceof String ? TSqlDbNamedFactory.createParam("d" + f, (String) v)
                    : TSqlDbNamedFactory.createParam("d" + f, (Integer) v));
        }
        try {
            TSqlDbNamedFactory.write(res, sql, list, lastIdSql, release);
        } catch (ESqlDbException e) {
            // The error is logged when a journal is given, then rethrown unchanged.
            if (log != null) log.logEvent(Level.SEVERE, "Zapis pozycji dokumentu: " + e.getMessage(), e);
            throw e;
        }
    }
}
