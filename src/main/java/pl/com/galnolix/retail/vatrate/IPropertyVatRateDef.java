package pl.com.galnolix.retail.vatrate;

import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Definicja wlasnosci IPropertyType do edycji stawki VAT.
 * <p/>
 * Interfejs IVatRateListEditor udostepnia funkcjonalnosc wybierania stawki
 * VAT a takze edycje i usuwanie.
 *
 */
public interface IPropertyVatRateDef {

    /**
     * Zwraca edytor listy stawek VAT.
     *
     * @return referencja edytora listy
     */
    IVatRateListEditor getVatRateListEditor();

    /**
     * Zwraca stawke VAT pobrana z wlasnosci.
     *
     * @return referencja do obiektu z danymi stawki VAT
     */
    IVatRate getValueAsVatRate();

    /**
     * Zwraca indeks wartosci wlasnosci z listy
     *
     * @return indeks stawki VAT w liscie
     */
    int getValueAsListIndex();

    /**
     * Ustawia stawke VAT wskazywana przez indeks w liscie stawek VAT.
     *
     * @param aIndex indeks elementu w liscie stawek VAT
     */
    void setValueAsListIndex(int aIndex);

    /**
     * Pobiera czy wartosc pusta dla IPropertyVatRate jest dopuszczalna.
     *
     * @return true - wartosc pusta jest dopuszczalna albo false jezeli nie.
     */
    boolean isNullValueAllowed();

    /**
     * Pobiera czy wartosc IPropertyVatRate jest pusta.
     *
     * @return true - wartosc jest pusta (NULL) albo false - jezeli nie.
     */
    boolean isNullValue();

    /**
     * Ustawia wartosc pusta dla obiektu.
     */
    void setNullValue();

    /**
     * Interfejs obslugi danych przechowywanych w wlasnosci typu stawki VAT.
     */
    interface IPropertyVatRateDataSource {

        /**
         * Zwraca iterator udostepnianych stawek VAT.
         *
         * @return referencja do iteratora udostepnianych stawek VAT
         *         gotowego do wykorzystania
         */
        UdrClosableIterator getListData();

        /**
         * Czy lista stawek VAT jest tylko do odczytu.
         *
         * @return true - dane nie moga zostac zmodyfikowane lub false - jezeli
         *         sa dopuszczalne zmiany.
         */
        boolean isListReadOnly();

        /**
         * Czy obsluga dodatkowej nazwy zewnetrznej (External Id).
         *
         * @return true - obsluguje sie albo false - jezeli nie.
         */
        boolean isExternalIdSupported();

        /**
         * Usuniecie z bazy danych wskazanej stawki VAT.
         *
         * @param id
         *           identyfikator stawki VAT, ktora ma zostac
         *           usunieta
         * @throws VatRateActionException
         *                    jesli nie mozna zrealizowac polecenia
         */
        void deleteVatRate(UdrIdentifier id)
                throws VatRateActionException;

        /**
         * Zapis w bazie danych stawki VAT opisanej struktura.
         *
         * @param vatRateStruct
         *           dane stawki VAT do zapisu
         * @throws VatRateActionException
         *                    jesli zapis stawki VAT nie powiedzie sie
         */
        void writeVatRate(UdrStruct vatRateStruct)
                throws VatRateActionException;

        /**
         * Odczyt z bazy danych wskazanej stawki VAT.
         *
         * @param aUdrVatRate
         *           identyfikator stawki VAT do odszukania
         * @return referencja do obiektu z danymi stawki VAT
         * @throws VatRateActionException
         *                    jesli odczyt stawki VAT nie powiedzie sie
         */
        IVatRate readVatRate(UdrIdentifier aUdrVatRate)
                throws VatRateActionException;
    }

    /**
     * Interfejs implementowany przez klase, ktorej wartoscia
     * jest stawka VAT
     */
    interface IVatRatePropertyOwner {

        /**
         * Pobranie referencji do obiektu z danymi stawki VAT.
         *
         * @return referencja do obiektu z danymi stawki VAT
         */
        IVatRate getVatRate();

        /**
         * Metoda definiujaca zapisywanie wartosci w obiekcie klasy wlasciciela.
         *
         * @param aVatRate
         *           referencja do obiektu z danymi
         */
        void setVatRate(IVatRate aVatRate);
    }
}
