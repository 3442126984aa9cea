/*
 * Checked exception whose message describes a POS application error for the self-service checkout.
 */
package pl.com.galnolix.poshtsc;

/**
 * Błąd aplikacji POS zgłaszany do kasy samoobsługowej (komunikat trafia do odpowiedzi).
 */
public class EPOSHTSCApplication extends Exception {

	private static final long serialVersionUID = 1L;

	public EPOSHTSCApplication(String message) {
		super(message);
	}
}
