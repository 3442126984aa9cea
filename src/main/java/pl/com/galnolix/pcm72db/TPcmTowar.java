/*
 * Reads and changes goods data: a shop's retail price from SklepTowar, stock and warehouse price
 * from Istw, and a stock change that can also return that price. zmienIloscCzytajCene builds on
 * towarMag, calling it with release false and freeing res only in its own finally, so one resource
 * serves the read, the existence check and the write.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Odczyty towarów PCM (Towar, ceny sklepów w SklepTowar).
 */
public class TPcmTowar {

    /** Cena detaliczna towaru w sklepie shopId (SklepTowar); gdy sklep nie ma własnej ceny - cenaDomyslna. */
    public static INumber readIndependentPriceForShop(int shopId, int towId, INumber cenaDomyslna, ISqlDbResource res, boolean release)
            throws ESqlDbException, UdrException {
        ArrayList params = TSqlDbNamedFactory.createOneIntParamList("dTowId", towId);
        params.add(TSqlDbNamedFactory.createParam("dSklepId", shopId));
        // Releases res here if asked, as this is the only query.
        UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(res,
                "select CenaDet from SklepTowar where TowId = :dTowId and SklepId = :dSklepId", params, null, release);
        // Both a missing SklepTowar row and a row with a null CenaDet fall back to cenaDomyslna,
        // which is returned as passed.
        return s == null || s.getFieldBigDecimalValue("CenaDet") == null ? cenaDomyslna
                : TNumbersFactory.createNumber(s.getFieldBigDecimalValue("CenaDet"));
    }

    /** Stan i cena magazynowa towaru towId w magazynie magId (StanMag, CenaMag; zera, gdy brak wpisu). */
    public static UdrStruct towarMag(int towId, int magId, ISqlDbResource res, boolean release) throws ESqlDbException {
        ArrayList params = TSqlDbNamedFactory.createOneIntParamList("dTowId", towId);
        params.add(TSqlDbNamedFactory.createParam("dMagId", magId));
        // The max aggregates always yield one row, and coalesce turns the missing-row case into
        // zeros, so callers get StanMag 0 and CenaMag 0 instead of no result.
        return TSqlDbNamedFactory.readStructWithRowConv(res, "select coalesce(max(StanMag), 0) as StanMag, coalesce(max(CenaMag), 0) as CenaMag"
                + " from Istw where TowId = :dTowId and MagId = :dMagId", params, null, "Istw", release);
    }

    /**
     * Gdy zmienIlosc - zmniejsza stan towaru towId w magazynie magId o ilosc (ujemna ilość - zwrot
     * zwiększa stan), zakładając wpis Istw, gdy go nie ma. Zwraca cenę magazynową (czytajCene) albo zero.
     */
    public static INumber zmienIloscCzytajCene(int towId, int magId, INumber ilosc, boolean czytajCene, boolean zmienIlosc,
            ISqlDbResource res, boolean release, IEventJournal log) throws ESqlDbException, UdrException {
        try {
            // The price is read before the stock change, so the returned CenaMag is the value
            // stored before this call's update.
            UdrStruct mag = towarMag(towId, magId, res, false);
            // A zero quantity or zmienIlosc false skips all writes.
            if (zmienIlosc && !ilosc.isZero()) {
                ArrayList params = TSqlDbNamedFactory.createOneIntParamList("dTowId", towId);
                params.add(TSqlDbNamedFactory.createParam("dMagId", magId));
                params.add(TSqlDbNamedFactory.createParam("dIlosc", ilosc));
                // Selecting the row first decides between update and insert.
                boolean jest = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, "select TowId from Istw where TowId = :dTowId and MagId = :dMagId",
                        params, null, false) != null;
                // With StanMag 10, ilosc 3 gives 7 and ilosc -2 gives 12; with no Istw row, ilosc
                // 3 inserts a row with StanMag -3, and a null StanMag counts as 0.
                TSqlDbNamedFactory.write(res, jest ? "update Istw set StanMag = coalesce(StanMag, 0) - :dIlosc where TowId = :dTowId and MagId = :dMagId"
                        : "insert into Istw (TowId, MagId, StanMag) values (:dTowId, :dMagId, 0 - :dIlosc)", params, "", false);
                if (log != null) {
                    // Logs the negated quantity with the pattern 0.0000, so ilosc 3 is logged as a
                    // change of -3.0000.
                    log.logEvent(Level.FINE, "Stan towaru " + towId + " w magazynie " + magId + " zmieniony o " + ilosc.negate().toStringFormatted("0.0000"));
                }
            }
            // With czytajCene false the constant ZERO is returned.
            return czytajCene ? TNumbersFactory.createNumber(mag.getFieldBigDecimalValue("CenaMag")) : TNumbersFactory.ZERO;
        } finally {
            // Frees res on every path, including a failed write, when release is true.
            if (release) res.release();
        }
    }
}
