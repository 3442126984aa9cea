package pl.com.galnolix.pcm72db;

import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Nagłówek dokumentu PCM (tabela Dok, klucz DokId).
 */
public class Pcm72Dok extends APcm72Row {

    private static boolean locIsExistsTable = false;

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /** Sprawdza, czy tabela Dok istnieje; release zwalnia zasób. */
    public static void checkOptionalFields(ISqlDbResource resource, boolean release) {
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("Dok", resource, release);
    }

    /** Dokument dokId; brak dokumentu daje ESqlDbException. */
    public static Pcm72Dok selectDok(int dokId, ISqlDbResource resource, boolean release) throws ESqlDbException {
        return new Pcm72Dok(TSqlDbNamedFactory.readStructWithRowConv(resource, "select * from Dok where DokId = :dDokId",
                TSqlDbNamedFactory.createOneIntParamList("dDokId", dokId), null, "Brak dokumentu " + dokId, release));
    }

    public Pcm72Dok(UdrStruct st) {
        elements = new HashMap<String, Object>();
        for (String f : new String[] {"DokId", "TypDok", "Aktywny", "UzId", "MagId", "Opcja1", "Opcja2", "Opcja3", "Opcja4",
                "PoziomCen", "CenyZakBrutto", "CenySpBrutto"}) {
            putInteger(f, st);
        }
        putString("NrDok", st);
        putDateTime("Data", st);
        putDateTime("DataDod", st);
        putDateTime("Zmiana", st);
    }

    public Integer getDokid() { return getInteger("DokId"); }
    public int getTypDok() { return getInteger("TypDok"); }
    public String getNrDok() { return getString("NrDok"); }
    public IDateTime getData() { return getDateTime("Data"); }
    public IDateTime getDataDod() { return getDateTime("DataDod"); }
    public Integer getAktywny() { return getInteger("Aktywny"); }
    public Integer getMagId() { return getInteger("MagId"); }
    public Integer getOpcja1() { return getInteger("Opcja1"); }
    public int getOpcja2() { return getInteger("Opcja2") == null ? 0 : getInteger("Opcja2"); }
    public Integer getOpcja4() { return getInteger("Opcja4"); }
    /** 1 - ceny zakupu brutto; brak wartości - 0. */
    public int getCenyZakBrutto() { return getInteger("CenyZakBrutto") == null ? 0 : getInteger("CenyZakBrutto"); }
    /** 1 - ceny sprzedaży brutto; brak wartości - 0. */
    public int getCenySpBrutto() { return getInteger("CenySpBrutto") == null ? 0 : getInteger("CenySpBrutto"); }
}
