/*
 * Reports a service reply with an unexpected HTTP status, keeping the status code, a context text,
 * and the response body as the message.
 */
package pl.com.galnolix.fiscalprinter.fiscaltrust;

public class TFiscaltrustVerifyPacketException extends Exception {
	private static final long serialVersionUID = 1L;
	public int error = 0;
	public String info;

	public TFiscaltrustVerifyPacketException(int error, String info, String body) {
		super(body);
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
