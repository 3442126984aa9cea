/*
 * A catch-all servlet that answers every HTTP method with 405 and a JSON error body. Each doX
 * override routes to doAll, so HttpServlet's own handling of these methods never runs. doAll reads
 * and logs the request body first and then raises the error, which the same catch branch used by
 * the other servlets turns into the response.
 */
package pl.com.galnolix.posalmar;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.http.HttpStatus;
import org.json.JSONObject;

import pl.com.galnolix.eventlog.IEventJournal;

public class TPosAlmarServletNotSupported extends HttpServlet {
    
	private static final long serialVersionUID = -9042863646883807757L;
	
	private IEventJournal a_log;
	
	TPosAlmarServletNotSupported(IEventJournal logger){
		a_log=logger;
    }
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doAll(request, response);
    }

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doAll(request, response);
	}

	@Override
	protected void doOptions(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doAll(request, response);
	}

	@Override
	protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doAll(request, response);
	}

	@Override
	protected void doHead(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doAll(request, response);
	}

	@Override
	protected void doTrace(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doAll(request, response);
	}

	@Override
	protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doAll(request, response);
	}

	/**
	 * The body is parsed only so it can appear in the log; the throw always happens, which sends
	 * every request through the shared error-writing branch.
	 */
	protected void doAll(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			JSONObject request_json = TPosAlmarTools.generateJSON(a_log,request.getInputStream());
			a_log.logEvent(Level.FINE, TPosAlmarTools.logRequest(request,request_json));
			throw new EPOSAlmarApplication("Niewspierany rozkaz",HttpStatus.METHOD_NOT_ALLOWED_405);
		} catch (EPOSAlmarApplication e){
			a_log.logEvent(Level.FINE, TPosAlmarTools.logResponse(e.getResponseCode(),e.getAsJSON(request.getRequestURI())));
			response.setContentType("application/json");
			response.setStatus(e.getResponseCode());
			response.getWriter().print(e.getAsJSON(request.getRequestURI()).toString());					
			return;
		}
	}

}
