/*
 * Contract of one loyalty service, registered in a pool under getNameUnique. It opens customer
 * sessions in four ways: the default session, or by card code, by customer or by pinpad
 * verification. It prints coupons on the printer given by setCouponPrinter and accepts a listener
 * for asynchronous events. isCardCodeSupported and getPinpad help callers pick a service and a
 * card reader, and dispose releases what the service holds.
 */
package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtPrinter;
import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Usługa lojalnościowa: tworzy sesje klienta (domyślną, wg karty, klienta lub danych z terminala) i drukuje kupony.
 */
public interface ILoyaltyService {

    ILoyaltyCustomerSession createDefaultCustomerSession() throws ELoyaltyException;

    /**
     * Unlike the other session factories, this one declares no ELoyaltyException.
     */
    ILoyaltyCustomerSession createCustomerSession(String cardCode, boolean requireAuthentication);

    ILoyaltyCustomerSession createCustomerSession(ICustomer customer) throws ELoyaltyException;

    ILoyaltyCustomerSession createCustomerSession(IPinpad.IPinpadVerifyInfo pinpadVerifyInfo, boolean requireAuthentication) throws ELoyaltyException;

    void setCouponPrinter(ICouponsPmtPrinter couponPrinter);

    ILoyaltyNewCustomerAction getActionForNewCustomer(UdrIdentifier customerId, ILoyaltyDiscountSetter discountSetter);

    IPinpad getPinpad();

    boolean isCardCodeSupported(String cardCode);

    /** Nazwa usługi w puli (np. "PcLoyalty", "MPlatform"). */
    String getNameUnique();

    String getNameTitle();

    void dispose();

    void printCoupon(ICouponsPmtCoupon[] couponsToPrint, int pointPricePolicy, int valuePricePolicy) throws ECouponsException;

    void setLoyaltyAsyncListener(ILoyaltyAsyncListener loyaltyAsyncListener);

    void printCouponsAndVouchersOnline(ICouponsPmtCoupon[] couponsToPrint, int pointPricePolicy) throws ECouponsException;
}
