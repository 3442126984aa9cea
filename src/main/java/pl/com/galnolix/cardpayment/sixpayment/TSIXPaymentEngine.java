/*
 * Drives a SIX payment terminal through the timapi library for TSIXPaymentService. The constructor
 * builds TerminalSettings and one Terminal that every later call shares. processPayment,
 * processCredit, processReceiptRequest and processBalance each call that terminal and turn either
 * its response or a thrown TimException into a TSIXPaymentResult, so TimException never leaves
 * these methods. A result carries a success flag, an error text and the merchant and cardholder
 * receipt texts, and throwError turns a failed result into ECardPaymentException; dispose
 * disconnects the shared terminal.
 */
package pl.com.galnolix.cardpayment.sixpayment;

import com.six.timapi.Amount;
import com.six.timapi.BalanceResponse;
import com.six.timapi.NativeError;
import com.six.timapi.PrintData;
import com.six.timapi.Receipt;
import com.six.timapi.ReceiptResponse;
import com.six.timapi.Terminal;
import com.six.timapi.TerminalSettings;
import com.six.timapi.TimException;
import com.six.timapi.TransactionResponse;
import com.six.timapi.constants.ConnectionMode;
import com.six.timapi.constants.Currency;
import com.six.timapi.constants.Guides;
import com.six.timapi.constants.ReceiptRequestType;
import com.six.timapi.constants.Recipient;
import com.six.timapi.constants.ResultCode;
import com.six.timapi.constants.TransactionType;

import java.util.EnumSet;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TSIXPaymentEngine {

	/**
	 * Connection mode taken from configuration; the constant names must match the
	 * SIXP_TypeConnection strings, because TSIXPaymentService parses them with valueOf.
	 */
	static enum SIXPMT_CONN_TYPE {
		IP,
		TID
	}	
	
	private final IEventJournal log;
	private TerminalSettings settings;
	private Terminal terminal;
	
	TSIXPaymentEngine(IEventJournal log, String logDir, SIXPMT_CONN_TYPE connectionType, String connectionIP, String connectionTID ) {
		this.log = log;

		settings = new TerminalSettings();
		settings.setIntegratorId("YOUR_INTEGRATOR_ID");
		settings.setLogDir(logDir);
		// Auto-commit is off, so processPayment and processCredit commit each transaction
		// themselves.
		settings.setAutoCommit(false);
		settings.setAutoShiftManagement(false);
		// IP connects to the fixed address connectionIP; any other type, i.e. TID, broadcasts for
		// the terminal with connectionTID, and the unused one of the two arguments is ignored.
		if (connectionType.equals(SIXPMT_CONN_TYPE.IP)) {
			settings.setConnectionMode(ConnectionMode.ON_FIX_IP);
			settings.setConnectionIPString(connectionIP);
		} else {
			settings.setConnectionMode(ConnectionMode.BROADCAST);
			settings.setTerminalId(connectionTID);
		}
		settings.setGuides(EnumSet.of(Guides.RETAIL, Guides.ADVANCED_RETAIL));
	      
		terminal = new Terminal(settings);
		 
		// Puts the library's logger and each of its current handlers at the most detailed level.
		Logger.getLogger(terminal.getLoggerName()).setLevel(Level.ALL); 
		Handler[] handlers = Logger.getLogger(terminal.getLoggerName()).getHandlers(); 
		for (Handler handler : handlers) { 
			handler.setLevel(Level.FINEST);  
		}		
		 
	}
	
	/**
	 * Disconnect failures are logged as warnings and not rethrown, so shutdown goes on.
	 */
	public void dispose() {
		try {
			terminal.disconnect();
		} catch (TimException e) {
			log.logEvent(Level.WARNING, "Błąd podczas rozłączania", e);
		} 		
	}
	
	/**
	 * A null or zero cashback runs a plain PURCHASE for amount; otherwise PURCHASE_WITH_CASHBACK
	 * sends the total of amount plus cashback together with the cashback as a separate Amount,
	 * e.g. amount 100 and cashback 20 send 120 with 20 back. Amounts pass through asDouble, and
	 * the currency code must name a timapi Currency constant.
	 */
	public TSIXPaymentResult processPayment(INumber amount, INumber cashback, String currency) {
		TSIXPaymentResult result = new TSIXPaymentResult();
		TransactionResponse transactionResponse;
		
		try {
			if ((cashback == null) || cashback.isZero()) { 
				transactionResponse = terminal.transaction(TransactionType.PURCHASE, new Amount(amount.asDouble(), Currency.valueOf(currency)));
			} else {
				transactionResponse = terminal.transactionCashback(TransactionType.PURCHASE_WITH_CASHBACK, new Amount(amount.add(cashback).asDouble(), Currency.valueOf(currency)), new Amount(cashback.asDouble(), Currency.valueOf(currency)));
			}
			// Needed because auto-commit is off; a TimException thrown here makes the whole
			// payment report failure even though the transaction call returned.
			terminal.commit();
			
			// jeśli nie rzucono żadnych wyjątków to znaczy, że uzyskano poprawny wynik
			result = getSuccessResult(transactionResponse.getPrintData(), transactionResponse.getAmountOther());
		} catch (IllegalArgumentException e) {
			// Currency.valueOf throws IllegalArgumentException for a code with no matching
			// constant, which is reported as a localized hint to check the service configuration.
			result = getErrorResult(Messages.getInstance().getString("TSIXPaymentEngine.Zly_kod_waluty_platnosci_Sprawdz_konfiguracje_serwisu"));
		} catch (TimException e) {
			// The driver's error text, native error and result code go into the result, and any
			// receipts the exception carries are kept too.
			log.logEvent(Level.SEVERE, "Operacja odrzucona przez sterownik", e);
			result = getErrorResult(e);
		}		
		
		return result; 
	}

	/**
	 * Refund counterpart of processPayment: one CREDIT transaction for amount, committed the same
	 * way, with no cashback and no other amount.
	 */
	public TSIXPaymentResult processCredit(INumber amount, String currency) {
		TSIXPaymentResult result = new TSIXPaymentResult();
		TransactionResponse transactionResponse;
		
		try {
			transactionResponse = terminal.transaction(TransactionType.CREDIT, new Amount(amount.asDouble(), Currency.valueOf(currency)));
			terminal.commit();
			
			// jeśli nie rzucono żadnych wyjątków to znaczy, że uzyskano poprawny wynik
			result = getSuccessResult(transactionResponse.getPrintData());
		} catch (IllegalArgumentException e) {
			result = getErrorResult(Messages.getInstance().getString("TSIXPaymentEngine.Zly_kod_waluty_platnosci_Sprawdz_konfiguracje_serwisu"));
		} catch (TimException e) {
			log.logEvent(Level.SEVERE, "Operacja odrzucona przez sterownik", e);
			result = getErrorResult(e);
		}		
		
		return result; 
	}

	
	/**
	 * Requests a receipt reprint from the terminal; nothing is committed because no transaction is
	 * made.
	 */
	public TSIXPaymentResult processReceiptRequest() throws ESIXPaymentException {
		TSIXPaymentResult result = new TSIXPaymentResult();
		ReceiptResponse receiptResponse;
		
		try {
			receiptResponse = terminal.receiptRequest(ReceiptRequestType.REPRINT);
			// jeśli nie rzucono żadnych wyjątków to znaczy, że uzyskano poprawny wynik
			result = getSuccessResult(receiptResponse.getPrintData());
		} catch (TimException e) {
			log.logEvent(Level.SEVERE, "Operacja odrzucona przez sterownik", e);
			result = getErrorResult(e);
		}		
		
		return result; 
	}
	
	public TSIXPaymentResult processBalance() throws ESIXPaymentException {
		TSIXPaymentResult result = new TSIXPaymentResult();
		BalanceResponse balanceResponse;
		
		try {
			try {
				// Balance runs with the session deactivated. Failures of deactivate and activate
				// are only logged, and activate runs even if balance throws.
				terminal.deactivate();
			} catch (Exception e) {
				log.logEvent(Level.WARNING, "Błąd podczas wykonywania dezaktywacji sesji", e);
			}			
			try {
				// When balance throws, balanceResponse stays unassigned, but the outer catch takes
				// over after reactivation, so getSuccessResult is reached only with a response.
				balanceResponse = terminal.balance();
			} finally {
				try {
					terminal.activate();
				} catch (Exception e) {
					log.logEvent(Level.WARNING, "Błąd podczas wykonywania aktywacji sesji", e);
				}
			}
			
			// jeśli nie rzucono żadnych wyjątków to znaczy, że uzyskano poprawny wynik
			result = getSuccessResult(balanceResponse.getPrintData());
		} catch (TimException e) {
			log.logEvent(Level.SEVERE, "Operacja odrzucona przez sterownik", e);
			result = getErrorResult(e);
		}		
		
		return result; 
	}

	
	
	/**
	 * Success without an other amount, used by credit, reprint and balance.
	 */
	private TSIXPaymentResult getSuccessResult(PrintData printData) {
		TSIXPaymentResult result = new TSIXPaymentResult(); 

		result.setSuccessful(true); 
		result.setPrintData(printData);
		return result; 
	}	

	/**
	 * The terminal's other amount, when present, is converted from its decimal value into an
	 * INumber; null leaves otherAmount null.
	 */
	private TSIXPaymentResult getSuccessResult(PrintData printData, Amount amountOther) {
		TSIXPaymentResult result = new TSIXPaymentResult(); 

		result.setSuccessful(true); 
		result.setPrintData(printData);
		if (amountOther != null) {
			result.setOtherAmount(TNumbersFactory.createNumber(amountOther.getDecimalValue()));
		}
		
		return result; 
	}	

	private TSIXPaymentResult getErrorResult(String msg) {
		TSIXPaymentResult result = new TSIXPaymentResult();

		result.setSuccessful(false); 
		result.setErrorMsg(msg);
		return result; 
	}
	
	/**
	 * The message is built in order: the driver's error message replaces the empty default, the
	 * native error appends " - text [code]", and the result code appends after a space, giving
	 * e.g. "msg - text [code] RESULT".
	 */
	private TSIXPaymentResult getErrorResult(TimException e) {
		TSIXPaymentResult result = new TSIXPaymentResult(); 

		result.setSuccessful(false); 
		result.setPrintData(e.getPrintData());
		result.setErrorMsg(e.getErrorMessage());
		result.setErrorMsg(e.getNativeError());
		result.setErrorMsg(e.getResultCode());
		return result; 
	}
	
	
	
	/**
	 * Outcome of one terminal call. It starts unsuccessful with empty texts and no other amount,
	 * so whatever a call does not set stays empty.
	 */
	class TSIXPaymentResult {
		boolean successful;
		String errorMsg;
		String merchant;
		String cardholder;
		INumber otherAmount;
		
		TSIXPaymentResult() {
			successful = false;
			errorMsg = new String();
			merchant = new String();
			cardholder = new String();
			otherAmount = null;
		}
		
		public boolean isSuccessful() {
			return successful;
		}

		public void setSuccessful(boolean successful) {
			this.successful = successful;
		}

		public String getErrorMsg() {
			return errorMsg;
		}

		/**
		 * A null message is ignored and the earlier text is kept.
		 */
		public void setErrorMsg(String msg) {
			if (msg != null) {
				this.errorMsg = msg;
			}
		}

		public void setErrorMsg(NativeError nativeError) {
			if (nativeError != null) {
				this.errorMsg = this.errorMsg + " - " + nativeError.getMessage() + " [" + nativeError.getErrorCode() + "]";
			}
		}																	
		
		public void setErrorMsg(ResultCode resultCode) {
			if (resultCode != null) {
				this.errorMsg = this.errorMsg + " " + resultCode.toString();
			}
		}
		
		public INumber getOtherAmount() {
			return otherAmount;
		}

		public void setOtherAmount(INumber otherAmount) {
			this.otherAmount = otherAmount;
		}

		/**
		 * Each receipt addressed to CARDHOLDER or BOTH overwrites the cardholder text, and each
		 * addressed to MERCHANT or BOTH overwrites the merchant text, so the last matching receipt
		 * wins; null print data leaves both unchanged.
		 */
		public void setPrintData(PrintData printData) {
			if (printData == null) {
				return;
			} else {
				List<Receipt>  receipts = printData.getReceipts();
				for (Receipt receipt : receipts) {
					if (receipt.getRecipient().equals(Recipient.CARDHOLDER) || receipt.getRecipient().equals(Recipient.BOTH)) {
						cardholder = receipt.getValue();
					}
					if (receipt.getRecipient().equals(Recipient.MERCHANT) || receipt.getRecipient().equals(Recipient.BOTH)) {
						merchant = receipt.getValue();
					}
				 }
				
			}
		}

		/**
		 * Receipt texts are split into lines at newline characters.
		 */
		public String[] getMerchantData() {
			return TTools.strSplit(merchant, "\n");
		}

		public String[] getCardholderData() {
			return TTools.strSplit(cardholder, "\n");
		}
		
		/**
		 * Does nothing on success; otherwise raises ECardPaymentException with the collected error
		 * text.
		 */
		public void throwError() throws ECardPaymentException {
			if (!successful) throw new ECardPaymentException(errorMsg);
		}
	}

}
