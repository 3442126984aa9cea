/*
 * Thrown by the service client when Pc-Paragon answers with an unexpected HTTP code. error holds
 * that code, info holds a fixed description, and the message holds the response body.
 */
package pl.com.galnolix.retail.loyalty.pcparagon;

/**
 * Wyjątek sprawdzania zwrotnych danych zgłaszany przez Pc-Paragon.
 * 
 * 
 */
public class TPcParagonVerifyPacketException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public int error=0;
	public String info;

	public TPcParagonVerifyPacketException(int error, String info,String msg) {
		super(msg);
		this.error = error;
		this.info = info;
	}

	public String getInfo(){ return info; }
	public int getError(){ return error; }
}
