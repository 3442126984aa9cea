package pl.com.galnolix.retail.loyalty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * Interface reguły rabatowej (np. generowanie kuponu itp)
 */
public interface IWebLoyaltyDiscountRule
{
    /**
     * Sposób odczytu reguł rabatowych
     */
    public enum PCLoyaltyDiscountRuleReadType {NONE, BY_CARD_CODE, BY_CARD_TYPE, BY_CUSTOMER_CODE, BY_CUSTOMER_CODE_AND_ACCOUNT_ID, ALL};

    /**
     * State of a discount paid with points. The discount has both an expected and an actual value.
     * Points are read as available and as a plain count, and set as used. A rejection flag and the
     * rule id sit alongside.
     */
    public interface IPCLoyaltyDiscountForPoints
    {
       public INumber getDiscountValue();
       public void    setDiscountValue( final INumber value );

       public INumber getDiscountExpected();
       public void    setDiscountExpected( final INumber value );

       public INumber getPointsAvailable();

       /**
        * There is no matching setter. setPointsUsed below writes the used amount, which has no
        * getter in this interface.
        */
       public INumber getPoints();

       public void    setPointsUsed( final INumber value );

       public boolean isDiscountRejected();
       public void    setDiscountRejected( final boolean rejected );

       public UdrIdentifier getRuleId();
       public void          setRuleId( final UdrIdentifier id);
    }
    /**
     * Typ reguły rabatowej
     */
    public enum WebLoyaltyRuleType implements ILoyaltyDiscountSetter.IDiscountFrom
    {
        /**
         * Implements IDiscountFrom, so a rule type can go wherever a DefaultDiscountFrom source is
         * accepted, for example as the return value of IDiscountWithFrom.getRuleType.
         */
        NotDefined, Regula_FiskalneWydaniePrezentu,
        Regula_Rabat_na_najtansze, Regula_Towary_plus_gratis, Regula_Wielopak, Regula_RabatOdWartosciPar,
        Regula_RabatOdIlosciTow, Regula_KuponKwotowyEmisja, Regula_KuponKwotowyRealizacja,
        Regula_KuponProcentowyEmisja, Regula_KuponProcentowyRealizacja, Regula_ZestawZaKwote,
        Regula_BonKwotowyEmisja, Regula_BonKwotowyRealizacja, Regula_KomunikatDlaKasjera,
        Regula_KomunikatDlaKlienta,

        /**
         * The three points types below are grouped together because they are handled by points
         * logic and not by product lists.
         */
        Regula_KuponPunktowy, // emisja kuponu za punkty
        Regula_RabatZaPunkty, // rabat realizowany na miejscu za uzbierane punkty
        Regula_PlatnoscPunktami, // płatność uzbieranymi punktami

        Regula_KuponKwotowyOnlineEmisja, Regula_KuponKwotowyOnlineRealizacja,

        Regula_MPlatform_OkresowaObnizka,
        Regula_MPlatform_Procentowa,
        Regula_MPlatform_PromosztukaZaCene,
        Regula_MPlatform_PromosztukaZProduktem,
        Regula_MPlatform_ZestawWirtualny,
        Regula_MPlatform_Promo_MIX,
               Regula_MPlatform_RAD3
      }


    /**
     * Plain int codes 0, 1 and 2, not an enum, so they can be compared directly with int fields.
     */
    public class WebLoyaltyRuleProductType {
        public static final int Wyzwalajacy = 0;
        public static final int Rabatowany  = 1;
        public static final int WyzwalajacyRabatowany  = 2;
    }



    public UdrIdentifier    getRuleId();

    public String    getName();

    public boolean         isActive();

    public WebLoyaltyRuleType getType();

    public IDateTime      getDate1();

    public IDateTime      getDate2();

    public IDateTime      getLastUpdate();

    /**
     * główna wartość
     * @return
     */
    public INumber        getNumber1();

    public INumber        getNumber2();

    public INumber        getNumber3();

    public INumber        getNumber4();


    /**
     * getInt1 to getInt4 are general-purpose slots; getInt5 below is the one documented, as the
     * position on the rule list.
     */
    public int         getInt1();

    public int         getInt2();

    public int         getInt3();

    public int         getInt4();

    /**
     * Pozycja na liście reguł
     * @return
     */
    public int         getInt5();

    public int           getPriority();

    public boolean       useCode();

    /**
     * Rodzaj karty, do jakiej przypisana jest reguła
     */
    public Integer       getCardType();

    public String    getStr1();

    public String    getStr2();

    /**
     * Identyfikator zewnętrzny reguły
     * @return id reguły rabatowej
     */
    public String    getExternalId();

    /**
     * Identyfikator reguły w postaci ciągu dodatnich liczb całkowitych oddzielonych przecinkami.
     * @return dane w formacie ciąg liczb całkowitych oddzielony przecinkami
     */
    public String    getExternalIdOrg();

    public ArrayList<TWebProductDiscountRule> getProductList();

    public List<TWebProductDiscountSet> getProductSetList();

    /**
     * getProductByCode at the end of the interface takes a code and returns the same type. Check
     * which of the two a caller uses before changing either.
     */
    public TWebProductDiscountRule getProductDiscountRuleByCode( final String code );

    /**
     * Returned as a HashSet, so lookups by product key are constant time and the set carries no
     * order.
     */
    public HashSet<String> getProductKeySet();

    public ArrayList<TWebParamDiscountRule>   getParamList();

    public TWebParamDiscountRule  getParam( final int idx);

    /**
     * Tekst drukowany na końcu paragonu
     * @return
     */
    public String    getTextReceiptEnd();

    /**
     * Tekst rabatu
     * @return
     */
    public String    getTextDiscount();

    /**
     * Checks the rule against the given moment. isActive takes no time and can be true while this
     * is false.
     */
    public boolean isActual( final IDateTime termin);

    /**
     * Zbiór kodów kategorii towarów (product assortment) zdefiniowanych w regule
     * @return
     */
    public HashSet<String> getAssortSet();

    /**
     * Zbiór id zdefiniowanych w regule produktów
     * @return
     */
    public HashSet<String> getReleaseProductIdSet();

    /**
     * Zbiór kodów kategorii towarów (product assortment) z listy towarów, które nie będą wywoływać naliczenia rabatu
     * @return
     */
    public HashSet<String> getReleaseAssortSet();


    /**
     * Godzina, od której obowiązuje reguła
     * @return
     */
    public IDateTime getTimeFrom();

    public IDateTime getTimeTo();

    /**
     * Days are returned as Integers, and the numbering convention comes from the code that fills
     * the set.
     */
    public Set<Integer> getDayOfWeek();
  /**
    * Metoda zwraca pozycje reguly rabatowej zawierajace podany kod towaru
    * @param kodTw
    */
    public TWebProductDiscountRule getProductByCode( String kodTw );


}
