/*
 * Holds one decoded Smoopay reply. The JSON body fills id, status, code and message, and the HTTP
 * status is stored separately; isOk decides success from that status alone.
 */
package pl.com.galnolix.cardpayment.smoopay;

/**
 * Odpowiedz JSON serwera Smoopay (pola jak w JSON) z kodem HTTP ustawianym przez silnik.
 */
class JsonResponse {

	/** Identyfikator platnosci (lub zwrotu). */
	String id;
	TSmoopayEngine.status status;
	/** Kod platnosci do podania przez klienta w aplikacji. */
	String code;
	/** Opis bledu podany przez serwer. */
	String message;
	/**
	 * Marked transient so it stays outside the serialized fields; it is filled through
	 * setReturnCode.
	 */
	private transient int returnCode;

	void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	int getReturnCode() {
		return returnCode;
	}

	boolean isOk() {
		// Only 200 and 201 count as success, so 204 or any redirect is treated as a rejection by
		// TSmoopayTransaction.checked.
		return returnCode == 200 || returnCode == 201;
	}
}
