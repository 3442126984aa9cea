/*
 * Account info for a customer of the remote loyalty service; it reuses the default account
 * behaviour and only reports its own service name and service type.
 */
package pl.com.galnolix.retail.loyalty.mplatform;

import pl.com.galnolix.retail.customers.ICustomerCard;
import pl.com.galnolix.retail.loyalty.IDefaultLoyaltyServiceDataProvider;
import pl.com.galnolix.retail.loyalty.def.TDefaultLoyaltyAccountInfo;

/**
 * Konto klienta sesji M/platform: karta i punkty z bazy kasy (bez limitów sprzedaży).
 */
public class TMPlatformAccountInfo extends TDefaultLoyaltyAccountInfo {

	public TMPlatformAccountInfo(ICustomerCard card, String name, IDefaultLoyaltyServiceDataProvider dataProv) {
		// Only the card, the name and the data provider are supplied; the third, fifth and sixth
		// base-class arguments are passed as null.
		super(card, name, null, dataProv, null, null);
	}

	@Override
	public String getServiceName() {
		return "M/platform";
	}

	@Override
	public ILoyaltyServiceType getServiceType() {
		return ILoyaltyServiceType.MPlatform;
	}
}
