/*
 * Value record for one rule discount on one receipt item. Everything is fixed at construction
 * except the discount value, which setDiscountValue may replace. duplicate copies the current
 * state into a new instance.
 */
package pl.com.galnolix.retail.loyalty.pcl.rule;

import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Rabat pozycji naliczony przez regułę PC-Loyalty (dołączany do pozycji paragonu).
 */
public class TPCLDiscount implements ILoyaltyDiscountSetter.IDiscountItemRule {

    private final UdrIdentifier ruleId;
    /**
     * This is the only mutable field, so a duplicate taken before setDiscountValue keeps the old
     * value.
     */
    private INumber discountValue;
    private final IDiscount discount;
    private final String discountText;
    private final ILoyaltyDiscountSetter.DiscountModeType type;
    private final IWebLoyaltyDiscountRule.WebLoyaltyRuleType ruleType;

    TPCLDiscount(UdrIdentifier ruleId, INumber discountValue, IDiscount discount, String discountText,
            ILoyaltyDiscountSetter.DiscountModeType type, IWebLoyaltyDiscountRule.WebLoyaltyRuleType ruleType) {
        this.ruleId = ruleId;
        this.discountValue = discountValue;
        this.discount = discount;
        this.discountText = discountText;
        this.type = type;
        this.ruleType = ruleType;
    }

    @Override
    public IDiscount getDiscount() {
        return discount;
    }

    @Override
    public INumber getPointsUsed() {
        // Rule discounts spend no points, so this is always zero.
        return TNumbersFactory.ZERO;
    }

    @Override
    public INumber getDiscountValue() {
        return discountValue;
    }

    @Override
    public UdrIdentifier getRuleId() {
        return ruleId;
    }

    @Override
    public String getExternalId() {
        // The value is taken from the rule id's text; without a rule id it is an empty string.
        return ruleId != null ? ruleId.toString() : "";
    }

    @Override
    public ILoyaltyDiscountSetter.DiscountModeType getType() {
        return type;
    }

    @Override
    public void setDiscountValue(INumber value) {
        discountValue = value;
    }

    @Override
    public ILoyaltyDiscountSetter.ServiceType getServiceType() {
        return ILoyaltyDiscountSetter.ServiceType.PC_LOYALTY;
    }

    @Override
    public ILoyaltyDiscountSetter.IDiscountItemRule duplicate() {
        // The copy gets its own discount value but shares the same IDiscount object with the
        // original.
        return new TPCLDiscount(ruleId, discountValue, discount, discountText, type, ruleType);
    }

    @Override
    public ILoyaltyDiscountSetter.IDiscountFrom getDiscountFrom() {
        // The rule type serves as the discount source, so receipt code can see which kind of rule
        // granted the discount.
        return ruleType;
    }

    @Override
    public String getDiscountText() {
        return discountText;
    }
}
