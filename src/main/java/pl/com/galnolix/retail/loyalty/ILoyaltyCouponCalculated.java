/*
 * Describes a loyalty coupon after calculation: its type, a status that tells success or the
 * reason for rejection, the coupon from the sale transaction, the coupon value and the value used,
 * and the id of the rule applied.
 */
package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.utilities.numbers.INumber;

public interface ILoyaltyCouponCalculated {
	
	public enum TPCLoyaltyCouponType{
		UNKOWN,
		OFFLINE_VALUE,
		OFFLINE_RATE,
		ONLINE_DISCOUNT,
		ONLINE_POINTS
	}
	
		public enum TPCLoyaltyCouponStatus{
			UNKOWN,
			WRONG_CODE,
			RULE_NOT_FIND,
			TRANSACTIONVALUE_IS_TOO_LOW,
			TRANSACTIONVALUE_IS_TOO_HIGH,
			NO_ITEMS_TO_DISCOUNT,
			OK,
			OK_NOT_FULL_USED		
		}
	
		TPCLoyaltyCouponType getCouponType();
		void setCouponType(TPCLoyaltyCouponType type);
		ISaleTransactionInfo.ILoyaltyDiscountCoupon getCoupon();
		
		public String getStatusAsString();
		public TPCLoyaltyCouponStatus getStatus();
		public void setStatus(TPCLoyaltyCouponStatus status);
	
		public void setValueUsed(INumber value);
		public INumber getValueUsed();
		
		public void setValue(INumber value);
		public INumber getValue();
		
		public Integer getRuleId();
}
