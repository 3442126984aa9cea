/*
 * Runs one card-terminal operation for a payment editor. executePayment locks the visual editor,
 * logs the start and calls doTransaction, which picks the engine call from the editor's direction
 * (sale, refund, day report or last transaction), prints the returned receipt data and checks
 * cashback. The outcome is then written back to the editor as accepted or declined, and the visual
 * editor is either closed or unlocked. Failures inside doTransaction reach executePayment as
 * ECardPaymentException, the only exception it catches. The cashBackAmount field carries cashback
 * from doTransaction, through checkCashback, to the final editor update.
 */
package pl.com.galnolix.cardpayment.sixpayment;

import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter.PRINT_MODE;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.TCardPaymentTools;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;

class TSIXPaymentTransaction implements ICardPaymentTransaction {

	private final ICardPaymentVisualEditorListener visualEditor;
	private final TSIXPaymentService service;
	/**
	 * Cashback requested for a sale, later replaced by the amount the terminal reports; null or
	 * zero means no cashback is passed to the editor.
	 */
	private INumber cashBackAmount = null;

	TSIXPaymentTransaction(ICardPaymentVisualEditorListener visualEditor,
			TSIXPaymentService service) {
		this.visualEditor = visualEditor;
		this.service = service;
	}

	@Override
	public void executePayment(ICardPaymentEditor editor) {

		visualEditor.lockEditor();
		try {

			if (editor.getDirection() == CP_Direction.CPD_DayReport)
				service.eventLog.logEvent(Level.FINE,
						"-> Rozpoczęcie operacji pobrania raportu zamknięcia dnia");
			else if (editor.getDirection() == CP_Direction.CPD_LastTransaction)
				service.eventLog.logEvent(Level.FINE,
						"-> Rozpoczęcie operacji pobrania ostatniej transakcji");
			else if (editor.getDirection() == CP_Direction.CPD_Refund)
				service.eventLog.logEvent(Level.FINE,
						String.format("-> Rozpoczęcie transakcji zwrotu na kwotę %szł",
								editor.getAmount().toStringFormatted("0.00")));
			else
				service.eventLog.logEvent(Level.FINE,
						String.format("-> Rozpoczęcie transakcji na kwotę %szł",
								editor.getAmount().toStringFormatted("0.00")));

			doTransaction(editor);

			if (editor.getDirection() == CP_Direction.CPD_DayReport
					|| editor.getDirection() == CP_Direction.CPD_LastTransaction)
				service.eventLog.logEvent(Level.FINE, String.format("<- Zakończono operację"));
			else
				service.eventLog.logEvent(Level.FINE, String.format("<- Zakończono transakcję"));

			// On success the session is finished and accepted, and the declined message and
			// account number are cleared.
			editor.setAcceptance(true);
			editor.setSessionFinished(true);
			editor.setDeclinedMessage("");
			editor.setAccountNumber("");

			if (cashBackAmount != null && !cashBackAmount.isZero())
				editor.setAmountCashback(cashBackAmount);

			// Reports and last-transaction requests leave the editor open and unlocked. Payments
			// show the acceptance message for 1.5 s and then close the editor.
			if (editor.getDirection() == CP_Direction.CPD_DayReport
					|| editor.getDirection() == CP_Direction.CPD_LastTransaction) {

				visualEditor.setMessage(Messages.getInstance().getString("TSIXPaymentTransaction.Zakonczono")); //$NON-NLS-1$
				visualEditor.unlockEditor();

			} else {

				visualEditor.setMessage(Messages.getInstance()
						.getString("TSIXPaymentTransaction.Transakcja_zaakceptowana")); //$NON-NLS-1$
				TTools.sleep(1500);
				visualEditor.closeEditor();

			}

		} catch (ECardPaymentException e) {

			service.eventLog.logEvent(Level.WARNING, "<- " + e.getLocalizedMessage());

			// A decline also finishes the session. The localized exception text becomes both the
			// declined message and the on-screen message, and unlocking lets the operator act
			// again.
			editor.setAcceptance(false);
			editor.setSessionFinished(true);
			editor.setDeclinedMessage(e.getLocalizedMessage());
			editor.setAccountNumber("");

			visualEditor.setMessage(e.getLocalizedMessage());
			visualEditor.unlockEditor();
		}
	}

	private void doTransaction(ICardPaymentEditor editor) throws ECardPaymentException {

		try {

			visualEditor.setMessage(Messages.getInstance()
					.getString("TSIXPaymentTransaction.Komunikacja_z_terminalem")); //$NON-NLS-1$

			TSIXPaymentEngine.TSIXPaymentResult result = null;
			if (editor.getDirection() == CP_Direction.CPD_Sale) {

				// Cashback is asked for only on a sale. processCashback receives the visual editor
				// and the service's availability flag, and the communication message is set again
				// afterwards.
				this.cashBackAmount = TCardPaymentTools
						.processCashback(visualEditor, editor, service.isCashBackAvailable);
				visualEditor.setMessage(Messages.getInstance()
						.getString("TSIXPaymentTransaction.Komunikacja_z_terminalem")); //$NON-NLS-1$
				result = service.engine.processPayment(editor.getAmount(),
						cashBackAmount, service.cfgCurrency);

			} else if (editor.getDirection() == CP_Direction.CPD_Refund)
				result = service.engine.processCredit(editor.getAmount(), service.cfgCurrency);
			else if (editor.getDirection() == CP_Direction.CPD_DayReport)
				result = service.engine.processBalance();
			else if (editor.getDirection() == CP_Direction.CPD_LastTransaction)
				result = service.engine.processReceiptRequest();

			visualEditor.setMessage(Messages.getInstance()
					.getString("TSIXPaymentTransaction.Wydruk")); //$NON-NLS-1$

			// Printing runs before throwError, so the merchant and cardholder data from the result
			// are printed whatever the outcome, with isSuccessful passed along.
			print(result.isSuccessful(), result.getMerchantData(), result.getCardholderData());
			result.throwError();
			checkCashback(result.getOtherAmount());

		} catch (Exception e) {

			// Any Exception, including one raised by throwError, is wrapped as the failure text
			// followed by its message.
			throw new ECardPaymentException(Messages.getInstance()
					.getString("TSIXPaymentTransaction.Operacja_zakonczona_niepowodzeniem") //$NON-NLS-1$
					+ e.getMessage());

		} catch (Throwable e) {

			// Throwables that are not Exceptions are logged with their stack trace before being
			// wrapped with the communication error text.
			service.eventLog.logEvent(Level.SEVERE,
					"Błąd podczas komunikacji z terminalem.", e);

			throw new ECardPaymentException(Messages.getInstance()
					.getString("TSIXPaymentTransaction.Blad_podczas_komunikacji_z_terminalem"), e); //$NON-NLS-1$

		}
	}

	/**
	 * Obsługa wydruku
	 */
	private void print(boolean isSuccessful, String[] merchantData, String[] cardholderData) {

		try {

			// When printing is enabled, the printer is first released, with the second argument
			// carrying the outcome. The print call below runs for every mode and receives the mode
			// itself.
			if (service.cfgPrintMode != PRINT_MODE.NONE) {

				if (isSuccessful)
					service.printer.freePrinter(false, true, ""); //$NON-NLS-1$
				else
					service.printer.freePrinter(false, false, ""); //$NON-NLS-1$

			}

			TCardPaymentTools.print(service.cfgPrintMode, service.printer, merchantData,
					cardholderData, visualEditor);

		} catch (ECardPaymentPrinterException e) {
			// Print failures are only logged, so they never turn an accepted transaction into a
			// declined one.
			service.eventLog.logEvent(Level.WARNING, "Błąd wydruku dokumentu", e); //$NON-NLS-1$
		}
	}

	/**
	 * Compares the requested cashback with the terminal's reported other amount and warns the
	 * operator on a mismatch. If 50.00 is requested and 20.00 reported, the message ends with
	 * "20.00" and the editor later gets 20.00. If zero or null is reported, the no-cashback
	 * warning shows and no cashback is set.
	 */
	private void checkCashback(INumber otherCashBackAmount) {
		if (cashBackAmount != null && !cashBackAmount.isZero()) {
			if (otherCashBackAmount == null || otherCashBackAmount.isZero())
				visualEditor
						.showErrorMessage(Messages
								.getInstance()
								.getString(
										"TSIXPaymentTransaction.Platnosc_wykonana_poprawnie_jednak_CashBack_nie_zostal_wykonany")); //$NON-NLS-1$
			else if (!cashBackAmount.equals(otherCashBackAmount))
				visualEditor
						.showErrorMessage(Messages
								.getInstance()
								.getString("TSIXPaymentTransaction.Zaakceptowana_kwota_cashback") + otherCashBackAmount.toStringFormatted("0.00")); //$NON-NLS-1$ //$NON-NLS-2$
			// The reported value replaces the requested one, so executePayment hands the editor
			// the amount the terminal accepted.
			cashBackAmount = otherCashBackAmount;
		}

	}

	@Override
	public boolean isLastTransactionAvailable() {
		return service.isLastTransactionAvailable();
	}

}
