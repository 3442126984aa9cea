/*
 * Package-private record of one rule's outcome on a sale, served through IPCLRuleUsed. The
 * constructor fixes the rule identity, the discounts, the used items, the hit count, the limit and
 * the params. Coupon code, value, use type, coupon object, account, status and the list of used
 * value coupons are set afterwards through setters, and some of those setters are visible only
 * inside the package. Unset fields keep defaults: couponCode "", use type None, couponValue ZERO,
 * status OK, and null for the account, coupon and coupon list.
 */
package pl.com.galnolix.retail.loyalty.pcl.rule;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TPCLRuleUsed implements IPCLRuleUsed {

	private int hitCount = 0;
	private List<TPCLRuleUsedItem> usedItemList = new ArrayList<TPCLRuleUsedItem>();

	/**
	 * Remains null until setWykorzystaneKuponyKwotowe is called, so readers of the getter must
	 * allow for null.
	 */
	private ArrayList<IPCLRuleUsed> wykorzystaneKuponyKwotowe = null;
	private String couponCode = "";

	private CouponUseType couponUsedType = CouponUseType.None;

	private INumber discount = TNumbersFactory.ZERO;
	/**
	 * discountExpected and discountPercent have no setter, so only the constructor's arguments
	 * decide them, and they may be null.
	 */
	private INumber discountExpected = null;
	private INumber discountPercent = null;

	private INumber couponValue = TNumbersFactory.ZERO;

	private IWebLoyaltyDiscountRule.WebLoyaltyRuleType ruleType = null;

	private UdrIdentifier ruleId = UdrFactory.createNullIdentifier();
	private String ruleName;
	private String ruleExternalId;

	private UdrIdentifier accountId = null;
	private TPCLRuleUsedStatus status = TPCLRuleUsedStatus.OK;
	private ISaleTransactionInfo.ILoyaltyDiscountCoupon coupon;

	private int limit;

	private List<TPCLRuleUsedParam> paramList = new ArrayList<TPCLRuleUsedParam>();

	/**
	 * Stores the given lists themselves rather than copies, so later changes made by the caller
	 * show through getUsedItemList and getParamList.
	 */
	TPCLRuleUsed(UdrIdentifier aRuleId, String aRuleName, String aRuleExternalId,
			IWebLoyaltyDiscountRule.WebLoyaltyRuleType aRuleType, INumber aDiscount, INumber discountExpected,
			INumber discountPercent, List<TPCLRuleUsedItem> aUsedItemList, int aHitCount, int aLimit,
			List<TPCLRuleUsedParam> paramList) {
		
		this.ruleId = aRuleId;
		this.ruleName = aRuleName;
		this.ruleExternalId = aRuleExternalId;
		this.discount = aDiscount;
		this.discountExpected = discountExpected;
		this.discountPercent = discountPercent;

		this.ruleType = aRuleType;
		this.usedItemList = aUsedItemList;
		this.hitCount = aHitCount;

		this.limit = aLimit;
		this.paramList = paramList;
	}

	@Override
	public ArrayList<IPCLRuleUsed> getWykorzystaneKuponyKwotowe() {
		return wykorzystaneKuponyKwotowe;
	}

	@Override
	public void setWykorzystaneKuponyKwotowe(ArrayList<IPCLRuleUsed> wykorzystaneKuponyKwotowe) {
		this.wykorzystaneKuponyKwotowe = wykorzystaneKuponyKwotowe;
	}

	@Override
	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	@Override
	public String getCouponCode() {
		return this.couponCode;
	}

	/**
	 * Package-private, so only code in pcl.rule can mark the rule as emitting or consuming a
	 * coupon.
	 */
	void setCouponUse(CouponUseType couponUsedType) {
		this.couponUsedType = couponUsedType;
	}

	@Override
	public CouponUseType getCouponUse() {
		return couponUsedType;
	}

	void setDiscount(INumber discount) {
		this.discount = discount;
	}

	@Override
	public INumber getDiscount() {
		return discount;
	}

	@Override
	public INumber getDiscountExpected() {
		return discountExpected;
	}

	@Override
	public INumber getDiscountPercent() {
		return discountPercent;
	}

	@Override
	public UdrIdentifier getRuleId() {
		return ruleId;
	}

	@Override
	public String getRuleName() {
		return ruleName;
	}

	@Override
	public IWebLoyaltyDiscountRule.WebLoyaltyRuleType getRuleType() {
		return ruleType;
	}

	@Override
	public String getRuleExternalId() {
		return ruleExternalId;
	}

	@Override
	public UdrIdentifier getAccountId() {
		return accountId;
	}

	public void setAccountId(UdrIdentifier accountId) {
		this.accountId = accountId;
	}

	@Override
	public INumber getCouponValue() {
		return couponValue;
	}

	@Override
	public void setCouponValue(INumber couponValue) {
		this.couponValue = couponValue;
	}

	@Override
	public ISaleTransactionInfo.ILoyaltyDiscountCoupon getCoupon() {
		return coupon;
	}

	void setCoupon(ISaleTransactionInfo.ILoyaltyDiscountCoupon coupon) {
		this.coupon = coupon;
	}

	public void setUsedItemList(List<TPCLRuleUsedItem> usedItemList) {
		this.usedItemList = usedItemList;
	}

	@Override
	public List<TPCLRuleUsedItem> getUsedItemList() {
		return usedItemList;
	}

	@Override
	public int getHitCount() {
		return hitCount;
	}

	@Override
	public int getLimit() {
		return limit;
	}

	public TPCLRuleUsedStatus getStatus() {
		return status;
	}

	@Override
	public int getStatusAsInteger() {
		// NOTIFY_READ maps to 1. OK and the default branch both give 0.
		switch (status) {
		case NOTIFY_READ:
			return 1;
		case OK:
		default:
			return 0;
		}
	}

	@Override
	public void setOption(TPCLRuleUsedStatus opt) {
		this.status = opt;
	}

	@Override
	public List<TPCLRuleUsedParam> getParamList() {
		return paramList;
	}

	@Override
	
	public void debug() {
		// Writes to standard output. The item loop needs a non-null usedItemList, which the
		// constructor stores exactly as passed.
		System.out.println("<TPCLRuleUsed>");
		System.out.println(" ruleId           = "+this.ruleId);
		System.out.println(" hitCount         = "+this.hitCount);
		System.out.println(" discount         = "+this.discount);		
		System.out.println(" discountExpected = "+this.discountExpected);
		
		for (TPCLRuleUsedItem it: this.usedItemList) {
				
			System.out.println("    kolejnosc        ="+it.getKolejnosc());
			System.out.println("    typ              ="+it.getMode());
			System.out.println("    discountType     ="+it.getDiscountType());
			System.out.println("    discountValue    ="+it.getDiscountValue());
			System.out.println("    discountExpected ="+it.getDiscountExpected());						
			System.out.println("    quantity         ="+it.getQuantity());
			System.out.println();			
		}
		
		System.out.println("</TPCLRuleUsed>");		
	}
}
