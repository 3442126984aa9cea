/*
 * Builds the two objects a card payment starts from: the service parameters, read from the
 * configuration section named after the device, and an editor that holds one card operation. A
 * transaction fills the editor in through its setters and reports its result with setAcceptance
 * and setSessionFinished, in either order. The private editor keeps state flags so that the
 * acceptance listener gets exactly one result, and only after both calls have happened. Each
 * editor is meant for a single operation, because the flags are never reset.
 */
package pl.com.galnolix.cardpayment;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Wspolny punkt startu platnosci karta: edytor operacji i parametry serwisu z tej samej sekcji,
 * w ktorej konfigurator urzadzenia (getCfgDeviceUniqueName) je zapisuje.
 */
public class TCardPaymentFactory {

	/** Parametry serwisu czytane z sekcji konfiguratora urzadzenia. */
	public static ISIngleSectionConfigParams createServiceParams(IConfigParamController cfgController, IConfigurableDevice device) {
		// The section name comes only from getCfgDeviceUniqueName, so a device that reports a
		// different unique name reads a different, possibly empty, set of parameters.
		return AppConfigFactory.createSingleSectionParams(cfgController, device.getCfgDeviceUniqueName());
	}

	/**
	 * Edytor jednej operacji kartowej; wynik (akceptacja, numer konta, odmowa, CashBack) zostaje w
	 * edytorze i trafia do sluchacza akceptacji.
	 */
	public static ICardPaymentEditor createCardPaymentEditor(ICardPaymentEditor.CP_Direction direction, boolean acceptance,
			INumber amount, INumber amountCashback, int posNumber, int posTransactionNumber, int cashierNumber,
			String cashierName, IShopInfo shopInfo, String accountNumber, ICardPaymentAcceptanceListener acceptanceListener,
			String declinedMessage, String description, Object owner) {
		// The acceptance argument only seeds the stored value. The listener still hears nothing
		// until a transaction calls setAcceptance explicitly, because only that call sets the
		// decided flag.
		return new TCardPaymentEditor(direction, acceptance, amount, amountCashback, posNumber, posTransactionNumber,
				cashierNumber, cashierName, shopInfo, accountNumber, acceptanceListener, declinedMessage);
	}

	private static class TCardPaymentEditor implements ICardPaymentEditor {
		private final CP_Direction direction;
		private final INumber amount;
		private final int posNumber, posTransactionNumber, cashierNumber;
		private final String cashierName;
		private final IShopInfo shopInfo;
		private final ICardPaymentAcceptanceListener listener;
		/**
		 * decided and finished record that setAcceptance and setSessionFinished(true) have each
		 * been called at least once. notified blocks a second callback. None of the three is ever
		 * cleared, so a repeated call after the listener has fired changes fields but never
		 * notifies it again.
		 */
		private boolean acceptance, decided, finished, notified;
		private INumber amountCashback;
		private String accountNumber, declinedMessage;

		TCardPaymentEditor(CP_Direction direction, boolean acceptance, INumber amount, INumber amountCashback, int posNumber,
				int posTransactionNumber, int cashierNumber, String cashierName, IShopInfo shopInfo, String accountNumber,
				ICardPaymentAcceptanceListener listener, String declinedMessage) {
			this.direction = direction;
			this.acceptance = acceptance;
			this.amount = amount;
			this.amountCashback = amountCashback;
			this.posNumber = posNumber;
			this.posTransactionNumber = posTransactionNumber;
			this.cashierNumber = cashierNumber;
			this.cashierName = cashierName;
			this.shopInfo = shopInfo;
			this.accountNumber = accountNumber;
			this.listener = listener;
			this.declinedMessage = declinedMessage;
		}

		@Override public CP_Direction getDirection() { return direction; }
		@Override public INumber getAmount() { return amount; }
		@Override public int getPOSNumber() { return posNumber; }
		@Override public int getPOSTransactionNumber() { return posTransactionNumber; }
		@Override public int getCashierNumber() { return cashierNumber; }
		@Override public String getCashierName() { return cashierName; }
		@Override public IShopInfo getShopInfo() { return shopInfo; }
		@Override public String getAccountNumber() { return accountNumber; }
		@Override public void setAccountNumber(String accountNumber) { this.accountNumber = accountNumber; }
		@Override public String getDeclinedMessage() { return declinedMessage; }
		@Override public void setDeclinedMessage(String declinedMessage) { this.declinedMessage = declinedMessage; }
		@Override
		public void setAcceptance(boolean accepted) {
			this.acceptance = accepted;
			// decided becomes true for both true and false, so a refusal counts as a decision just
			// as an acceptance does.
			this.decided = true;
			notifyListener();
		}
		@Override public void setAmountCashback(INumber amountCashback) { this.amountCashback = amountCashback; }

		@Override
		public void setSessionFinished(boolean finished) {
			// Calling this with false stores the flag and then returns early inside
			// notifyListener. For example, Elavon calls setAcceptance(true) and then
			// setSessionFinished(true), and the listener fires only on the second call.
			this.finished = finished;
			notifyListener();
		}

		/**
		 * Sluchacz dostaje wynik raz, gdy sesja jest zakonczona i akceptacja rozstrzygnieta
		 * (transakcje ustawiaja je w roznej kolejnosci): akceptacja z numerem konta albo anulowanie.
		 */
		private void notifyListener() {
			if (!finished || !decided || notified || listener == null)
				return;
			notified = true;
			if (acceptance)
				listener.onAcceptance(accountNumber, true);
			else
				listener.onCancellance();
		}
	}
}
