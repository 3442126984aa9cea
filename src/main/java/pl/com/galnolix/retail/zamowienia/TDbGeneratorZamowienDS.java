/*
 * Reads sales for the order generator straight from the PCM tables. getDaneSprzedazy builds one
 * query over Dok, PozDok and Towar with one placeholder per group id, then binds the period and
 * the ids. It filters rows by weekday in Java and accumulates the net quantity per product in a
 * LinkedHashMap keyed by TowId. The database resource is taken once per call and always released
 * in finally, and the results are copied into a list before they are returned.
 */
package pl.com.galnolix.retail.zamowienia;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Sprzedaż towarów z bazy PCM: pozycje aktywnych paragonów (TypDok 21) i faktur (TypDok 33) z okresu
 * [początek, koniec), w wybrane dni tygodnia, opcjonalnie tylko z podanych asortymentów (Towar.AsId).
 * Ilość sprzedana to suma IloscMinus - IloscPlus; ceny z kartoteki (CenaDet brutto, CenaEw netto
 * zakupu). Towary w kolejności pierwszej sprzedaży.
 */
class TDbGeneratorZamowienDS implements IGeneratorZamowien.IGeneratorZamowienDS {

    private final ISqlDatabase locDb;
    /**
     * Converts between the int keys of the PCM tables and UdrIdentifier: getIntFromId for bound
     * group ids, createFromInt for product ids read back.
     */
    private final IUdrIdFactory locIdFactory = TUdrIdFactory.createIdFactory();

    TDbGeneratorZamowienDS(ISqlDatabase db) {
        locDb = db;
    }

    private static class TDane implements IDaneTowaru {
        final UdrIdentifier towarId;
        /**
         * Running sold quantity. It goes negative when IloscPlus exceeds IloscMinus over the
         * period.
         */
        BigDecimal ilosc = BigDecimal.ZERO;
        /**
         * Taken from the product's first included row. All of its rows join the same Towar row.
         */
        final BigDecimal cenaDet;
        final BigDecimal cenaEw;

        TDane(UdrIdentifier towarId, BigDecimal cenaDet, BigDecimal cenaEw) {
            this.towarId = towarId;
            this.cenaDet = cenaDet;
            this.cenaEw = cenaEw;
        }

        public UdrIdentifier getTowarId() { return towarId; }
        public INumber getIloscSprzedana() { return TNumbersFactory.createNumber(ilosc); }
        public INumber getCenaDetBrt() { return TNumbersFactory.createNumber(cenaDet); }
        public INumber getPricePurchaseNetto() { return TNumbersFactory.createNumber(cenaEw); }
    }

    @Override
    public Iterator<IDaneTowaru> getDaneSprzedazy(IDateTime poczatek, IDateTime koniec,
            IGeneratorZamowien.IncludeDays dni, UdrIdentifier[] groupIds) throws ESqlDbException {
        StringBuilder sql = new StringBuilder("SELECT p.TowId, d.Data, p.IloscMinus, p.IloscPlus, t.CenaDet, t.CenaEw"
                + " FROM Dok d JOIN PozDok p ON p.DokId = d.DokId JOIN Towar t ON t.TowId = p.TowId"
                + " WHERE d.TypDok IN (21, 33) AND d.Aktywny = 1 AND d.Data >= ? AND d.Data < ?");
        // Adds one "?" per group id; three ids give "AND t.AsId IN (?, ?, ?)". A null or empty
        // array adds no filter, so every product counts.
        if (groupIds != null && groupIds.length > 0) {
            sql.append(" AND t.AsId IN (?");
            for (int i = 1; i < groupIds.length; i++)
                sql.append(", ?");
            sql.append(")");
        }
        // Ordering by date makes the LinkedHashMap keep products in order of first sale.
        sql.append(" ORDER BY d.Data, p.DokId, p.Kolejnosc");
        LinkedHashMap<Integer, TDane> wynik = new LinkedHashMap<Integer, TDane>();
        ISqlDbResource res;
        try {
            res = locDb.getSingleResource();
        } catch (SqlDbOutOfResourcesException e) {
            // Rewrapped so callers only have to handle ESqlDbException.
            throw new ESqlDbException("Brak połączenia z bazą: " + e.getMessage(), e);
        }
        try (PreparedStatement st = res.prepareStatement(sql.toString())) {
            // The end is exclusive (d.Data < ?), so a month is asked for as the 1st of the month
            // up to the 1st of the next month.
            st.setTimestamp(1, new java.sql.Timestamp(poczatek.getTime().getTime()));
            st.setTimestamp(2, new java.sql.Timestamp(koniec.getTime().getTime()));
            // Group ids bind from parameter 3 onward, in the same order as the placeholders. An
            // empty array binds nothing.
            if (groupIds != null)
                for (int i = 0; i < groupIds.length; i++)
                    st.setInt(3 + i, locIdFactory.getIntFromId(groupIds[i]));
            try (ResultSet rs = st.executeQuery()) {
                // Calendar.getInstance uses the JVM's default time zone and locale, and the
                // weekday of each sale is taken in that zone.
                Calendar cal = Calendar.getInstance();
                while (rs.next()) {
                    cal.setTime(rs.getTimestamp(2));
                    // The weekday filter runs in Java, so rows of excluded days are still read
                    // from the database.
                    if (!czyDzien(dni, cal.get(Calendar.DAY_OF_WEEK)))
                        continue;
                    int towId = rs.getInt(1);
                    TDane dane = wynik.get(towId);
                    if (dane == null) {
                        // A product is created on its first included row, so a product sold only
                        // on excluded days never appears.
                        dane = new TDane(locIdFactory.createFromInt(towId), rs.getBigDecimal(5), rs.getBigDecimal(6));
                        wynik.put(towId, dane);
                    }
                    // Adds IloscMinus and subtracts IloscPlus, with nulls counting as zero. Rows
                    // (5, 0) and (0, 2) give 3.
                    dane.ilosc = dane.ilosc.add(nz(rs.getBigDecimal(3))).subtract(nz(rs.getBigDecimal(4)));
                }
            }
        } catch (SQLException | SqlDbOutOfResourcesException | UdrException e) {
            throw new ESqlDbException("Błąd odczytu sprzedaży: " + e.getMessage(), e);
        } finally {
            // Runs on both success and failure, after try-with-resources has already closed the
            // statement and result set.
            res.release();
        }
        // The iterator runs over a copied list rather than over the map's own values view.
        return new java.util.ArrayList<IDaneTowaru>(wynik.values()).iterator();
    }

    private static BigDecimal nz(BigDecimal v) {
        return v == null ? BigDecimal.ZERO : v;
    }

    /**
     * A null dni includes every day.
     */
    private static boolean czyDzien(IGeneratorZamowien.IncludeDays dni, int dzien) {
        if (dni == null)
            return true;
        switch (dzien) {
        case Calendar.MONDAY: return dni.isIncludeMonday();
        case Calendar.TUESDAY: return dni.isIncludeTuesday();
        case Calendar.WEDNESDAY: return dni.isIncludeWednesday();
        case Calendar.THURSDAY: return dni.isIncludeThursday();
        case Calendar.FRIDAY: return dni.isIncludeFriday();
        case Calendar.SATURDAY: return dni.isIncludeSaturday();
        // Only SUNDAY reaches the default, since Calendar day values run from 1 to 7.
        default: return dni.isIncludeSunday();
        }
    }
}
