/*
 * Provides the message bundle for this package through a lazily created single instance.
 */
package pl.com.galnolix.retail.loyalty.pcl;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {
	private static Messages locMsg = null;

	private Messages() {
	}

	/**
	 * statyczny getInstance
	 *
	 * @return - jedyny obiekt klasy
	 */
	public static Messages getInstance() {
		// createBundle runs on every call, not only when the instance is first created.
		if (Messages.locMsg == null)
			Messages.locMsg = new Messages();
		Messages.locMsg.createBundle();
		return Messages.locMsg;
	}

	/**
	 * Pełna nazwa do pliku
	 *
	 * @return - pełna nazwa pakietu do pliku ..jar
	 */
	public String getBundleNameJar() {
		return "pl.com.galnolix.retail.loyalty.pcl.messages";
	}
}
