package pl.com.galnolix.retail.storechainstatus;

/**
 * Stan komunikacji sieci sklepów.
 */
public interface ICommunicationStatus {

	/** Stan wymiany danych jednej kasy. */
	interface IPosDataExchangeStatus {
	}
}
