/*
 * Both public methods prepare the position lists and then call ustaw. ustaw converts each position
 * to TPozycjaDoRabatuKwotowego and lets TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji split the
 * amount. It sets each positive per-unit result on the setter and returns the part it could not
 * place.
 */
package pl.com.galnolix.retail.loyalty.pcl.rule;

import java.util.ArrayList;

import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.TPozycjaDoRabatuKwotowego;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TPCLoyaltyRuleTools;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Rabat i narzut kwotowy na cały paragon (rabaty kasowe): kwota jest rozkładana na pozycje
 * proporcjonalnie do wartości, najpierw na pozycje w cenie regularnej, reszta na pozycje ze
 * zmienioną ceną, i ustawiana jako rabat (narzut) w cenie jednostkowej.
 */
public class TPCLoyaltyDefaultFunction {

    private TPCLoyaltyDefaultFunction() {
    }

    /**
     * @param kwota kwota rabatu na cały paragon
     * @param czyNaParagonie przy podsumowaniu paragonu reszta z zaokrągleń trafia na ostatnią pozycję
     */
    public static void wykonajRabatKwotowyNaCalyParagon(ILoyaltyDiscountSetter setter, INumber kwota,
            ArrayList<TWebLoyalty.TProductPosition> zaCeneRegularna, ArrayList<TWebLoyalty.TProductPosition> zeZmienionaCena,
            boolean czyNaParagonie) throws ELoyaltyException {
        // Regular-price items are served first, and only a positive remainder goes to items with a
        // changed price. For example, 10.00 with 7.00 placed on regular items sends 3.00 to the
        // others.
        INumber reszta = ustaw(setter, kwota, zaCeneRegularna, IDiscount.DiscountType.VALUE, false, czyNaParagonie);
        if (reszta.isPositive()) {
            ustaw(setter, reszta, zeZmienionaCena, IDiscount.DiscountType.VALUE, false, czyNaParagonie);
        }
    }

    /**
     * @param kwota narzut na cały paragon jako kwota ujemna
     */
    public static void wykonajNarzutKwotowyNaCalyParagon(ILoyaltyDiscountSetter setter, INumber kwota,
            ArrayList<TWebLoyalty.TProductPosition> zaCeneRegularna, ArrayList<TWebLoyalty.TProductPosition> zeZmienionaCena)
            throws ELoyaltyException {
        // A markup makes one pass over both lists, regular items first, always with remainder
        // completion. The sign is dropped, so -5.00 is spread as 5.00 of MARKUP_VALUE.
        ArrayList<TWebLoyalty.TProductPosition> wszystkie = new ArrayList<>(zaCeneRegularna);
        wszystkie.addAll(zeZmienionaCena);
        ustaw(setter, kwota.abs(), wszystkie, IDiscount.DiscountType.MARKUP_VALUE, true, true);
    }

    /** Rozkłada kwotę na pozycje, ustawia rabaty i zwraca część kwoty, której nie dało się rozłożyć. */
    private static INumber ustaw(ILoyaltyDiscountSetter setter, INumber kwota, ArrayList<TWebLoyalty.TProductPosition> pozycje,
            IDiscount.DiscountType typ, boolean narzut, boolean dopelnij) throws ELoyaltyException {
        // An empty list or a zero or negative amount sets nothing and returns the amount unchanged
        // as the remainder.
        if (pozycje.isEmpty() || !kwota.isPositive()) {
            return kwota;
        }
        ArrayList<TPozycjaDoRabatuKwotowego> poz = new ArrayList<>();
        for (TWebLoyalty.TProductPosition p : pozycje) {
            // For a markup, the position's minimum base price is replaced by zero.
            poz.add(new TPozycjaDoRabatuKwotowego(p.quantity, p.price, p.value, p.basePrice,
                    narzut ? TNumbersFactory.ZERO : p.basePriceMin, p.indexOnReceipt, p.uuid));
        }
        INumber dane = TNumbersFactory.ZERO;
        for (TPositionDiscount d : TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(poz, new ArrayList<>(), kwota,
                setter.getValueDiscountPriceRoundupMethod(), dopelnij)) {
            // Only positive per-unit results become discounts; the others add nothing to the
            // placed total.
            if (d.getValueDiscount().isPositive()) {
                setter.setDiscount(d.getIndex(), TDiscountFactory.createDiscountAdapter(typ, d.getValueDiscount(),
                        ILoyaltyDiscountSetter.DefaultDiscountFrom.RABAT_KWOTOWY_NA_CALY_PARAGON));
                // The placed total counts whole positions, so 0.50 per unit on 3 units adds 1.50.
                dane = dane.add(d.getValueDiscount().multiply(d.getQuantity()));
            }
        }
        // The result is nonzero when the split could not place the whole amount. The discount
        // caller uses it for the second pass; the markup caller ignores it.
        return kwota.subtract(dane);
    }
}
