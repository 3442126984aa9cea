package pl.com.galnolix.coupons;

/** Kupon do wydruku. */
public interface ICouponsPmtCoupon {
}
