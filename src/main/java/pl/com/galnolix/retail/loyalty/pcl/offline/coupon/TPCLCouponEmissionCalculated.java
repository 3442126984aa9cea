/*
 * Pair of lists returned by an emission rule: coupons to print and descriptions of the rule's use.
 * The no-argument constructor gives two empty, mutable lists, meaning nothing was emitted; lists
 * passed in are held by reference, not copied.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.coupon;

import java.util.ArrayList;

import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;

/**
 * Wynik reguły emisji kuponów: kupony do wydruku i opisy użycia reguły (pusty - reguła nie
 * wyemitowała kuponu).
 */
public class TPCLCouponEmissionCalculated {

	private final ArrayList<ICouponsPmtCoupon> couponEmission;
	private final ArrayList<IPCLRuleUsed> usedRuleList;

	public TPCLCouponEmissionCalculated() {
		this(new ArrayList<>(), new ArrayList<>());
	}

	public TPCLCouponEmissionCalculated(ArrayList<ICouponsPmtCoupon> couponEmission, ArrayList<IPCLRuleUsed> usedRuleList) {
		this.couponEmission = couponEmission;
		this.usedRuleList = usedRuleList;
	}

	public ArrayList<ICouponsPmtCoupon> getCouponEmission() {
		return couponEmission;
	}

	public ArrayList<IPCLRuleUsed> getUsedRuleList() {
		return usedRuleList;
	}
}
