package pl.com.galnolix.retail.zamowienia;

import java.util.Iterator;

import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs generatora zamowień 
 */
public interface IGeneratorZamowien {
    
    /**
     * Only one analysis mode is defined, so getSposobAnalizy has a single non-null value to
     * return.
     */
    static enum SposobAnalizyDoZamowienia {                
        wgRotacjiTowarow
    }
 

    /**
     * Parametry generatora zamówień
     * 
     */
    public static interface IParametryGeneratora {

        /**
         * Określa czy pomijać towary dla których nie zarejestrowano żadnej
         * sprzedaży. <BR>
         * true - pomijaj towary dla których nie zarejestrowano żadnej sprzedaży
         * w okresie analizy.
         *
         * @return
         */
        public boolean czyPomijacTowaryGdyNieByloSprzedazy();

        public SposobAnalizyDoZamowienia getSposobAnalizy();

        public int getNaIleDniWymaganyZapas();

      
        /**
         * The period bounds, the weekday filter and the group ids are passed unchanged to
         * IGeneratorZamowienDS.getDaneSprzedazy by TGeneratorZamowien.
         */
        public IDateTime getPoczatekOkresuAnalizy();

        public IDateTime getKoniecOkresuAnalizy();

        public UdrIdentifier[] getGroupIds();

        public IncludeDays getIncludeDays();
    }
    
    /**
     * One flag per weekday, saying whether sales on that day are taken into the analysis; the data
     * source applies the filter.
     */
    public interface IncludeDays {

        boolean isIncludeMonday();

        boolean isIncludeWednesday();

        boolean isIncludeTuesday();

        boolean isIncludeThursday();

        boolean isIncludeFriday();

        boolean isIncludeSunday();

        boolean isIncludeSaturday();
    }
 
    /**
     * Dane, które trzeba dostarczyć do generatora z zewnętrzynch miejsc
     *     
     * 
     */
    public static interface IGeneratorZamowienDS {
    
        /**
         * One sales row per product; TGeneratorZamowien turns each row into one order line, in the
         * order the iterator yields them.
         */
        public static interface IDaneTowaru {

            public UdrIdentifier getTowarId();

            /**
             * This sold quantity is stored unchanged as the order line's quantity to order.
             */
            public INumber getIloscSprzedana();

            public INumber getCenaDetBrt();

            public INumber getPricePurchaseNetto();

        }

        /**
         * The iterator is read once, front to back. An ESqlDbException thrown here is rethrown to
         * the caller of przygotujZamowienie.
         */
        Iterator<IDaneTowaru> getDaneSprzedazy(IDateTime poczatekOkresuAnalizy, IDateTime koniecOkresuAnalizy, IncludeDays includeDays, UdrIdentifier[] groupIds) throws ESqlDbException;

       
    }
   

    /**
     * Dane rezultatu generowania zamówienia 
     * 
     */
    static public interface IDaneDoZamowienia {

        /**
         * Ilość wierszy zamówienia
         *
         * @return
         */
        public int getIloscWierszy();

        /**
         * Identyfikator towaru w wierszu o numerze i
         *
         * @param i
         * @return
         * @throws Exception
         */
        public UdrIdentifier getTowarId(int i) throws Exception;

        /**
         * Cena detaliczna brutto towaru w wierszu o numerze i
         *
         * @param i
         * @return
         * @throws Exception
         */
        public INumber getCenaDetBrt(int i) throws Exception;

        /**
         * Purchase price netto towaru w wierszu o numerze i
         *
         * @param i
         * @return
         * @throws Exception
         */
        public INumber getPurchasePriceNetto(int i) throws Exception;

        /**
         * ilość do zamówienia towaru w wierszu o numerze i
         *
         * @param i
         * @return
         * @throws Exception
         */
        public INumber getIloscDoZamowienia(int i) throws Exception;

    }
    
    /**
     * Przygotuj zamówienie 
     * 
     * @param param - parametry generatora zamówień
     * @param list - opcjonalnie służy do monitorowania postępu przygotowywania zamówienia
     * @return
     * @throws ESqlDbException 
     */
    public IDaneDoZamowienia przygotujZamowienie(IParametryGeneratora param, BlockingProgressListener list) throws ESqlDbException;
    

      
}
