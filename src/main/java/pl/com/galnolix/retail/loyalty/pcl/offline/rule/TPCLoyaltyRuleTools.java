/*
 * Static helpers shared by the offline PC-Loyalty rules: turning receipt lines into rule product
 * positions, summing filtered receipt values, and spreading an amount discount over lines.
 * Position builders skip storno, return, prepaid and package lines and take either the quantity
 * still free in TPCLPruductUsedController or, for the index-based variants, the line's full
 * quantity. Positions built here convert through ustalPozycjeDoRabatuKwotowego into input for the
 * amount-discount split, and sprawdzWartoscRabatu runs that split only to total it.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.TPozycjaDoRabatuKwotowego;
import pl.com.galnolix.retail.loyalty.TWebProductDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TPozycjaDoRabWyzw;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLProductCheck;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPositionDiscount;
import pl.com.galnolix.retail.roundup.TDiscountRoundup;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Wspólne obliczenia reguł offline PC-Loyalty.
 */
public class TPCLoyaltyRuleTools {

    private TPCLoyaltyRuleTools() {
    }

    /**
     * Wartość transakcji liczona z pozycji (bez storna), które przechodzą filtr reguły.
     *
     * @param transakcja paragon
     * @param checker filtr pozycji reguły
     * @param afterDiscounts <code>true</code> - wartości pozycji po rabatach, <code>false</code> - przed rabatami
     */
    public static INumber calculateTransactionValueWithChecker(ILoyaltyDiscountSetter transakcja, IPCLProductCheck checker,
            boolean afterDiscounts) throws ELoyaltyException {
        INumber sum = TNumbersFactory.ZERO;
        for (int i = 0; i < transakcja.getItemsCount(); i++) {
            boolean isStorno = transakcja.isItemStorno(i);
            // Storno lines are filtered first, so the checker always receives false for isStorno
            // and the line getters run only for non-storno lines.
            if (!isStorno && checker.check(isStorno, transakcja.getItemProductCode(i), transakcja.getItemBarcode(i),
                    transakcja.getItemProductGroupId(i), transakcja.isItemPriceOpenOrOnlyDiscountFromCard(i))) {
                sum = sum.add(afterDiscounts ? transakcja.getItemDiscountedValue(i) : transakcja.getItemValue(i));
            }
        }
        return sum;
    }

    /** Klucz towaru pozycji w regule: kod towaru albo id. */
    private static String productKey(ILoyaltyDiscountSetter t, int i, boolean useCode) throws ELoyaltyException {
        // The key must match how the rule's product map was keyed: the barcode when useCode is
        // true, otherwise the product code's hash-code string.
        return useCode ? t.getItemBarcode(i) : t.getItemProductCode(i).getHashCode();
    }

    /** Pozycja sprzedaży (bez storna, zwrotu, prepaid i opakowania) z ilością jeszcze dostępną. */
    private static TWebLoyalty.TProductPosition position(ILoyaltyDiscountSetter t, int i, boolean useCode,
            INumber quantity) throws ELoyaltyException {
        // Null means the line cannot take part; a zero, negative or null available quantity counts
        // as nothing left.
        if (t.isItemStorno(i) || t.isItemReturn(i) || t.isItemPrepaid(i) || t.isItemPackage(i)
                || quantity == null || !quantity.isPositive()) {
            return null;
        }
        // For the full quantity the receipt's own value and base value are reused so rounding
        // matches the receipt; a partial quantity is recomputed: price 2.99 with 2 of 3 units free
        // gives 5.98.
        boolean whole = quantity.compareTo(t.getItemQuantity(i)) == 0;
        INumber price = t.getPrice(i);
        INumber basePrice = t.getItemBasePrice(i);
        return new TWebLoyalty.TProductPosition(productKey(t, i, useCode), i, quantity, price, basePrice,
                t.getItemBasePriceMin(i),
                whole ? t.getItemValue(i) : price.multiply(quantity).round(2),
                whole ? t.getItemBaseValue(i) : basePrice.multiply(quantity).round(2),
                t.getItemUUID(i), t.isItemPriceOpenOrOnlyDiscountFromCard(i));
    }

    /**
     * Pozycje paragonu z towarami reguły (klucze mapy), o cenie nie zamkniętej, z ilością jeszcze
     * nie użytą przez inne reguły.
     */
    public static ArrayList<TWebLoyalty.TProductPosition> prepareProductListFromTransaction(ILoyaltyDiscountSetter t,
            TPCLPruductUsedController controller, boolean useCode, HashMap<String, TWebProductDiscountRule> productMap)
            throws ELoyaltyException {
        ArrayList<TWebLoyalty.TProductPosition> list = new ArrayList<>();
        for (int i = 0; i < t.getItemsCount(); i++) {
            // Lines with a closed price or a product absent from the rule map are skipped before
            // the controller is asked for the free quantity.
            if (t.isItemStorno(i) || !t.isItemPriceOpenOrOnlyDiscountFromCard(i) || !productMap.containsKey(productKey(t, i, useCode))) {
                continue;
            }
            TWebLoyalty.TProductPosition p = position(t, i, useCode, controller.getAvailableQuantity(i));
            if (p != null) {
                list.add(p);
            }
        }
        return list;
    }

    /** Pozycje paragonu przechodzące filtr reguły, z ilością jeszcze nie użytą przez inne reguły. */
    public static ArrayList<TWebLoyalty.TProductPosition> prepareProductListFromTransaction(ILoyaltyDiscountSetter t,
            TPCLPruductUsedController controller, boolean useCode, IPCLProductCheck checker) throws ELoyaltyException {
        ArrayList<TWebLoyalty.TProductPosition> list = new ArrayList<>();
        for (int i = 0; i < t.getItemsCount(); i++) {
            boolean isStorno = t.isItemStorno(i);
            // Unlike the map variant, this does not itself require an open price; it passes that
            // flag to the checker, which decides.
            if (isStorno || !checker.check(isStorno, t.getItemProductCode(i), t.getItemBarcode(i),
                    t.getItemProductGroupId(i), t.isItemPriceOpenOrOnlyDiscountFromCard(i))) {
                continue;
            }
            TWebLoyalty.TProductPosition p = position(t, i, useCode, controller.getAvailableQuantity(i));
            if (p != null) {
                list.add(p);
            }
        }
        return list;
    }

    /** Pozycje paragonu (cała ilość) o indeksach pozycji reguły, bez powtórzeń. */
    public static ArrayList<TWebLoyalty.TProductPosition> prepareProductList(ILoyaltyDiscountSetter t,
            ArrayList<TPozycjaDoRabWyzw> pozycje, boolean useCode) throws ELoyaltyException {
        ArrayList<TWebLoyalty.TProductPosition> list = new ArrayList<>();
        HashSet<Integer> seen = new HashSet<>();
        for (TPozycjaDoRabWyzw p : pozycje) {
            // HashSet.add returns false for an index already seen, so repeated trigger entries for
            // one line give one position, built from the line's full quantity regardless of the
            // controller.
            if (seen.add(p.getIndex())) {
                TWebLoyalty.TProductPosition pos = position(t, p.getIndex(), useCode, t.getItemQuantity(p.getIndex()));
                if (pos != null) {
                    list.add(pos);
                }
            }
        }
        return list;
    }

    /** Jedna pozycja paragonu (cała ilość). */
    public static ArrayList<TWebLoyalty.TProductPosition> prepareProductList(ILoyaltyDiscountSetter t, int index,
            boolean useCode) throws ELoyaltyException {
        ArrayList<TWebLoyalty.TProductPosition> list = new ArrayList<>();
        TWebLoyalty.TProductPosition pos = position(t, index, useCode, t.getItemQuantity(index));
        if (pos != null) {
            list.add(pos);
        }
        return list;
    }

    /** Pozycje reguły jako pozycje do rozłożenia rabatu kwotowego. */
    public static ArrayList<TPozycjaDoRabatuKwotowego> ustalPozycjeDoRabatuKwotowego(List<TWebLoyalty.TProductPosition> pozycje) {
        ArrayList<TPozycjaDoRabatuKwotowego> list = new ArrayList<>();
        for (TWebLoyalty.TProductPosition p : pozycje) {
            // Fields are copied one to one in input order; nothing is filtered here.
            list.add(new TPozycjaDoRabatuKwotowego(p.quantity, p.price, p.value, p.basePrice, p.basePriceMin, p.indexOnReceipt, p.uuid));
        }
        return list;
    }

    private static final INumber GROSZ = TNumbersFactory.createNumber("0.01");

    /**
     * Rozkłada kwotę rabatu na pozycje (z dopuszczonym rabatem, poza wykluczonymi) proporcjonalnie
     * do ich wartości, jako rabat w cenie jednostkowej zaokrąglony do grosza i nie schodzący poniżej
     * ceny minimalnej. Z <code>dopelnij</code> ostatnia (najdroższa) pozycja dostaje to, co zostało
     * z zaokrągleń pozostałych.
     *
     * @param pozycje pozycje do rabatu
     * @param wykluczone pozycje (TPozycjaDoRabatuKwotowego albo TPositionDiscount) pominięte w rozkładzie
     * @param kwota kwota rabatu
     * @param sposob sposób zaokrąglania (rozbijanie pozycji wykonuje wywołujący)
     */
    public static ArrayList<TPositionDiscount> obliczRabatKwotowyDoPozycji(ArrayList<TPozycjaDoRabatuKwotowego> pozycje,
            List<?> wykluczone, INumber kwota, TDiscountRoundup.ValueDiscountPriceRoundup sposob, boolean dopelnij) {
        // Excluded indices are collected from either accepted type; other objects in the list are
        // ignored.
        HashSet<Integer> skip = new HashSet<>();
        for (Object o : wykluczone) {
            if (o instanceof TPozycjaDoRabatuKwotowego) {
                skip.add(((TPozycjaDoRabatuKwotowego) o).poz);
            } else if (o instanceof TPositionDiscount) {
                skip.add(((TPositionDiscount) o).getIndex());
            }
        }
        ArrayList<TPozycjaDoRabatuKwotowego> doRabatu = new ArrayList<>();
        INumber suma = TNumbersFactory.ZERO;
        for (TPozycjaDoRabatuKwotowego p : pozycje) {
            // Only lines that allow a discount, are not excluded and have a positive quantity
            // share the amount, in proportion to price times quantity.
            if (p.isAllowDiscount && !skip.contains(p.poz) && p.quantity.isPositive()) {
                doRabatu.add(p);
                suma = suma.add(p.price.multiply(p.quantity));
            }
        }
        // Ascending by value, so the most valuable line comes last and is the one that absorbs the
        // remainder when dopelnij is set; results come out in this order, not input order.
        doRabatu.sort((a, b) -> a.price.multiply(a.quantity).compareTo(b.price.multiply(b.quantity)));
        ArrayList<TPositionDiscount> wynik = new ArrayList<>();
        INumber pozostalo = kwota;
        for (int i = 0; i < doRabatu.size(); i++) {
            TPozycjaDoRabatuKwotowego p = doRabatu.get(i);
            INumber wartosc = p.price.multiply(p.quantity);
            // When suma is not positive each line takes the whole remaining amount. Example:
            // amount 1.00 over line A (price 1, qty 3) and B (price 6, qty 1): A's share 0.333...
            // becomes 0.11 per unit, 0.33 in total, leaving 0.67 for B.
            INumber udzial = (dopelnij && i == doRabatu.size() - 1) || !suma.isPositive() ? pozostalo
                    : kwota.multiply(wartosc).divideStd(suma, 10);
            INumber wCenie = udzial.divideStd(p.quantity, 10).round(2);
            INumber min = p.basePriceMin != null ? p.basePriceMin : TNumbersFactory.ZERO;
            // The per-unit discount is capped so the price stays at or above the minimum price (a
            // missing minimum means zero), and it is never negative.
            INumber max = TNumbersFactory.max(p.price.subtract(min), TNumbersFactory.ZERO);
            if (wCenie.compareTo(max) > 0) {
                wCenie = max;
            }
            if (wCenie.isNegative()) {
                wCenie = TNumbersFactory.ZERO;
            }
            // The remainder falls by what was actually granted after rounding and capping, not by
            // the computed share.
            pozostalo = pozostalo.subtract(wCenie.multiply(p.quantity));
            wynik.add(new TPositionDiscount(p.poz, wCenie, p.basePriceMin, p.quantity, p.value, p.price, p.uuId));
        }
        return wynik;
    }

    /** Kwota rabatu, jaką da rozłożenie (może różnić się od żądanej przez zaokrąglenia cen). */
    public static INumber sprawdzWartoscRabatu(ArrayList<TPozycjaDoRabatuKwotowego> pozycje, List<?> wykluczone,
            INumber kwota, TDiscountRoundup.ValueDiscountPriceRoundup sposob, boolean dopelnij) {
        INumber suma = TNumbersFactory.ZERO;
        for (TPositionDiscount d : obliczRabatKwotowyDoPozycji(pozycje, wykluczone, kwota, sposob, dopelnij)) {
            // Runs the full split just to total it: amount 1.00 over A (price 1, qty 3) and B
            // (price 2, qty 3) gives 0.11 and 0.22 per unit with or without dopelnij, so 0.33 +
            // 0.66 = 0.99.
            suma = suma.add(d.getValueDiscount().multiply(d.getQuantity()));
        }
        return suma.round(2);
    }

    /**
     * Rzeczywista oszczędność klienta na pozycji po nałożeniu rabatu: wartość wg ceny sprzed rabatu
     * minus wartość wg ceny bieżącej (obie zaokrąglone do grosza).
     *
     * @param itemBasePrice cena bazowa pozycji - górna granica ceny sprzed rabatu
     */
    public static INumber calculateRealDiscountedValue(ILoyaltyDiscountSetter t, int index, INumber quantity,
            INumber itemPrice, INumber itemBasePrice) throws ELoyaltyException {
        // The price before discount is the lower of base price and item price, so a base price
        // above the item price never inflates the savings: base 10, item price 12, current price 8
        // and quantity 2 give 20.00 - 16.00 = 4.00.
        INumber przed = itemBasePrice != null && itemBasePrice.compareTo(itemPrice) < 0 ? itemBasePrice : itemPrice;
        return przed.multiply(quantity).round(2).subtract(t.getPrice(index).multiply(quantity).round(2));
    }
}
