package pl.com.galnolix.cardpayment;

/**
 * Callbacks the card payment logic uses to talk to the cashier or customer through the editor
 * screen.
 */
public interface ICardPaymentVisualEditorListener {

	/** 
	 * lock buttons in editor
	 */
	void lockEditor();
	
	/** 
	 * unlock buttons in editor
	 */
	void unlockEditor();
	
	/** 
	 * lock cancel button in editor
	 */	
	void lockCancel();
	
	/** 
	 * unlock cancel button in editor
	 */	
	void unlockCancel();
	
	/**
	 * check if editor is cancelled
	 */
	boolean isCanceled();
	
	/**
	 * set message on screen
	 */
	void setMessage(String message);
	
	/**
	 * close editor screen
	 */
	void closeEditor();
	
	
	/** field that indicate where action ask for confirmation take place */
	public static enum ACTION_DESTINATION {CASHIER, CUSTOMER};

	/** 
	 * wait for confirmation in editor
	 * @param message
	 * @return
	 */
	boolean getYesNo(String message);

	/** 
	 * wait for confirmation in editor
	 * @param message
	 * @param breaker
	 * @param dest destination of action 
	 * @return
	 */
	boolean getYesNo(String message, IVEShouldBreakListener breaker, ACTION_DESTINATION dest);
	
	/**
	 * show error on screen
	 * @param message
	 */
	void showErrorMessage(String message);
	
	/**
	 * show error on screen
	 * @param message
	 * @param e
	 */
	void showErrorMessage(String message, Exception e);
	
	/** 
	 * get track 2 from MSR
	 * @param IncorrectCardMessage
	 * @return
	 * @throws ECardPaymentException
	 */
	String getMSRTrack2(String IncorrectCardMessage) throws ECardPaymentException;
	
	/**
	 * callback interface to check if action in caller should be canced
	 *
	 */
	static interface IVEShouldBreakListener {
		/**
		 * Passed into the waiting calls getYesNo and getExtInfo. True means the caller's pending
		 * action should be cancelled.
		 */
		public boolean shouldBreak();
	}
	
	/**
	 * initiate taking advanced info from customer or cashier
	 * @param info
	 * @return
	 */
	IVEAdvInfo getInfo(String info);
	
	/**
	 * get extended info in modal window
	 * @param title
	 * @param message
	 * @param dialogType
	 * @param defaultInputMode
	 * @param minLength
	 * @param maxLength
	 * @return
	 */
	IVEExtInfo getExtInfo(EVEDialogType dialogType, String title, 
			String message, EVEInputMode defaultInputMode, int minLength, int maxLength, EVEAuthorityLevel authorityLevel,
			IVEShouldBreakListener breaker);
	
	/**
	 * enum definiuje w jaki sposób prezentowane jest zapytanie do operatora
	 *
	 */
	public enum EVEDialogType { Ok, OkCancel, YesNo, NoYes, YesNoCancel, Cancel, Menu, CardData};
	
	/**
	 * enum okreœlaj¹cy jak jest zachowywane wprowadzanie z klawiatury (np tak jak w komórce
	 * czy moze z przyciskiem SHIFT)
	 *
	 */
	public enum EVEInputMode {None, Alpha, Num, AlphaNum, Password, CardData, Amount, Capital};
	
	/**
	 * enum okreœlaj¹cy zwrócony przycisk w dialogu z interfejsem
	 *
	 */
	public enum EVEDialogResult {Ok, Cancel, No, Yes, Reverse, NotImplemented, Error}
	
	/**
	 * enum okreœlaj¹cy czy user czy zarz¹dca (lub PIN zarz¹dcy) ma siê podpisaæ
	 *
	 */
	public enum EVEAuthorityLevel {CUSTOMER, OPERATOR, MANAGER}
	
	/**
	 * result of advanced info: entered text and acceptance
	 *
	 */
	public static interface IVEAdvInfo {
		public String getInfo();
		/**
		 * Separates a confirmed entry from a refused one, because the text alone cannot show this.
		 */
		public boolean isAccepted();
	}
	
	/**
	 * result of extended info dialog: entered text and pressed button
	 *
	 */
	public static interface IVEExtInfo {
		public String getResultText();
		/**
		 * The entered text is only half of the answer. Check this result first, since it may also
		 * be NotImplemented or Error.
		 */
		public EVEDialogResult getDialogResult();
	}
}
