/*
 * Mutable record of one coupon's realization check, filled in step by step by the rule that
 * processes it and read back for the receipt and messages. It starts with unknown type and status,
 * zero value and zero used value, and the verified flag stays false until a realization rule marks
 * the coupon as processed.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.coupon;

import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyCouponCalculated;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Obliczenie realizacji jednego kuponu dodanego do paragonu: rodzaj, stan, nominał i część
 * wykorzystana. Kupon jest sprawdzany przez regułę realizacji tylko raz.
 */
public class TPCLCouponCalculated implements ILoyaltyCouponCalculated {

	private final ISaleTransactionInfo.ILoyaltyDiscountCoupon coupon;
	private TPCLoyaltyCouponType couponType = TPCLoyaltyCouponType.UNKOWN;
	private TPCLoyaltyCouponStatus status = TPCLoyaltyCouponStatus.UNKOWN;
	/**
	 * value is the coupon's nominal (for a percentage coupon the percent itself) and valueUsed the
	 * part actually realized on this receipt.
	 */
	private INumber value = TNumbersFactory.ZERO;
	private INumber valueUsed = TNumbersFactory.ZERO;
	/**
	 * Set true once a realization rule has handled this coupon.
	 */
	private boolean couponVerified = false;

	public TPCLCouponCalculated(ISaleTransactionInfo.ILoyaltyDiscountCoupon coupon) {
		this.coupon = coupon;
	}

	@Override
	public TPCLoyaltyCouponType getCouponType() {
		return couponType;
	}

	@Override
	public void setCouponType(TPCLoyaltyCouponType type) {
		couponType = type;
	}

	@Override
	public ISaleTransactionInfo.ILoyaltyDiscountCoupon getCoupon() {
		return coupon;
	}

	@Override
	public String getStatusAsString() {
		// Maps each status to its cashier message; UNKOWN and any status not listed return an
		// empty string, so callers cannot rely on a non-empty text.
		switch (status) {
		case WRONG_CODE: return "B\u0142\u0119dny kod kuponu";
		case RULE_NOT_FIND: return "Brak regu\u0142y realizacji kuponu";
		case TRANSACTIONVALUE_IS_TOO_LOW: return "Za niska warto\u015b\u0107 paragonu";
		case TRANSACTIONVALUE_IS_TOO_HIGH: return "Za wysoka warto\u015b\u0107 paragonu";
		case NO_ITEMS_TO_DISCOUNT: return "Brak pozycji do rabatu";
		case OK: return "Kupon zrealizowany";
		case OK_NOT_FULL_USED: return "Kupon zrealizowany cz\u0119\u015bciowo";
		default: return "";
		}
	}

	@Override
	public TPCLoyaltyCouponStatus getStatus() {
		return status;
	}

	@Override
	public void setStatus(TPCLoyaltyCouponStatus status) {
		this.status = status;
	}

	@Override
	public void setValueUsed(INumber value) {
		valueUsed = value;
	}

	@Override
	public INumber getValueUsed() {
		return valueUsed;
	}

	@Override
	public void setValue(INumber value) {
		this.value = value;
	}

	@Override
	public INumber getValue() {
		return value;
	}

	@Override
	public Integer getRuleId() {
		// With no wrapped coupon the rule id is null rather than an exception.
		return coupon != null ? coupon.getRuleId() : null;
	}

	public boolean isCouponVerified() {
		return couponVerified;
	}

	public void setCouponVerified(boolean couponVerified) {
		this.couponVerified = couponVerified;
	}
}
