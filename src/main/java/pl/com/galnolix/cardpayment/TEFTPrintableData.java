/*
 * A mutable holder that implements the printable EFT data interface. A reader of a stored record
 * fills it through the setters, and a receipt printer reads it back through the interface getters.
 * Each setter writes one field that the matching getter returns unchanged, except the two date
 * setters, which convert Date to GregorianCalendar. There is no validation and no derived state,
 * so the result reflects exactly what was set, and unset fields keep their Java defaults.
 */
package pl.com.galnolix.cardpayment;

import java.util.Date;
import java.util.GregorianCalendar;

import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Dane wydruku potwierdzenia transakcji kartowej odtworzone z zapisu (np. z pakietu UDR drukarki
 * zdalnej). Pola bez settera zwracaja wartosci puste.
 */
public class TEFTPrintableData implements ICardPaymentPrinter.IEFTPrintableData {

	/**
	 * String fields stay null until their setter runs, so their getters can return null.
	 */
	private String transactionType, terminalId, mid, cardName, commercialCode, inputMode, pan, chv, approvalCode,
			authSourceCode, messageReceipt, responseCode, aid, tc, atc, aac, arqc, cashierName, dccCurrency,
			dccMarkUp, dccMarkUpText, referenceCode, service;
	private GregorianCalendar dateTime, dateExpiration;
	/**
	 * Int fields default to 0, so a getter cannot tell a field that was never set from a real
	 * zero, for example a transaction number.
	 */
	private int transactionNumber, batchNumber, stan, amount, posNumber, posTransactionNumber;
	/**
	 * INumber fields stay null until set. Code that prints cashback or DCC values must be ready
	 * for null.
	 */
	private INumber cashback, dccAmount, dccRate, dccCommision;

	/**
	 * Null maps to null, so an unset or cleared date stays null. Otherwise a new GregorianCalendar
	 * in the JVM's default time zone and locale is set to the same instant.
	 */
	private static GregorianCalendar calendar(Date d) {
		if (d == null)
			return null;
		GregorianCalendar c = new GregorianCalendar();
		c.setTime(d);
		return c;
	}

	public void setTransactionType(String v) { transactionType = v; }
	/**
	 * Each call builds a fresh calendar, so changing the Date passed in later does not affect the
	 * stored value.
	 */
	public void setDateTimeTransaction(Date v) { dateTime = calendar(v); }
	public void setDateExpiration(Date v) { dateExpiration = calendar(v); }
	public void setCardAcceptorTerminalIdentification(String v) { terminalId = v; }
	public void setCardAcceptorIdentificationCodeMID(String v) { mid = v; }
	public void setTransactionNumber(int v) { transactionNumber = v; }
	public void setBatchNumber(int v) { batchNumber = v; }
	public void setSTAN(int v) { stan = v; }
	public void setCardName(String v) { cardName = v; }
	public void setCommercialCode(String v) { commercialCode = v; }
	public void setCardDataInputModeIndicator(String v) { inputMode = v; }
	public void setPrimaryAccountNumber_Receipt(String v) { pan = v; }
	public void setAmountTransaction(int v) { amount = v; }
	public void setCardHolderVerificationIndicator(String v) { chv = v; }
	public void setApprovalCode(String v) { approvalCode = v; }
	public void setAuthorizationSourceCode(String v) { authSourceCode = v; }
	public void setMessageReceipt(String v) { messageReceipt = v; }
	public void setResponseCode(String v) { responseCode = v; }
	public void setPOSNumber(int v) { posNumber = v; }
	public void setPOSTransactionNumber(int v) { posTransactionNumber = v; }
	public void setPOSCashierName(String v) { cashierName = v; }
	public void setCashbackAmountAuthorized(INumber v) { cashback = v; }
	public void setDCC_CurrencyAmount(INumber v) { dccAmount = v; }
	public void setDCC_ConversionRate(INumber v) { dccRate = v; }
	public void setDCC_CurrencyShortcut(String v) { dccCurrency = v; }
	public void setDCC_ConversionCommision(INumber v) { dccCommision = v; }
	public void setDCC_ConversionMarkUp(String v) { dccMarkUp = v; }
	public void setDCC_ConversionMarkUpText(String v) { dccMarkUpText = v; }
	public void setEMV_AID(String v) { aid = v; }
	public void setEMV_TC(String v) { tc = v; }
	public void setEMV_ATC(String v) { atc = v; }
	public void setEMV_AAC(String v) { aac = v; }
	public void setEMV_ARQC(String v) { arqc = v; }
	public void setReferenceCode(String v) { referenceCode = v; }
	public void setService(String v) { service = v; }

	@Override public String getTransactionType() { return transactionType; }
	@Override public GregorianCalendar getDateTimeTransaction() { return dateTime; }
	@Override public String getCardAcceptorTerminalIdentification() { return terminalId; }
	@Override public String getCardAcceptorIdentificationCodeMID() { return mid; }
	@Override public int getTransactionNumber() { return transactionNumber; }
	@Override public int getBatchNumber() { return batchNumber; }
	@Override public int getSTAN() { return stan; }
	@Override public String getCardName() { return cardName; }
	@Override public String getCommercialCode() { return commercialCode; }
	@Override public String getCardDataInputModeIndicator() { return inputMode; }
	@Override public String getPrimaryAccountNumber_Receipt() { return pan; }
	@Override public GregorianCalendar getDateExpiration() { return dateExpiration; }
	@Override public int getAmountTransaction() { return amount; }
	@Override public String getCardHolderVerificationIndicator() { return chv; }
	@Override public String getApprovalCode() { return approvalCode; }
	@Override public String getAuthorizationSourceCode() { return authSourceCode; }
	@Override public String getMessageReceipt() { return messageReceipt; }
	@Override public String getResponseCode() { return responseCode; }
	@Override public String getEMV_AID() { return aid; }
	@Override public String getEMV_TC() { return tc; }
	@Override public String getEMV_ATC() { return atc; }
	@Override public String getEMV_AAC() { return aac; }
	@Override public String getEMV_ARQC() { return arqc; }
	@Override public int getPOSNumber() { return posNumber; }
	@Override public int getPOSTransactionNumber() { return posTransactionNumber; }
	@Override public String getPOSCashierName() { return cashierName; }
	/**
	 * Shop information is always null here, unlike the constant string getters below, which return
	 * "". Callers that print the shop header need their own shop data.
	 */
	@Override public IShopInfo getPOSShopInfo() { return null; }
	@Override public String getDCC_CurrencyShortcut() { return dccCurrency; }
	@Override public INumber getDCC_CurrencyAmount() { return dccAmount; }
	@Override public INumber getDCC_ConversionRate() { return dccRate; }
	@Override public INumber getDCC_ConversionCommision() { return dccCommision; }
	/**
	 * getDCC_Statement, getDCC_Service and getAuthorizationText have no backing field and always
	 * return "", whatever DCC data was set.
	 */
	@Override public String getDCC_Statement() { return ""; }
	@Override public String getDCC_ConversionMarkUp() { return dccMarkUp; }
	@Override public String getDCC_ConversionMarkUpText() { return dccMarkUpText; }
	@Override public String getDCC_Service() { return ""; }
	@Override public INumber getCashbackAmountAuthorized() { return cashback; }
	@Override public String getAuthorizationText() { return ""; }
	@Override public String getReferenceCode() { return referenceCode; }
	@Override public String getService() { return service; }
	/**
	 * The authorization method is always UNKNOWN, because there is no field or setter for it.
	 */
	@Override public AUTORIZATION_METHOD getAuthorizationMethod() { return AUTORIZATION_METHOD.UNKNOWN; }
}
