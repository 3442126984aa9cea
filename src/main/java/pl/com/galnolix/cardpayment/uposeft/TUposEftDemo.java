/*
 * Simulates an EFT server in memory. sale and refund both go through transaction, which checks
 * track 2, authorizes, asks the callback to print and close, and only then adds the amount to the
 * session totals. report prints those totals and clears them. The callback must be set before any
 * sale or refund, and setParams applies to the next sale only. All amounts are whole grosze kept
 * in long fields.
 */
package pl.com.galnolix.cardpayment.uposeft;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.TEFTPrintableData;
import pl.com.galnolix.cardpayment.uposeft.TUposEftEnums.EEFTClientAPI_AuthorizationSource;
import pl.com.galnolix.cardpayment.uposeft.TUposEftEnums.EEFTClientAPI_CardHolderVerification;
import pl.com.galnolix.cardpayment.uposeft.TUposEftEnums.EEFTClientAPI_NonRealizedReason;
import pl.com.galnolix.cardpayment.uposeft.TUposEftEnums.EEFTClientAPI_ResultCode;
import pl.com.galnolix.cardpayment.uposeft.TUposEftEnums.EEFTClientAPI_TransactionType;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLHandlerCreator;

/**
 * Serwer UPOS EFT do pokazu (bez terminala i hosta): karta z toru 2 musi miec poprawny numer (Luhn)
 * i date waznosci nie z przeszlosci (gdy tor ja zawiera); sprzedaz jest weryfikowana PIN-em, zwrot podpisem (pytanie do
 * kasjera); zwrot ponad obrot sesji jest odrzucany. Raport drukuje obroty sesji i je zeruje.
 */
class TUposEftDemo implements IEftServer {

	/**
	 * Used without a null check, so setCallbackListener must be called before sale or refund.
	 */
	private IUposEftCallback callback;
	/**
	 * Reset to zero after every realized transaction, so a cashback given through setParams is
	 * used once. It is kept after a declined or withdrawn transaction.
	 */
	private INumber cashBack = TNumbersFactory.ZERO;
	private boolean isDCC;
	/**
	 * transactionNumber grows across reports and is never reset. The counts and totals are cleared
	 * by report.
	 */
	private int transactionNumber, salesCount, refundsCount;
	private long sales, refunds;

	/** Parametry nastepnej sprzedazy podane przez kasjera (CashBack, DCC). */
	void setParams(INumber cashBack, boolean isDCC) {
		this.cashBack = cashBack == null ? TNumbersFactory.ZERO : cashBack;
		this.isDCC = isDCC;
	}

	@Override
	public void setCallbackListener(IUposEftCallback callback) {
		this.callback = callback;
	}

	@Override
	public ISaleOutput sale(ISaleInput input) throws ECardPaymentException {
		return transaction(input, false);
	}

	@Override
	public ISaleOutput refund(ISaleInput input) throws ECardPaymentException {
		return transaction(input, true);
	}

	/**
	 * Checks the Luhn digit over 12 to 19 digits. Counting from the right, every second digit is
	 * doubled, and 9 is subtracted when the result is above 9. For example, 123456789007 sums to
	 * 50, which is divisible by 10, so it passes.
	 */
	private static boolean luhn(String pan) {
		if (!pan.matches("\\d{12,19}"))
			return false;
		int sum = 0;
		for (int i = 0; i < pan.length(); i++) {
			int d = pan.charAt(pan.length() - 1 - i) - '0';
			sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
		}
		return sum % 10 == 0;
	}

	private ISaleOutput transaction(ISaleInput input, boolean refund) {
		// A progress value of 10 is sent before any check, so the callback is used even for a card
		// that is then rejected.
		callback.eftCallbackStatus("Łączenie z " + input.getAddress() + "...", 10);
		String track = input.getTrack2Data();
		// The PAN is the text before '=' and the expiry is the four characters after it, so
		// "123456789007=2712..." gives PAN 123456789007 and expiry 2712. Without '=', the whole
		// track is the PAN and the expiry is empty.
		String pan = track.contains("=") ? track.substring(0, track.indexOf('=')) : track;
		String exp = track.contains("=") && track.length() >= track.indexOf('=') + 5 ? track.substring(track.indexOf('=') + 1, track.indexOf('=') + 5) : "";
		TEFTPrintableData data = new TEFTPrintableData();
		data.setTransactionType(refund ? "ZWROT" : "SPRZEDAŻ");
		data.setDateTimeTransaction(new GregorianCalendar().getTime());
		data.setCardAcceptorTerminalIdentification("DEMO0001");
		data.setCardAcceptorIdentificationCodeMID("DEMO");
		// The masked PAN always has 12 asterisks before the last four digits, whatever the real
		// length is.
		data.setPrimaryAccountNumber_Receipt(pan.length() > 4 ? "************" + pan.substring(pan.length() - 4) : pan);
		data.setAmountTransaction(input.getAmountTransaction());
		data.setPOSNumber(input.getPOSNumber());
		data.setPOSTransactionNumber(input.getPOSTransactionNumber());
		data.setPOSCashierName(input.getCashierName());
		// Refunds never carry cashback, even if setParams provided one.
		data.setCashbackAmountAuthorized(refund ? TNumbersFactory.ZERO : cashBack);
		// DCC w pokazie: waluta karty PLN po kursie 1
		data.setDCC_CurrencyShortcut(isDCC && !refund ? "PLN" : "");
		data.setDCC_ConversionRate(isDCC && !refund ? TNumbersFactory.ONE : TNumbersFactory.ZERO);
		// Builds yymm as the two-digit year times 100 plus the month plus 1, because Calendar
		// months start at 0. A card that expires in the current month still passes the check.
		int yymm = new GregorianCalendar().get(GregorianCalendar.YEAR) % 100 * 100 + new GregorianCalendar().get(GregorianCalendar.MONTH) + 1;
		// The expiry is checked only when the track contains '='. A rejected card uses no
		// transaction number and does not change the totals.
		if (!luhn(pan) || (track.contains("=") && (!exp.matches("\\d{4}") || Integer.parseInt(exp) < yymm)))
			return new TSaleOutput(false, pan, EEFTClientAPI_CardHolderVerification.eEFTClientAPI_CHV_PIN, EEFTClientAPI_ResultCode.eEFTClientAPI_RC_InvalidCard,
					"Karta nieprawidłowa lub nieważna", EEFTClientAPI_NonRealizedReason.eEFTClientAPI_NRR_Declined, 0, data);
		// A sale adds the cashback converted to grosze, so a cashback of 10.50 becomes 1050. This
		// amount is what the approval code and the sales total use.
		long amount = input.getAmountTransaction() + (refund ? 0 : cashBack.moveDecimalPoint(2).asLong());
		// A refund may not exceed the net turnover. With 10000 in sales and 2000 in refunds, 8000
		// is accepted and 8001 is declined.
		if (refund && amount > sales - refunds)
			return new TSaleOutput(false, pan, EEFTClientAPI_CardHolderVerification.eEFTClientAPI_CHV_Signature, EEFTClientAPI_ResultCode.eEFTClientAPI_RC_Success,
					"Odmowa: zwrot przekracza obrót", EEFTClientAPI_NonRealizedReason.eEFTClientAPI_NRR_Declined, 0, data);
		callback.eftCallbackStatus("Autoryzacja...", 60);
		// The number is taken before the print approval, so a withdrawn transaction still uses up
		// a number.
		int trx = ++transactionNumber;
		data.setTransactionNumber(trx);
		// The code is (amount*31 + number) mod 1000000, padded to six digits. For amount 1050 and
		// number 1 this gives 32551, printed as "032551".
		data.setApprovalCode(String.format("%06d", (amount * 31 + trx) % 1000000));
		data.setAuthorizationSourceCode(EEFTClientAPI_AuthorizationSource.eEFTClientAPI_AS_Online.name());
		EEFTClientAPI_CardHolderVerification chv = refund ? EEFTClientAPI_CardHolderVerification.eEFTClientAPI_CHV_Signature
				: EEFTClientAPI_CardHolderVerification.eEFTClientAPI_CHV_PIN;
		data.setCardHolderVerificationIndicator(chv.name());
		// If the print approval returns false, eftCallbackClose is not called. In both failure
		// cases the totals and cashBack stay as they were.
		if (!callback.eftCallbackPrintApproval(new TPrintInput(refund, chv, data)) || !callback.eftCallbackClose())
			return new TSaleOutput(false, pan, chv, EEFTClientAPI_ResultCode.eEFTClientAPI_RC_Success, "Transakcja wycofana",
					EEFTClientAPI_NonRealizedReason.eEFTClientAPI_NRR_Rev_ClientCancellation, trx, data);
		if (refund) {
			refunds += amount;
			refundsCount++;
		} else {
			sales += amount;
			salesCount++;
		}
		cashBack = TNumbersFactory.ZERO;
		return new TSaleOutput(true, pan, chv, EEFTClientAPI_ResultCode.eEFTClientAPI_RC_Success, "Zaakceptowano",
				EEFTClientAPI_NonRealizedReason.eEFTClientAPI_NRR_None, trx, data);
	}

	/**
	 * The totals are printed from grosze as money with two decimals, so 12345 prints as 123.45.
	 */
	@Override
	public void report(ICardPaymentPrinter printer, IXMLHandlerCreator handlerCreator) throws ECardPaymentException {
		List<String> lines = new ArrayList<>();
		lines.add("RAPORT DOBOWY (DEMO)");
		lines.add(String.format("SPRZEDAŻ %4d %12s", salesCount, TNumbersFactory.createNumber(sales).moveDecimalPoint(-2).toStringFormatted("0.00")));
		lines.add(String.format("ZWROT    %4d %12s", refundsCount, TNumbersFactory.createNumber(refunds).moveDecimalPoint(-2).toStringFormatted("0.00")));
		lines.add(String.format("RAZEM         %12s", TNumbersFactory.createNumber(sales - refunds).moveDecimalPoint(-2).toStringFormatted("0.00")));
		try {
			// A printing failure throws before the reset below, so the totals are kept and can be
			// reported again.
			printer.printCardPaymentDocument(lines.toArray(new String[0]), "");
		} catch (ECardPaymentPrinterException e) {
			throw new ECardPaymentException("Błąd wydruku raportu: " + e.getMessage(), e);
		}
		sales = refunds = 0;
		salesCount = refundsCount = 0;
	}

	/**
	 * Immutable result returned by transaction.
	 */
	private static class TSaleOutput implements ISaleOutput {
		private final boolean realized;
		private final String pan, message;
		private final EEFTClientAPI_CardHolderVerification chv;
		private final EEFTClientAPI_ResultCode resultCode;
		private final EEFTClientAPI_NonRealizedReason reason;
		private final int transactionNumber;
		private final ICardPaymentPrinter.IEFTPrintableData data;

		TSaleOutput(boolean realized, String pan, EEFTClientAPI_CardHolderVerification chv, EEFTClientAPI_ResultCode resultCode, String message,
				EEFTClientAPI_NonRealizedReason reason, int transactionNumber, ICardPaymentPrinter.IEFTPrintableData data) {
			this.realized = realized;
			this.pan = pan;
			this.chv = chv;
			this.resultCode = resultCode;
			this.message = message;
			this.reason = reason;
			this.transactionNumber = transactionNumber;
			this.data = data;
		}

		public boolean getRealized() { return realized; }
		public String getPrimaryAccountNumber() { return pan; }
		public EEFTClientAPI_CardHolderVerification getCardHolderVerification() { return chv; }
		public EEFTClientAPI_ResultCode getResultCode() { return resultCode; }
		/**
		 * Returns an empty string for Success, which also applies to realized false results that
		 * carry that code; any other code returns the message.
		 */
		public String getResultCodeAsMessage() { return resultCode == EEFTClientAPI_ResultCode.eEFTClientAPI_RC_Success ? "" : message; }
		public String getMessage() { return message; }
		public EEFTClientAPI_NonRealizedReason getNonRealizedReason() { return reason; }
		public int getTransactionNumber() { return transactionNumber; }
		public ICardPaymentPrinter.IEFTPrintableData getObjectAsPrintableData() { return data; }
	}

	/**
	 * Adapts the receipt data and the verification method for eftCallbackPrintApproval.
	 */
	private static class TPrintInput implements IUposEftCallback.IPrintInput {
		private final boolean refund;
		private final EEFTClientAPI_CardHolderVerification chv;
		private final TEFTPrintableData d;

		TPrintInput(boolean refund, EEFTClientAPI_CardHolderVerification chv, TEFTPrintableData d) {
			this.refund = refund;
			this.chv = chv;
			this.d = d;
		}

		public EEFTClientAPI_TransactionType getTransactionType() {
			return refund ? EEFTClientAPI_TransactionType.eEFTClientAPI_TT_Refund : EEFTClientAPI_TransactionType.eEFTClientAPI_TT_Sale;
		}
		public EEFTClientAPI_CardHolderVerification getCardHolderVerification() { return chv; }
		/**
		 * Passes on the toZonedDateTime text of the stored transaction time.
		 */
		public String getDateTimeTransaction() { return d.getDateTimeTransaction().toZonedDateTime().toString(); }
		public String getCardAcceptorTerminalIdentification() { return d.getCardAcceptorTerminalIdentification(); }
		public String getCardAcceptorIdentificationCodeMID() { return d.getCardAcceptorIdentificationCodeMID(); }
		public int getTransactionNumber() { return d.getTransactionNumber(); }
		public int getBatchNumber() { return d.getBatchNumber(); }
		public int getSTAN() { return d.getSTAN(); }
		public int getPOSNumber() { return d.getPOSNumber(); }
		public int getPOSTransactionNumber() { return d.getPOSTransactionNumber(); }
		public String getCardName() { return d.getCardName(); }
		public String getCommercialCode() { return d.getCommercialCode(); }
		public String getCardDataInputModeIndicator() { return d.getCardDataInputModeIndicator(); }
		public String getPrimaryAccountNumber_Receipt() { return d.getPrimaryAccountNumber_Receipt(); }
		/**
		 * Always empty, so the expiry never reaches the print callback.
		 */
		public String getDateExpiration() { return ""; }
		public int getAmountTransaction() { return d.getAmountTransaction(); }
		public String getCardHolderVerificationIndicator() { return d.getCardHolderVerificationIndicator(); }
		public String getApprovalCode() { return d.getApprovalCode(); }
		/**
		 * Always reports Online, which matches the value transaction stores in the data.
		 */
		public EEFTClientAPI_AuthorizationSource getAuthorizationSourceCode() { return EEFTClientAPI_AuthorizationSource.eEFTClientAPI_AS_Online; }
		public ICardPaymentPrinter.IEFTPrintableData getObjectAsPrintableData() { return d; }
	}
}
