package pl.com.galnolix.fleetinterface;

/**
 * PROTOCOL_VER is implicitly public static final, a compile-time constant copied into the classes
 * that read it, so changing it needs them recompiled. Every request declares
 * EFleetInterfaceException, and each answer carries an IFleetResult. The newCard requests take no
 * station or cash register id, unlike the others.
 */
public interface IFleetServerListener {

    // obslugiwana wersja protokołu
    static final int PROTOCOL_VER = 5;
    
    /**
     * Declaration order fixes ordinal(): Ok is 0, Error 1, Exception 2. Reordering changes any
     * value built from ordinal(), and a switch over results has these three cases to cover.
     */
    enum EResultCode {
        Ok,
        Error,
        Exception
    }

    // interfejs obiektu kod zwrotny i komunikat
    interface IFleetResult {

        // czytaj kod zwrotny
        EResultCode getResultCode();

        // czytaj komunikat
        String getResultMessage();
    }
    // interfejs obiektu odpowiedź serwera na kwerendę karty

    interface ICardQueryAnswer {

        // obiekt result
        IFleetResult getResult();

        // obiekt danych klienta
        IFleetCustomer getCustomer();

        // obiekt danych o ograniczeniach
        IFleetRestriction getRestriction();
    }
    // interfejs obiektu odpowiedź serwera na wysłanie transakcji (indentyfikator transakcji to identyfikator paragonu lub
    // wylstko co chce

    interface ITransactionEndAnswer {

        // obiekt result
        IFleetResult getResult();

        // identyfikator transakcji
        String getTransactionId();

    }
    // interfejs obiektu odpowiedź serwera na pobieranie ograniczeń

    interface IRestrictionsAnswer {

        // obiekt result
        IFleetResult getResult();

        // tablica ograniczeń
        IFleetRestriction[] getRestrictions();

        // tablica formatów kart
        String[] getCardFormats();

        // tablica cen spot
        IFleetSpotPrice[] getSpotPrices();

    }
    // interfejs obiektu odpowiedź serwera na usunięcie transakcji

    interface ITransactionRemoveAnswer {

        // obiekt result
        IFleetResult getResult();
    }

    // interfejs obiektu odpowiedź srwera na pobranie stoplisty
    interface IStoplistAnswer {

        // obiekt result
        IFleetResult getResult();

        // tablica dowolnych ciągów traktowanych jako kody kart
        String[] getCardCodes();
    }
    // interfejs obiektu odpowiedź serwera na prazypisanie nowego kodu karty

    interface INewCardSetCodeAnswer {

        // obiekt result
        IFleetResult getResult();
    }
    // interfejs obiektu odpowiedź serwera na pobranie danych z karty

    interface INewCardGetListAnswer {

        // obiekt result
        IFleetResult getResult();

        /**
         * Entries returned for newCardGetListRequest; this is the only answer here that carries
         * IFleetCardListEntry objects.
         */
        IFleetCardListEntry[] getListEntries();
    }

    // interfejs zapytania o kartę, pobiera identyfikatory, kod karty i opcjonalnie trzy ścieżki, zwraca obiekt odpowiedzi
    ICardQueryAnswer cardQueryRequest(String stationId, String cashRegisterId, String cardCode, String track1,
            String track2, String track3) throws EFleetInterfaceException;

    // interfejs żądania ograniczeń, pobiera identyfikatory, zwraca obiekt odpowiedzi
    IRestrictionsAnswer restrictionsRequest(String stationId, String cashRegisterId) throws EFleetInterfaceException;

    // interfejs żądania przesłania transakcji, przesyła identyfikatory, True jeśli ostania transakcja w paragonie i obiekt danych paragonu oraz pozycji paragonu
    // zwraca obiekt odpowiedzi
    ITransactionEndAnswer transactionEndRequest(String stationId, String cashRegisterId, boolean isFinal,
            IFleetReceiptInfo receiptInfo) throws EFleetInterfaceException;

    // interfejs żałania usunięcia transakcji, pobiera identyfikatory i id transakcji usuwanej
    ITransactionRemoveAnswer transactionRemoveRequest(String stationId, String cashRegisterId, String transactionId)
            throws EFleetInterfaceException;

    // interfejs żądania stoplisty, pobiera identyfikatory, zwraca obiekt odpowiedzi
    IStoplistAnswer stoplistRequest(String stationId, String cashRegisterId) throws EFleetInterfaceException;

    // interfejs żądania o kępienie nowej kary, zwraca pobrane dane z karty
    INewCardGetListAnswer newCardGetListRequest(String customerCardCode) throws EFleetInterfaceException;

    // interfejs żądania o zwrócenie danych karty i klienta
    ICardQueryAnswer newCardGetInfoRequest(String customerCKU) throws EFleetInterfaceException;

    // interfejs żądania o przypisanie nowego kodu karty, podaje kod batch'a i nowy kod karty
    INewCardSetCodeAnswer newCardSetCodeRequest(String customerCardBatchCode, String newCardCode)
            throws EFleetInterfaceException;
    
}
