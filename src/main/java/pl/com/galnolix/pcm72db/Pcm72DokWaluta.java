/*
 * Reads the currency payment total of one document for the M/platform export, joining DokWaluta
 * with Waluta to get the currency code.
 */
package pl.com.galnolix.pcm72db;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Zapłata walutą za dokument (tabela DokWaluta: DokId, WalId, Kurs, WalKwota - kwota w walucie).
 */
public class Pcm72DokWaluta {

    /** Kod waluty (kodWaluty) i suma kwot w tej walucie (totalWalDokKwota) dla dokumentu M/platform. */
    public static UdrStruct wczytajDlaDokMplatform(ISqlDbResource res, Integer dokId) throws ESqlDbException {
        // Grouping by code gives one row per currency, while this method returns a single struct.
        // release is fixed at false, so the caller frees the resource.
        return TSqlDbNamedFactory.readStructWithRowConv(res,
                "select Waluta.Kod as kodWaluty, sum(DokWaluta.WalKwota) as totalWalDokKwota from DokWaluta"
                        + " join Waluta on Waluta.WalId = DokWaluta.WalId where DokWaluta.DokId = :dDokId group by Waluta.Kod",
                TSqlDbNamedFactory.createOneIntParamList("dDokId", dokId), null, "Brak waluty dokumentu " + dokId, false);
    }
}
