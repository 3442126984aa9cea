package pl.com.galnolix.retail.loyalty;

import java.util.HashSet;
import java.util.List;

import pl.com.galnolix.progress.ProgressListener;

/**
 * Interface obiektu zarządzającego regułami rabatowymi.
 */
public interface IRuleManager {
    /**
     * Dodaje obsługę zmiany postępu ładowania reguł rabatowych z serwera
     * @param progressLister 
     */
    public void addProgressListener(  ProgressListener progressLister );    
   /**
    * Zwraca reguły zawierające podany kod produktu
    * @param code wyszukiwany kod
    * @param allowedRuleTypes typy obsługiwanych reguł rabatowych dla paragonu
    * @return 
    */
   public List<IWebLoyaltyDiscountRule> getRulesForProductCode( final String code, final HashSet<IWebLoyaltyDiscountRule.WebLoyaltyRuleType> allowedRuleTypes );
    /**
     * Zwraca wszystkie załadowane (i przefiltrowane w razie potrzeby reguły rabatowe)
     * @return
     */
    public IWebLoyaltyDiscountRule[] getRules();

    /**
     * Zwraca zbiór reguł rabatowych dla danego typu karty
     * @param cardType
     * @return
     */
    public IWebLoyaltyDiscountRule[] getRulesByCardType(Integer cardType);

    /**
     * Zwraca zbiór reguł danego typu.
     * @param rulesType
     * @return
     */
    public IWebLoyaltyDiscountRule[] getRulesByRulesType(IWebLoyaltyDiscountRule.WebLoyaltyRuleType[] rulesType);


    /**
     * Metoda umożliwia oznaczenie paragonu o id, tak aby nie był wysyłany ponownie na ParagonService.
     * @param isSended
     * @param receiptId
     * @param pcParagonServiceId
     */
    public void markReceiptIsSendedToPcParagonService(boolean isSended, int receiptId, int pcParagonServiceId);
    
    
    /**
     * RAD3 counterpart of markReceiptIsSendedToPcParagonService. It has no sended flag and takes
     * the onlineRequestId in its place, the same kind of int that
     * ILoyaltyDiscountSetter.setOnlineRequestIdRad3 stores.
     */
    public void markReceiptIsSendedToRAD3(int receiptId, int onlineRequestId);

}
