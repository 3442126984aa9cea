package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.sqldb.TSqlDbTools;
import pl.com.galnolix.udr.UdrException;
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

    /** Największy DokId w bazie (0 - brak dokumentów). */
    public static int wczytajMaxDokid(ISqlDbResource resource) throws ESqlDbException, UdrException {
        UdrStruct s = TSqlDbNamedFactory.readStructWithRowConv(resource, "select coalesce(max(DokId), 0) as MaxDokId from Dok",
                TSqlDbNamedFactory.createEmptyParamList(), null, "Brak tabeli Dok", false);
        return s.getFieldIntegerValue("MaxDokId");
    }

    /**
     * Do 100 kolejnych paragonów (21) i faktur (33) o DokId większym niż firstDokId, jeszcze nie
     * wysłanych do M/platform (TekstDok 80 nie zaczyna się od "1"); magIds - tylko te magazyny (pusta - wszystkie).
     */
    public static List<Integer> readDokIdDlaMPlatform(int firstDokId, List<String> magIds, ISqlDbResource resource, boolean release)
            throws ESqlDbException, UdrException {
        try {
            ArrayList params = TSqlDbNamedFactory.createOneIntParamList("dDokId", firstDokId);
            StringBuilder mag = new StringBuilder();
            for (int i = 0; i < magIds.size(); i++) {
                mag.append(i == 0 ? " and Dok.MagId in (" : ", ").append(":dMag").append(i);
                params.add(TSqlDbNamedFactory.createParam("dMag" + i, Integer.valueOf(magIds.get(i))));
            }
            if (mag.length() > 0) mag.append(")");
            String sql = "select " + TSqlDbTools.addLimit("Dok.DokId from Dok where Dok.DokId > :dDokId and Dok.TypDok in (21, 33)" + mag
                    + " and not exists (select 1 from TekstDok where TekstDok.DokId = Dok.DokId and TekstDok.Znaczenie = 80"
                    + " and TekstDok.Tekst like '1%') order by Dok.DokId", 100, resource.getEngineType());
            List<Integer> result = new ArrayList<Integer>();
            for (UdrStruct s : Pcm72Regula.readList(resource, sql, params)) result.add(s.getFieldIntegerValue("DokId"));
            return result;
        } finally {
            if (release) resource.release();
        }
    }

    /**
     * Dokument dla M/platform: pola Dok oraz NumerKasy, mplatformStatusWysylki (TekstDok 80), Nazwisko,
     * nipKlienta / nipKlientaNaFakturze (kontrahent), dokIdWz (dokument poprzedni faktury), ileWalut, ileRegul.
     */
    public static UdrStruct readDokumentDlaMPlatform(Integer dokId, ISqlDbResource resource, boolean release) throws ESqlDbException {
        return TSqlDbNamedFactory.readStructWithRowConv(resource,
                "select Dok.*, Kasa.Numer as NumerKasy, (select Tekst from TekstDok where DokId = Dok.DokId and Znaczenie = 80) as mplatformStatusWysylki,"
                        + " Kontrahent.Nazwa as Nazwisko, Kontrahent.Nip as nipKlienta, Kontrahent.Nip as nipKlientaNaFakturze,"
                        + " (select max(PoprzedniDokId) from Zaleznosc where DokId = Dok.DokId) as dokIdWz,"
                        + " (select count(*) from DokWaluta where DokId = Dok.DokId) as ileWalut,"
                        + " (select count(*) from RegulaDok where DokId = Dok.DokId) as ileRegul"
                        + " from Dok left join DokKasa on DokKasa.DokId = Dok.DokId left join Kasa on Kasa.KasaId = DokKasa.KasaId"
                        + " left join DokKontr on DokKontr.DokId = Dok.DokId left join Kontrahent on Kontrahent.KontrId = DokKontr.KontrId"
                        + " where Dok.DokId = :dDokId",
                TSqlDbNamedFactory.createOneIntParamList("dDokId", dokId), null, "Brak dokumentu " + dokId, release);
    }

    public Pcm72Dok(UdrStruct st) {
        elements = new HashMap<String, Object>();
        for (String f : new String[] {"DokId", "TypDok", "Aktywny", "UzId", "MagId", "Opcja1", "Opcja2", "Opcja3", "Opcja4",
                "PoziomCen", "CenyZakBrutto", "CenySpBrutto", "Param1", "Param3"}) {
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
    public int getParam1() { return getInteger("Param1") == null ? 0 : getInteger("Param1"); }
    /** Sekundy od Data do chwili transakcji paragonu. */
    public int getParam3() { return getInteger("Param3") == null ? 0 : getInteger("Param3"); }
    public Integer getOpcja4() { return getInteger("Opcja4"); }
    /** 1 - ceny zakupu brutto; brak wartości - 0. */
    public int getCenyZakBrutto() { return getInteger("CenyZakBrutto") == null ? 0 : getInteger("CenyZakBrutto"); }
    /** 1 - ceny sprzedaży brutto; brak wartości - 0. */
    public int getCenySpBrutto() { return getInteger("CenySpBrutto") == null ? 0 : getInteger("CenySpBrutto"); }
}
