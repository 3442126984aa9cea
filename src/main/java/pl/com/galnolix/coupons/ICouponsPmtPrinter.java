/*
 * Prints coupons for a given user and tells whether a coupon printer is available.
 */
package pl.com.galnolix.coupons;

/** Drukarka kuponow. */
public interface ICouponsPmtPrinter {

    void printCoupon(ICouponsPmtCoupon coupon, String userId) throws ECouponsException;

    boolean isCouponPrinterAvailable();
}
