/*
 * A checked exception that carries an HTTP status and a message, and renders them with getAsJSON
 * as a JSON error body holding timestamp, status, reason phrase, message and request path.
 * Constructors that take no status use 404. The servlets write this body and use the status as the
 * response code.
 */
package pl.com.galnolix.posalmar;

import org.eclipse.jetty.http.HttpStatus;
import org.json.JSONObject;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class EPOSAlmarApplication extends Exception {
	
	private static final long serialVersionUID = 1L;
	private final String a_message;
	private final int a_responseCode;

	/**
	 * Set at construction, so the JSON shows when the error was raised, not when it was rendered.
	 */
	private IDateTime a_timestamp;

	public EPOSAlmarApplication(String message) {
		a_message=message;
		a_responseCode=HttpStatus.NOT_FOUND_404;
		a_timestamp=TDateTimeFactory.createDateTime();
	}

	public EPOSAlmarApplication(String message, int responseCode) {
		a_message=message;
		a_responseCode=responseCode;
		a_timestamp=TDateTimeFactory.createDateTime();
	}

	public EPOSAlmarApplication(Exception e) {
		a_message=parseException(e);
		a_responseCode=HttpStatus.NOT_FOUND_404;
		a_timestamp=TDateTimeFactory.createDateTime();
	}

	/**
	 * E.g. "java.io.IOException: disk full" gives "disk full": the offset 11 skips the ten
	 * characters of "Exception:" plus the following space. A message-less NullPointerException
	 * prints only its class name, has no colon, and is replaced by a generic internal-error text.
	 */
	private String parseException(Exception e) {
		String text=e.toString();
		if (text.contains("Exception:")) {
			text=text.substring(text.lastIndexOf("Exception:")+11, text.length());
		}
		if (text.equals("java.lang.NullPointerException")) text="Błąd wewnętrzny aplikacji.";
		return text;
	}

	@Override
	public String getLocalizedMessage() {
		return a_message;
	}

	@Override
	public String getMessage() {
		return a_message;
	}
	
	public int getResponseCode() {
		return a_responseCode;
	}
	
	public JSONObject getAsJSON(String servletPath) {
		JSONObject result = new JSONObject();
		result.put("timestamp", a_timestamp.toStringFormatted("yyyy-MM-dd'T'HH:mm:ss.SSSZZ"));
		result.put("status", a_responseCode);
		result.put("error", HttpStatus.getMessage(a_responseCode));
		result.put("message", a_message);
		result.put("path", servletPath);
		return result;
	}

}
