package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Minimalny interfejs reguły rabatowej
 */
public interface IPcmDiscountRule
{
    /**
     * Reguła rabatu progowego (np. powyżej kwoty X rabat Y%)
     */
    public interface IPcmThresholdDiscountRule extends IPcmDiscountRule
    {
        public INumber getDiscountRate();
        public INumber getThresholdValue();
        public boolean isDiscountChangePermanent();
    }

    /**
     * Takes the same threshold and rate as the threshold rule. It has an int discount level
     * instead of the permanent-change flag.
     */
    public interface IPcmThresholdNewCustomerRule extends IPcmDiscountRule
    {
        public INumber getDiscountRate();
        public INumber getThresholdValue();
        public int getDiscountLevel();
    }
}
