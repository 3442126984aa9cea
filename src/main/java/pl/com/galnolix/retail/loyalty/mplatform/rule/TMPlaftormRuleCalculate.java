/*
 * Dispatches each kind of loyalty discount rule to the class that computes it, so callers reach
 * every rule type through one set of static methods. Each method forwards its arguments to a
 * matching calculate method and returns that method's TDaneObliczonePrzezRegule unchanged, keeping
 * no state between calls. Most entry points share one shape: the rule, the transaction's products
 * grouped by product code, the discount setter, the controller of used products and the event
 * journal.
 */
package pl.com.galnolix.retail.loyalty.mplatform.rule;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;

/**
 * Holds no fields and every member is static, so it is used without creating instances.
 */
public class TMPlaftormRuleCalculate {

    /**
     * Oblicza rabat na podstawie okresowego obniżenia
     */
    public static TDaneObliczonePrzezRegule okresowaObnizka(
            final IWebLoyaltyDiscountRule rule,
            final String protéusParametersSetName,
            final TWebLoyalty.TProductList products,
            final ILoyaltyDiscountSetter discountToSet,
            final TPCLPruductUsedController pclController) {

        // Unlike the other entry points, this one passes a flat product list and a parameter-set
        // name instead of the grouped product map, and passes no event journal.
        return TMPlaftormRuleOkresowaObnizka.calculate(rule, protéusParametersSetName, products, discountToSet, pclController);
    }

    public static TDaneObliczonePrzezRegule promosztukaZaCene(
            final IWebLoyaltyDiscountRule rule,
            final TWebLoyalty.TTRansactionProductGroupManager productMap,
            final String protéusParametersSetName,
            final TWebLoyalty.TProductList products0,
            final ILoyaltyDiscountSetter discountToSet,
            final TPCLPruductUsedController pclController,
            final IEventJournal eventJournal) {

        return TMPlaftormRulePromosztukaZaCene.calculate(
                rule,
                productMap,
                discountToSet,
                pclController,
                eventJournal);
    }

    /**
     * Przelicza rabat procentowy.
     */
    public static TDaneObliczonePrzezRegule procentowa(
            final IWebLoyaltyDiscountRule rule,
            final TWebLoyalty.TTRansactionProductGroupManager productMap,
            final ILoyaltyDiscountSetter discountToSet,
            final TPCLPruductUsedController pclController,
            final IEventJournal eventJournal) {

        // The arguments go on in the order they arrive, and the callee's result is returned as is.
        return TMPlaftormRuleProcentowa.calculate(
                rule, productMap, discountToSet, pclController, eventJournal);
    }

    /**
     * Rabat na sztukę produktu razem z produktem
     */
    public static TDaneObliczonePrzezRegule promosztukaZProduktem(
            final IWebLoyaltyDiscountRule rule,
            final TWebLoyalty.TTRansactionProductGroupManager productMap,
            final ILoyaltyDiscountSetter productMap0,
            final TPCLPruductUsedController tempParameters,
            final IEventJournal eventJournal) {

        // The third argument is the discount setter and the fourth the used-product controller,
        // passed in the same positions as in the other entry points.
        return TMPlaftormRulePromosztukaZProduktem.calculate(
                rule,
                productMap,
                productMap0,
                tempParameters,
                eventJournal);
    }

    /**
     * Oblicza rabatu dla zestawu virtualnego - promocja zestaw
     */
    public static TDaneObliczonePrzezRegule zestawWirtualny(
            final IWebLoyaltyDiscountRule rule,
            final TWebLoyalty.TTRansactionProductGroupManager productMap,
            final ILoyaltyDiscountSetter discountToSet,
            final TPCLPruductUsedController pclController,
            final IEventJournal eventJournal) {

        // The virtual-set calculation returns an empty result, not null, when the receipt lacks a
        // listed product or enough units of it for one set.
        return TMPlaftormRuleZestawWirtualny.calculate(
                rule,
                productMap,
                discountToSet,
                pclController,
                eventJournal);
    }

    /**
     * Oblicza rabat dla produktów z zestawu, wzgledem ceny zestawu - promocja
     * miks
     */
    public static TDaneObliczonePrzezRegule promoMIX(
            final IWebLoyaltyDiscountRule rule,
            final TWebLoyalty.TTRansactionProductGroupManager productMap,
            final ILoyaltyDiscountSetter discountToSet,
            final TPCLPruductUsedController pclController,
            final IEventJournal eventJournal) {

        // The mix calculation returns null when the receipt holds fewer product codes than the
        // rule has product sets, or when any set cannot be filled once.
        return TMPlaftormRulePromoMIX.calculate(
                rule,
                productMap,
                discountToSet,
                pclController,
                eventJournal);
    }

}
