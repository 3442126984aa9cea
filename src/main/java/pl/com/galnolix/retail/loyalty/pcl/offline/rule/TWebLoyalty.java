/*
 * Holds the data types the offline rules share: a receipt position as a rule sees it, the
 * positions of one product key, a manager that groups positions by key and also indexes them by
 * receipt index, and holders for value and rate discounts waiting to be applied. Rules get
 * TProductPosition lists from TPCLoyaltyRuleTools and read their quantity, price, value and uuid.
 * A TTRansactionProductGroupManager is built once from such a list and then answers lookups by
 * key, by price order or by index. All fields are public and mutable, so a change to a position is
 * seen by everything holding it.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.rule;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import pl.com.galnolix.retail.loyalty.TRozbiciePozycji;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPositionDiscount;
import pl.com.galnolix.retail.roundup.TDiscountRoundup;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Typy wspólne reguł offline: pozycje paragonu (z ilością jeszcze dostępną dla reguły), ich grupy
 * wg klucza towaru i rabaty przygotowane do nałożenia.
 */
public class TWebLoyalty {

    /**
     * The private constructor keeps the outer class from being instantiated from outside; it only
     * groups the nested types.
     */
    private TWebLoyalty() {
    }

    /** Pozycja paragonu widziana przez regułę; code - klucz towaru reguły (kod albo id). */
    public static class TProductPosition {
        public String code;
        public int indexOnReceipt;
        public INumber quantity;
        /**
         * quantityUsed starts at zero and the constructor does not set it; this class only reads
         * it through its getter.
         */
        public INumber quantityUsed = TNumbersFactory.ZERO;
        public INumber price;
        public INumber basePrice;
        public INumber basePriceMin;
        public INumber value;
        public INumber baseValue;
        public UUID uuid;
        public boolean priceOpen;
        /** Rozbicie tej pozycji przygotowane przez TRozbiciePozycjiFunction (null - bez rozbicia). */
        public TRozbiciePozycji rozbicie;

        public TProductPosition(String code, int indexOnReceipt, INumber quantity, INumber price, INumber basePrice,
                INumber basePriceMin, INumber value, INumber baseValue, UUID uuid, boolean priceOpen) {
            this.code = code;
            this.indexOnReceipt = indexOnReceipt;
            this.quantity = quantity;
            this.price = price;
            this.basePrice = basePrice;
            this.basePriceMin = basePriceMin;
            this.value = value;
            this.baseValue = baseValue;
            this.uuid = uuid;
            this.priceOpen = priceOpen;
        }

        public INumber getPrice() {
            return price;
        }

        public INumber getQuantity() {
            return quantity;
        }

        public INumber getQuantityUsed() {
            return quantityUsed;
        }

        public int getIndexOnReceipt() {
            return indexOnReceipt;
        }
    }

    /** Pozycje paragonu jednego towaru. */
    public static class TProductList {
        private final ArrayList<TProductPosition> productList = new ArrayList<>();

        public ArrayList<TProductPosition> getProductList() {
            return productList;
        }

        public INumber getTotalQuantity() {
            // The sum starts at ZERO, so an empty group reports zero quantity.
            INumber sum = TNumbersFactory.ZERO;
            for (TProductPosition p : productList) {
                sum = sum.add(p.quantity);
            }
            return sum;
        }

        /** Najniższa cena spośród pozycji towaru. */
        INumber getMinPrice() {
            // An empty group returns ZERO, so it sorts first in getProductListOrderByPrice.
            INumber min = null;
            for (TProductPosition p : productList) {
                if (min == null || p.price.compareTo(min) < 0) {
                    min = p.price;
                }
            }
            return min != null ? min : TNumbersFactory.ZERO;
        }

        /**
         * Pozycje od najdroższej; gdy limit jest dodatni, tylko tyle pozycji, ile potrzeba do
         * pokrycia limitu ilości.
         */
        public List<TProductPosition> getProductListSorted(INumber limitQuantity) {
            // Sorting works on a copy, so the group's own list keeps its order.
            ArrayList<TProductPosition> sorted = new ArrayList<>(productList);
            sorted.sort((a, b) -> b.price.compareTo(a.price));
            // A null, zero or negative limit returns every position.
            if (limitQuantity == null || !limitQuantity.isPositive()) {
                return sorted;
            }
            ArrayList<TProductPosition> result = new ArrayList<>();
            INumber sum = TNumbersFactory.ZERO;
            for (TProductPosition p : sorted) {
                // The check runs before a position is added, so the last position taken can
                // overshoot the limit. With limit 3 and quantities 2, 2 and 2, the first two are
                // returned, covering 4.
                if (sum.compareTo(limitQuantity) >= 0) {
                    break;
                }
                result.add(p);
                sum = sum.add(p.quantity);
            }
            return result;
        }
    }

    /** Pozycje paragonu pogrupowane wg klucza towaru, z dostępem po indeksie pozycji paragonu. */
    public static class TTRansactionProductGroupManager {
        /**
         * LinkedHashMap keeps the groups in the order each key first appears in the position list.
         * This public field is the same object getProductMap returns.
         */
        public HashMap<String, TProductList> productMap = new LinkedHashMap<>();
        private final TProductPosition[] byIndex;
        private final TDiscountRoundup.ValueDiscountPriceRoundup valueDiscountPriceRoundupMethod;

        public TTRansactionProductGroupManager(TDiscountRoundup.ValueDiscountPriceRoundup valueDiscountPriceRoundupMethod,
                List<TProductPosition> positions, int itemsCount) {
            this.valueDiscountPriceRoundupMethod = valueDiscountPriceRoundupMethod;
            // byIndex has one slot per receipt item. Positions whose index falls outside
            // 0..itemsCount-1 are grouped but not indexed, and a later position with the same
            // index overwrites an earlier one.
            byIndex = new TProductPosition[itemsCount];
            for (TProductPosition p : positions) {
                // computeIfAbsent creates a group on the first position with a given key, so every
                // group holds at least one position.
                productMap.computeIfAbsent(p.code, k -> new TProductList()).getProductList().add(p);
                if (p.indexOnReceipt >= 0 && p.indexOnReceipt < itemsCount) {
                    byIndex[p.indexOnReceipt] = p;
                }
            }
        }

        public HashMap<String, TProductList> getProductMap() {
            return productMap;
        }

        public TDiscountRoundup.ValueDiscountPriceRoundup getValueDiscountPriceRoundupMethod() {
            return valueDiscountPriceRoundupMethod;
        }

        /** Grupy towarów od najtańszego. */
        public List<TProductList> getProductListOrderByPrice() {
            ArrayList<TProductList> lists = new ArrayList<>(productMap.values());
            lists.sort(Comparator.comparing(TProductList::getMinPrice));
            return lists;
        }

        /** Pozycje towaru o ilości co najmniej podanej, od najtańszej. */
        public List<TProductPosition> getProductByQuantity(String code, INumber quantity) {
            // An unknown code gives an empty list. The quantity filter is inclusive, so a position
            // with exactly the requested quantity qualifies.
            ArrayList<TProductPosition> result = new ArrayList<>();
            TProductList list = productMap.get(code);
            if (list != null) {
                for (TProductPosition p : list.getProductList()) {
                    if (p.quantity.compareTo(quantity) >= 0) {
                        result.add(p);
                    }
                }
                result.sort((a, b) -> a.price.compareTo(b.price));
            }
            return result;
        }

        /** Pozycja o indeksie paragonu albo null, gdy reguła jej nie obejmuje. */
        public TProductPosition getProduct(int indexOnReceipt) {
            // Returns null both for indices out of range and for receipt items that no position
            // covered.
            return indexOnReceipt >= 0 && indexOnReceipt < byIndex.length ? byIndex[indexOnReceipt] : null;
        }

        /**
         * Unlike getProduct, these accessors have no range or null check, so the index must belong
         * to a position given to the constructor.
         */
        public String getCode(int indexOnReceipt) {
            return byIndex[indexOnReceipt].code;
        }

        public INumber getPrice(int indexOnReceipt) {
            return byIndex[indexOnReceipt].price;
        }

        public INumber getQuantity(int indexOnReceipt) {
            return byIndex[indexOnReceipt].quantity;
        }

        public UUID getUUID(int indexOnReceipt) {
            return byIndex[indexOnReceipt].uuid;
        }
    }

    /** Rabat kwotowy jednej pozycji: rabat w cenie, oczekiwana kwota i ilość objęta rabatem. */
    public static class TRabatKwotowyDoNalozenia {
        public TPositionDiscount posDiscount;
        public INumber expectedValue;
        public INumber quantity;

        public TRabatKwotowyDoNalozenia(TPositionDiscount posDiscount, INumber expectedValue, INumber quantity) {
            this.posDiscount = posDiscount;
            this.expectedValue = expectedValue;
            this.quantity = quantity;
        }
    }

    /** Rabat procentowy jednej pozycji paragonu na podaną ilość. */
    public static class TRabatProcentowyDoNalozenia {
        public int index;
        public TPCLDiscount discount;
        public INumber quantity;

        public TRabatProcentowyDoNalozenia(int index, TPCLDiscount discount, INumber quantity) {
            this.index = index;
            this.discount = discount;
            this.quantity = quantity;
        }
    }
}
