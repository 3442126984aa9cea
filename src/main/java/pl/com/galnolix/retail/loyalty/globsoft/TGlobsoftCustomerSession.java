/*
 * Customer session for the Globsoft service that applies no discounts, points or coupons and only
 * forwards completed receipts. receiptCompleted sends the receipt through the owning service and
 * logs the answer. It uses the session's card code, or the receipt's loyalty card when the session
 * has none. The other overrides are empty or return neutral values, so the sale flow runs without
 * loyalty effects.
 */
package pl.com.galnolix.retail.loyalty.globsoft;

import java.util.logging.Level;

import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.customers.ICustomerCardInfo;
import pl.com.galnolix.retail.customers.TCustomersFactory;
import pl.com.galnolix.retail.document.sale.shared.ISaleDocumentUiInteraction;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ALoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyAccountInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsSession;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyReceiptSubtotalInfo;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Sesja Globsoft: nie nalicza rabatów ani punktów; po zakończeniu paragonu wysyła go do systemu
 * Globsoft z kartą sesji, a bez niej - z kartą lojalnościową paragonu.
 */
class TGlobsoftCustomerSession extends ALoyaltyCustomerSession {

    private final TGlobsoftLoyaltyService service;
    private final String cardCode;

    TGlobsoftCustomerSession(TGlobsoftLoyaltyService service, IEventJournal log, String cardCode) {
        // The base class receives mostly nulls and read type NONE. locAccepted is set to true, so
        // the session counts as accepted without any card check.
        super(null, log, null, null, null, false, true, null, IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.NONE);
        this.service = service;
        this.cardCode = cardCode;
        locAccepted = true;
    }

    /** Wysyła paragon tylko do systemu Globsoft (bez wysyłki do PC-Paragon z klasy bazowej). */
    @Override
    public void receiptCompleted(boolean completed, ISaleTransactionInfo rcpt) {
        // Receipts that were not completed are ignored. This override never calls super, so no
        // base-class sending happens at all.
        if (!completed) {
            return;
        }
        try {
            // sendReceipt is synchronized on the service, so sessions sharing one service send
            // receipts over the port one at a time.
            String answer = service.sendReceipt(rcpt, cardCode != null ? cardCode : rcpt.getLoyaltyCardCode());
            // Only an answer starting with "OK" is logged at FINER. An "ER" answer, or an empty
            // one after the timeout, is logged as WARNING, and the receipt is not resent.
            locLog.logEvent(answer.startsWith("OK") ? Level.FINER : Level.WARNING, "Globsoft: paragon " + rcpt.getSystemNumber() + " - " + answer);
        } catch (Exception ex) {
            // Any exception, including port errors, is logged and swallowed, so a Globsoft failure
            // never interrupts completing the sale.
            locLog.logEvent(Level.SEVERE, "Globsoft: paragon " + rcpt.getSystemNumber() + " nie został wysłany", ex);
        }
    }

    @Override
    public ICustomerCardInfo getCardInfo() {
        // With a card code, the code fills both card fields and the third argument is null.
        // Without one, the base class answers.
        return cardCode == null ? super.getCardInfo() : TCustomersFactory.createCustomerCardInfo(cardCode, cardCode, null);
    }

    @Override
    public ICouponsPmtCoupon[] getCoupon() {
        return new ICouponsPmtCoupon[0];
    }

    @Override
    public ICouponsPmtCoupon[] getCouponsAndVouchersOnline() {
        return new ICouponsPmtCoupon[0];
    }

    @Override
    public void calculateDiscountChangedLines(ILoyaltyDiscountSetter discountSetter, int[] operationId) {
    }

    @Override
    public void calculateDiscount(ILoyaltyDiscountSetter discountSetter) {
    }

    @Override
    public ILoyaltyPointsSession createPointsSession(UdrIdentifier pointsRuleId, ISaleTransactionInfo doc) {
        // No points session exists for this service, so callers receive null.
        return null;
    }

    @Override
    public ILoyaltyAccountInfo getAccountInfo() throws ELoyaltyException {
        // Account info is never available. Every call throws.
        throw new ELoyaltyException("Serwis Globsoft nie udostępnia informacji o koncie klienta.");
    }

    @Override
    public ISaleTransactionInfo.ISaleSubtotalInfo receiptSubtotal(ILoyaltyDiscountSetter discountSetter) {
        // The subtotal carries two false flags and empty text, so it adds nothing at subtotal.
        return new TLoyaltyReceiptSubtotalInfo(false, false, "");
    }

    @Override
    public void transactionVerify(ISaleTransactionInfo sto, ISaleDocumentUiInteraction ui) {
    }

    @Override
    public void setCouponsList(ISaleTransactionInfo.ILoyaltyCouponInfo loyaltyCouponList) {
    }

    @Override
    public boolean isTheSameDiscountRule() {
        // Reporting the rule as unchanged, and reloads as having done nothing, keeps callers from
        // re-reading discount rules for this session.
        return true;
    }

    @Override
    public boolean reloadDiscountRule() {
        return false;
    }

    @Override
    public void setWebRuleTab(IWebLoyaltyDiscountRule[] rules) {
    }
}
