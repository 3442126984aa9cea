/*
 * Points session that is answered at once. Transaction points are taken from the document total at
 * construction, and completed and waitForAnswer do nothing. The public constructor derives the
 * mother-account points, the local-save flag and the account id from the document and the service
 * options. The protected constructor takes ready values and is used by the gift subclasses.
 * getPoints builds a new view over the fixed fields on every call, with the balance equal to start
 * points plus transaction points.
 */
package pl.com.galnolix.retail.loyalty.def;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyMessage;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsRule;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsSession;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Sesja punktów domyślnej obsługi lojalnościowej: punkty transakcji to suma punktów dokumentu
 * (getTotalLoyaltyPoints), saldo = punkty karty + punkty transakcji. Odpowiedź jest od razu gotowa.
 */
public class TDefaultLoyaltyPointsSession implements ILoyaltyPointsSession {

	private final INumber locStartPoints;
	private final INumber locTransPoints;
	private final INumber locMotherPoints;
	private final boolean locLocal;
	private final UdrIdentifier locAccountId;

	protected TDefaultLoyaltyPointsSession(INumber startPoints, INumber transPoints, INumber motherPoints, boolean local, UdrIdentifier accountId) {
		// Null start or transaction points become ZERO, so the sums in getPoints never dereference
		// null. Mother points are stored as given and can stay null when a subclass passes null.
		locStartPoints = startPoints == null ? TNumbersFactory.ZERO : startPoints;
		locTransPoints = transPoints == null ? TNumbersFactory.ZERO : transPoints;
		locMotherPoints = motherPoints;
		locLocal = local;
		locAccountId = accountId;
	}

	public TDefaultLoyaltyPointsSession(ISaleTransactionInfo documentInfo, INumber startPoints, boolean zapisPunktowLokalnie,
			ILoyaltyPointsRule[] rules, UdrIdentifier idAccount, UdrIdentifier idMotherAccount, boolean supportCustomerAccounts,
			IEventJournal log, boolean saveLocallyOnRefund) {
		// Mother points equal the full document total only when accounts are supported and a
		// mother id exists; otherwise they are zero. Points are saved locally when the flag is
		// set, or for a receipt refund with saveLocallyOnRefund on. The account id is kept only
		// with account support.
		this(startPoints, documentInfo.getTotalLoyaltyPoints(),
				supportCustomerAccounts && idMotherAccount != null ? documentInfo.getTotalLoyaltyPoints() : TNumbersFactory.ZERO,
				zapisPunktowLokalnie || (documentInfo.isReceiptRefund() && saveLocallyOnRefund),
				supportCustomerAccounts ? idAccount : null);
		// The log is dereferenced here, so this constructor needs a non-null log.
		log.logEvent(Level.FINER, "Punkty transakcji: " + locTransPoints);
	}

	@Override
	public void completed() {
	}

	@Override
	public ILoyaltyPointsInfo getPoints() {
		return new ILoyaltyPointsInfo() {
			public INumber getAccountBalance() { return locStartPoints.add(locTransPoints); }
			public INumber getTransactionPoints() { return locTransPoints; }
			public ILoyaltyMessage[] getMessage() { return new ILoyaltyMessage[0]; }
			public UdrStruct getTransactionPointsDetails() {
				TBasicUdrStruct s = new TBasicUdrStruct();
				// Details always carry the points as a BigDecimal. The account id is added only
				// when one was kept.
				s.addBigDecimalValue("Points", locTransPoints.asBigDecimal());
				if (locAccountId != null) s.addIdentifierValue("AccountId", locAccountId);
				return s;
			}
			public boolean isCalculatedZeroPoints() { return locTransPoints.isZero(); }
			public INumber getTransactionPointsOnAccountMother() { return locMotherPoints; }
			// Income and outcome split the signed total. For example, +30 gives income 30 and
			// outcome 0, and −30 gives income 0 and outcome 30.
			public INumber getTransactionIncomePoints() { return locTransPoints.isPositive() ? locTransPoints : TNumbersFactory.ZERO; }
			public INumber getTransactionOutcomePoints() { return locTransPoints.isNegative() ? locTransPoints.negate() : TNumbersFactory.ZERO; }
		};
	}

	@Override
	public void waitForAnswer(long timeout_ms) throws ELoyaltyException {
	}

	@Override
	public boolean isSavePointsLocal() {
		return locLocal;
	}
}
