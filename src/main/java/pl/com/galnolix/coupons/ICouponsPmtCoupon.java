/*
 * Describes a printable coupon: its id and amount, the loyalty rule that issued it, and a way to
 * fill its barcode with an amount.
 */
package pl.com.galnolix.coupons;

import pl.com.galnolix.utilities.numbers.INumber;

/** Kupon do wydruku. */
public interface ICouponsPmtCoupon {

    /** Reguła lojalnościowa, która wyemitowała kupon. */
    interface ICouponAdditionalInfo {
        String getRuleName();

        String getRuleExtId();

        int getRuleType();
    }

    /** Kod (identyfikator) kuponu. */
    String getCouponId();

    /** Nominał kuponu. */
    INumber getAmount();

    ICouponAdditionalInfo getAdditionalInfo();

    /** Uzupełnia kod kreskowy kuponu podaną kwotą (kupon emitowany offline przy paragonie). */
    void feelBarcodeWithAmount(INumber amount);
}
