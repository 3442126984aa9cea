package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.coupons.ICouponsPmtCoupon;

/**
 * Interfejs pomocniczy pozwalający przenieść informacje między etapami przeliczenia
 * paragonu i wyświetleniem informacji na temat istotnych z punktu widzenia systemu
 * zdarzeń, które nastąpiły na paragonie.
 * (np. kupon do realizacji, zablokowanie kuponu, do którego nie przypisano towaru itp.)
 */
public interface IReceiptStatusNotify
{
   /**
    * Interfejs ogólnego komunikatu
    */
    public interface IReceiptStatusNotifyItem
    {
       /**
        * Wartość ogólnego komunikatu
        * @return
        */
       public String      getMessage();
       /**
        * Ustawia komunikat główny
        * @param message
        */
       public void        setMessage( final String message);
       /**
        * Czy w ogóle posiada jakieś informacje.
        * Flaga jest rozumiana różnie w zależności od interpretacji klasy
        * @return
        */
       public boolean     isExists();
    }

    /**
     * Interface stanu kuponów i bonów
     */
    public interface IReceiptStatusNotifyItemCouponEmission extends IReceiptStatusNotifyItem
    {
       /**
        * Offline emission holds one coupon, while online coupons and vouchers come as arrays.
        */
       public ICouponsPmtCoupon getCouponOffline();

       public void            setCouponOffline( final ICouponsPmtCoupon c );

       public ICouponsPmtCoupon[] getCouponsOnLine();

       public void            setCouponsOnLine( final ICouponsPmtCoupon[] c );

       public ICouponsPmtCoupon[] getVouchers();

       /**
        * Setter paired with getVouchers, even though the names differ.
        */
       public void            setVoucherOnLine( final ICouponsPmtCoupon[] c );
    }


    /**
     * Interface stanu bonów i rabatów
     */
    public interface IReceiptStatusNotifyItemCouponRealisation
    {
       /**
        * Takes three arrays in one call: offline coupons, online coupons and offline vouchers. The
        * getters below split the results into incompletely used and not used entries.
        */
       public void      setLoyaltyCouponCalculated( final ILoyaltyCouponCalculated[] offCpn, final ILoyaltyCouponCalculated[] onlCpn, final ILoyaltyCouponCalculated[] offVou );

       public boolean   isShow();

       public ILoyaltyCouponCalculated[] getCpnOfflineIncompletelyUsed();

       public ILoyaltyCouponCalculated[] getCpnOfflineNotUsed();

       public ILoyaltyCouponCalculated[] getCpnOnlineIncompletelyUsed();

       public ILoyaltyCouponCalculated[] getCpnOnlineNotUsed();

       public ILoyaltyCouponCalculated[] getCpnPointsIncompletelyUsed();

       public ILoyaltyCouponCalculated[] getCpnPointsNotUsed();
    }

    /**
     * Interface powiadomienia kasjera
     */
    public interface IReceiptStatusNotifyItemCashier extends IReceiptStatusNotifyItem
    {
       /**
        * Carries the IUsedNotifyRuleDesc for the cashier message, next to the text kept in
        * IReceiptStatusNotifyItem.
        */
       public IUsedNotifyRuleDesc getNotifyRuleDesc();
       public void                setNotifyRuleDesc( final IUsedNotifyRuleDesc nowa );
    }

    /**
     * Interface rabatu na paragon z punktów lojalnościowych.
     */
    public interface IReceiptStatusNotifyItemPCLPointDiscount
    {
       /**
        * Holds the shared points-discount object. Callers read and update the same
        * IPCLoyaltyDiscountForPoints through it.
        */
       public IWebLoyaltyDiscountRule.IPCLoyaltyDiscountForPoints   getDiscountForPoints();
       public void                          setDiscountForPoints( final IWebLoyaltyDiscountRule.IPCLoyaltyDiscountForPoints value );
    }

    /**
     * Informacje o nieprawidłowych kuponach na paragonie
     * @return
     */
    public IReceiptStatusNotifyItem getInvalidCouponInformation();

    /**
     * Dane o wydanych na paragonie kuponach i bonach
     * @return
     */
    public IReceiptStatusNotifyItemCouponEmission getCouponEmissionInformation();

    /**
     * Metoda pobiera zawartość kuponów do realizacji
     * @return
     */
    public IReceiptStatusNotifyItemCouponRealisation getCouponRealizationInformation();

    /**
     * Informacje dot. wyswietlenia komunikatu kasjerowi
     * @return
     */
    public IReceiptStatusNotifyItemCashier getNotifyCashierInformation();

    /**
     * Zwrócenie danych o obsłudze rabatu za punkty lojalnościowe
     * @return
     */
    public IReceiptStatusNotifyItemPCLPointDiscount getNotifyPcLPointDiscount();
}
