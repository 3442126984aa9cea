/*
 * Static helpers for the request handlers: reading a JSON request body, turning a query string
 * into a key-value map, decoding URL text, and building request and response lines for the event
 * journal. generateParametersMap relies on urlDecoder, and the logging helpers only build strings
 * that callers pass to the journal.
 */
package pl.com.galnolix.posalmar;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

import pl.com.galnolix.eventlog.IEventJournal;

public class TPosAlmarTools {
	
	/**
	 * Reads the whole stream byte by byte, decodes it as UTF-8 and parses one JSON object; on any
	 * failure the raw text is logged and the empty object made at the start is returned, so the
	 * result is never null.
	 */
	protected static JSONObject generateJSON(IEventJournal log, ServletInputStream is) {
		JSONObject requestJSON = new JSONObject();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		
		try {
			BufferedInputStream bis = new BufferedInputStream(is);
			int result = bis.read();
			while(result != -1) {
			    buf.write((byte) result);
			    result = bis.read();
			}
			requestJSON = new JSONObject(buf.toString("UTF-8"));
		} catch (Exception e) {
			// A failure while logging is swallowed so that the empty object is still returned.
			try {
				log.logEvent(Level.FINE, buf.toString("UTF-8"));
			} catch (Exception e1) {
				
			}
		}
		return requestJSON;
	}

	/**
	 * The whole query is decoded first and then split on & and =. A pair without =, or one like
	 * key= with an empty value, is skipped; a=b=c keeps key a with value b=c; a repeated key keeps
	 * its last value. A null query fails inside the try and yields an empty map.
	 */
	protected static Map<String,String> generateParametersMap(String query) {
		Map<String,String> parameters = new HashMap<String,String>();
		try {
			query = urlDecoder(query);
			String[] pairs = query.split("&");
			String key="", value="";
			for (String pair : pairs) {
			   	String[] nameValue = pair.split("=");
			   	if(nameValue.length == 2) {
			    	key=nameValue[0];
			    	value=nameValue[1];
			   	}
			   	else if(nameValue.length > 2) {
		    		key=nameValue[0];
		    		value=pair.substring(key.length()+1);
		    	}
			   	else continue;
				   	
			   	parameters.put(key, value);
			}   
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return parameters;
	}

	/**
	 * A % not followed by two hex digits becomes %25 and every + becomes %2B, so stray percent
	 * signs don't make URLDecoder throw and a plus stays a plus instead of a space; for example
	 * 50%+x becomes 50%25%2Bx and decodes to 50%+x. On failure the text from the last finished
	 * step is returned, which is null for null input.
	 */
	public static String urlDecoder(String text) {
		String outputText = text;
    	try {
		    String regex="%(?![0-9a-fA-F]{2})";
		    outputText = outputText.replaceAll(regex, "%25");
		    outputText = outputText.replaceAll("\\+", "%2B");
			outputText = URLDecoder.decode(outputText,"utf-8");
			
    	} catch (Exception e) {
			e.printStackTrace();
		}
    	return outputText;
	}
	
	/**
	 * Builds "<- METHOD URI?query" and, when a JSON body is given, appends it on a new line
	 * indented by two spaces.
	 */
	protected static String logRequest(HttpServletRequest request, JSONObject requestJSON) {
		String output = "<- ";
		output += request.getMethod();
		output += " ";
		output += request.getRequestURI();
		if (request.getQueryString() != null) {
			output += "?"+request.getQueryString();
		}
		if (requestJSON != null) {
			output += "\n"+requestJSON.toString(2);
		}
		return output;
	}
	
	protected static String logRequest(HttpServletRequest request) {
		 return logRequest(request,null);
	}
	
	/**
	 * Builds "-> STATUS", for example "-> 200", followed by the body indented by two spaces when
	 * one is given.
	 */
	protected static String logResponse(int status, JSONObject responseJSON) {
		String output = "-> ";
		output += status;
		if (responseJSON != null) {
			output += "\n"+responseJSON.toString(2);
		}
		return output;
	}

	
}
