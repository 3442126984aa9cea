/*
 * Combines up to seven optional loyalty back ends behind one ILoyaltyService, where a null
 * constructor argument means that back end is absent. Each session factory asks every configured
 * back end for its own session and wraps them all in one TManyLoyaltySession, together with two
 * flags for whether the profit card and PeP services exist. Rad3 and MPlatform are exclusive: when
 * both are set, only Rad3 contributes a session. The other operations either fan out to several
 * back ends or delegate to the first configured one in a fixed order.
 */
package pl.com.galnolix.retail.loyalty.many;

import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtPrinter;
import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyAsyncListener;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyNewCustomerAction;
import pl.com.galnolix.retail.loyalty.ILoyaltyService;
import pl.com.galnolix.retail.loyalty.def.TDefaultLoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.def.TDefaultLoyaltyService;
import pl.com.galnolix.retail.loyalty.mplatform.TMPlatformCustomerSession;
import pl.com.galnolix.retail.loyalty.mplatform.TMPlatformLoyaltyService;
import pl.com.galnolix.retail.loyalty.pcl.TPCLoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.pcl.TPCLoyaltyService;
import pl.com.galnolix.retail.loyalty.rad3.TRad3CustomerSession;
import pl.com.galnolix.retail.loyalty.rad3.TRad3LoyaltyService;
import pl.com.galnolix.udr.UdrIdentifier;

public class TManyLoyaltyService implements ILoyaltyService {

	/**
	 * Returned by getNameUnique as the identifier of this composite service; it is static but not
	 * final, so it can be reassigned.
	 */
	public static String NAME_MANY = "ManyLoyaltyService";
	
	/**
	 * Each back-end field stays null when that service is not configured, and every method checks
	 * for null before delegating.
	 */
	private TMPlatformLoyaltyService locMPlatformLoyaltyService = null;
	private TRad3LoyaltyService locRad3LoyaltyService = null;
	private TDefaultLoyaltyService locDefaultLoyaltyService = null;
	private TPCLoyaltyService locPCLoyaltyService = null;
	private ILoyaltyService locProfitCardService = null;
	private ILoyaltyService locPePService = null;
	private ILoyaltyService locXLoyaltyService = null;
	
	
	/**
	 * The parameter order differs from the field order, and pOTSPLoyaltyService is stored as
	 * locPePService; any argument may be null.
	 */
	public TManyLoyaltyService(TRad3LoyaltyService rad3LoyaltyService, TMPlatformLoyaltyService mPlatformLoyaltyService,
			TDefaultLoyaltyService defaultLoyaltyService,
			TPCLoyaltyService pcLoyaltyService,
			ILoyaltyService xLoyaltyService,
			ILoyaltyService profitCardService,
			ILoyaltyService pOTSPLoyaltyService) {

		this.locMPlatformLoyaltyService = mPlatformLoyaltyService;
		this.locDefaultLoyaltyService = defaultLoyaltyService;
		this.locPCLoyaltyService = pcLoyaltyService;
		this.locXLoyaltyService = xLoyaltyService;
		this.locProfitCardService = profitCardService;
		this.locPePService = pOTSPLoyaltyService;
		this.locRad3LoyaltyService = rad3LoyaltyService;
	}

	@Override
	public ILoyaltyCustomerSession createDefaultCustomerSession() throws ELoyaltyException {

		TRad3CustomerSession rad3CustomerSession = null;
		TMPlatformCustomerSession mPlatformCustomerSession = null;
		// Rad3 takes precedence, so when both Rad3 and MPlatform are configured, the MPlatform
		// session stays null.
		if(locRad3LoyaltyService != null) {
			rad3CustomerSession = (TRad3CustomerSession) locRad3LoyaltyService.createDefaultCustomerSession();
		} else if(locMPlatformLoyaltyService != null) {
			mPlatformCustomerSession = (TMPlatformCustomerSession) locMPlatformLoyaltyService.createDefaultCustomerSession();
			// POS discounts are enabled only for the specific back-end combination checked in
			// isMplatformAllowPosDiscount.
			mPlatformCustomerSession.setAllowPosDiscount(isMplatformAllowPosDiscount());
		}
		
		ILoyaltyCustomerSession xLoyaltyCustomerSession = null;
		if(locXLoyaltyService != null){
			xLoyaltyCustomerSession = locXLoyaltyService.createDefaultCustomerSession();
		}

		TDefaultLoyaltyCustomerSession defaultLoyaltyCustomerSession = null;
		if(locDefaultLoyaltyService != null){
			defaultLoyaltyCustomerSession = (TDefaultLoyaltyCustomerSession) locDefaultLoyaltyService.createDefaultCustomerSession();
			// The default session calculates rules on the subtotal only when MPlatform is
			// configured; otherwise it keeps its own setting.
			if(locMPlatformLoyaltyService != null){
				defaultLoyaltyCustomerSession.setRuleCalculateOnSubtotal(true);
			}
		}
		
		TPCLoyaltyCustomerSession pcLoyaltyCustomerSession = null;
		if(locPCLoyaltyService != null){
			pcLoyaltyCustomerSession = (TPCLoyaltyCustomerSession)locPCLoyaltyService.createDefaultCustomerSession();
			// A PC session always calculates rules on the subtotal, whatever other back ends are
			// present.
			pcLoyaltyCustomerSession.setRuleCalculateOnSubtotal(true);
		}

		ILoyaltyCustomerSession profitCardLoyaltyCustomerSession = null;
		if(locProfitCardService != null)
			profitCardLoyaltyCustomerSession = locProfitCardService.createDefaultCustomerSession();
		
		// The PeP slot is always null here, even when PeP is configured, although the PeP presence
		// flag is still passed.
		return new TManyLoyaltySession(rad3CustomerSession, mPlatformCustomerSession, defaultLoyaltyCustomerSession, 
			pcLoyaltyCustomerSession, profitCardLoyaltyCustomerSession, null, xLoyaltyCustomerSession, locProfitCardService != null,
			locPePService != null);
	}

	/**
	 * Rad3, MPlatform and X get default sessions, not card-specific ones, and any failure creating
	 * them is printed and leaves that slot null. The PC, profit card and PeP calls are not
	 * wrapped, so their unchecked exceptions reach the caller.
	 */
	@Override
	public ILoyaltyCustomerSession createCustomerSession(String carCode, boolean requireAuthentication) {

		TRad3CustomerSession rad3CustomerSession = null;
		TMPlatformCustomerSession mPlatformCustomerSession = null;
		ILoyaltyCustomerSession profitCardLoyaltyCustomerSession = null;
		TDefaultLoyaltyCustomerSession defaultLoyaltyCustomerSession = null;
		TPCLoyaltyCustomerSession pcLoyaltyCustomerSession = null;
		ILoyaltyCustomerSession xLoyaltyCustomerSession = null;
		ILoyaltyCustomerSession pOTSPLoyaltyCustomerSession = null;
		if(locRad3LoyaltyService != null) {
			
			try {
				rad3CustomerSession = (TRad3CustomerSession) locRad3LoyaltyService.createDefaultCustomerSession();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else if(locMPlatformLoyaltyService != null) {
			
			try {
				mPlatformCustomerSession = (TMPlatformCustomerSession) locMPlatformLoyaltyService.createDefaultCustomerSession();
				mPlatformCustomerSession.setAllowPosDiscount(isMplatformAllowPosDiscount());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		if(locXLoyaltyService != null){
			
			try {
				xLoyaltyCustomerSession = locXLoyaltyService.createDefaultCustomerSession();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(locPCLoyaltyService != null){
			
			// The card code and authentication flag are passed straight through to the PC service.
			pcLoyaltyCustomerSession = (TPCLoyaltyCustomerSession)locPCLoyaltyService.createCustomerSession(carCode, requireAuthentication);
			pcLoyaltyCustomerSession.setRuleCalculateOnSubtotal(true);
		}

		// Profit card, PeP and default form one chain. If profit card is configured, PeP is
		// skipped even when present, but the PeP flag passed to the session is still true.
		if(locProfitCardService != null){
			
			profitCardLoyaltyCustomerSession = locProfitCardService.createCustomerSession(carCode, requireAuthentication);
			
			try {
			if(locDefaultLoyaltyService != null){
				defaultLoyaltyCustomerSession = (TDefaultLoyaltyCustomerSession) locDefaultLoyaltyService.createCustomerSession(carCode, requireAuthentication);
				// This tests the session, not the service, so an MPlatform creation failure leaves
				// the subtotal rule unset. For example, with MPlatform and profit card configured
				// but MPlatform session creation throwing, the default session gets no subtotal
				// rule.
				if(mPlatformCustomerSession != null){
					defaultLoyaltyCustomerSession.setRuleCalculateOnSubtotal(true);
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
		else if(locPePService != null){
			
			// Only reached when there is no profit card service; the default service session is
			// then built the same way as in the profit card branch.
			pOTSPLoyaltyCustomerSession = locPePService.createCustomerSession(carCode, requireAuthentication);
			
			try {
				if(locDefaultLoyaltyService != null){
					defaultLoyaltyCustomerSession = (TDefaultLoyaltyCustomerSession) locDefaultLoyaltyService.createCustomerSession(carCode, requireAuthentication);
					if(mPlatformCustomerSession != null){
						defaultLoyaltyCustomerSession.setRuleCalculateOnSubtotal(true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
		else if(locDefaultLoyaltyService != null){
			
			// With neither profit card nor PeP configured, the default session always uses the
			// subtotal rule and is not wrapped in try, so its failures propagate.
			defaultLoyaltyCustomerSession = (TDefaultLoyaltyCustomerSession)locDefaultLoyaltyService.createCustomerSession(carCode, requireAuthentication);
			defaultLoyaltyCustomerSession.setRuleCalculateOnSubtotal(true);
		}
		
		return new TManyLoyaltySession(rad3CustomerSession, mPlatformCustomerSession, defaultLoyaltyCustomerSession, 
			pcLoyaltyCustomerSession, profitCardLoyaltyCustomerSession, pOTSPLoyaltyCustomerSession, xLoyaltyCustomerSession, locProfitCardService != null, 
			locPePService != null);
	}


	/**
	 * The X service gets a default session rather than one for this customer, and the profit card
	 * and PeP slots are always null.
	 */
	@Override
	public ILoyaltyCustomerSession createCustomerSession(ICustomer customer) throws ELoyaltyException {

		TRad3CustomerSession rad3CustomerSession = null;
		TMPlatformCustomerSession mPlatformCustomerSession = null;
		if(locRad3LoyaltyService != null) {
			rad3CustomerSession = (TRad3CustomerSession) locRad3LoyaltyService.createCustomerSession(customer);
		} else if(locMPlatformLoyaltyService != null) {
			mPlatformCustomerSession = (TMPlatformCustomerSession) locMPlatformLoyaltyService.createCustomerSession(customer);
			mPlatformCustomerSession.setAllowPosDiscount(isMplatformAllowPosDiscount());
		}
		
		ILoyaltyCustomerSession xLoyaltyCustomerSession = null;
		if(locXLoyaltyService != null){
			xLoyaltyCustomerSession = locXLoyaltyService.createDefaultCustomerSession();
		}
		
		TDefaultLoyaltyCustomerSession defaultLoyaltyCustomerSession = null;
		if(locDefaultLoyaltyService != null){
			defaultLoyaltyCustomerSession = (TDefaultLoyaltyCustomerSession) locDefaultLoyaltyService.createCustomerSession(customer);
			if(locMPlatformLoyaltyService != null){
				defaultLoyaltyCustomerSession.setRuleCalculateOnSubtotal(true);
			}
		}
		
		TPCLoyaltyCustomerSession pcLoyaltyCustomerSession = null;
		if(locPCLoyaltyService != null){
			pcLoyaltyCustomerSession = (TPCLoyaltyCustomerSession)locPCLoyaltyService.createCustomerSession(customer);
			pcLoyaltyCustomerSession.setRuleCalculateOnSubtotal(true);
		}

		return new TManyLoyaltySession(rad3CustomerSession, mPlatformCustomerSession, defaultLoyaltyCustomerSession, 
			pcLoyaltyCustomerSession, null, null, xLoyaltyCustomerSession, locProfitCardService != null, locPePService != null);
	}


	/**
	 * Unlike the customer-based factory, the X service here receives the pinpad data and builds a
	 * session from it.
	 */
	@Override
	public ILoyaltyCustomerSession createCustomerSession(IPinpad.IPinpadVerifyInfo pinpadVerifyInfo, boolean requireAuthentication) throws ELoyaltyException {

		TRad3CustomerSession rad3CustomerSession = null;
		TMPlatformCustomerSession mPlatformCustomerSession = null;
		if(locRad3LoyaltyService != null) {
			rad3CustomerSession = (TRad3CustomerSession) locRad3LoyaltyService.createCustomerSession(pinpadVerifyInfo, requireAuthentication);
		} else if(locMPlatformLoyaltyService != null) {
			mPlatformCustomerSession = (TMPlatformCustomerSession) locMPlatformLoyaltyService.createCustomerSession(pinpadVerifyInfo, requireAuthentication);
			mPlatformCustomerSession.setAllowPosDiscount(isMplatformAllowPosDiscount());
		}
		
		ILoyaltyCustomerSession xLoyaltyCustomerSession = null;
		if(locXLoyaltyService != null){
			xLoyaltyCustomerSession = locXLoyaltyService.createCustomerSession(pinpadVerifyInfo, requireAuthentication);
		}
		
		TDefaultLoyaltyCustomerSession defaultLoyaltyCustomerSession = null;
		if(locDefaultLoyaltyService != null){
			defaultLoyaltyCustomerSession = (TDefaultLoyaltyCustomerSession) locDefaultLoyaltyService.createCustomerSession(pinpadVerifyInfo, requireAuthentication);
			if(locMPlatformLoyaltyService != null){
				defaultLoyaltyCustomerSession.setRuleCalculateOnSubtotal(true);
			}
		}
		
		TPCLoyaltyCustomerSession pcLoyaltyCustomerSession = null;
		if(locPCLoyaltyService != null){
			pcLoyaltyCustomerSession = (TPCLoyaltyCustomerSession)locPCLoyaltyService.createCustomerSession(pinpadVerifyInfo, requireAuthentication);
			pcLoyaltyCustomerSession.setRuleCalculateOnSubtotal(true);
		}

		return new TManyLoyaltySession(rad3CustomerSession, mPlatformCustomerSession, defaultLoyaltyCustomerSession, 
			pcLoyaltyCustomerSession, null, null, xLoyaltyCustomerSession, locProfitCardService != null, locPePService != null);
	}

	/**
	 * The printer is handed to the default, PC, MPlatform and profit card services only; Rad3, X
	 * and PeP never receive it.
	 */
	@Override
	public void setCouponPrinter(ICouponsPmtPrinter couponPrinter) {
		
		if(locDefaultLoyaltyService != null)
			locDefaultLoyaltyService.setCouponPrinter(couponPrinter);
		if(locPCLoyaltyService != null)
			locPCLoyaltyService.setCouponPrinter(couponPrinter);
		if(locMPlatformLoyaltyService != null)
			locMPlatformLoyaltyService.setCouponPrinter(couponPrinter);
		if(locProfitCardService != null)
			locProfitCardService.setCouponPrinter(couponPrinter);
		
	}

	@Override
	public ILoyaltyNewCustomerAction getActionForNewCustomer(UdrIdentifier udrIdentifier, ILoyaltyDiscountSetter discountSetter) {
		
		// Delegates to the first configured service in the order default, PC, MPlatform, X, and
		// returns null when none of them is set.
		if(locDefaultLoyaltyService != null)
			return locDefaultLoyaltyService.getActionForNewCustomer(udrIdentifier, discountSetter);
		else if(locPCLoyaltyService != null)
			return locPCLoyaltyService.getActionForNewCustomer(udrIdentifier, discountSetter);
		else if(locMPlatformLoyaltyService != null)
			return locMPlatformLoyaltyService.getActionForNewCustomer(udrIdentifier, discountSetter);
		else if(locXLoyaltyService != null){
			return locXLoyaltyService.getActionForNewCustomer(udrIdentifier, discountSetter);
		}
		
		return null;
	}

	@Override
	public IPinpad getPinpad() {

		// Uses the first configured pinpad source in the order MPlatform, profit card, PeP; Rad3
		// and X are never asked.
		if(locMPlatformLoyaltyService != null)
			return locMPlatformLoyaltyService.getPinpad();
		else if(locProfitCardService != null)
			return locProfitCardService.getPinpad();
		else if(locPePService != null)
			return locPePService.getPinpad();
		
		return null;
	}

	@Override
	public boolean isCardCodeSupported(String carCode) {

		// Only PeP can reject a code; without it, every code, including null, is accepted.
		if(locPePService != null)
			return locPePService.isCardCodeSupported(carCode);
		
		return true;
	}

	@Override
	public String getNameUnique() {
		return NAME_MANY;
	}

	@Override
	public String getNameTitle() {

		// The title depends on the combination of configured services, and the checks run in
		// order. For example, MPlatform plus X plus profit card matches nothing in the MPlatform
		// block and fails the default check, then returns the dedicated plus ProfitCard title.
		if(locMPlatformLoyaltyService!= null) {
			if(locDefaultLoyaltyService != null)
				return "System lojalno\u015bciowy Domy\u015blny i M/platform";
			else if(locPCLoyaltyService!= null)
				return "System lojalno\u015bciowy PC-Loyalty i M/platform";
			else if(locPePService != null) 
				return "System lojalno\u015bciowy PeP i M/platform";
		} 
		
		if(locDefaultLoyaltyService!= null && locProfitCardService != null)
			return "System lojalno\u015bciowy Domy\u015blny i ProfitCard";
		
		if(locXLoyaltyService != null) {
			
			if(locProfitCardService != null) {
				
				return "Dedykowany system lojalno\u015bciowy i ProfitCard";
			} else if(locPePService != null) {
				return "Dedykowany system lojalno\u015bciowy i PeP";
			}	
		}
		
		// An empty string is returned for any combination not listed above, such as Rad3 alone.
		return "";
	}

	@Override
	public void dispose() {

		// Only the PC service is disposed here; the other back ends are not released by this
		// method.
		if(locPCLoyaltyService != null)
			locPCLoyaltyService.dispose();
	}

	@Override
	public void printCoupon(ICouponsPmtCoupon[] couponsToPrint, final int pointPricePolicy, int valuePricePolicy)
			throws ECouponsException {
		
		// When both default and PC are configured, both print the same coupons; an exception from
		// the default service stops PC printing.
		if(locDefaultLoyaltyService != null)
			locDefaultLoyaltyService.printCoupon(couponsToPrint, pointPricePolicy, valuePricePolicy);
		if(locPCLoyaltyService != null)
			locPCLoyaltyService.printCoupon(couponsToPrint, pointPricePolicy, valuePricePolicy);
	}


	/**
	 * The listener is ignored, so no back end receives asynchronous loyalty events through this
	 * service.
	 */
	@Override
	public void setLoyaltyAsyncListener(ILoyaltyAsyncListener loyaltyAsyncListener) {
		
	}

	@Override
	public void printCouponsAndVouchersOnline(ICouponsPmtCoupon[] couponsToPrint, int pointPricePolicy) throws ECouponsException {

		// Online coupon and voucher printing goes only to the PC service and does nothing without
		// it.
		if(locPCLoyaltyService != null)
			locPCLoyaltyService.printCouponsAndVouchersOnline(couponsToPrint, pointPricePolicy);
	}

	/**
	 * These accessors expose individual back ends to callers and return null for any that were not
	 * configured.
	 */
	public TPCLoyaltyService getPCLoyaltyService() {
		return locPCLoyaltyService;
	}
	
	public TMPlatformLoyaltyService getMPlatformLoyaltyService() {
		return locMPlatformLoyaltyService;
	}
	
	public ILoyaltyService getProfitCardService() {
		return locProfitCardService;
	}
	
	public ILoyaltyService getXLoyaltyService() {
		return locXLoyaltyService;
	}
	
	/**
	 * Returns true only for MPlatform together with profit card and without PC or default. For
	 * example, MPlatform plus profit card plus default gives false.
	 */
	private boolean isMplatformAllowPosDiscount() {
		
		if(locMPlatformLoyaltyService != null && locProfitCardService != null
				&& locPCLoyaltyService == null && locDefaultLoyaltyService == null)
					return true;
		return false;
	}
}
