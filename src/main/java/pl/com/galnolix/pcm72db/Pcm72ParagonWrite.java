package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import pl.com.galnolix.pcm72dataexchange.TPcmZapisPunktowLojalnosciowych121;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa danych Paragonów PCM 72
 *
 */
public class Pcm72ParagonWrite extends Pcm72Paragon {

    private Integer systemNumberId = null;
    private Integer posId = null;
    private TBaseUdrTable itemUdrTable = null;
    private Pcm72ParagonWrite.TDaneDoZapisuDokumentu dane =
            new Pcm72ParagonWrite.TDaneDoZapisuDokumentu();
    private LinkedList<Pcm72PozPar> items;
    private HashMap<Integer, Pcm72ParWaluta> currencys;
    private int locKontrId = -1;

    /**
     * Wyszukuje dokument zakupu o zadanej cesze PCM (cecha par)
     *
     * @param resource - zródło połączeń do bazy danych
     * @param kasaId - identyfikator kasy, która wystawila dokument
     * @param cechaPar - cecha pcm
     * @param data - data dokumentu
     * @param releaseResource - zwolnic zrodlo po operacji dostepu do danych (true) czy zostawic polaczenie aktywne
     * (false)
     * @return znaleziony paragon lub null
     */
    public static Pcm72ParagonWrite szukajWgCechyParKasaIdData(ISqlDbResource resource, int kasaId, String cechaPar,
            IDateTime data, boolean releaseResource) {
        Pcm72ParagonWrite result = null;
        UdrStruct baseResult;
        try {
            // The range covers one whole calendar day: a document at 2024-03-05 14:30 gives dData1
            // = 2024-03-05 00:00 and dData2 = 2024-03-06 00:00, with the upper bound excluded.
            String from = "select * from Paragon where KasaId = :dKasaId and DataCzas >= :dData1 and DataCzas < :dData2 and CechyPar = :dCechyPar";
            ArrayList parameters = TSqlDbNamedFactory.createEmptyParamList();
            IDateTime dateTime = data.asDateOnly();
            parameters.add(TSqlDbNamedFactory.createParam("dData1", dateTime));
            IDateTime dateTime2 = dateTime.duplicate();
            dateTime2.addDays(1);
            parameters.add(TSqlDbNamedFactory.createParam("dData2", dateTime2));
            parameters.add(TSqlDbNamedFactory.createParam("dCechyPar", cechaPar));
            parameters.add(TSqlDbNamedFactory.createParam("dKasaId", kasaId));
            // Only one row is read, so if several documents match, only one of them is returned.
            baseResult = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, from, parameters, null, false);

            if (baseResult != null) {
                // The found record is wrapped with an empty table name.
                result = new Pcm72ParagonWrite("", baseResult);
            }
        } catch (Throwable e) {
            // TODO - raportowanie błędu            
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
        // Null is returned both when nothing matches and when any error is thrown, because every
        // Throwable is swallowed above.
        return result;

    }

    public Pcm72ParagonWrite(String tabName) {
        super(tabName);
        items = new LinkedList<Pcm72PozPar>();
        currencys = new HashMap<Integer, Pcm72ParWaluta>();
    }

    public Pcm72ParagonWrite() {
        items = new LinkedList<Pcm72PozPar>();
        currencys = new HashMap<Integer, Pcm72ParWaluta>();
    }

    public Pcm72ParagonWrite(String tabName, UdrStruct source) {
        super(tabName, source);
        items = new LinkedList<Pcm72PozPar>();
        currencys = new HashMap<Integer, Pcm72ParWaluta>();
    }

    /**
     * Metoda do przygotowania właściwego rozbicia wartości punktów na przychody
     * oraz na rozchody dodając odpowiednie wpisy do listy rozbicia punktów
     *
     * @param typ - typ rozbicia punktów
     * @param udr - udr nagłówka rachunku
     *
     * @throws UdrException
     */
    public void przygotujRozbiciePunktow(int typ, UdrStruct udr) throws UdrException {
        Pcm72ParPunkty rozbicie = null;
        INumber kwota;

        kwota = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("points"));
        // The amount is added to every existing entry of this type. A new entry is created only
        // when none matched, so entry type 2 with 10 points plus udr points 5 becomes 15.
        for (int i = 0; i < dane.parPunkty.size(); i++) {
            if (dane.parPunkty.get(i).getTyp() == typ) {
                rozbicie = dane.parPunkty.get(i);
                rozbicie.setKwota(rozbicie.getKwota().add(kwota));
            }
        }
        if (rozbicie == null) {
            rozbicie = new Pcm72ParPunkty();
            rozbicie.setTyp(typ);
            rozbicie.setKwota(kwota);
            dane.parPunkty.add(rozbicie);
        }
    }

    /**
     * Wykonuje zapis dokumentu do bazy danych: nagłówka dokumentu, pozycji
     * dokumentu, walut oraz rozbicia punktów.
     *
     * Nie wykonuje operacji commit
     *
     * @param resource
     * @param releaseResource
     * @throws ESqlDbException
     */
    public void insert(ISqlDbResource resource, boolean releaseResource)
            throws ESqlDbException {

        // Rebuilt on every insert. It collects ReceiptItemId and ExtId pairs ("P1", "P2", ...)
        // that callers read through getItemUdrTable().
        itemUdrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

        try {
            try {

                // Both checks run before anything is written, so an invalid document leaves the
                // database untouched.
                if (getKasaId() <= 0) {
                    throw new ESqlDbException("Brak identyfikatora kasy");
                }
                if (getTypPar() < 0) {
                    throw new ESqlDbException("Brak typu dokumentu");
                }

                // Ustawiam ilość pozycji
                setIloscPoz(items.size());
                // Zapisuję nagłówek rachunku
                super.store(true, resource, false);

                // Przygotuję mapę, która umożliwi łatwe skojarzenie numeru kolejnego pozycji
                // paragonu POS ze zwracanym w odpowiedzi kolejnym numerem porządkowym
                // wynikającym z numeracji pozycji w bazie danych
                HashMap<String, Integer> mapaKolejnosciPoz = new HashMap<String, Integer>();

                // Positions are numbered from 1 in list order. The same number goes into
                // Kolejnosc, the map and ExtId.
                int kolejnoscParPoz = 1;

                // Zapisuję pozycje
                for (Pcm72PozPar pozycja : items) {
                    TBasicUdrStruct item = new TBasicUdrStruct();
                    // getParId() is copied into child rows only after the header has been stored,
                    // so the header must be written first.
                    pozycja.setParId(getParId());
                    pozycja.setKolejnosc(kolejnoscParPoz);
                    pozycja.insert(resource);
                    // Keyed by the ReceiptItemId text. If two positions share an id, the later
                    // position number replaces the earlier one.
                    mapaKolejnosciPoz.put(pozycja.getReceiptItemId().toString(), kolejnoscParPoz);
                    item.addIntegerValue("ReceiptItemId", pozycja.getReceiptItemId());
                    item.addStringValue("ExtId", "P" + kolejnoscParPoz);
                    itemUdrTable.addElement(item);
                    kolejnoscParPoz++;
                }

                // Zapisuję curency
                for (Pcm72ParWaluta waluta : currencys.values()) {
                    waluta.setParId(getParId());
                    waluta.insert(resource);
                }

                // Zapisuję rozbicie punktów
                // Zapis punktów Pętla po regułach
                if (dane.isObslugaKont && dane.regPar.size() > 0) {
                    for (Pcm72RegulaPar regPar : dane.regPar) {
                        regPar.setParId(getParId());
                        regPar.store(true, resource, false);
                        for (Pcm72RegulaPozParSzczeg pozSzcz : regPar.getPozParSzczegList()) {
                            pozSzcz.setParId(getParId());
                            // Links each rule detail to the database position number of its
                            // receipt item through the map built above.
                            pozSzcz.setKolejnosc(mapaKolejnosciPoz.get(pozSzcz.getReceiptItemId().toString()));
                            pozSzcz.setKolejnoscRegulaPar(regPar.getKolejnosc());
                            pozSzcz.setRegulaId(regPar.getRegulaId());
                            pozSzcz.store(true, resource, false);
                        }
                    }
                    // The account is credited only when an account id was found and at least one
                    // rule raised the points-change flag.
                    if ((dane.kontoId != null)
                            && dane.czyZmianaPkt) {
                        Pcm72KontoLoj.dodajPunkty(resource,
                                dane.kontoId,
                                dane.totalLoyaltyPts, false);
                        updateZmianaPkt(resource, getParId(), false);
                    }
                } else
                    // Zapis rozbicia punktów w przypadku braku obsługi kont
                    if (!dane.isObslugaKont && dane.parPunkty.size() > 0) {
                        INumber totalPunkty = TNumbersFactory.ZERO;
                        for (Pcm72ParPunkty punkty : dane.parPunkty) {
                            totalPunkty = totalPunkty.add(punkty.getKwota());
                            punkty.setParId(getParId());
                            punkty.setKiedy(getDataCzas().asDateOnly());
                            punkty.store(true, resource, false);
                        }
                        // -1 is the initial value and means no contractor was set, so no customer
                        // is credited.
                        if (locKontrId != -1) {
                            TPcmLoyalty.addLoyaltyPointsToCustomer(resource, locKontrId, totalPunkty, false);
                        }
                    }

                // The change flag is cleared only after every write has succeeded.
                clearChangeFlag();
            } catch (Throwable error) {
                error.printStackTrace();
                // Any failure is rethrown as ESqlDbException. No commit or rollback happens here,
                // so the caller owns the transaction.
                throw new ESqlDbException(error.getMessage(), error);
            }
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Metoda do przygotowania właściwego rozbicia wartości punktów na przychody
     * oraz na rozchody dla aktualizacji kont
     *
     * @param u1_PosId - identyfikator POS
     * @param udr - udr wpisu punktów
     * @param r1_PosTrnId - identyfikator transakcji POS
     *
     * @throws UdrException
     */
    public void przygotujRozbiciePunktowDlaKont(int u1_PosId, UdrStruct udr, int r1_PosTrnId) throws UdrException {
        dane.isObslugaKont = true;

        int curType = udr.getFieldIntegerValue("Type");
        Integer accEnId = (udr.hasField("AcccountExternalId")
                ? Integer.valueOf(udr.getFieldStringValue("AcccountExternalId"))
                : null);

        // The first non-null account id is kept. Later entries cannot replace it.
        if (dane.kontoId == null) {
            dane.kontoId = accEnId;
        }

        Pcm72RegulaDok regulaDok = null;
        // Only type 0 and type 1 with RuleType 10 add to the loyalty total and raise the change
        // flag. All other entries are recorded without changing the total.
        if (curType == 0) {     // Type PointsRule
            // przygotuj zapis dla zwiększenia punktów
            regulaDok = TPcmZapisPunktowLojalnosciowych121.PrepareRegulaDok.asPointsRule(null, udr, u1_PosId, r1_PosTrnId, accEnId, getDataCzas());
            dane.totalLoyaltyPts = dane.totalLoyaltyPts.add(regulaDok.getWartosc());    // Do sumy punktów
            dane.czyZmianaPkt = true;       // podnoszę flagę zmiany punktów
        } else if ((curType == 1) && (udr.getFieldIntegerValue("RuleType") == 10)) {     // Type FiscalPresent
            // przygotuj zapis dla zwiększenia punktów
            regulaDok = TPcmZapisPunktowLojalnosciowych121.PrepareRegulaDok.asFiscalPresent(null, udr, u1_PosId, r1_PosTrnId, accEnId, getDataCzas());
            dane.totalLoyaltyPts = dane.totalLoyaltyPts.add(regulaDok.getWartosc());    // Do sumy punktów
            dane.czyZmianaPkt = true;       // podnoszę flagę zmiany punktów
        } else {
            // przygotuj zapis redukcji, aktywacji itp
            regulaDok = TPcmZapisPunktowLojalnosciowych121.PrepareRegulaDok.asPCLRule(null, udr, u1_PosId, r1_PosTrnId, accEnId);
        }
        // Every entry, whatever its type, adds one rule with its position details to regPar.
        Pcm72RegulaPar pcm72RegulaPar = Pcm72RegulaPar.copyFromRegulaDok(null, regulaDok);

        pcm72RegulaPar.setPozParSzczegList(Pcm72RegulaPozParSzczeg.copyFromRegulaDok(TPcmZapisPunktowLojalnosciowych121.PrepareRegulaPozDokSzczeg.asPozDokSzczegList(udr)));
        dane.regPar.add(pcm72RegulaPar);
    }

    //======================Obsluga Walut==========================
    public void addCurrency(int walId, INumber kurs, INumber walKwota, INumber parKwota) {
        // One record per currency id. The rate is taken from the first call only; later calls just
        // add to the amounts.
        Pcm72ParWaluta record = currencys.get(walId);
        if (record == null) {
            record = new Pcm72ParWaluta();
            /*
             * W rekordzie brak parId na tym etapie,
             * jest ustawiany przy zapisie
             */
            record.setKurs(kurs);
            record.setWalid(walId);
            currencys.put(walId, record);
        }
        record.addWalKwota(walKwota);
        record.addParKwota(parKwota);
    }

    /**
     * Zapisuje waluty paragonu i usuwa z bazy te, których nie ma na bieżącej
     * liście walut
     *
     * @param resource
     * @param withTrans
     * @throws java.lang.Exception
     */
    public void storeParWaluty(ISqlDbResource resource, boolean withTrans) throws Exception {
        HashMap<Integer, Pcm72ParWaluta> cPWLMap = new HashMap<Integer, Pcm72ParWaluta>();
        // Pobieramy wartości z bazy
        ArrayList<Pcm72ParWaluta> crRecords = Pcm72ParWaluta.wczytajDlaPar(resource, getParId(), withTrans);
        // Rows already in the database, indexed by currency id, so that leftovers can be found
        // after storing.
        for (int i = 0; i < crRecords.size(); i++) {
            cPWLMap.put(crRecords.get(i).getWalid(), crRecords.get(i));
        }
        // Iterujemy po mapie z tymczasowymi wartościami
        // i ustawiamy nową wartość w bazie
        for (Pcm72ParWaluta waluta : currencys.values()) {
            waluta.setParId(getParId());
            waluta.store(true, resource, false);
            // Every currency still on the current list is removed from the leftover map, so it is
            // not deleted below.
            cPWLMap.remove(Integer.valueOf(waluta.getWalid()));
        }
        // Usuwamy pozostałe
        for (Pcm72ParWaluta usun : cPWLMap.values()) {
            // Only currencies found in the database but missing from the current list are deleted.
            Pcm72ParWaluta.usun(resource, usun.getParId(), usun.getWalid(), false);
        }
    }

    /**
     * Dodawanie pozycji do listy pozycji paragonu
     *
     * @param pozycja - Pcm72PozPar
     */
    public void addItem(Pcm72PozPar pozycja) {
        items.addLast(pozycja);
    }

    /**
     * Ustawia informację o tym, którego kontrachenta obsługuje program
     *
     * @param kontrId
     */
    public void setKontrId(int kontrId) {
        locKontrId = kontrId;
    }

    public Integer getSystemNumberId() {
        return systemNumberId;
    }

    public void setSystemNumberId(Integer systemNumberId) {
        this.systemNumberId = systemNumberId;
    }

    public Integer getPosId() {
        return posId;
    }

    public void setPosId(Integer posId) {
        this.posId = posId;
    }

    public TBaseUdrTable getItemUdrTable() {
        return itemUdrTable;
    }

    public void setItemUdrTable(TBaseUdrTable itemUdrTable) {
        this.itemUdrTable = itemUdrTable;
    }

    /**
     *
     * Klasa grupująca dane i wykorzystywana przez metody klasy
     * Pcm72ParagonWrite
     *
     */
    static class TDaneDoZapisuDokumentu {

        boolean isObslugaKont = false;
        ArrayList<Pcm72ParPunkty> parPunkty;
        Integer kontoId = null;
        INumber totalLoyaltyPts = null;
        ArrayList<Pcm72RegulaPar> regPar;
        boolean czyZmianaPkt = false;

        public TDaneDoZapisuDokumentu() {
            parPunkty = new ArrayList<Pcm72ParPunkty>();
            regPar = new ArrayList<Pcm72RegulaPar>();
            // Starts at zero so that points from each entry can be added directly.
            totalLoyaltyPts = TNumbersFactory.ZERO;
        }
    }
}
