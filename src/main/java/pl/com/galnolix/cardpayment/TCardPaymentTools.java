/*
 * Shared helpers used by the card terminal services. processCashback asks the cashier through the
 * visual listener and returns an amount that the transaction then sends to its terminal. print
 * sends the merchant and cardholder receipt lines to the printer according to PRINT_MODE.
 * printConfirmation wraps print so that a printer failure after a completed terminal operation is
 * only logged and shown.
 */
package pl.com.galnolix.cardpayment;

import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter.PRINT_MODE;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEAuthorityLevel;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEDialogResult;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEDialogType;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEInputMode;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.IVEExtInfo;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Wspolne czynnosci serwisow kartowych: pytanie o CashBack i wydruk potwierdzen terminala.
 */
public class TCardPaymentTools {

	/**
	 * Pyta kasjera o kwote CashBack (tylko sprzedaz, gdy serwis ja obsluguje).
	 * @return null gdy CashBack nie dotyczy operacji, ZERO gdy kasjer zrezygnowal, inaczej podana kwota
	 */
	public static INumber processCashback(ICardPaymentVisualEditorListener listener, ICardPaymentEditor editor, boolean isCashBackAvailable) {
		// Returning null here, rather than ZERO, tells callers that cashback was never offered.
		// Elavon then sends 0 and leaves the editor's cashback untouched.
		if (!isCashBackAvailable || editor.getDirection() != CP_Direction.CPD_Sale)
			return null;
		IVEExtInfo info = listener.getExtInfo(EVEDialogType.OkCancel, "CashBack", "Kwota wypłaty CashBack (0 - bez wypłaty):",
				EVEInputMode.Amount, 0, 10, EVEAuthorityLevel.OPERATOR, null);
		if (info == null || info.getDialogResult() != EVEDialogResult.Ok || info.getResultText() == null
				|| info.getResultText().trim().isEmpty())
			return TNumbersFactory.ZERO;
		try {
			// A comma is accepted as the decimal separator: the input " 12,5 " becomes "12.5" and
			// then 12.50 after rounding to 2 places.
			INumber amount = TNumbersFactory.createNumber(info.getResultText().trim().replace(',', '.')).round(2);
			// A negative amount is treated as no cashback, the same as when the cashier cancels
			// the dialog.
			return amount.isNegative() ? TNumbersFactory.ZERO : amount;
		} catch (RuntimeException e) {
			listener.showErrorMessage("Niepoprawna kwota CashBack");
			return TNumbersFactory.ZERO;
		}
	}

	/**
	 * Drukuje potwierdzenia terminala wg trybu: oryginal to wydruk dla akceptanta (merchant),
	 * kopia to wydruk dla posiadacza karty (cardholder).
	 */
	public static void print(PRINT_MODE mode, ICardPaymentPrinter printer, String[] merchantData, String[] cardholderData,
			ICardPaymentVisualEditorListener listener) throws ECardPaymentPrinterException {
		// A null mode, NONE or a missing printer prints nothing and never asks the cashier
		// anything.
		if (mode == null || mode == PRINT_MODE.NONE || printer == null)
			return;
		switch (mode) {
		case ORIGINAL_AND_COPY:
			printLines(printer, merchantData);
			printLines(printer, cardholderData);
			break;
		case ORIGINAL_AND_ASK_FOR_COPY:
			printLines(printer, merchantData);
			// The question is asked only when the cardholder copy has at least one non-blank line,
			// so an empty copy never prompts the cashier.
			if (hasLines(cardholderData) && listener.getYesNo("Drukować kopię potwierdzenia dla klienta?"))
				printLines(printer, cardholderData);
			break;
		case ORGINAL_ONLY:
			printLines(printer, merchantData);
			break;
		case NO_ORIGINAL_AND_ASK_FOR_COPY:
			if (hasLines(cardholderData) && listener.getYesNo("Drukować potwierdzenie dla klienta?"))
				printLines(printer, cardholderData);
			break;
		// In SCO mode only the cardholder lines are printed. A call that passes cardholder data as
		// null, like the Elavon daily report, therefore prints nothing in this mode.
		case SCO:
			printLines(printer, cardholderData);
			break;
		default:
			break;
		}
	}

	/**
	 * Jak print, po zakonczonej operacji terminala: blad wydruku trafia do dziennika i do kasjera, a nie przerywa
	 * operacji.
	 */
	public static void printConfirmation(PRINT_MODE mode, ICardPaymentPrinter printer, String[] merchantData, String[] cardholderData,
			ICardPaymentVisualEditorListener listener, IEventJournal log) {
		try {
			print(mode, printer, merchantData, cardholderData, listener);
		} catch (ECardPaymentPrinterException e) {
			// The exception is logged and shown, and then swallowed, so the caller's acceptance
			// result stays as it was.
			log.logEvent(Level.WARNING, "Błąd wydruku potwierdzenia", e);
			listener.showErrorMessage("Błąd wydruku potwierdzenia", e);
		}
	}

	/** Wydruk bez zadnej niepustej linii (np. brak potwierdzenia dla klienta) jest pomijany. */
	private static boolean hasLines(String[] lines) {
		if (lines != null)
			for (String l : lines)
				if (l != null && !l.trim().isEmpty())
					return true;
		return false;
	}

	private static void printLines(ICardPaymentPrinter printer, String[] lines) throws ECardPaymentPrinterException {
		// Null arrays, and arrays holding only null or blank lines, reach the printer as nothing,
		// so callers can pass null for a receipt that does not exist.
		if (hasLines(lines))
			printer.printCardPaymentDocument(lines, "");
	}
}
