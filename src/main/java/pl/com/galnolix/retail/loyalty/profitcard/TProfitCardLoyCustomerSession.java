/*
 * Represents one customer card within a sale for a loyalty service that computes no discounts of
 * its own. The discount, coupon and payment-form hooks are empty or return fixed neutral values.
 * The only service-facing steps are creating a points session per receipt, which receives the
 * service, the transaction and the card info, and transactionVerify. transactionVerify requires an
 * accepted, non-empty card code, rejects refunds, and fails when the card info carries a positive
 * response code. getAccountInfo builds an account from the real card info, from an empty
 * placeholder for an accepted card, or throws for a rejected card.
 */
package pl.com.galnolix.retail.loyalty.profitcard;

import java.util.logging.Level;

import pl.com.galnolix.coupons.ICouponsPmtCoupon;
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
import pl.com.galnolix.retail.loyalty.TLoyaltyReceiptSubtotalInfo;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TProfitCardLoyCustomerSession implements ILoyaltyCustomerSession {

    private final TProfitCardLoyService service;
    /**
     * Fixed at construction; transactionVerify and getAccountInfo both branch on it.
     */
    private final boolean isAccepted;
    private final String cardCode;
    /**
     * May be null; transactionVerify and getAccountInfo both handle that case.
     */
    private TProfitCardCardInfo cardInfo;
    /**
     * The "" initializer is always overwritten by the constructor, so this field holds whatever
     * rejection reason the caller passed, including null.
     */
    private String cardRejectionReason = "";

    TProfitCardLoyCustomerSession(TProfitCardLoyService service, boolean isAccepted, String cardCode, TProfitCardCardInfo cardInfo, String rejectionReason) {
        this.service = service;
        this.isAccepted = isAccepted;
        this.cardCode = cardCode;
        this.cardInfo = cardInfo;
        this.cardRejectionReason = rejectionReason;
    }

    @Override
    public String getCustomerName() throws ELoyaltyException {
        // The customer name is always empty; this session supplies no name.
        return "";
    }

    @Override
    public int getCustomerDefaultPriceLevel() {
        return -1;
    }

    @Override
    public boolean isAccepted() {
        return isAccepted;
    }

    @Override
    public String getRejectionReason() {
        return cardRejectionReason;
    }

    @Override
    public boolean isCustomerInfo() {
        // Reports customer info as present even when cardInfo is null.
        return true;
    }

    @Override
    public ICouponsPmtCoupon[] getCoupon() {
        // Returns a new empty array on each call, never null, so callers can iterate without a
        // null check.
        return new ICouponsPmtCoupon[]{};
    }

    @Override
    public ICouponsPmtCoupon[] getCouponsAndVouchersOnline() {
        return new ICouponsPmtCoupon[]{};
    }

    @Override
    public ICustomerCardInfo getCardInfo() {
        return cardInfo;
    }

    @Override
    public ILoyaltyAccountInfo getAccountInfo() throws ELoyaltyException {
        // Real card info wins. An accepted card without info gets an account built on card info
        // created from an empty string, and a rejected card without info throws.
        if (cardInfo != null) {
            return new TProfitCardLoyAccountInfo(cardInfo);
        } else if (isAccepted) {
            return new TProfitCardLoyAccountInfo(new TProfitCardCardInfo(""));
        } else {
            throw new ELoyaltyException("Karta klienta nie została poprawnie przypisana.");
        }
    }

    @Override
    public INumber getDefaultDiscountRate() throws ELoyaltyException {
        // A zero default rate means no percentage discount ever comes from this session.
        return TNumbersFactory.ZERO;
    }

    @Override
    public void calculateDiscountChangedLines(ILoyaltyDiscountSetter dctx, int[] changedLines) throws ELoyaltyException {
    }

    @Override
    public void calculateDiscount(ILoyaltyDiscountSetter dctx) throws ELoyaltyException {
    }

    @Override
    public ILoyaltyPointsSession createPointsSession(UdrIdentifier receiptUUID, ISaleTransactionInfo tran) {
        // receiptUUID is not passed on; the points session receives the current cardInfo, which
        // may still be null.
        return new TProfitCardLoyPointsSession(service, tran, cardInfo);
    }

    @Override
    public void receiptCompleted(boolean completedSucessfuly, ISaleTransactionInfo tran) {
    }

    @Override
    public ISaleTransactionInfo.ISaleSubtotalInfo receiptSubtotal(ILoyaltyDiscountSetter dctx) {
        // Both flags are false and the text is empty, so the subtotal carries no loyalty
        // information.
        return new TLoyaltyReceiptSubtotalInfo(false, false, "");
    }

    @Override
    public void transactionVerify(ISaleTransactionInfo tran, ISaleDocumentUiInteraction ui) throws ELoyaltyException {
        service.log.logEvent(Level.FINER, "-> transactionVerify()");

        // Card checks come before the refund check, so a refund without a card reports the missing
        // card rather than the refund.
        if (!isAccepted || cardCode == null || cardCode.isEmpty()) {
            throw new ELoyaltyException("Nie wprowadzono karty klienta lub karta nie została zaakceptowana.");
        }

        if (tran.isReceiptRefund()) {
            throw new ELoyaltyException("Zwroty do paragonów nie są obsługiwane przez serwis lojalnościowy ProfitCard.");
        }

        if (cardInfo == null) {
            getCardInfo();
        }

        // A response code above zero is treated as an error whose message becomes the exception
        // text; zero, a negative code or null card info passes.
        if (cardInfo != null && cardInfo.getResponseCode() > 0) {
            throw new ELoyaltyException(cardInfo.getErrorMessage());
        }

        service.log.logEvent(java.util.logging.Level.FINER, "<- transactionVerify()");
    }

    @Override
    public void notifyPaymentFormUsed(IPaymentForm.PaymentType newtype, String code, ILoyaltyDiscountSetter dctx) {
    }

    @Override
    public void clearUsedPaymentFormInfo(ILoyaltyDiscountSetter dctx) {
    }

    @Override
    public void clearRateDiscounts(ILoyaltyDiscountSetter dctx) throws ELoyaltyException {
    }

    @Override
    public boolean isAdditionalDiscountAllowed(IDiscount.DiscountType discountType, INumber value) {
        // Refuses every additional discount, whatever its type or value.
        return false;
    }

    @Override
    public boolean isDiscountRulesDisabled() {
        return false;
    }

    @Override
    public void setDiscountRulesDisabled(boolean disabled) {
    }

    @Override
    public void setIsCardDiscountDisabled(boolean disabled) {
    }

    @Override
    public void setCouponsList(ISaleTransactionInfo.ILoyaltyCouponInfo coupList) {
    }

    @Override
    public boolean isManualDiscountOverride() {
        return true;
    }

    @Override
    public void setManualDiscount(IDiscount discount) throws ELoyaltyException {
    }

    @Override
    public IDiscount getManualDiscount() {
        // Returns a new zero discount of type NONE on each call, which matches isManualDiscountSet
        // returning false.
        return TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.NONE, TNumbersFactory.ZERO);
    }

    @Override
    public boolean isManualDiscountSet() {
        return false;
    }

    @Override
    public void setManualItemDiscount(String productCode, IDiscount discount, ILoyaltyDiscountSetter.IDiscountFrom discountFrom) throws ELoyaltyException {
    }

    @Override
    public void setRabatProcKDR(INumber val) throws ELoyaltyException {
    }

    @Override
    public boolean isTheSameDiscountRule() {
        return true;
    }

    @Override
    public boolean reloadDiscountRule() {
        return false;
    }

    @Override
    public void setWebRuleTab(IWebLoyaltyDiscountRule[] webRules) {
    }
}
