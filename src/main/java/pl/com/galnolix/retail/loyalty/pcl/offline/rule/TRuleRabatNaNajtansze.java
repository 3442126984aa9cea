/*
 * Computes a loyalty discount that groups purchased units into sets of number1 units, and within
 * each set discounts the first number1 minus number2 units visited in price order. check validates
 * a rule definition. calculate keys the rule's products, gathers the still-available transaction
 * positions and runs calculateRule. calculateRule builds the sets, assigns units to trigger and
 * discount roles, and prices each discounted receipt position; calculateDiscount then packages the
 * result. Receipt-position usage is shared through two static lists: calculateRule fills the
 * temporary list as groups complete, and calculate commits it to the permanent list so that later
 * rule calculations skip units already taken.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TPozycjaDoRabatuKwotowego;
import pl.com.galnolix.retail.loyalty.TWebParamDiscountRule;
import pl.com.galnolix.retail.loyalty.TWebProductDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TPozycjaDoRabWyzw;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TRabatObliczonyPrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscountFactory;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLRuleUsedItem;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPositionDiscount;
import pl.com.galnolix.retail.roundup.TDiscountRoundup;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Every member is static, so all calls share the two usage lists. A calculation must finish
 * through calculate so that its temporary usage is committed before the next rule is evaluated.
 */
public class TRuleRabatNaNajtansze {
    /**
     * Usage records committed by every finished calculate call. isNotUsedItemByOtherRule reads
     * them to refuse units that earlier rules already consumed; nothing in this class clears the
     * list.
     */
    public static List<TLocProducPositionQuantityUsed> producPositionQuantityUsed = new ArrayList<>();
    /**
     * Usage records of groups completed during the current calculation. addGrupaList appends to
     * it, isNotUsedItemByOtherRule and calculateDiscount read it, and calculate moves its contents
     * into producPositionQuantityUsed and empties it.
     */
    public static List<TLocProducPositionQuantityUsed> tmpProducPositionQuantityUsed = new ArrayList<>();

    /**
     * Sprawdza poprawnosc definicji reguly lojalnosciowej.
     *
     * @param loyaltyRule Regula lojalnosciowa
     * @param eventJournal Dziennik zdarzen
     * @return true gdy regula jest poprawnie zdefiniowana
     */
    public static boolean check(IWebLoyaltyDiscountRule loyaltyRule, IEventJournal eventJournal) {
        boolean result = true;

        // number1 is the set size that calculateRule compares and subtracts against, so a missing
        // or zero value is rejected. number2 is only required to be present.
        if (loyaltyRule.getNumber1() == null || loyaltyRule.getNumber1().isZero() || loyaltyRule.getNumber2() == null) {
            eventJournal.logEvent(Level.SEVERE,
                    "B\u0142\u0119dna definicja regu\u0142y o id = " + loyaltyRule.getRuleId());
            result = false;
        }

        // An empty product list returns false at once, even when the numbers are valid. If both
        // checks fail, both the severe and the warning events are logged.
        if (loyaltyRule.getProductList().size() == 0) {
            eventJournal.logEvent(Level.WARNING,
                    "Brak zdefiniowanych towar\u00f3w dla regu\u0142y o id: "
                    + loyaltyRule.getRuleId());
            return false;
        }

        return result;
    }

    /**
     * Oblicza rabat na najtansze produkty dla reguly lojalnosciowej.
     *
     * @param loyaltyRule Regula lojalnosciowa
     * @param transData Dane transakcji
     * @return Obiekt typu TDaneObliczonePrzezRegule lub null gdy regula nie daje rabatu
     */
    public static TDaneObliczonePrzezRegule calculate(IWebLoyaltyDiscountRule loyaltyRule,
            ILoyaltyDiscountSetter transData, boolean isConfirmLoyalty,
            TPCLPruductUsedController pCLPruductUsedController,
            IEventJournal eventJournal)
            throws ELoyaltyException, UdrException {
        HashMap<String, TWebProductDiscountRule> productMap = new HashMap<>();
        for (TWebProductDiscountRule prodDiscount : loyaltyRule.getProductList()) {
            // The same useCode flag is passed to prepareProductListFromTransaction, so rule
            // products and transaction positions are looked up with one key form, either the
            // product code or the id hash.
            productMap.put(loyaltyRule.useCode() ? prodDiscount.getProductCode() : prodDiscount
                    .getProductId().getHashCode(), prodDiscount);
        }

        //ustal liste produktow z transakcji wraz z iloscia jeszcze do wykorzystania
        ArrayList<TWebLoyalty.TProductPosition> productList = TPCLoyaltyRuleTools.prepareProductListFromTransaction(transData,
                pCLPruductUsedController, loyaltyRule.useCode(), productMap);
        TDaneObliczonePrzezRegule daneObliczone = null;
        // Returns null when no set yields a discount, and calculate passes that null on unchanged.
        daneObliczone = calculateRule(loyaltyRule, transData, transData
                .getValueDiscountPriceRoundupMethod(), productMap, productList);

        // Committing here, after calculateRule, makes this rule's usage visible only to later
        // calls, never to the sets of this same calculation.
        producPositionQuantityUsed.addAll(tmpProducPositionQuantityUsed);
        tmpProducPositionQuantityUsed.clear();

        return daneObliczone;
    }

    private static TDaneObliczonePrzezRegule calculateRule(IWebLoyaltyDiscountRule loyaltyRule,
            ILoyaltyDiscountSetter transData,
            TDiscountRoundup.ValueDiscountPriceRoundup valueDiscountPriceRoundupMethod,
            HashMap<String, TWebProductDiscountRule> productMap,
            ArrayList<TWebLoyalty.TProductPosition> productList)
            throws ELoyaltyException {
        // int1 selects the set-building mode. With 1, units of one product may fill a whole set
        // and the cap in parameter 9 limits the total across products. Otherwise each set needs
        // distinct products and the cap limits each product.
        boolean forProducts = (loyaltyRule.getInt1() == 1);

        INumber wyzwalacz = loyaltyRule.getNumber1();
        INumber ile = loyaltyRule.getNumber2();
        int iloscCtrl = 0;
        if (loyaltyRule.getParam(9) != null && loyaltyRule.getParam(9).getParam2().length() > 0) {
            // Integer.parseInt throws NumberFormatException if parameter 9 holds a fraction or
            // text. The value only travels into the result object.
            iloscCtrl = Integer.parseInt(loyaltyRule.getParam(9).getParam2());
        }

        // Number of units discounted per set. For example, number1 = 3 and number2 = 2 discounts 1
        // unit in every set of 3.
        int iloscNajanszychDoRabatu = wyzwalacz.asInt() - ile.asInt();

        // Counts completed groups; it is incremented each time addGrupaList closes a group.
        int numerWywolnaTransakcji = 0;

        //pogrupowanie pozycji TProductPosition w listy TProductList
        TWebLoyalty.TTRansactionProductGroupManager transactionProductList = new TWebLoyalty.TTRansactionProductGroupManager(valueDiscountPriceRoundupMethod, productList, transData.getItemsCount());

        //limit ilosci z parametru 9 reguly
        INumber controlIlosc = null;
        TWebParamDiscountRule webParamDiscountRule = loyaltyRule.getParam(9);
        if (webParamDiscountRule != null && webParamDiscountRule.getParam2().length() > 0) {
            // The same parameter 9 value, kept as a number, caps how many units take part.
            controlIlosc = TNumbersFactory.createNumber(webParamDiscountRule.getParam2());
        }

        // The iteration order of this list decides which products enter sets first and which are
        // cut off once the cap is used up.
        List<TWebLoyalty.TProductList> lsitaListWarunkowana = transactionProductList.getProductListOrderByPrice();

        // LinkedHashMap keeps the price order, and the set-building loops below rely on that
        // order.
        HashMap<String, Integer> productDoWyzaranialMap = new LinkedHashMap<>();
        HashSet<String> listRemove = new HashSet<>();

        // Running total of units admitted so far, used only by the per-rule cap in forProducts
        // mode.
        INumber sumaOgranczenia = TNumbersFactory.ZERO;
        for (TWebLoyalty.TProductList prodList : lsitaListWarunkowana) {
            // All positions in one group share the product key, so the first position's code names
            // the whole group.
            String key = prodList.getProductList().get(0).code;
            INumber one = TNumbersFactory.ONE;
            INumber quantity = prodList.getTotalQuantity();

            // compareTo returning 1 means the total quantity is below one unit, for example 0.5 of
            // a weighed item. Such products are dropped entirely.
            if (one.compareTo(quantity) == 1) {
                listRemove.add(key);
                continue;
            }

            // Dividing by one keeps only the whole units; a total of 2.75 gives 2.
            INumber[] iargument = quantity.divideAndRemainder(one);
            INumber ilosc = iargument[0];

            if (controlIlosc != null) {
                if (!forProducts) {
                    // Per-product cap: with controlIlosc = 2, a product bought 5 times contributes
                    // 2 units.
                    if (ilosc.compareTo(controlIlosc) > 0) {
                        ilosc = controlIlosc;
                    }
                } else {
                    // Total cap of controlIlosc full sets. With controlIlosc = 2 and wyzwalacz =
                    // 3, at most 6 units pass. For products with 4, 4 and 1 units, the second
                    // product is cut to 2 and the third gets 0.
                    INumber sumToUse = controlIlosc.multiply(wyzwalacz);
                    if (sumaOgranczenia.add(ilosc).compareTo(sumToUse) > 0) {
                        ilosc = sumToUse.subtract(sumaOgranczenia);
                    }
                    sumaOgranczenia = sumaOgranczenia.add(ilosc);
                }
            }

            if (ilosc.isZero()) {
                // A zero quantity, which arises once the cap is used up, stops the scan. No later,
                // differently priced product enters the map.
                break;
            }

            productDoWyzaranialMap.put(key, ilosc.asInteger());
        }

        //usun produkty o ilosci mniejszej niz jeden
        for (String key : listRemove) {
            // Removing sub-unit products keeps them out of the emptiness and distinct-product
            // checks that follow.
            transactionProductList.productMap.remove(key);
        }

        if (transactionProductList.productMap.size() == 0) {
            return null;
        }

        // Distinct-product mode needs at least wyzwalacz products. With wyzwalacz = 3 and only 2
        // qualifying products, no set can form and there is no discount.
        if (!forProducts && wyzwalacz.compareTo(TNumbersFactory.createNumber(transactionProductList.getProductMap().size())) > 0) {
            return null;
        }

        ArrayList<TLocZestawWyzwalaczy> listaZestawowWyzalaczy = new ArrayList<>();
        // Each pass takes one unit from each product still available and stops as soon as the set
        // holds wyzwalacz products. Products are visited in price order. A pass that yields
        // fewer products ends the loop, and its partial set is still kept. An empty map gives an
        // empty pass, which also ends the loop.
        if (!forProducts) {
            // Example with wyzwalacz = 2 and A:2, B:1, C:1. The first pass gives {A,B}, and B is
            // removed. The second pass gives {A,C}, and both are removed. The third pass is empty,
            // so the loop ends.
            while (true) {
                TLocZestawWyzwalaczy locZestawWyzwalaczy = new TLocZestawWyzwalaczy();
                HashSet<String> listRemoveProdukt = new HashSet<>();

                for (Map.Entry<String, Integer> entry : productDoWyzaranialMap.entrySet()) {
                    locZestawWyzwalaczy.prodList.add(entry.getKey());

                    int ilosc = entry.getValue() - 1;

                    if (ilosc == 0) {
                        listRemoveProdukt.add(entry.getKey());
                    }

                    entry.setValue(ilosc);

                    // Products after the break are not decremented in this pass, so they keep
                    // their full quantity for the next one.
                    if (locZestawWyzwalaczy.prodList.size() == wyzwalacz.asInt()) {
                        listaZestawowWyzalaczy.add(locZestawWyzwalaczy);
                        break;
                    }
                }

                // Exhausted products are removed only after the entry loop, because removing from
                // the map while iterating its entry set would throw
                // ConcurrentModificationException.
                for (String productId : listRemoveProdukt) {
                    productDoWyzaranialMap.remove(productId);
                }

                if (locZestawWyzwalaczy.prodList.size() < wyzwalacz.asInt()) {
                    if (locZestawWyzwalaczy.prodList.size() > 0) {
                        listaZestawowWyzalaczy.add(locZestawWyzwalaczy);
                    }
                    break;
                }
            }
        } else {

            // Units are laid out in price order and cut into consecutive sets. With wyzwalacz = 2,
            // A:2 and B:3 give {A,A}, {B,B} and a final partial set {B}.
            TLocZestawWyzwalaczy locZestawWyzwalaczy = new TLocZestawWyzwalaczy();
            
            for (Map.Entry<String, Integer> entry : productDoWyzaranialMap.entrySet()) {
                int ilosc = entry.getValue();

                while (ilosc > 0) {
                    locZestawWyzwalaczy.prodList.add(entry.getKey());
                    ilosc--;

                    if (locZestawWyzwalaczy.prodList.size() == wyzwalacz.asInt()) {
                        listaZestawowWyzalaczy.add(locZestawWyzwalaczy);
                        locZestawWyzwalaczy = new TLocZestawWyzwalaczy();
                    }
                }
            }

            if (locZestawWyzwalaczy.prodList.size() > 0) {
                listaZestawowWyzalaczy.add(locZestawWyzwalaczy);
            }
            
        }

        // iloscDoRabatu counts the trigger units credited toward wyzwalacz in the group being
        // built. iloscZestawowRabatu counts the units already placed on the discount list of that
        // group.
        INumber iloscDoRabatu = TNumbersFactory.ZERO;
        INumber iloscZestawowRabatu = TNumbersFactory.ZERO;
        INumber ilosRabatowSuma = TNumbersFactory.createNumber(iloscNajanszychDoRabatu);

        ArrayList<TLocProducPositionQuantityUsed> pclDiscountController = new ArrayList<>();
        INumber ilosRabatow = TNumbersFactory.ZERO;

        for (int cnt = 0; cnt < listaZestawowWyzalaczy.size(); cnt++) {
            if (listaZestawowWyzalaczy.get(cnt).getProdList().size() == wyzwalacz.asInt()) {
                ilosRabatow = ilosRabatow.add(TNumbersFactory.createNumber(iloscNajanszychDoRabatu));
            }
        }

        List<TLocGrupaProduktow> rabatGrupaProduktow = new ArrayList<>();
        List<TWebLoyalty.TProductPosition> wyzwalacze = new ArrayList<>();
        List<TWebLoyalty.TProductPosition> listaProduktowDoRabatu = new ArrayList<>();

        //Ustal zestaw do rabatu dla konkretnej pozycji
        HashMap<String, Integer> iloscProduktuMap = new HashMap<>();

        // Trace with wyzwalacz = 3, 1 unit to discount and a product quantity of 1. The first unit
        // of a set goes to the discount list (iloscDoRabatu 1). The second becomes a trigger only
        // (2). The third raises the count to 3, and addGrupaList closes the group with 3 triggers
        // and 1 discounted unit.
        for (TLocZestawWyzwalaczy lokZestawWyzwalaczy : listaZestawowWyzalaczy) {
            for (String prodKodId : lokZestawWyzwalaczy.prodList) {
                // The quantity configured for this product in the rule: that many units of it
                // count as one trigger step.
                INumber ilosTowaru = TNumbersFactory.createNumber(productMap.get(prodKodId).getQuantity());

                //pobierz liste pozycji produktu po jednej sztuce
                List<TWebLoyalty.TProductPosition> list = transactionProductList.getProductByQuantity(prodKodId, TNumbersFactory.ONE);

                for (TWebLoyalty.TProductPosition productPosition : list) {
                    // Fixing quantityUsed at one makes every record and sum below work in single
                    // units.
                    productPosition.quantityUsed = TNumbersFactory.ONE;

                    //dodaj do zestawu rabatu
                    if (isNotUsedItemByOtherRule(productPosition, pclDiscountController, false) && iloscZestawowRabatu.asInt() < iloscNajanszychDoRabatu) {
                        // The first iloscNajanszychDoRabatu acceptable units of a group, visited
                        // in set order and so in price order, are the ones discounted. They are
                        // also added to the trigger list.
                        listaProduktowDoRabatu.add(productPosition);
                        wyzwalacze.add(productPosition);

                        ilosRabatowSuma = ilosRabatowSuma.subtract(productPosition.quantityUsed);

                        // The per-product counter is not reset when a group closes, so partial
                        // progress toward ilosTowaru carries into the next group.
                        Integer iloscProduktu = iloscProduktuMap.get(productPosition.code) != null ? iloscProduktuMap.get(productPosition.code) : 0;
                        iloscProduktu++;

                        // With ilosTowaru = 2, the first unit only raises the counter to 1. The
                        // second reaches 2, resets the counter and adds one to iloscDoRabatu.
                        if (TNumbersFactory.createNumber(iloscProduktu.intValue()).compareTo(ilosTowaru) >= 0) {
                            iloscProduktu = 0;
                            iloscDoRabatu = iloscDoRabatu.add(TNumbersFactory.ONE);
                        }

                        iloscProduktuMap.put(productPosition.code, iloscProduktu);
                        // A discounted unit is recorded once as a trigger and once as a
                        // non-trigger. Both records then count against the position's quantity in
                        // isNotUsedItemByOtherRule.
                        addQuantityUsedToPosition(pclDiscountController, productPosition.getQuantityUsed(), productPosition.getIndexOnReceipt(), productPosition.getQuantity(), true, iloscDoRabatu);
                        addQuantityUsedToPosition(pclDiscountController, productPosition.getQuantityUsed(), productPosition.getIndexOnReceipt(), productPosition.getQuantity(), false, iloscDoRabatu);

                        iloscZestawowRabatu = iloscZestawowRabatu.add(productPosition.quantityUsed);

                        // Discounted units skip addGrupaList, so a group can only close on a unit
                        // taken by the trigger-only branch below.
                        continue;
                    }

                    // A refused unit, or one arriving after the group already holds wyzwalacz
                    // trigger steps, is left out of both lists.
                    if (isNotUsedItemByOtherRule(productPosition, pclDiscountController, false) && iloscDoRabatu.compareTo(wyzwalacz) < 0) {
                        wyzwalacze.add(productPosition);

                        Integer iloscProduktu = iloscProduktuMap.get(productPosition.code) != null ? iloscProduktuMap.get(productPosition.code) : 0;
                        iloscProduktu++;

                        if (TNumbersFactory.createNumber(iloscProduktu.intValue()).compareTo(ilosTowaru) >= 0) {
                            iloscProduktu = 0;
                            iloscDoRabatu = iloscDoRabatu.add(TNumbersFactory.ONE);
                        }

                        iloscProduktuMap.put(productPosition.code, iloscProduktu);
                        addQuantityUsedToPosition(pclDiscountController, productPosition.getQuantityUsed(), productPosition.getIndexOnReceipt(), productPosition.getQuantity(), true, iloscDoRabatu);

                        // When a group closes, addGrupaList has already moved its usage into the
                        // temporary list and emptied the working lists, so the counters restart
                        // for the next group.
                        if (addGrupaList(wyzwalacz, iloscDoRabatu, pclDiscountController, wyzwalacze, listaProduktowDoRabatu, rabatGrupaProduktow)) {
                            iloscDoRabatu = TNumbersFactory.ZERO;
                            iloscZestawowRabatu = TNumbersFactory.ZERO;
                            ilosRabatowSuma = TNumbersFactory.createNumber(iloscNajanszychDoRabatu);

                            numerWywolnaTransakcji++;
                        }
                    }
                }
            }
        }

        //Pogrupuj po indexOnReceipt 
        HashMap<Integer, List<TLocGrupaProduktow>> indexOnReceiptList = new HashMap<>();
        List<TLocGrupaProduktow> grupaObjectList = new ArrayList<>();

        // Builds, for each receipt position, the list of closed groups that discount at least one
        // of its units. Each group appears at most once per position.
        for (TLocGrupaProduktow produktow : rabatGrupaProduktow) {
            List<TWebLoyalty.TProductPosition> rabatyList = produktow.rabatyList;

            for (TWebLoyalty.TProductPosition productPosition : rabatyList) {
                boolean itisSet = false;
                List<TLocGrupaProduktow> locGroupProductList = new ArrayList<>();

                //dolacz grupy juz przypisane do tej pozycji paragonu
                Integer indexOnReceipt = productPosition.indexOnReceipt;

                if (indexOnReceiptList.containsKey(indexOnReceipt)) {
                    locGroupProductList.addAll(indexOnReceiptList.get(indexOnReceipt));

                    for (TLocGrupaProduktow pravItem : locGroupProductList) {
                        // Reference comparison is deliberate: the check asks whether this exact
                        // group object is already listed, not whether an equal group is.
                        if (produktow == pravItem) {
                            itisSet = true;
                        }
                    }
                }

                if (itisSet == false) {
                    grupaObjectList.add(produktow);
                    locGroupProductList.add(produktow);
                }

                indexOnReceiptList.put(indexOnReceipt, locGroupProductList);
            }

        }

        List<TWebLoyalty.TRabatKwotowyDoNalozenia> listaPozycjiDoRabatuKwotowego = new ArrayList<>();
        List<TWebLoyalty.TRabatProcentowyDoNalozenia> listaParametrowRabatuProcentowego = new ArrayList<>();
        // A missing discount text becomes an empty description for the rate discount.
        String opisRabatu = loyaltyRule.getTextDiscount() != null ? loyaltyRule.getTextDiscount() : "";

        // Each receipt position that received a discount is priced on its own, producing either
        // one rate entry or one amount entry.
        for (Map.Entry<Integer, List<TLocGrupaProduktow>> entry : indexOnReceiptList.entrySet()) {

            Integer productIndex = entry.getKey();
            // The rule's configured price for the product at this receipt position. int3 decides
            // how this price is used.
            INumber rabattiPrice = TNumbersFactory.createNumber(productMap.get(transactionProductList.getCode(productIndex.intValue())).getPrice());

            List<TLocGrupaProduktow> grupList = entry.getValue();
            INumber iloscProduktow = TNumbersFactory.ZERO;

            boolean isIloscSameAsWizwalacze = false;
            boolean isTotalDiscountSet = false;

            INumber TotalDiscount = TNumbersFactory.ZERO;
            for (TLocGrupaProduktow pref : grupList) {
                List<TWebLoyalty.TProductPosition> rabaty = pref.rabatyList;
                for (TWebLoyalty.TProductPosition positon : rabaty) {
                    // A group's discount list can hold units from several receipt positions, so
                    // only units of the current position are counted here.
                    if (positon.indexOnReceipt != productIndex.intValue()) {
                        continue;
                    }
                    INumber discountPrice = TNumbersFactory.ZERO;
                    if (loyaltyRule.getInt3() == 1) {
                        // Mode 1 treats the rule price as an amount off each unit. Two units with
                        // a rule price of 2.50 give 5.00.
                        discountPrice = positon.quantityUsed.multiply(rabattiPrice).round(2);
                        TotalDiscount = TotalDiscount.add(discountPrice);
                        isTotalDiscountSet = true;
                    } else if (loyaltyRule.getInt3() == 2) {
                        // Mode 2 treats the rule price as the target unit price. A transaction
                        // price of 10.00 and a rule price of 7.00 give 3.00 per unit.
                        discountPrice = positon.quantityUsed.multiply(transactionProductList.getPrice(entry.getKey()).subtract(rabattiPrice)).round(2);
                        TotalDiscount = TotalDiscount.add(discountPrice);
                        isTotalDiscountSet = true;
                    }

                    iloscProduktow = iloscProduktow.add(positon.quantityUsed);
                }
            }

            // The position's full quantity on the receipt. It is compared with the number of
            // groups discounting the position.
            INumber sameIlos = transactionProductList.getQuantity(productIndex);

            if (loyaltyRule.getInt3() == 0) {
                // When as many groups discount the position as it has units, the whole position
                // receives a rate discount. For example, quantity 2 with two groups qualifies.
                if (TNumbersFactory.createNumber(grupList.size()).compareTo(sameIlos) == 0) {
                    isIloscSameAsWizwalacze = true;
                } else {

                    // Otherwise the total amount for only the discounted units is computed from
                    // the rule rate and the transaction price, using a step of 0.01 and the
                    // discount-in-price method.
                    TotalDiscount = TDiscountRoundup.calculateDiscountedBrutto(
                            rabattiPrice,
                            transactionProductList.getPrice(productIndex.intValue()),
                            TNumbersFactory.createNumber("0.01"),
                            iloscProduktow,
                            TDiscountRoundup.DiscountRoundupMethod.DISCOUNT_IN_PRICE
                    ).getTotalDiscountedValue();
                    isTotalDiscountSet = true;
                }
            }

            if (isIloscSameAsWizwalacze) {

                // Mode 0 with the whole position covered: the rule price is used directly as the
                // rate of a percentage discount.
                IDiscount createDiscountAdapter = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, rabattiPrice);
                TPCLDiscount pclDiscount = TPCLDiscountFactory.createItemRule(loyaltyRule.getRuleId(), rabattiPrice, createDiscountAdapter, opisRabatu,
                        ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED,
                        IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Rabat_na_najtansze
                );
                listaParametrowRabatuProcentowego.add(new TWebLoyalty.TRabatProcentowyDoNalozenia(productIndex.intValue(), pclDiscount, sameIlos));
            } else {
                // For int3 values other than 0, 1 or 2, no amount is ever set, so the position
                // receives no discount.
                if (isTotalDiscountSet) {

                    ArrayList<TPozycjaDoRabatuKwotowego> result = new ArrayList<TPozycjaDoRabatuKwotowego>();
                    TWebLoyalty.TProductPosition product = transactionProductList.getProduct(productIndex);
                    TPozycjaDoRabatuKwotowego pozycja = new TPozycjaDoRabatuKwotowego(product.quantity,
                            product.price, product.value, product.basePrice, product.basePriceMin, productIndex.intValue(), product.uuid);
                    result.add(pozycja);

                    // The total is spread over a one-element list holding this position, using the
                    // transaction's rounding method. The first returned element is the position's
                    // share.
                    List pozycje = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(result, new ArrayList<>(), TotalDiscount, transactionProductList.getValueDiscountPriceRoundupMethod(), true);

                    TPositionDiscount rabatDoPozycji = (TPositionDiscount) pozycje.get(0);
                    listaPozycjiDoRabatuKwotowego.add(new TWebLoyalty.TRabatKwotowyDoNalozenia(rabatDoPozycji, TotalDiscount, iloscProduktow));
                }
            }
        }

        // Returns null when no position ended with a discount, for example when no group closed.
        if (listaPozycjiDoRabatuKwotowego.size() == 0 && listaParametrowRabatuProcentowego.size() == 0) {
            return null;
        }

        return calculateDiscount(
            listaPozycjiDoRabatuKwotowego, 
            listaParametrowRabatuProcentowego, 
            transactionProductList, 
            numerWywolnaTransakcji, 
            iloscCtrl
        );
    }

    /**
     * Turns the per-position amount and rate entries into discount objects, one per receipt
     * position, and adds the trigger quantities recorded for the groups completed in this
     * calculation.
     */
    public static TDaneObliczonePrzezRegule calculateDiscount(
            List<TWebLoyalty.TRabatKwotowyDoNalozenia> listaPozycjiDoRabatuKwotowego,
            List<TWebLoyalty.TRabatProcentowyDoNalozenia> listaParametrowRabatuProcentowego,
            TWebLoyalty.TTRansactionProductGroupManager transactionProductList,
            int iloscWywolanTransakcjji,
            int iloscCtrl
    ) {
        //Utworz rabaty z obiektow TRabatKwotowyDoNalozenia i TRabatProcentowyDoNalozenia
        ArrayList<TRabatObliczonyPrzezRegule> regulaRabatuList = new ArrayList<>();
        // Receives one entry per receipt position, holding the total quantity that position
        // supplied as trigger units.
        ArrayList<TPozycjaDoRabWyzw> pozycjeDoRabatuWyzwalaczaList = new ArrayList<>();

        //zsumuj ilosci wyzwalaczy dla kazdej pozycji paragonu
        for (TLocProducPositionQuantityUsed positionQuantityUsed : tmpProducPositionQuantityUsed) {
            // Non-trigger records are skipped, so discounted units are counted once, through their
            // trigger record.
            if (positionQuantityUsed.isTrigger == true) {
                boolean uzytoWpliwaciTransakcji = false;

                for (TPozycjaDoRabWyzw pozycjaDoRabWyzw : pozycjeDoRabatuWyzwalaczaList) {
                    // Several records for the same position are merged by adding their quantities
                    // into the existing entry.
                    if (pozycjaDoRabWyzw.getIndex() == positionQuantityUsed.getPosition()) {
                        pozycjaDoRabWyzw.setQuantity(pozycjaDoRabWyzw.getQuantity().add(positionQuantityUsed.getQuantityUsed()));
                        uzytoWpliwaciTransakcji = true;
                    }
                }

                if (uzytoWpliwaciTransakcji == false) {
                    pozycjeDoRabatuWyzwalaczaList.add(new TPozycjaDoRabWyzw(
                            positionQuantityUsed.getPosition(),
                            positionQuantityUsed.getQuantityUsed(),
                            transactionProductList.getUUID(positionQuantityUsed.getPosition())
                    ));
                }
            }

        }

        for (TWebLoyalty.TRabatKwotowyDoNalozenia pozRabatuKwotowego : listaPozycjiDoRabatuKwotowego) {
            IDiscount iDiscount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, pozRabatuKwotowego.expectedValue);

            TPozycjaDoRabWyzw pozycjeDoRabWyzw = new TPozycjaDoRabWyzw(
                    pozRabatuKwotowego.posDiscount.index.intValue(), pozRabatuKwotowego.quantity, transactionProductList.getUUID(pozRabatuKwotowego.posDiscount.index.intValue()));
            ArrayList<TPozycjaDoRabWyzw> pozycjeDoRabWyzwList = new ArrayList<>();
            pozycjeDoRabWyzwList.add(pozycjeDoRabWyzw);
            TRabatObliczonyPrzezRegule regulaRabatu = new TRabatObliczonyPrzezRegule(iDiscount, pozycjeDoRabWyzwList);

            // A quantity above one marks the discount for splitting across that many units. A
            // single unit leaves the default.
            if (pozycjeDoRabWyzwList.get(0).getQuantity().compareTo(TNumbersFactory.ONE) > 0) {
                regulaRabatu.setIloscDoRozbicia(pozycjeDoRabWyzwList.get(0).getQuantity());
            }

            regulaRabatuList.add(regulaRabatu);
        }

        for (TWebLoyalty.TRabatProcentowyDoNalozenia pozRabatuProcentowego : listaParametrowRabatuProcentowego) {

            // The rate comes from the discount value of the TPCLDiscount built in calculateRule.
            IDiscount iDiscount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, pozRabatuProcentowego.discount.getDiscountValue());
            TPozycjaDoRabWyzw pozycjeDoRabWyzw = new TPozycjaDoRabWyzw(pozRabatuProcentowego.index, pozRabatuProcentowego.quantity, transactionProductList.getUUID(pozRabatuProcentowego.index));
            ArrayList<TPozycjaDoRabWyzw> pozycjeDoRabWyzwList = new ArrayList<>();
            pozycjeDoRabWyzwList.add(pozycjeDoRabWyzw);

            TRabatObliczonyPrzezRegule regulaRabatu = new TRabatObliczonyPrzezRegule(iDiscount, pozycjeDoRabWyzwList);
            if (pozycjeDoRabWyzwList.get(0).getQuantity().compareTo(TNumbersFactory.ONE) > 0) {
                regulaRabatu.setIloscDoRozbicia(pozycjeDoRabWyzwList.get(0).getQuantity());
            }

            regulaRabatuList.add(regulaRabatu);
        }

        //pozycjeDoRabatuWyzwalaczaList zawiera ilosci pozycji uzytych jako wyzwalacze
        return new TDaneObliczonePrzezRegule(regulaRabatuList, pozycjeDoRabatuWyzwalaczaList, iloscWywolanTransakcjji, iloscCtrl);
    }

    /**
     * Closes a group once enough trigger steps have been credited and at least one unit was chosen
     * for discount. The lists are copied first, because the caller's working lists are cleared
     * right after. Returns true so the caller can reset its counters.
     */
    public static boolean addGrupaList(INumber wyzwalacz, INumber iloscDoRabatu,
            List<TLocProducPositionQuantityUsed> pCLDiscountController,
            List<TWebLoyalty.TProductPosition> wyzwalacze, List<TWebLoyalty.TProductPosition> listaProduktowDoRabatu,
            List<TLocGrupaProduktow> rabatGrupaProduktow) {

        if (iloscDoRabatu.compareTo(wyzwalacz) >= 0 && listaProduktowDoRabatu.size() > 0) {

            List<TWebLoyalty.TProductPosition> grpWyzwal = new ArrayList<>();
            grpWyzwal.addAll(wyzwalacze);

            List<TWebLoyalty.TProductPosition> grpRab = new ArrayList<>();
            grpRab.addAll(listaProduktowDoRabatu);

            rabatGrupaProduktow.add(new TLocGrupaProduktow(grpWyzwal, grpRab));

            // Moving the pending usage into the temporary list keeps it visible to
            // isNotUsedItemByOtherRule after the local controller is cleared.
            tmpProducPositionQuantityUsed.addAll(pCLDiscountController);
            pCLDiscountController.clear();

            wyzwalacze.clear();
            listaProduktowDoRabatu.clear();

            return true;
        }
        return false;
    }

    /**
     * Reports whether another unit of the position may still be taken. It checks records from
     * earlier rules, groups closed by this rule and the open group. Every call in this class
     * passes false for isTriggrer, so only trigger records add to the sums.
     */
    public static boolean isNotUsedItemByOtherRule(TWebLoyalty.TProductPosition pp,
            List<TLocProducPositionQuantityUsed> pCLDiscountController, boolean isTriggrer) {
        boolean status = true;

        // The running sum starts with the open group's trigger quantity, so the first two loops
        // test earlier usage together with the current group.
        INumber ileSumaDoWyzwalacza = getQuantityOnPosition(pCLDiscountController, pp.getIndexOnReceipt());

        //sprawdz pozycje juz wykorzystane przez wczesniej obliczone reguly
        for (TLocProducPositionQuantityUsed usedQuantity : producPositionQuantityUsed) {
            if (pp.getIndexOnReceipt() == usedQuantity.getPosition()) {

                if (usedQuantity.isTrigger == true || isTriggrer) {
                    ileSumaDoWyzwalacza = ileSumaDoWyzwalacza.add(usedQuantity.getQuantityUsed());
                }

                // A position is refused when any single record already covers its whole quantity
                // or the running sum reaches it. For example, with quantity 3, 2 used by an
                // earlier rule and 1 in the open group, 1 + 2 = 3 refuses it.
                if (usedQuantity.getQuantityUsed().compareTo(pp.getQuantity()) == 0
                        || ileSumaDoWyzwalacza.compareTo(pp.getQuantity()) >= 0) {
                    return false;
                }
            } else {
                status = true;
            }
        }

        // Same test against groups already closed by the current calculation. The running sum
        // keeps growing from the previous loop.
        for (TLocProducPositionQuantityUsed usedQuantity : tmpProducPositionQuantityUsed) {
            if (pp.getIndexOnReceipt() == usedQuantity.getPosition()) {

                if (usedQuantity.isTrigger == true || isTriggrer) {
                    ileSumaDoWyzwalacza = ileSumaDoWyzwalacza.add(usedQuantity.getQuantityUsed());
                }

                if (usedQuantity.getQuantityUsed().compareTo(pp.getQuantity()) == 0
                        || ileSumaDoWyzwalacza.compareTo(pp.getQuantity()) >= 0) {
                    return false;
                }
            } else {
                status = true;
            }
        }

        //sprawdz czy suma wykorzystanych ilosci nie osiagnela ilosci pozycji paragonu
        INumber sumQuantity = TNumbersFactory.ZERO;
        // This sum starts from zero again, so the open group's records are also checked on their
        // own.
        for (TLocProducPositionQuantityUsed usedQuantity : pCLDiscountController) {
            if (pp.getIndexOnReceipt() == usedQuantity.getPosition()) {

                if (usedQuantity.isTrigger == true || isTriggrer) {
                    sumQuantity = sumQuantity.add(usedQuantity.getQuantityUsed());
                }

                if (usedQuantity.getQuantityUsed().compareTo(pp.getQuantity()) == 0
                        || sumQuantity.compareTo(pp.getQuantity()) >= 0) {
                    return false;
                }
            } else {
                status = true;
            }
        }

        return status;
    }

    /**
     * Sums only trigger records for the given receipt position; non-trigger records are ignored.
     */
    public static INumber getQuantityOnPosition(List<TLocProducPositionQuantityUsed> pCLDiscountController, int iodReferencjna) {
        INumber sumQuantity = TNumbersFactory.ZERO;

        for (TLocProducPositionQuantityUsed quantityUsed : pCLDiscountController) {
            if (quantityUsed.getPosition() == iodReferencjna && quantityUsed.isTrigger) {
                sumQuantity = sumQuantity.add(quantityUsed.getQuantityUsed());
            }
        }

        return sumQuantity;
    }

    /**
     * Records that quantityUsed of a receipt position was taken in the given role, either merging
     * it into an existing record or adding a new one.
     */
    public static void addQuantityUsedToPosition(List<TLocProducPositionQuantityUsed> pCLDiscountController,
            INumber quantityUsed, int iodReferencjna, INumber quantity, boolean isTrigger, INumber iloscDoRabatu) {
        boolean itisSet = false;

        for (TLocProducPositionQuantityUsed producPositionQuantityUsed : pCLDiscountController) {
            // Merges only into a record with the same position and role whose quantity is not yet
            // equal to the full position quantity. A full record is left as it is, and a new one
            // is started instead.
            if (producPositionQuantityUsed.getPosition() == iodReferencjna
                    && producPositionQuantityUsed.getQuantityUsed().compareTo(quantity) != 0
                    && producPositionQuantityUsed.isTrigger == isTrigger) {
                producPositionQuantityUsed.setQuantityUsed(producPositionQuantityUsed.getQuantityUsed().add(quantityUsed));
                itisSet = true;
            }
        }

        if (!itisSet) {
            pCLDiscountController.add(new TLocProducPositionQuantityUsed(iodReferencjna, quantityUsed, isTrigger));
        }

        if (isTrigger) {
            iloscDoRabatu.add(quantityUsed);
        }
    }

    /**
     * One set of product keys built in calculateRule. In forProducts mode the same key may appear
     * several times.
     */
    private static class TLocZestawWyzwalaczy {

        ArrayList<String> prodList = new ArrayList<>();

        public ArrayList<String> getProdList() {
            return prodList;
        }

    }

    /**
     * A closed group: the trigger positions and the discounted positions captured by addGrupaList.
     */
    private static class TLocGrupaProduktow {

        private List<TWebLoyalty.TProductPosition> wyzwalaczeList = new ArrayList<>();
        private List<TWebLoyalty.TProductPosition> rabatyList = new ArrayList<>();
        private List<TPCLRuleUsedItem> pclRabatyList = new ArrayList<>();

        /**
         * The lists passed in are the copies made by addGrupaList, so clearing the caller's
         * working lists does not change a stored group.
         */
        public TLocGrupaProduktow(List<TWebLoyalty.TProductPosition> wyzwalaczeList, List<TWebLoyalty.TProductPosition> rabatyList) {
            this.wyzwalaczeList = wyzwalaczeList;
            this.rabatyList = rabatyList;
        }

        /**
         * Prints the group's triggers and recorded discounts to standard output.
         */
        private void debug() {
            System.out.println("Grupa produkt\u00f3w");
            System.out.println("  wyzwalacze");
            for (TWebLoyalty.TProductPosition pozycjaDoRabWyzw : wyzwalaczeList) {
                System.out.println("    index = " + pozycjaDoRabWyzw.indexOnReceipt + " productId = " + pozycjaDoRabWyzw.code + " ilo\u015b\u0107 do wyzwalacza = "
                        + pozycjaDoRabWyzw.quantityUsed
                );
            }

            System.out.println("  rabaty");
            for (TPCLRuleUsedItem pclPozycjaDoRabatu : pclRabatyList) {
                System.out.println("    index = " + pclPozycjaDoRabatu.getKolejnosc()
                        + " warto\u015b\u0107 = " + pclPozycjaDoRabatu.getDiscountValue()
                        + " typ " + pclPozycjaDoRabatu.getDiscountType()
                        + " ilo\u015b\u0107 do rabatu = " + pclPozycjaDoRabatu.getQuantity()
                );
            }
        }
    }

    /**
     * Immutable-style holder of a discount value, an expected discount and a quantity, readable
     * only through getters.
     */
    static class TLocRabatUstawiony {

        private INumber discountValue = TNumbersFactory.ZERO;
        private INumber discountExpected = TNumbersFactory.ZERO;
        private INumber quantity = TNumbersFactory.ZERO;

        public TLocRabatUstawiony(INumber discountValue, INumber discountExpected, INumber quantity) {
            this.discountValue = discountValue;
            this.discountExpected = discountExpected;
            this.quantity = quantity;
        }

        public INumber getDiscountValue() {
            return discountValue;
        }

        public INumber getDiscountExpected() {
            return discountExpected;
        }

        public INumber getQuantity() {
            return quantity;
        }

    }

    /**
     * One usage record: how much of a receipt position was taken and in which role.
     */
    static class TLocProducPositionQuantityUsed {

        private int position;
        /**
         * Grows in place when addQuantityUsedToPosition merges further units into the record.
         */
        private INumber quantityUsed;
        /**
         * True for trigger usage. Only trigger records add to the sums in getQuantityOnPosition,
         * in calculateDiscount and, while isTriggrer is false, in isNotUsedItemByOtherRule.
         */
        private boolean isTrigger;

        public TLocProducPositionQuantityUsed(int position, INumber quantityUsed, boolean isTrigger) {
            this.position = position;
            this.quantityUsed = quantityUsed;
            this.isTrigger = isTrigger;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public INumber getQuantityUsed() {
            return quantityUsed;
        }

        public void setQuantityUsed(INumber quantityUsed) {
            this.quantityUsed = quantityUsed;
        }

    }
}
