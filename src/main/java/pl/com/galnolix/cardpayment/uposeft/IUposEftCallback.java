/*
 * Defines the callbacks a terminal backend uses to reach its caller during a transaction: a status
 * text with a percentage, an info exchange, a print approval and a close request. The info
 * exchange sends card acceptor and card details in IInfoInput and takes the answers back in
 * IInfoOutput. The print call sends receipt data in IPrintInput.
 */
package pl.com.galnolix.cardpayment.uposeft;

import pl.com.galnolix.cardpayment.ICardPaymentPrinter;

/*
 * This interface has to be implemented by classes which are responsible
 * for dealing with some informations from EftServer to printer
 */
interface IUposEftCallback {

	void eftCallbackStatus(String text, int _percentage);

	/**
	 * The need flags in IInfoInput have matching getters in IInfoOutput: isApprovalCodeNeeded with
	 * getApprovalCode, isBossPasswordNeeded with getBossPassword, and isCommercialCodeNeeded with
	 * getCommercialCode.
	 */
	IInfoOutput eftCallbackInfo(IUposEftCallback.IInfoInput input);

	boolean eftCallbackPrintApproval(IUposEftCallback.IPrintInput input);

	boolean eftCallbackClose();

	/** 
	 * output of callback
	 */
	interface IInfoOutput {

		/**
		 * The reverse flag is paired with getReverseReason, which supplies its reason.
		 */
		public boolean getReverse();

		public TUposEftEnums.EEFTClientAPI_ReverseReason getReverseReason();

		public String getApprovalCode();

		public String getBossPassword();

		public String getCommercialCode();

	}

	/**
	 * input of callback
	 */
	interface IInfoInput {

		public String getCardAcceptorIdentificationCodeUID();

		public String getCardAcceptorIdentificationCodeMID();

		public String getCardAcceptorBusinessCode();

		public String getCardAcceptorName();

		public String getCardAcceptorStreet();

		public String getCardAcceptorCity();

		public String getCardAcceptorPostalCode();

		public String getCardAcceptorCountryCode();

		public String getCardAcceptorStoreNumber();

		public String getCardAcceptorTerminalIdentification();

		public String getCardAcceptorTerminalNumber();
		
		public String getCardName();

		public String getPrimaryAccountNumber();

		public String getDateExpiration();

		public String getDateEffective();

		public boolean isApprovalCodeNeeded();

		public String getReferralPhoneNumber();

		public boolean isBossPasswordNeeded();

		public boolean isCommercialCodeNeeded();
		
		public TUposEftEnums.EEFTClientAPI_CommercialCodeType getCommercialCodeType();

	}

	/**
	 * input of print call
	 */
	interface IPrintInput {

		public TUposEftEnums.EEFTClientAPI_TransactionType getTransactionType();

		public TUposEftEnums.EEFTClientAPI_CardHolderVerification getCardHolderVerification();
		
		public String getDateTimeTransaction();

		public String getCardAcceptorTerminalIdentification();

		public String getCardAcceptorIdentificationCodeMID();

		public int getTransactionNumber();

		public int getBatchNumber();

		public int getSTAN();

		public int getPOSNumber();

		public int getPOSTransactionNumber();

		public String getCardName();

		public String getCommercialCode();

		public String getCardDataInputModeIndicator();

		/**
		 * This receipt form of the account number is separate from the getPrimaryAccountNumber in
		 * IInfoInput.
		 */
		public String getPrimaryAccountNumber_Receipt();

		public String getDateExpiration();

		public int getAmountTransaction();

		public String getCardHolderVerificationIndicator();

		public String getApprovalCode();

		public TUposEftEnums.EEFTClientAPI_AuthorizationSource getAuthorizationSourceCode();

		/**
		 * Returns the same receipt data as the ICardPaymentPrinter.IEFTPrintableData type that the
		 * printer side accepts.
		 */
		public ICardPaymentPrinter.IEFTPrintableData getObjectAsPrintableData();

	}
}
