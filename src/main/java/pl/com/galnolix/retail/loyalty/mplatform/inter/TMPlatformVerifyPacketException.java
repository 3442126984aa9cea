/*
 * Carries a numeric error code and a context text beside the message; the service client fills the
 * code from HTTP status, reply error field, or 0.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

public class TMPlatformVerifyPacketException extends Exception {
	private static final long serialVersionUID = 1L;
	public int error = 0;
	public String info;

	public TMPlatformVerifyPacketException(int error, String info, String str) {
		super(str);
		this.error = error;
		this.info = info;
	}

	public String getInfo() {
		return info;
	}

	public int getError() {
		return error;
	}
}
