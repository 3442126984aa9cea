/*
 * Loyalty discount coupon with a code, priority, nominal, validity dates and rule id. Type and
 * priority are the only fields that can change. getDiscount builds a new discount from the current
 * type and the nominal on every call, so a later setCouponType affects later results but not
 * discounts already returned.
 */
package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Kupon rabatowy z systemu lojalnościowego: kod, priorytet, nominał (rabat kwotowy, chyba że zmieniono typ),
 * ważność i reguła.
 */
public class TDiscountCoupon implements ISaleTransactionInfo.ILoyaltyDiscountCoupon {

    private final String couponCode;
    private int couponPriority;
    private final INumber nominal;
    /**
     * Defaults to VALUE, so the nominal is an amount until setCouponType changes it.
     */
    private IDiscount.DiscountType couponType = IDiscount.DiscountType.VALUE;
    private final IDateTime validFrom;
    private final IDateTime validTo;
    private final Integer ruleId;

    public TDiscountCoupon(String couponCode, Integer couponPriority, INumber nominal, IDateTime validFrom, IDateTime validTo, Integer ruleId) {
        this.couponCode = couponCode;
        // A null priority becomes 0, so passing null and then calling getCouponPriority returns 0.
        this.couponPriority = couponPriority == null ? 0 : couponPriority;
        this.nominal = nominal;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.ruleId = ruleId;
    }

    public IDiscount getDiscount() {
        // Uses the two-argument factory, so the discount's source is NOT_DEFINED.
        return TDiscountFactory.createDiscountAdapter(couponType, nominal);
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponType(IDiscount.DiscountType type) {
        this.couponType = type;
    }

    public void setCouponPriority(int priority) {
        this.couponPriority = priority;
    }

    public IDiscount.DiscountType getCouponType() {
        return couponType;
    }

    public int getCouponPriority() {
        return couponPriority;
    }

    public IDateTime getValidFrom() {
        return validFrom;
    }

    public IDateTime getValidTo() {
        return validTo;
    }

    public Integer getRuleId() {
        return ruleId;
    }
}
