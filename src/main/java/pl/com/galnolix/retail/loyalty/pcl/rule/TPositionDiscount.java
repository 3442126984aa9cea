/*
 * Records a per-position discount: a receipt line's index, per-unit discount, base price, minimum
 * base price, quantity, line value and an optional UUID. The fields are public and mutable, so
 * callers can bypass the setters. getDiscountValueCalculated turns the per-unit discount into a
 * line total by rounding both the undiscounted and the discounted line totals to two places and
 * subtracting them.
 */
package pl.com.galnolix.retail.loyalty.pcl.rule;

import java.util.UUID;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPositionDiscount {

    public Integer index = null;
    public INumber discountInPrice = null;
    public INumber basePriceMin = null;
    public INumber basePrice = null;
    public UUID uuid = null;
    public INumber quantity = null;
    public INumber itemValue = null;

    /**
     * Leaves uuid null; use setUuid or the other constructor when the position needs one.
     */
    public TPositionDiscount(Integer index, INumber discountInPrice, INumber basePriceMin, INumber quantity, INumber itemValue, INumber basePrice) {
        this.index = index;
        this.discountInPrice = discountInPrice;
        this.basePriceMin = basePriceMin;
        this.basePrice = basePrice;
        this.quantity = quantity;
        this.itemValue = itemValue;
    }

    public TPositionDiscount(Integer index, INumber discountInPrice, INumber basePriceMin, INumber quantity, INumber itemValue, INumber basePrice, UUID uuid) {
        this.index = index;
        this.discountInPrice = discountInPrice;
        this.basePriceMin = basePriceMin;
        this.basePrice = basePrice;
        this.quantity = quantity;
        this.itemValue = itemValue;
        this.uuid=uuid;
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public Integer getIndex() {
        return index;
    }

    public void setValueDiscountInPrice(INumber discountInPrice) {
        this.discountInPrice = discountInPrice;
    }

    public INumber getValueDiscount() {
        return discountInPrice;
    }

    public INumber getBasePriceMin() {
        return basePriceMin;
    }

    public INumber getQuantity() {
        return quantity;
    }

    /**
     * quantity must be non-null. Equality comes from INumber.compareTo returning 0.
     */
    public boolean isQuantityEqualOne() {
        if (quantity.compareTo(TNumbersFactory.ONE) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * basePrice, discountInPrice and quantity must be non-null. Example: basePrice 3.33,
     * discountInPrice 0.10 and quantity 3 give 9.99 minus 3.23×3 = 9.69, which is 0.30. The result
     * is the difference of the two rounded line totals, not the per-unit discount times quantity
     * rounded once.
     */
    public INumber getDiscountValueCalculated() {
        return basePrice.multiply(quantity).round(2).subtract(basePrice.subtract(discountInPrice).multiply(quantity).round(2));
    }
}
