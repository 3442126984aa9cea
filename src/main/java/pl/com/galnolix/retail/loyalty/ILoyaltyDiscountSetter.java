package pl.com.galnolix.retail.loyalty;

import java.util.ArrayList;

import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.roundup.TDiscountRoundup;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * Inteface aplikowania rabatów (po uzyskaniu z serwera lojalności odpowiednich informacji
 * na temat należnych klientowi rabatów). Używany przy naliczaniu rabatów przy zmianie ustawień paragonu.
 * 
 * 
 */
public interface ILoyaltyDiscountSetter extends ISaleTransactionInfo
{
      /**
       * Tells IDiscountItemRule.getServiceType which service produced a discount. Only DEFAULT and
       * PC_LOYALTY exist, so any further service needs a new value here.
       */
      public enum ServiceType {DEFAULT, PC_LOYALTY};


    /**Interfejs określający, czy w regule rabatowej pozycja jest wyzwalająca rabat, czy rabatowana, czy oba
    parametry spełnia.*/
    public enum DiscountModeType { TRIGER, DISCOUNTED, BOTH, NOT_DEFINED };

    /**
     * The rounding choices for loyalty prices. NO is the value that leaves a price as it is.
     */
    public enum LoyaltyPriceRoundup
    {
        NO, GR10, ZL1
    };

    /**
     * Interfejs określający skąd pochodzi dany rabat. Ze stałego zestawu rodzajów kombinatora rabatu prostego
     *  lub z rodzaju reguły rabatowej.
     */
    public interface IDiscountFrom
    {

    }

    /**
     * Enum z kombinatora rabatu prostego, określającymi z jakiego źródła pochodzi rabat
     */
    public enum DefaultDiscountFrom implements IDiscountFrom
    {

        /* UWAGA dla zabezpieczenia wczytywania informacji o rabatach w istniejących juz paragonach
        należy zachowac kolejność, a nowe wartości dodawać na końcu numeracji enum   */
        RABAT_PROCENTOWY_NA_POZYCJE, RABAT_PROCENTOWY_NA_CALY_PARAGON,
        /**
         * Existing receipts rely on these ordinals: RABAT_PROCENTOWY_NA_POZYCJE is 0,
         * RABAT_KONTRAHENTA is 2 and NOT_DEFINED is 6. New values go after NOT_DEFINED, and none
         * may be reordered or removed, or stored discounts would be read back as the wrong source.
         */
        RABAT_KONTRAHENTA, RABAT_PROCENTOWY_Z_KARTOTEKI_TOWARU, RABAT_KWOTOWY_NA_CALY_PARAGON, RABAT_KWOTOWY_KUPONOWY, NOT_DEFINED
    };

       /**
     * Określa, czy dany rabat został utworzony na podstawie wyliczeń po stronie serwera lub drogi interakcji z użytkownikiem
     */
    public interface IDiscountWithFrom extends IDiscount
    {
     /**
      * Zwróci rodzaj reguły rabatowej, na podstawie, którego stworzono rabat.
      * @return <code>ILoyaltyDiscountSetter.IDiscountFrom</code> które może byc zarówno
     * <code>ILoyaltyDiscountSetter.DefaultDiscountFrom</code> jak i <code>pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule.WebLoyaltyRuleType</code>
      */
     public IDiscountFrom getRuleType();

    }

     /**
     * Rozszerzenie reguły rabatowej o relacyjne połączenie z ruleset
     */
    public interface IDiscountItemRule
    {
        //ruleset, z którego pochodzi rabat
        public IDiscount getDiscount();

        //liczba punktów przypisanych do rabatu
        public INumber getPointsUsed();

        //wartość obliczonego rabatu
        public INumber getDiscountValue();

        //id reguły rabatowej, z której pochodzi rabat
        public UdrIdentifier getRuleId();

        /**
         * Shown next to getRuleId, which is the identifier the discount was built from. This is
         * the rule's id as a string, as the other PCL item interfaces carry it.
         */
        public String getExternalId();

        /**
         * Tells whether the line triggered the rule, was discounted by it, or both. NOT_DEFINED is
         * the value for none of these.
         */
        public DiscountModeType getType();

        /**
         * The only mutator on an item rule, so the computed value can change after the rule has
         * been attached to a line.
         */
        public void setDiscountValue(INumber value);

        public ServiceType getServiceType();

        /**
         * Returns an IDiscountItemRule. Callers use it to get a separate object instead of sharing
         * one instance between lines.
         */
        public IDiscountItemRule duplicate();

       /**
        * Zwraca, skąd pochodzi rabat
        * @see IWebLoyaltyDiscountRule.WebLoyaltyRuleType
        */
        public IDiscountFrom getDiscountFrom();

        /**
         * The text of the discount. It sits next to getDiscountFrom, which gives the source of
         * that discount.
         */
        public String getDiscountText();
    }

    /**
     * Rozszerzenie voucherów PCl o informacje nie przechowywane w ruleset
     */
    public interface IVoucherItemRule
    {

        public String getExternalId();

        public String getCode();

        //Wartość poszczegolnego vouchera.
        public INumber getValue();

        //Wartość oryginalna voucherów
        public INumber getOryginalValue();

        public String getRuleName();

        public IVoucherItemRule duplicate();

    }

    /**
     * Rozszerzenie Punktów PCl o informacje nie przechowywane w ruleset
     */
    public interface ILoyaltyPointsPayments
    {

        /**
         * Ilość punktów konkretnej reguły płatniczej
         *
         * @return
         */
        public INumber getPointsValue();

        /**
         * Wartość za którą zostanie rozdysponowana konkretna reguła płatnicza
         *
         * @return
         */
        public INumber getValue();

        public String getRuleName();

        public String getExternalId();

    }

    /**
     * Informacje o uzyciu konkretnego vouchera PCl
     */
    public interface IVoucherInfo
    {

        public IDateTime getValidFrom();

        public IDateTime getValidTo();

        public INumber getNom();

        public String getCode();

        public String getId();

        //użyta wartość na danym voucherze
        public INumber getUsedValue();

        /**
         * The only setter in IVoucherInfo. The used amount changes as the voucher is applied,
         * while its validity dates, code and id stay read-only.
         */
        public void setUsedValue(INumber value);
    }

    /**
     * Ustawia Cena pozycji
     *
     * @param index numer pozycji paragonu
     * @param cena cena dla pozycji
     * @throws ELoyaltyException
     */
    public void setPrice(int index, INumber cena) throws ELoyaltyException;

    /**
     * Ustawia Ilosc dla pozycji
     *
     * @param index numer pozycji paragonu
     * @param quantity wartość ilości aktualizowanej pozycji
     * @throws ELoyaltyException
     */
    public void setQuanatity(int index, INumber quantity) throws ELoyaltyException;

    /**
     * Ustawia, czy rabat został naliczony na podstawie reguły sieciowej.
     *
     * @param index numer pozycji paragonu
     * @param value
     */
    public void setUsedWebRule(int index, boolean value);

    /**
     * Dodaje do istniejących rabat dodatkowy
     *
     * @param index
     * @param n
     * @throws ELoyaltyException
     */
    public void setDiscount(int index, IDiscount n) throws ELoyaltyException;

   /**
    * Ustawia listę użytych reguł rabatowych
    * @param rules dane do dodania
    *
    */
       public void setUsedRules( ArrayList<IPCLRuleUsed> rules );

      /**
       * Aktualizuje wartość rabatu na całej transakcji.
       * @param value wartość rabatu dla całej transakcji do ustawienia
       * @throws ELoyaltyException
       */
       public void setValueDiscountOnTransaction( final INumber value ) throws ELoyaltyException;

    /**
     * Zwraca najmniejszą cenę pozycji
     *
     * @param index
     * @return
     * @throws ELoyaltyException
     */
    public INumber getItemBasePriceMin(int index) throws ELoyaltyException;

    /**
     * Zerowanie rabatów na pozycji
     *
     * @param index numer pozycji paragonu
     * @throws ELoyaltyException
     */
    public void resetDiscount(int index) throws ELoyaltyException;

    /**
     * Czy rabat został naliczony na podstawie reguły sieciowej.
     *
     * @param index numer pozycji paragonu
     * @return
     * @throws ELoyaltyException
     */
    public boolean isUsedWebRule(final int index) throws ELoyaltyException;

    /**
     * Zwraca obiekt, ktory trzyma informacje o statusie przeliczonej transakcji
     *
     * @return
     */
    public IReceiptStatusNotify getStatusInfo();

    /**
     * Metoda dodaje rabat do wskazanego indeksu.
     *
     * @param index numer pozycji paragonu
     * @param discountItemRule rabat do ustawienia
     * @param systemDiscount - rabat ustawiany systemowo, nie ręcznie
     * @param sendToBo - czy ma zostać wysłane na BO
     * @param inseritDiscountWithZeroValue - czy dodać rabat o zerowej wartości
     * @throws ELoyaltyException
     */
    public void addDiscount(int index, IDiscountItemRule discountItemRule, boolean systemDiscount, boolean sendToBo, boolean inseritDiscountWithZeroValue) throws ELoyaltyException;

    /**
     * Metoda czyści informacje o voucherach na pozycji
     *
     * @param index numer pozycji paragonu
     * @throws ELoyaltyException
     */
    public void clearPcLoyaltyVouchers(int index) throws ELoyaltyException;

    /**
     * Zwraca wartość rabatu na pozycji
     *
     * @param index numer pozycji paragonu
     * @return wartość rabatu
     * @throws ELoyaltyException
     */
    public INumber getItemDiscountedValue(int index) throws ELoyaltyException;

    /**
     * Ustawia cenę pozycji z możliwością zaokrąglenia
     *
     * @param index numer pozycji paragonu
     * @param price cena do ustawienia
     * @param roundup czy zaokrąglać cenę
     * @throws ELoyaltyException
     */
    public void setPrice(int index, INumber price, boolean roundup) throws ELoyaltyException;

    /**
     * Sprawdza, czy cena dla danego artykułu została zaokrąglona
     *
     * @param index numer pozycji paragonu
     * @return TRUE jeśli zaokrąglona
     * @throws ELoyaltyException
     */
    public boolean isPriceRounded(int index) throws ELoyaltyException;

    /**
     * Zwraca zmianę ceny pozycji
     *
     * @param index numer pozycji paragonu
     * @return
     * @throws ELoyaltyException
     */
    public INumber getPriceChanged(int index) throws ELoyaltyException;

    /**
     * Ustawienie informacji o voucherze dla danego indexu
     *
     * @param index numer pozycji paragonu
     * @param voucherInfo informacje o voucherze do ustawienia
     * @throws ELoyaltyException
     */
    public void addPCLoyaltyVoucher(int index, IVoucherItemRule voucherInfo) throws ELoyaltyException;


    /**
     * Dodaje płatność punktami
     * @param pointsPayments
     */
    public void addPCLoyaltyPointsPayments(ILoyaltyPointsPayments pointsPayments);
     /**
     * Usunięcie płatności punktami
     */
     public void clearPCLoyaltyPayments();

    /**
     * Gives the roundup method used for value discounts. The LoyaltyPriceRoundup enum above is
     * separate from it.
     */
    public TDiscountRoundup.ValueDiscountPriceRoundup getValueDiscountPriceRoundupMethod();

    /**
     * Read by callers that decide whether one receipt item may be split into several lines by
     * discount value.
     */
    public boolean isSplitItemsByDiscountValue();
    
    
    /**
     * Stores the request number for RAD3 on the transaction. It is an int, like onlineRequestId in
     * IRuleManager.markReceiptIsSendedToRAD3.
     */
    public void setOnlineRequestIdRad3( int retailcommnumber );
    /**
     * Stores a String for RAD3 promotion text on the transaction. No getter for it is declared
     * here.
     */
    public void setPromotionTextRad3( String promotionnumber );
    
    
}
