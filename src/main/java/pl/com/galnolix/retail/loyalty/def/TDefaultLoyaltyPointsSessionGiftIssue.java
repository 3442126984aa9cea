/*
 * Points session for a non-fiscal gift issue. The document total is forced negative with
 * abs().negate(), so a total of 150 or of −150 both deduct 150 from the balance. Saving is always
 * local and mother points are zero. The account id is kept only when customer accounts are
 * supported.
 */
package pl.com.galnolix.retail.loyalty.def;

import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsRule;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/** Sesja punktów wydania prezentu (niefiskalnego): z konta schodzą punkty dokumentu wydania. */
public class TDefaultLoyaltyPointsSessionGiftIssue extends TDefaultLoyaltyPointsSession {

	public TDefaultLoyaltyPointsSessionGiftIssue(ISaleTransactionInfo documentInfo, ILoyaltyPointsRule[] rules, INumber startPoints,
			UdrIdentifier idAccount, boolean supportCustomerAccounts) {
		super(startPoints, documentInfo.getTotalLoyaltyPoints().abs().negate(), TNumbersFactory.ZERO, true,
				supportCustomerAccounts ? idAccount : null);
	}
}
