/*
 * Keeps one shared instance, created on the first getInstance call, and calls createBundle on
 * every getInstance call before returning it; getBundleNameJar names the bundle.
 */
package pl.com.galnolix.retail.loyalty.pcparagon;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {

	private static Messages locMsg = null;

	private Messages() {
	}

	public static Messages getInstance() {
		if (locMsg == null) {
			locMsg = new Messages();
		}
		locMsg.createBundle();
		return locMsg;
	}

	@Override
	public String getBundleNameJar() {
		return "pl.com.galnolix.retail.loyalty.pcparagon.messages";
	}

}
