/*
 * Runs one Smoopay sale or refund for the editor. executePayment locks the visual editor,
 * dispatches by direction, and on both success and failure fills acceptance, declined message and
 * session state. A sale creates the payment, shows its code, and then polls the engine at the
 * service interval until a final status arrives. Every engine reply except the cancel call is
 * passed through checked, so a non-2xx HTTP status becomes an ECardPaymentException and leads to
 * the decline branch.
 */
package pl.com.galnolix.cardpayment.smoopay;

import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Platnosc Smoopay: sprzedaz zaklada platnosc, pokazuje kod klientowi i czeka na jej status
 * (anulowanie przez kasjera odwoluje platnosc); zwrot odnosi sie do platnosci, ktorej identyfikator
 * jest w numerze konta edytora. Identyfikator zaakceptowanej platnosci wraca jako numer konta.
 */
class TSmoopayTransaction implements ICardPaymentTransaction {

	private static final String CURRENCY = "PLN";
	private final ICardPaymentVisualEditorListener visualEditor;
	private final TSmoopayService service;

	TSmoopayTransaction(ICardPaymentVisualEditorListener visualEditor, TSmoopayService service) {
		this.visualEditor = visualEditor;
		this.service = service;
	}

	@Override
	public void executePayment(ICardPaymentEditor editor) {
		visualEditor.lockEditor();
		try {
			String id;
			// Only sale and refund are handled; any other direction throws and ends as a decline.
			if (editor.getDirection() == CP_Direction.CPD_Sale)
				id = sale(editor);
			else if (editor.getDirection() == CP_Direction.CPD_Refund)
				id = refund(editor);
			else
				throw new ECardPaymentException("Operacja nieobsługiwana przez Smoopay");
			editor.setAcceptance(true);
			editor.setDeclinedMessage("");
			editor.setAccountNumber(id);
			editor.setSessionFinished(true);
			visualEditor.setMessage("Transakcja zaakceptowana.");
			// On success the editor is closed. On failure it is only unlocked, so the cashier can
			// read the error message.
			visualEditor.closeEditor();
		} catch (ECardPaymentException e) {
			service.eventLog.logEvent(Level.WARNING, "<- " + e.getMessage());
			editor.setAcceptance(false);
			editor.setDeclinedMessage(e.getMessage());
			editor.setSessionFinished(true);
			visualEditor.setMessage(e.getMessage());
			visualEditor.unlockEditor();
		}
	}

	/**
	 * Converts a rejected reply into an exception. For example, HTTP 404 with message "x" gives
	 * "Smoopay odrzucił operację (HTTP 404): x", and the message part is left out when it is null.
	 */
	private static JsonResponse checked(JsonResponse r) throws ECardPaymentException {
		if (!r.isOk())
			throw new ECardPaymentException("Smoopay odrzucił operację (HTTP " + r.getReturnCode() + ")"
					+ (r.message != null ? ": " + r.message : ""));
		return r;
	}

	private String sale(ICardPaymentEditor editor) throws ECardPaymentException {
		JsonResponse payment = checked(service.engine.initPayment(editor.getAmount(), CURRENCY));
		visualEditor.setMessage("Kod płatności Smoopay: " + payment.code);
		boolean cancelSent = false;
		// The loop has no counter of its own; it ends only on success, cancel or timeout, or when
		// a status request fails checked. Any other status keeps it polling.
		while (true) {
			TTools.sleep(service.cfgStatusIntervalMs);
			// cancelSent makes sure the cancel request goes out only once. The reply to it is
			// ignored, and polling continues until the server reports the cancel status.
			if (visualEditor.isCanceled() && !cancelSent) {
				cancelSent = true;
				service.engine.cancel(payment.id);
			}
			TSmoopayEngine.status status = checked(service.engine.checkStatus(payment.id)).status;
			if (status == TSmoopayEngine.status.success)
				return payment.id;
			if (status == TSmoopayEngine.status.cancel)
				throw new ECardPaymentException("Płatność anulowana");
			if (status == TSmoopayEngine.status.timeout)
				throw new ECardPaymentException("Upłynął czas na płatność");
		}
	}

	private String refund(ICardPaymentEditor editor) throws ECardPaymentException {
		// The payment id to refund is taken from the editor's account number, the same field that
		// a successful sale fills. The POS transaction number is sent as decimal text.
		return checked(service.engine.initRefunds(editor.getAmount(), CURRENCY, editor.getAccountNumber(),
				Integer.toString(editor.getPOSTransactionNumber()))).id;
	}

	@Override
	public boolean isLastTransactionAvailable() {
		return false;
	}
}
