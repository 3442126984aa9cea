/*
 * Immutable holder of a receipt's loyalty point figures, filled once through the constructor and
 * only read afterwards. Values are stored exactly as given: pointsChange is not derived from the
 * before and after values and nothing checks that they agree, so a caller passing before 100 and
 * after 130 must also pass 30 as the change. Nulls are accepted and returned as they are.
 */
package pl.com.galnolix.retail.loyalty.pcl;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Punkty transakcji PC-Loyalty do wydruku na paragonie: stan przed i po, zmiana oraz kwoty rozliczone punktami.
 */
public class TPCLoyaltyTransInfoPoints {

    private final INumber pointsBefore;
    private final INumber pointsAfter;
    private final INumber pointsChange;
    private final INumber pointsPaymentValue;
    private final INumber pointsDiscountValue;

    /**
     * @param pointsBefore stan punktów przed transakcją
     * @param pointsAfter stan punktów po transakcji
     * @param pointsChange zmiana punktów (po - przed)
     * @param pointsPaymentValue kwota zapłacona punktami
     * @param pointsDiscountValue kwota rabatów za punkty
     */
    public TPCLoyaltyTransInfoPoints(INumber pointsBefore, INumber pointsAfter, INumber pointsChange, INumber pointsPaymentValue,
            INumber pointsDiscountValue) {
        this.pointsBefore = pointsBefore;
        this.pointsAfter = pointsAfter;
        this.pointsChange = pointsChange;
        this.pointsPaymentValue = pointsPaymentValue;
        this.pointsDiscountValue = pointsDiscountValue;
    }

    public INumber getPointsBefore() {
        return pointsBefore;
    }

    public INumber getPointsAfter() {
        return pointsAfter;
    }

    public INumber getPointsChange() {
        return pointsChange;
    }

    public INumber getPointsPaymentValue() {
        return pointsPaymentValue;
    }

    public INumber getPointsDiscountValue() {
        return pointsDiscountValue;
    }
}
