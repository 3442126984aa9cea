/*
 * Declares the contract between a point-of-sale front end and the engine that runs a sale:
 * starting and stopping the engine, building a transaction from items, coupons, tenders and
 * customer data, voiding or suspending it, handling receipts, and reporting status. Nested
 * interfaces describe the data passed in and out; each response type returned by an operation
 * extends the empty IBasicResponseFields, and many operations take IBasicRequestFields as request
 * metadata. Money and quantities use INumber, and every operation declares
 * EPOSApplicationException. Through ICallbackRequest the engine can ask the user for input, and
 * the answer comes back as an ICallbackResponse.
 */
package pl.com.galnolix.posbc;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IPOSApplication {

	/**
	 * Metadata passed with many operations: a request ID, whether the operation may send callback
	 * requests to the user, and the operator ID.
	 */
	interface IBasicRequestFields {
		int getRequestID();

		/**
		 * @return <code>true</code> if this operation may require callback
		 *         requests to user
		 */

		boolean getEnableCallback();

		/**
		 * @return the cashier/operator identifier
		 */
		String getOperatorId();
	};

	/**
	 * Empty supertype shared by the response interfaces that the operations return.
	 */
	interface IBasicResponseFields {

	};

	/**
	 * A prompt from the engine to the user: title, prompt text, whether it can be cancelled, the
	 * authority level needed to answer, and the input fields to fill.
	 */
	interface ICallbackRequest {
		enum ERequestType {
			GENERICCALLBACK
		};

		enum EAuthorityLevel {
			CUSTOMER, OPERATOR, MANAGER
		}

		/**
		 * One input field of a callback: ID, whether it is required, data type, default value,
		 * whether input is secure, label, length limits and selectable options.
		 */
		interface ICallbackDataField {
			enum ECallbackDataFieldType {
				NUMERIC, CHOICE, DATE, CURRENCY
			};

			interface ICallbackUserSelection {
				boolean getDefaultSelection();

				String getSelectionDescription();

				int getSelectionKey();
			};

			int getFieldID();

			boolean getRequired();

			ECallbackDataFieldType getDataType();

			String getDefaultValue();

			boolean getSecure();

			String getLabel();

			int getMinLength();

			int getMaxLength();

			ICallbackUserSelection[] getUserSelections();
		}

		int getID();

		int getRequestID();

		ERequestType getRequestType();

		String getTitle();

		String getPrompt();

		boolean getCanCancel();

		EAuthorityLevel getAuthorityLevel();

		String getCallbackHeaderExtension();

		ICallbackDataField[] getDataFieldList();
	}

	/**
	 * The user's answer to a callback, implemented by TCallbackResponse: ID, request type, a
	 * cancel flag, and the entered data as pairs of field ID and text.
	 */
	interface ICallbackResponse {
		interface ICallbackData {
			int getFieldID();

			String getFieldData();
		}

		int getID();

		ICallbackRequest.ERequestType getRequestType();

		boolean getCancel();

		ICallbackData[] getCallbackData();
	}

	/**
	 * Engine state returned by queryStatus, with version numbers, the current transaction ID and
	 * its running totals.
	 */
	interface IQueryStatusResponse extends IBasicResponseFields {
		enum EPosbcStatus {
			IN_TRANSACTION, INCOSISTENT_STATE, INITIALIZED, NOT_IN_TRANSACTION, NOT_INITIALIZED, NOT_USABLE,
			PROCESSING_REQUEST, PROCESSING_SESSION_SWITCHBACK, SIGNED_OFF
		};

		EPosbcStatus getStatus();

		String getDescription();

		int getTransactionId();

		int getVersion(); 

		int getRelease(); 

		int getMaintenenceLevel(); 

		/**
		 * 
		 * @return true if transaction is in progress, false if no transaction is
		 *         currently active
		 */
		boolean isInTransaction(); 

		ITransactionTotals getTotals(); 

	}

	/**
	 * Running totals of a transaction; amounts are INumber values, while coupon and item counts
	 * are plain ints.
	 */
	interface ITransactionTotals {
		INumber getBalanceDue(); 

		INumber getSubTotal();

		INumber getChangeDue();

		int getTotalCoupons();

		int getTotalItems();

		INumber getTotal();

		INumber getCouponTotal();

		INumber getTenderApplied();

		INumber getTax();

		INumber getTotalSavings();

		INumber getFoodstampBalanceDue();

		INumber getFoodstampTotal();

	}


	interface IAddItemResponse extends IBasicResponseFields {
		IItemLine[] getLineItems(); // Details of the transaction line items
	}

	/**
	 * One sale line as returned by addItem and voidLastItem; getVoidFlag marks a voided line.
	 */
	interface IItemLine {
		boolean getVoidFlag();

		String getItemIdentifier();

		String getDepartmentNumber();

		String getDescription();

		INumber getQuantity();

		INumber getWeight();

		INumber getExtendedPrice();

		/**
		 * @return if the enforceRestrictedAge flag was set on add item, this
		 *         indicates the minimum age required for sale
		 */
		int getRestrictedAge();

	}

	/**
	 * Carries the voided line together with the coupon lines tied to it.
	 */
	interface IVoidLastItemResponse extends IBasicResponseFields {
		IItemLine getLineItem(); // The line item voided

		IItemCoupon[] getCouponItems(); // Coupon records associated with voided
										// line item
	}

	interface IItemCoupon {
		boolean getVoidFlag();

		String getItemIdentifier();

		String getDescription();

		INumber getQuantity();

		INumber getValue();

	}

	interface IAddCouponResponse extends IBasicResponseFields {
		IItemCoupon[] getCoupons();
	}

	interface IAddTenderResponse extends IBasicResponseFields {
		boolean getSignatureNeeded();

		IItemTender getTenderInfo();
	}

	interface IVoidTransactionResponse extends IBasicResponseFields {
		IItemTender[] getTenders();
	}

	interface ISuspendResponse extends IBasicResponseFields {
		int getTerminalNumber();

		int getTransactionID();

		IItemTender[] getVoidTenderResponseList();
	}

	enum ETenderType {
		Cash, Credit, Debit, EBTCash, EBTFoodStamp, GiftCard, Misc
	}

	/**
	 * One tender line, as returned by addTender or listed when a transaction is voided, with type,
	 * amount, cash back, change and whether the balance due is covered.
	 */
	interface IItemTender {
		boolean getVoidFlag();

		String getDescription();

		String getLineItemType();

		ETenderType getType();

		INumber getAmount();

		INumber getCashBackAmount();

		INumber getChange();

		boolean getBalanceDueSatisfied();

	}

	/**
	 * initialize takes the request metadata, the current transaction ID and a fast start-up flag;
	 * terminate takes whether the stop is due to a fatal error and whether the terminal engine is
	 * down.
	 */
	void initialize(IBasicRequestFields requestMetadata, int currentPOSBCTransactionId, boolean doFastStartup) throws EPOSApplicationException;

	void terminate(boolean isFatalError, boolean isTerminalPOSEngineDown) throws EPOSApplicationException;

	void initializePrinter(IBasicRequestFields requestMetadata) throws EPOSApplicationException;

	void signOff() throws EPOSApplicationException;

	IQueryStatusResponse queryStatus() throws EPOSApplicationException;

	ITransactionTotals getTotals() throws EPOSApplicationException;

	/**
	 * Besides identifier, department, description, quantity, weight and unit price, the caller may
	 * override the extended price and the tax rate in basis points (2300 means 23%), and may ask
	 * for an age check whose minimum age comes back in IItemLine.getRestrictedAge.
	 */
	IAddItemResponse addItem(IBasicRequestFields requestMetadata, String itemIdentifier, boolean allowCarriedValue, String departmentNumber, String description, INumber quantity, INumber weight, INumber unitPrice, INumber extendedPriceOverride,
			INumber taxRateOverrideBasisPoints, String unitOfMeasure, String comment, boolean enforceRestrictedAge) throws EPOSApplicationException;

	void addReceiptLines() throws EPOSApplicationException;

	IVoidLastItemResponse voidLastItem(IBasicRequestFields requestMetadata, boolean allowCarriedValue) throws EPOSApplicationException;

	IVoidTransactionResponse voidTransaction(IBasicRequestFields requestMetadata, boolean allowCarriedValue) throws EPOSApplicationException;

	/**
	 * Applies a payment of the given type and amount, with optional cash back and tender number;
	 * the response says whether a signature is needed.
	 */
	IAddTenderResponse addTender(IBasicRequestFields requestMetadata, ETenderType tenderType, INumber amountTender, INumber cashBackAmount, String tenderNumber, boolean allowCarriedValue)
			throws EPOSApplicationException;

	IAddCouponResponse addCoupon(IBasicRequestFields requestMetadata, String uuid, String upca, int details, INumber couponDeduct, INumber appliedDeduct, boolean allowCarriedValue) throws EPOSApplicationException;

	ISuspendResponse suspend(IBasicRequestFields requestMetadata, boolean printBarcode) throws EPOSApplicationException;

	void addCustomer(IBasicRequestFields requestMetadata, String identifier, String clubcard) throws EPOSApplicationException;

	void addCustomerBirthDate(IDateTime birthDate, boolean isBirthDateConfirmed) throws EPOSApplicationException;

	void print(String posEntitySubtype, boolean lastReceipt) throws EPOSApplicationException;

	/**
	 * These receipt operations work on lists of receipt UUIDs, while archived receipts are printed
	 * or purged as a whole.
	 */
	void replayCurrentReceipts(String[] receiptUUIDArray) throws EPOSApplicationException;

	void archiveCurrentReceipts(String[] receiptUUIDArray, boolean removeOriginalPrintReceipt) throws EPOSApplicationException;

	void printCurrentReceipts(String[] receiptUUIDArray, boolean startNew) throws EPOSApplicationException;

	void printArchivedReceipts(boolean startNew) throws EPOSApplicationException;

	void purgeArchivedReceipts() throws EPOSApplicationException;

	void reportStatusEvents(IBasicRequestFields requestMetadata) throws EPOSApplicationException;

	void reprintReceipts(String[] receiptUUIDArray, boolean allowInterruption, int interruptionTimeoutSeconds, IBasicRequestFields requestMetadata) throws EPOSApplicationException;

	/**
	 * Enums for status and receipt events: transaction state changes, kinds of receipt line
	 * update, and the status event record below.
	 */
	enum EEventTransactionStatus {
		TRANSACTION_END, TRANSACTION_START, TRANSACTION_SUSPENDED, TRANSACTION_VOID
	}

	enum EEventPOSReceiptUpdateType {
		Add, EndReceipt, Modify, Remove
	}

	/**
	 * A status event: its source type and severity, a message, a printer status and an
	 * other-status value.
	 */
	interface IEventPosbcStatus {
		enum EEventStatusType {
			MSRStatus, PinpadStatus, POSBCStatus, POSStatus, PrinterStatus
		}

		enum ESeverity {
			ERROR, INFO, SEVERE, WARNING
		}

		enum EPrinterStatus {
			COVER_OK, COVER_OPEN, INITIALIZED, OFFLINE, ONLINE, PAPER_EMPTY, PAPER_OK
		}

		enum EOtherStatus {
			CONNECTED_TO_POS, CONNECTING_TO_POS, POS_CONNECTION_LOST, POS_CONNECTION_RESTORED, POS_RESOURCES_INITIALIZED, POS_SESSION_READY, POS_SESSION_SWITCHBACK_CANCELLED, POS_SESSION_SWITCHBACK_IN_PROGRESS, RECOVERY_ERROR, RELEASING_POS_RESOURCES,
			RELEASING_SESSION_RESOURCES, WAITING_FOR_CARD_SWIPE, WAITING_FOR_HOST_RESPONSE, WAITING_FOR_PINPAD_INPUT, WAITING_FOR_SIGNATURE
		}

		String getStatusMessage();

		EEventStatusType getType();

		ESeverity getSeverity();

		EOtherStatus getOtherStatus();

		EPrinterStatus getPrinterStatus();

	}

}
