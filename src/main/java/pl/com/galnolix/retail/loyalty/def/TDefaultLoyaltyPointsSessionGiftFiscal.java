/*
 * Points session for a fiscal gift issue. The given gift points are negated, so they are taken off
 * the balance. Saving is always local, mother points are zero and no account id is kept.
 * fiscalGiftPoints must not be null.
 */
package pl.com.galnolix.retail.loyalty.def;

import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.numbers.INumber;

/** Sesja punktów fiskalnego wydania prezentu: z konta schodzą punkty użyte przez reguły prezentu. */
public class TDefaultLoyaltyPointsSessionGiftFiscal extends TDefaultLoyaltyPointsSession {

	public TDefaultLoyaltyPointsSessionGiftFiscal(INumber startPoints, INumber fiscalGiftPoints, boolean supportCustomerAccounts) {
		super(startPoints, fiscalGiftPoints.negate(), TNumbersFactory.ZERO, true, null);
	}
}
