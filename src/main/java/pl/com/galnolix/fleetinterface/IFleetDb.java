package pl.com.galnolix.fleetinterface;

import java.util.Iterator;

import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 *
 * Interfejs obsługi bazy danych obsługi lokalnych akcji
 */
public interface IFleetDb {

    // interfejs dla obiektu transakcji w buforze
    interface IUnsentTransaction {

        // identyfikator bufora transakcji
        String getId();

        // czy usunięcie transakcji
        boolean isTransactionRemove();

        // dane paragonu transakcji jeśli obiekt istnieje (pole istnieje jesli isTransactionRemove() == false)
        IFleetReceiptInfo getReceiptInfo();

        // identyfikator transakcji do usunięcia z serwera, pole wypelnione jeśli isTransactionRemove() == true
        String getTransactionRemoveId();
    }
    // interfejs obiektu nformacji o karcie (wszystko co mozna było zapisać na karcie)
    interface ICardInfo {

        // poziom ograniczeń dla karty
        String getRestrictionLevel();

        // format na podstawie którego wygenerowano kartę
        String getUsedCardFormat();
    }

    // inicjalizuje obiekt, tworzy po kolei tabele w bazie danych jeśli ich nie ma
    void initialize() throws ELoyaltyException;

    // zapisuje podane ograniczenia do bazy danych
    void resSaveRestrictions(IFleetRestriction[] restrictions) throws ELoyaltyException;

    // zwraca ograniczenia dla  podanego poziomu limitów, nie znaleziony poziom null
    IFleetRestriction resGetRestrictionByLevel(String restrictionLevel);

    // zwraca czas dla ograniczeń limitów
    IDateTime resGetRestrictionsTime();

    // generuje id i zapisuje transakcje do bufora, zwraca id
    String trSaveTransaction(IFleetReceiptInfo receiptInfo) throws ELoyaltyException;

    // generuje id i zapisuje transakcję usunięcia podanej transakcji, zwraca id transakcji usunięcia
    String trSaveTransactionRemove(String transactionId) throws ELoyaltyException;

    // zwraca iterator transakcji niewyslanych
    Iterator<IUnsentTransaction> trGetUnsentTransactions();

    // zwraca liczbę transakcji niewysłanych
    int trGetUnsentTransactionsCount();

    // usuwa transakcję niewyslaną o podanym id, zwraca true jeśli usunięto lub false jesli nie znaleziono
    boolean trRemoveUnsentTransaction(String transactionId);

    // zapisuje podaną stoplistę do bazy danych
    void stSaveStoplist(String[] stoplist) throws ELoyaltyException;

    // zwraca true jeśli karta jest dodana do stoplisty
    boolean stIsCardCodeStoplisted(String cardCode);

    // zwraca aktualność stoplisty
    IDateTime stGetStoplistTime();

    // zapisuje podane ceny spot do bazy danych
    void spSaveSpotPrices(IFleetSpotPrice[] spotPrices) throws ELoyaltyException;

    // zwraca obiekt informacji o cenie spot o podanym kodzie ceny spot
    IFleetSpotPrice spGetSpotPriceByCode(String spotCode);

    // zwraca czas dla cen spot
    IDateTime spGetSpotPricesTime();

    // usuwa wszystkie stare formaty i zapisuje podane do bazy danych
    void fmSaveCardFormats(String[] cardFormats) throws ELoyaltyException;

    // zwraca czas dla formatów kart
    IDateTime fmGetCardFormatsTime();

    // zwraca tablicę formatów kart
    String[] fmGetCardFormats();

}
