package pl.com.galnolix.retail.loyalty.pcl.rule;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IPCLRuleUsed {

	public static enum CouponUseType {
		None, Emission, Consuption
	}

	/**
	 * TPCLRuleUsed maps OK to 0 and NOTIFY_READ to 1 in getStatusAsInteger.
	 */
	public static enum TPCLRuleUsedStatus {
		OK, NOTIFY_READ
	}

	/**
	 * @return identyfikator reguly
	 */
	public abstract UdrIdentifier getRuleId();

	/**
	 * @return nazwa reguly
	 */
	public abstract String getRuleName();

	/**
	 * @return WebLoyaltyRuleType typ reguly
	 */
	public abstract IWebLoyaltyDiscountRule.WebLoyaltyRuleType getRuleType();

	/**
	 * @return string identyfikator referencyjny reguly
	 */
	public abstract String getRuleExternalId();

	/**
	 * @return wartosc rabatu uzyta
	 */
	public abstract INumber getDiscount();

	/**
	 * @return wartosc rabatu obliczona przed uzyciem
	 */
	public abstract INumber getDiscountExpected();

	public abstract INumber getDiscountPercent();

	/**
	 * @return sposob uzycia kuponu przez regule (brak, emisja, wykorzystanie)
	 */
	public abstract CouponUseType getCouponUse();

	/**
	 * @return jesli regula wykorzystala cupon to jest to kod cuponu
	 */
	public abstract String getCouponCode();

	/**
	 * @return konto jakiego dotyczy rezultat
	 */
	public abstract UdrIdentifier getAccountId();

	/**
	 * @return wartość użytego kuponu
	 */
	public abstract INumber getCouponValue();

	/**
	 * @return informacje o użytym/wygenerowanym kuponie
	 */
	public abstract ISaleTransactionInfo.ILoyaltyDiscountCoupon getCoupon();

	public abstract List<TPCLRuleUsedItem> getUsedItemList();

	/**
	 * @return liczba zastosowan
	 */
	public abstract int getHitCount();

	public abstract int getLimit();

	/**
	 * Integer form of the status last given to setOption; in TPCLRuleUsed it is 0 for OK and 1 for
	 * NOTIFY_READ.
	 */
	public abstract int getStatusAsInteger();

	public abstract void setOption(TPCLRuleUsedStatus option);

	public abstract List<TPCLRuleUsedParam> getParamList();

	public abstract void debug();

	/**
	 * In TPCLRuleUsed this stays null until the setter is called, so callers must handle null.
	 */
	public ArrayList<IPCLRuleUsed> getWykorzystaneKuponyKwotowe();

	public void setWykorzystaneKuponyKwotowe(ArrayList<IPCLRuleUsed> kuponyKwotowe);

	/**
	 * Overrides the code set for this result; TPCLRuleUsed starts it as "", not null.
	 */
	public void setCouponCode(String coupon);

	public void setCouponValue(INumber value);

}
