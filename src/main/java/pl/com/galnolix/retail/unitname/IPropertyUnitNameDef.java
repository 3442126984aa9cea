package pl.com.galnolix.retail.unitname;

import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Definicja wlasnosci IPropertyType do edycji jednostek miary.
 * <p/>
 * Interfejs IUnitNameListEditor udostepnia funkcjonalnosc wybierania jednostki
 * miary a takze edycje i usuwanie.
 *
 */
public interface IPropertyUnitNameDef {

    /**
     * Zwraca edytor listy jednostek miary.
     *
     * @return referencja edytora listy
     */
    IUnitNameListEditor getUnitNameListEditor();

    /**
     * Zwraca jednostke miary pobrana z wlasnosci.
     *
     * @return referencja do obiektu z danymi jednostki miary
     * @throws UnitNameInvalidParameterException blad w danych jednostki miary
     */
    IUnitName getValueAsUnitName() throws UnitNameInvalidParameterException;

    /**
     * Zwraca indeks jednostki miary z listy
     *
     * @return indeks jednostki miary w liscie
     */
    int getValueAsListIndex();

    /**
     * Ustawia jednostke miary wskazywana przez indeks w liscie jednostek miary.
     *
     * @param value indeks elementu w liscie jednostek miary
     */
    void setValueAsListIndex(int value);

    /**
     * Pobiera czy wartosc pusta dla IPropertyUnitName jest dopuszczalna.
     *
     * @return true - wartosc pusta jest dopuszczalna albo false jezeli nie.
     */
    boolean isNullValueAllowed();

    /**
     * Pobiera czy wartosc IPropertyUnitName jest pusta.
     *
     * @return true - wartosc jest pusta (NULL) albo false - jezeli nie.
     */
    boolean isNullValue();

    /**
     * Ustawia wartosc pusta dla obiektu.
     */
    void setNullValue();

    /**
     * Interfejs obslugi danych przechowywanych w wlasnosci typu jednostki
     * miary.
     */
    interface IPropertyUnitNameDataSource {

        /**
         * Zwraca iterator udostepnianych jednostek miary.
         *
         * @return referencja do iteratora udostepnianych jednostek miary
         * gotowego do wykorzystania
         */
        UdrClosableIterator getListData();

        /**
         * Czy lista jednostek miary jest tylko do odczytu.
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
         * Usuniecie z bazy danych wskazanej jednostki miary.
         *
         * @param definition
         *               identyfikator jednostki miary, ktora ma zostac
         *               usunieta
         * @throws UnitNameActionException
         *                                 jesli nie mozna zrealizowac polecenia
         */
        void deleteUnitName(UdrIdentifier definition) throws UnitNameActionException;

        /**
         * Zapis w bazie danych jednostki miary opisanej struktura.
         *
         * @param definition
         *               dane jednostki miary do zapisu
         * @throws UnitNameActionException
         *                                 jesli zapis jednostki miary nie powiedzie sie
         */
        void writeUnitName(UdrStruct definition) throws UnitNameActionException;

        /**
         * Odczyt z bazy danych wskazanej jednostki miary.
         *
         * @param definition
         *               identyfikator jednostki miary do odszukania
         * @return referencja do obiektu z danymi jednostki miary
         * @throws UnitNameActionException
         *                                 jesli odczyt jednostki miary nie powiedzie sie
         */
        IUnitName readUnitName(UdrIdentifier definition) throws UnitNameActionException;
    }

    /**
     * Interfejs implementowany przez klase, ktorej wartoscia
     * jest jednostka miary
     */
    interface IUnitNamePropertyOwner {

        /**
         * Pobranie referencji do obiektu z danymi jednostki miary.
         *
         * @return referencja do obiektu z danymi jednostki miary
         */
        IUnitName getUnitName();

        /**
         * Metoda definiujaca zapisywanie wartosci w obiekcie klasy wlasciciela.
         *
         * @param unitName
         *             referencja do obiektu z danymi
         */
        void setUnitName(IUnitName unitName);
    }
}
