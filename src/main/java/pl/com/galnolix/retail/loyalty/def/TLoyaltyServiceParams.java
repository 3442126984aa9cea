/*
 * Immutable set of four settings that the default service passes to every customer session it
 * creates. There are only getters, so changing a setting means building a new instance.
 */
package pl.com.galnolix.retail.loyalty.def;

import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;

/**
 * Ustawienia domyślnej obsługi lojalnościowej przekazywane sesjom klienta: zaokrąglanie cen po
 * rabacie, dostępność reguł PC-Loyalty i obsługa kont punktowych.
 */
public class TLoyaltyServiceParams {

	private final ILoyaltyDiscountSetter.LoyaltyPriceRoundup loyaltyPriceRoundup;
	private final boolean pcLoyaltyAvailable;
	private final boolean supportCustomerAccounts;
	private final boolean saveLoyaltyPointsLocallyOnReceiptRefund;

	/**
	 * No argument is validated. A null loyaltyPriceRoundup is stored as is and later returned by
	 * its getter.
	 */
	public TLoyaltyServiceParams(ILoyaltyDiscountSetter.LoyaltyPriceRoundup loyaltyPriceRoundup, boolean pcLoyaltyAvailable,
			boolean supportCustomerAccounts, boolean saveLoyaltyPointsLocallyOnReceiptRefund) {
		this.loyaltyPriceRoundup = loyaltyPriceRoundup;
		this.pcLoyaltyAvailable = pcLoyaltyAvailable;
		this.supportCustomerAccounts = supportCustomerAccounts;
		this.saveLoyaltyPointsLocallyOnReceiptRefund = saveLoyaltyPointsLocallyOnReceiptRefund;
	}

	/** Zaokrąglenie ceny po rabacie procentowym (NO - bez zaokrąglenia). */
	public ILoyaltyDiscountSetter.LoyaltyPriceRoundup getLoyaltyPriceRoundup() {
		return loyaltyPriceRoundup;
	}

	/** Czy liczone są reguły PC-Loyalty (offline). */
	public boolean isPCLoyaltyAvailable() {
		return pcLoyaltyAvailable;
	}

	/** Czy punkty są księgowane na kontach klientów (konto i konto nadrzędne z karty). */
	public boolean isSupportCustomerAccounts() {
		return supportCustomerAccounts;
	}

	/** Czy przy zwrocie paragonu punkty są zapisywane lokalnie na kontach z dokumentu. */
	public boolean isSaveLoyaltyPointsLocallyOnReceiptRefund() {
		return saveLoyaltyPointsLocallyOnReceiptRefund;
	}
}
