/*
 * Groups the enumerations of values exchanged with the UPOS EFT card payment server: how the
 * cardholder was verified, the result of a server exchange, why a transaction was not realized or
 * was reversed, the kind of commercial code the server asks for, the transaction type and the
 * authorization source. The class holds no state or methods and only namespaces the nested enums.
 */
package pl.com.galnolix.cardpayment.uposeft;

/**
 * Wartosci wymieniane z serwerem UPOS EFT (EuroKARTA).
 */
public class TUposEftEnums {

	/** Sposob weryfikacji posiadacza karty. */
	public enum EEFTClientAPI_CardHolderVerification {
		eEFTClientAPI_CHV_PIN, eEFTClientAPI_CHV_PIN_Identity, eEFTClientAPI_CHV_PIN_Signature,
		eEFTClientAPI_CHV_PIN_Signature_Identity, eEFTClientAPI_CHV_Signature, eEFTClientAPI_CHV_Signature_Identity
	}

	/** Wynik komunikacji z serwerem (Success: operacja przeprowadzona, zrealizowana lub odrzucona). */
	public enum EEFTClientAPI_ResultCode {
		eEFTClientAPI_RC_Success, eEFTClientAPI_RC_InvalidCard, eEFTClientAPI_RC_Error
	}

	/** Przyczyna niezrealizowania transakcji. */
	public enum EEFTClientAPI_NonRealizedReason {
		eEFTClientAPI_NRR_None, eEFTClientAPI_NRR_Declined, eEFTClientAPI_NRR_Rev_ClientCancellation
	}

	/** Przyczyna wycofania transakcji. */
	public enum EEFTClientAPI_ReverseReason {
		eEFTClientAPI_RR_ClientCancellation
	}

	/** Rodzaj kodu handlowego, o ktory pyta serwer. */
	public enum EEFTClientAPI_CommercialCodeType {
		eEFTClientAPI_CCT_None
	}

	public enum EEFTClientAPI_TransactionType {
		eEFTClientAPI_TT_Sale, eEFTClientAPI_TT_Refund
	}

	/** Zrodlo autoryzacji. */
	public enum EEFTClientAPI_AuthorizationSource {
		eEFTClientAPI_AS_Online, eEFTClientAPI_AS_Offline
	}
}
