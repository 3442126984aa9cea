/*
 * Presents several loyalty customer sessions (Rad3, mplatform, default, PCLoyalty, a profit-card
 * one, a PeP one and a generic one) to callers as a single ILoyaltyCustomerSession. Each method
 * either picks one delegate by a fixed priority, often the first non-null one whose isAccepted()
 * is true, or forwards the call to several delegates in turn. Any delegate may be null; null ones
 * are skipped, and when none applies a neutral value is returned: an empty string, -1, false,
 * zero, an empty array or null. The delegates are set only in the constructor, and the priority
 * order differs from method to method, so changing one chain does not change the others.
 */
package pl.com.galnolix.retail.loyalty.many;

import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.pcloyaltyinterface.EPCLoyaltyConnectionException;
import pl.com.galnolix.retail.customers.ICustomerCardInfo;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.document.sale.shared.ISaleDocumentUiInteraction;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyAccountInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsSession;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.def.TDefaultLoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.mplatform.TMPlatformCustomerSession;
import pl.com.galnolix.retail.loyalty.pcl.TPCLoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.rad3.TRad3CustomerSession;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TManyLoyaltySession implements ILoyaltyCustomerSession {

    private TMPlatformCustomerSession locMplCustSession;
    private TDefaultLoyaltyCustomerSession locDefCustSession;
    private TPCLoyaltyCustomerSession locPCLCustSession;
    /**
     * Generic session passed in as aCustSession; it comes last in most priority chains but ahead
     * of the default and PCLoyalty sessions in receiptSubtotal.
     */
    private ILoyaltyCustomerSession locXCustSession;
    /**
     * Typed only by the interface; where consulted, it ranks ahead of the default session but is
     * used only when it reports itself accepted.
     */
    private ILoyaltyCustomerSession locProfCustSession = null;
    private ILoyaltyCustomerSession locPepCustSession = null;
    private TRad3CustomerSession locRad3CustSession;
    /**
     * These two flags are read only by receiptSubtotal, to decide whether a Rad3 or mplatform
     * subtotal is returned directly.
     */
    private boolean locIsProfitCard = false;
    private boolean locIsPeP = false;

    /**
     * Stores the references as given, and any of them may be null; note the parameter order
     * differs from the field order, with the Rad3 session first and the generic session seventh.
     */
    public TManyLoyaltySession(TRad3CustomerSession aRad3CustSession, TMPlatformCustomerSession aMplCustSession,
            TDefaultLoyaltyCustomerSession aDefCustSession, TPCLoyaltyCustomerSession aPCLCustSession,
            ILoyaltyCustomerSession aProfCustSession, ILoyaltyCustomerSession aPepCustSession,
            ILoyaltyCustomerSession aCustSession, boolean aIsProfitCard, boolean aIsPeP) {
        locMplCustSession = aMplCustSession;
        locDefCustSession = aDefCustSession;
        locPCLCustSession = aPCLCustSession;
        locProfCustSession = aProfCustSession;
        locPepCustSession = aPepCustSession;
        locXCustSession = aCustSession;
        locIsProfitCard = aIsProfitCard;
        locIsPeP = aIsPeP;
        locRad3CustSession = aRad3CustSession;
    }

    @Override
    public String getCustomerName() throws ELoyaltyException {
        // Checks default, then PCLoyalty, then profit card without looking at isAccepted(); the
        // PeP, Rad3, mplatform and generic sessions are never asked for a name, so with only those
        // present the result is "".
        if (locDefCustSession != null) {
            return locDefCustSession.getCustomerName();
        } else if (locPCLCustSession != null) {
            return locPCLCustSession.getCustomerName();
        } else if (locProfCustSession != null) {
            return locProfCustSession.getCustomerName();
        }
        return "";
    }

    @Override
    public int getCustomerDefaultPriceLevel() {
        // Profit card and default count only when accepted, while PCLoyalty, generic, Rad3 and
        // mplatform are taken whenever non-null. For example, with default present but not
        // accepted, PCLoyalty null and the generic session set, the generic session's level is
        // returned even if it is not accepted. -1 means no delegate at all.
        if (locProfCustSession != null && locProfCustSession.isAccepted() == true) {
            return locProfCustSession.getCustomerDefaultPriceLevel();
        } else if (locDefCustSession != null && locDefCustSession.isAccepted() == true) {
            return locDefCustSession.getCustomerDefaultPriceLevel();
        } else if (locPCLCustSession != null) {
            return locPCLCustSession.getCustomerDefaultPriceLevel();
        } else if (locXCustSession != null) {
            return locXCustSession.getCustomerDefaultPriceLevel();
        } else if (locRad3CustSession != null) {
            return locRad3CustSession.getCustomerDefaultPriceLevel();
        } else if (locMplCustSession != null) {
            return locMplCustSession.getCustomerDefaultPriceLevel();
        }
        return -1;
    }

    @Override
    public boolean isAccepted() {
        // The result is true exactly when some non-null delegate reports acceptance; the chosen
        // delegate's isAccepted() is called a second time to produce the returned value, so the
        // order matters only for which delegate is asked twice.
        if (locProfCustSession != null && locProfCustSession.isAccepted() == true) {
            return locProfCustSession.isAccepted();
        } else if (locPepCustSession != null && locPepCustSession.isAccepted() == true) {
            return locPepCustSession.isAccepted();
        } else if (locDefCustSession != null && locDefCustSession.isAccepted() == true) {
            return locDefCustSession.isAccepted();
        } else if (locPCLCustSession != null && locPCLCustSession.isAccepted() == true) {
            return locPCLCustSession.isAccepted();
        } else if (locRad3CustSession != null && locRad3CustSession.isAccepted() == true) {
            return locRad3CustSession.isAccepted();
        } else if (locMplCustSession != null && locMplCustSession.isAccepted() == true) {
            return locMplCustSession.isAccepted();
        } else if (locXCustSession != null && locXCustSession.isAccepted() == true) {
            return locXCustSession.isAccepted();
        } else {
            return false;
        }
    }

    @Override
    public String getRejectionReason() {
        // Builds one string from several delegates rather than choosing one. Default and PCLoyalty
        // reasons are appended only when non-null, each followed by a newline. Rad3 wins over
        // mplatform, so at most one of those two is appended, with no newline. The profit-card
        // reason is added last. Example: default gives "A", PCLoyalty gives null, Rad3 gives "B"
        // and no profit card exists, giving "A\nB".
        String rsl = "";

        if (locDefCustSession != null && locDefCustSession.getRejectionReason() != null) {
            rsl += locDefCustSession.getRejectionReason() + "\n";
        }
        if (locPCLCustSession != null && locPCLCustSession.getRejectionReason() != null) {
            rsl += locPCLCustSession.getRejectionReason() + "\n";
        }
        if (locRad3CustSession != null) {
            rsl += locRad3CustSession.getRejectionReason();
        } else if (locMplCustSession != null) {
            rsl += locMplCustSession.getRejectionReason();
        }
        if (locProfCustSession != null) {
            rsl += locProfCustSession.getRejectionReason();
        }
        return rsl;
    }

    @Override
    public boolean isCustomerInfo() {
        // PCLoyalty is used without an acceptance check; Rad3, mplatform and the generic session
        // are not consulted, so with only those present the answer is false.
        if (locProfCustSession != null && locProfCustSession.isAccepted() == true) {
            return locProfCustSession.isCustomerInfo();
        } else if (locPepCustSession != null && locPepCustSession.isAccepted() == true) {
            return locPepCustSession.isCustomerInfo();
        } else if (locDefCustSession != null && locDefCustSession.isAccepted() == true) {
            return locDefCustSession.isCustomerInfo();
        } else if (locPCLCustSession != null) {
            return locPCLCustSession.isCustomerInfo();
        }
        return false;
    }

    @Override
    public ICouponsPmtCoupon[] getCoupon() {
        // The default session's coupons win outright when it exists, even if PCLoyalty also
        // exists; the lists are not merged. An empty array, not null, is returned when neither
        // exists.
        if (locDefCustSession != null) {
            return locDefCustSession.getCoupon();
        }
        if (locPCLCustSession != null) {
            return locPCLCustSession.getCoupon();
        }

        return new ICouponsPmtCoupon[0];
    }

    @Override
    public ICouponsPmtCoupon[] getCouponsAndVouchersOnline() {
        // Only PCLoyalty supplies online coupons and vouchers; every other configuration yields an
        // empty array.
        if (locPCLCustSession != null) {
            return locPCLCustSession.getCouponsAndVouchersOnline();
        }
        return new ICouponsPmtCoupon[0];
    }

    @Override
    public ICustomerCardInfo getCardInfo() {
        // Default ranks first here, unlike the price-level chain where profit card comes first.
        // PCLoyalty is taken without an acceptance check, so a non-null PCLoyalty session hides
        // any accepted Rad3, mplatform or generic session.
        if (locDefCustSession != null && locDefCustSession.isAccepted() == true) {
            return locDefCustSession.getCardInfo();
        } else if (locProfCustSession != null && locProfCustSession.isAccepted() == true) {
            return locProfCustSession.getCardInfo();
        } else if (locPepCustSession != null && locPepCustSession.isAccepted() == true) {
            return locPepCustSession.getCardInfo();
        } else if (locPCLCustSession != null) {
            return locPCLCustSession.getCardInfo();
        } else if (locRad3CustSession != null && locRad3CustSession.isAccepted() == true) {
            return locRad3CustSession.getCardInfo();
        } else if (locMplCustSession != null && locMplCustSession.isAccepted() == true) {
            return locMplCustSession.getCardInfo();
        } else if (locXCustSession != null && locXCustSession.isAccepted() == true) {
            return locXCustSession.getCardInfo();
        } else {
            return null;
        }
    }

    @Override
    public INumber getDefaultDiscountRate() throws ELoyaltyException {
        // Only default (when accepted) or PCLoyalty (whenever present) supply a rate; every other
        // combination yields TNumbersFactory.ZERO.
        if (locDefCustSession != null && locDefCustSession.isAccepted() == true) {
            return locDefCustSession.getDefaultDiscountRate();
        } else if (locPCLCustSession != null) {
            return locPCLCustSession.getDefaultDiscountRate();
        } else {
            return TNumbersFactory.ZERO;
        }
    }

    @Override
    public void calculateDiscountChangedLines(ILoyaltyDiscountSetter aDiscountSetter, int[] aChangedLineIndexes) throws ELoyaltyException {
        // The changed line indexes are ignored and a full recalculation over all lines is done
        // instead.
        calculateDiscount(aDiscountSetter);
    }

    @Override
    public void calculateDiscount(ILoyaltyDiscountSetter aDiscountSetter) throws ELoyaltyException {
        // Every present delegate in this list runs against the same setter, in the order
        // mplatform, default, PCLoyalty, generic; Rad3, profit card and PeP are not asked. An
        // exception from one stops the delegates after it from running.
        if (locMplCustSession != null) {
            locMplCustSession.calculateDiscount(aDiscountSetter);
        }
        if (locDefCustSession != null) {
            locDefCustSession.calculateDiscount(aDiscountSetter);
        }
        if (locPCLCustSession != null) {
            locPCLCustSession.calculateDiscount(aDiscountSetter);
        }
        if (locXCustSession != null) {
            locXCustSession.calculateDiscount(aDiscountSetter);
        }
    }

    @Override
    public ILoyaltyPointsSession createPointsSession(UdrIdentifier aSaleType, ISaleTransactionInfo aTransactionInfo) {
        // Rad3, mplatform and the generic session never create points sessions; PCLoyalty is used
        // whenever present, and null is returned when no branch matches.
        if (locProfCustSession != null && locProfCustSession.isAccepted() == true) {
            return locProfCustSession.createPointsSession(aSaleType, aTransactionInfo);
        } else if (locPepCustSession != null && locPepCustSession.isAccepted() == true) {
            return locPepCustSession.createPointsSession(aSaleType, aTransactionInfo);
        } else if (locDefCustSession != null && locDefCustSession.isAccepted() == true) {
            return locDefCustSession.createPointsSession(aSaleType, aTransactionInfo);
        } else if (locPCLCustSession != null) {
            return locPCLCustSession.createPointsSession(aSaleType, aTransactionInfo);
        } else {
            return null;
        }
    }

    @Override
    public ILoyaltyAccountInfo getAccountInfo() throws ELoyaltyException {
        // The chain mirrors getCardInfo, except that the generic session at the end is used
        // without an acceptance check.
        if (locDefCustSession != null && locDefCustSession.isAccepted() == true) {
            return locDefCustSession.getAccountInfo();
        } else if (locProfCustSession != null && locProfCustSession.isAccepted() == true) {
            return locProfCustSession.getAccountInfo();
        } else if (locPepCustSession != null && locPepCustSession.isAccepted() == true) {
            return locPepCustSession.getAccountInfo();
        } else if (locPCLCustSession != null) {
            return locPCLCustSession.getAccountInfo();
        } else if (locRad3CustSession != null && locRad3CustSession.isAccepted() == true) {
            return locRad3CustSession.getAccountInfo();
        } else if (locMplCustSession != null && locMplCustSession.isAccepted() == true) {
            return locMplCustSession.getAccountInfo();
        } else if (locXCustSession != null) {
            return locXCustSession.getAccountInfo();
        } else {
            return null;
        }
    }

    @Override
    public void receiptCompleted(boolean aFiscalyCompleted, ISaleTransactionInfo aTransactionInfo) {
        // Every qualifying delegate is notified, not just the first. PCLoyalty is notified
        // whenever present; profit card, mplatform and the generic session are never notified.
        if (locRad3CustSession != null && locRad3CustSession.isAccepted() == true) {
            locRad3CustSession.receiptCompleted(aFiscalyCompleted, aTransactionInfo);
        }
        if (locPepCustSession != null && locPepCustSession.isAccepted() == true) {
            locPepCustSession.receiptCompleted(aFiscalyCompleted, aTransactionInfo);
        }
        if (locDefCustSession != null && locDefCustSession.isAccepted() == true) {
            locDefCustSession.receiptCompleted(aFiscalyCompleted, aTransactionInfo);
        }
        if (locPCLCustSession != null) {
            locPCLCustSession.receiptCompleted(aFiscalyCompleted, aTransactionInfo);
        }
    }

    @Override
    public ISaleTransactionInfo.ISaleSubtotalInfo receiptSubtotal(ILoyaltyDiscountSetter aDiscountSetter) {
        // When Rad3 exists its subtotal is always computed, and mplatform's only when Rad3 is
        // null. That subtotal is returned only for a profit-card or PeP session with neither
        // PCLoyalty nor default present; otherwise it is discarded and the chain below decides.
        // Example: Rad3 present, PeP flag true, default present and generic null gives Rad3
        // computed, then default's subtotal returned.
        if (locRad3CustSession != null) {
            ISaleTransactionInfo.ISaleSubtotalInfo transactionInfo = locRad3CustSession.receiptSubtotal(aDiscountSetter);
            // Profit Card / PeP without a default or PCLoyalty session: use this subtotal directly
            if ((locIsProfitCard == true || locIsPeP == true) && locPCLCustSession == null && locDefCustSession == null) {
                return transactionInfo;
            }
        } else if (locMplCustSession != null) {
            ISaleTransactionInfo.ISaleSubtotalInfo transactionInfo = locMplCustSession.receiptSubtotal(aDiscountSetter);
            // Profit Card / PeP without a default or PCLoyalty session: use this subtotal directly
            if ((locIsProfitCard == true || locIsPeP == true) && locPCLCustSession == null && locDefCustSession == null) {
                return transactionInfo;
            }
        }

        // Fallback order is generic, default, then PCLoyalty; null when none of the three exists.
        if (locXCustSession != null) {
            return locXCustSession.receiptSubtotal(aDiscountSetter);
        } else if (locDefCustSession != null) {
            return locDefCustSession.receiptSubtotal(aDiscountSetter);
        } else if (locPCLCustSession != null) {
            return locPCLCustSession.receiptSubtotal(aDiscountSetter);
        } else {
            return null;
        }
    }

    @Override
    public void transactionVerify(ISaleTransactionInfo aTransactionInfo, ISaleDocumentUiInteraction aParentWindow) throws ELoyaltyException, EPCLoyaltyConnectionException {
        // Each accepted delegate verifies the transaction in turn; PCLoyalty also needs acceptance
        // here, unlike most other chains. An exception from an earlier delegate skips the later
        // ones.
        if (locProfCustSession != null && locProfCustSession.isAccepted() == true) {
            locProfCustSession.transactionVerify(aTransactionInfo, aParentWindow);
        }
        if (locPepCustSession != null && locPepCustSession.isAccepted() == true) {
            locPepCustSession.transactionVerify(aTransactionInfo, aParentWindow);
        }
        if (locDefCustSession != null && locDefCustSession.isAccepted() == true) {
            locDefCustSession.transactionVerify(aTransactionInfo, aParentWindow);
        }
        if (locPCLCustSession != null && locPCLCustSession.isAccepted() == true) {
            locPCLCustSession.transactionVerify(aTransactionInfo, aParentWindow);
        }
    }

    @Override
    public void notifyPaymentFormUsed(IPaymentForm.PaymentType aCode, String aID, ILoyaltyDiscountSetter aDiscountSetter) {
        // Only the default and PCLoyalty sessions track payment forms; both are told when both
        // exist.
        if (locDefCustSession != null) {
            locDefCustSession.notifyPaymentFormUsed(aCode, aID, aDiscountSetter);
        }
        if (locPCLCustSession != null) {
            locPCLCustSession.notifyPaymentFormUsed(aCode, aID, aDiscountSetter);
        }
    }

    @Override
    public void clearUsedPaymentFormInfo(ILoyaltyDiscountSetter aDiscountSetter) {
        // Clears what notifyPaymentFormUsed recorded, on the same two delegates.
        if (locDefCustSession != null) {
            locDefCustSession.clearUsedPaymentFormInfo(aDiscountSetter);
        }
        if (locPCLCustSession != null) {
            locPCLCustSession.clearUsedPaymentFormInfo(aDiscountSetter);
        }
    }

    @Override
    public void clearRateDiscounts(ILoyaltyDiscountSetter aDiscountSetter) throws ELoyaltyException {
        // Forwards to both default and PCLoyalty; if default throws, PCLoyalty is left uncleared.
        if (locDefCustSession != null) {
            locDefCustSession.clearRateDiscounts(aDiscountSetter);
        }
        if (locPCLCustSession != null) {
            locPCLCustSession.clearRateDiscounts(aDiscountSetter);
        }
    }

    @Override
    public boolean isAdditionalDiscountAllowed(IDiscount.DiscountType aType, INumber aDiscount) {
        // Default decides alone whenever present; PCLoyalty is asked only without it, and false
        // results when neither exists.
        if (locDefCustSession != null) {
            return locDefCustSession.isAdditionalDiscountAllowed(aType, aDiscount);
        }
        if (locPCLCustSession != null) {
            return locPCLCustSession.isAdditionalDiscountAllowed(aType, aDiscount);
        }

        return false;
    }

    @Override
    public boolean isDiscountRulesDisabled() {
        // The getters from here on follow the same rule: default's answer wins when it exists,
        // even though the matching setters update both sessions.
        if (locDefCustSession != null) {
            return locDefCustSession.isDiscountRulesDisabled();
        }
        if (locPCLCustSession != null) {
            return locPCLCustSession.isDiscountRulesDisabled();
        }
        return false;
    }

    @Override
    public void setDiscountRulesDisabled(boolean isDisabled) {
        // Both sessions receive the same flag, so that either one answering
        // isDiscountRulesDisabled reports the value set here.
        if (locDefCustSession != null) {
            locDefCustSession.setDiscountRulesDisabled(isDisabled);
        }

        if (locPCLCustSession != null) {
            locPCLCustSession.setDiscountRulesDisabled(isDisabled);
        }
    }

    @Override
    public void setIsCardDiscountDisabled(boolean isDisabled) {
        // Forwarded to default and PCLoyalty only; other delegates keep their own card-discount
        // state.
        if (locDefCustSession != null) {
            locDefCustSession.setIsCardDiscountDisabled(isDisabled);
        }

        if (locPCLCustSession != null) {
            locPCLCustSession.setIsCardDiscountDisabled(isDisabled);
        }
    }

    @Override
    public void setCouponsList(ISaleTransactionInfo.ILoyaltyCouponInfo aCouponInfo) {
        // The same coupon info object is passed to both sessions.
        if (locDefCustSession != null) {
            locDefCustSession.setCouponsList(aCouponInfo);
        }
        if (locPCLCustSession != null) {
            locPCLCustSession.setCouponsList(aCouponInfo);
        }
    }

    @Override
    public boolean isManualDiscountOverride() {
        // Reads only from default when present, matching the other getters.
        if (locDefCustSession != null) {
            return locDefCustSession.isManualDiscountOverride();
        }
        if (locPCLCustSession != null) {
            return locPCLCustSession.isManualDiscountOverride();
        }

        return false;
    }

    @Override
    public void setManualDiscount(IDiscount aDiscount) throws ELoyaltyException {
        // Both sessions receive the same discount object; an exception from default prevents
        // PCLoyalty from being updated.
        if (locDefCustSession != null) {
            locDefCustSession.setManualDiscount(aDiscount);
        }
        if (locPCLCustSession != null) {
            locPCLCustSession.setManualDiscount(aDiscount);
        }
    }

    @Override
    public IDiscount getManualDiscount() {
        // Returns default's discount if it exists, otherwise PCLoyalty's, never a combination of
        // the two.
        if (locDefCustSession != null) {
            return locDefCustSession.getManualDiscount();
        }
        if (locPCLCustSession != null) {
            return locPCLCustSession.getManualDiscount();
        }

        // With neither session present, a new adapter is built on each call with type NONE, a zero
        // value and an undefined source.
        return TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.NONE, TNumbersFactory.ZERO, ILoyaltyDiscountSetter.DefaultDiscountFrom.NOT_DEFINED);
    }

    @Override
    public boolean isManualDiscountSet() {
        // Mirrors getManualDiscount's selection, with false when neither session exists.
        if (locDefCustSession != null) {
            return locDefCustSession.isManualDiscountSet();
        }
        if (locPCLCustSession != null) {
            return locPCLCustSession.isManualDiscountSet();
        }

        return false;
    }

    @Override
    public void setManualItemDiscount(String aItemID, IDiscount aDiscountInfo, ILoyaltyDiscountSetter.IDiscountFrom aDiscountFrom) throws ELoyaltyException {
        // Forwarded to both sessions in order; if default throws, PCLoyalty does not receive the
        // item discount.
        if (locDefCustSession != null) {
            locDefCustSession.setManualItemDiscount(aItemID, aDiscountInfo, aDiscountFrom);
        }
        if (locPCLCustSession != null) {
            locPCLCustSession.setManualItemDiscount(aItemID, aDiscountInfo, aDiscountFrom);
        }
    }

    @Override
    public void setRabatProcKDR(INumber aRabatProcKDR) throws ELoyaltyException {
        // Same forwarding as the other setters: default first, then PCLoyalty, with an exception
        // from default skipping PCLoyalty.
        if (locDefCustSession != null) {
            locDefCustSession.setRabatProcKDR(aRabatProcKDR);
        }
        if (locPCLCustSession != null) {
            locPCLCustSession.setRabatProcKDR(aRabatProcKDR);
        }

    }

    @Override
    public boolean isTheSameDiscountRule() {
        // Returns false whatever the delegates would report; no delegate is consulted.
        return false;
    }

    @Override
    public boolean reloadDiscountRule() {
        // Likewise constant false; no delegate is asked to reload.
        return false;
    }

    @Override
    public void setWebRuleTab(IWebLoyaltyDiscountRule[] aWebRuleInfo) {
        // The same array reference goes to both sessions.
        if (locDefCustSession != null) {
            locDefCustSession.setWebRuleTab(aWebRuleInfo);
        }
        if (locPCLCustSession != null) {
            locPCLCustSession.setWebRuleTab(aWebRuleInfo);
        }
    }

    /**
     * Returns the stored PCLoyalty session as passed to the constructor, which may be null.
     */
    public TPCLoyaltyCustomerSession getPCLCustSession() {
        return locPCLCustSession;
    }
}
