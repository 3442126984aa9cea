/*
 * Handles POST /scoapi/order/calculate and /scoapi/order/finalize. The JSON request body is passed
 * to postOrderCalculate, whose result is written back, or to postOrderFinalize, which answers 200
 * with no body. Any other path, or an application failure, returns a JSON error with the
 * exception's status.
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
import pl.com.galnolix.stela.tools.TTools;

public class TPosAlmarServletOrder extends HttpServlet {

    private static final long serialVersionUID = -9042863646883807757L;
	/**
	 * Constants are lowercase and compared with the lowercased path segment, so "/Calculate"
	 * matches too.
	 */
	private static final String REQUEST_CALCULATE_DISCOUNTS = "calculate".toLowerCase();
	private static final String REQUEST_FINALIZE = "finalize".toLowerCase();
	
	private IPOSAlmarApplication a_posApplication;
	private IEventJournal a_log;
	
    TPosAlmarServletOrder(IPOSAlmarApplication posApplication, IEventJournal logger){
    	a_posApplication=posApplication;
    	a_log=logger;
    }

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			String[] parsedPath=TTools.strSplit(request.getPathInfo(), "/");
			// The body is read before the path is checked, so bad requests are still logged with
			// their content.
			JSONObject request_json = TPosAlmarTools.generateJSON(a_log,request.getInputStream());
			JSONObject response_json=null;
			a_log.logEvent(Level.FINE, TPosAlmarTools.logRequest(request,request_json));
			// Two parts means path info such as "/calculate"; any extra segment falls through to
			// the 400 branch.
			if (parsedPath.length==2 && REQUEST_CALCULATE_DISCOUNTS.equals(parsedPath[1].toLowerCase()))  response_json=a_posApplication.postOrderCalculate(request_json);
			else if (parsedPath.length==2 && REQUEST_FINALIZE.equals(parsedPath[1].toLowerCase()))  a_posApplication.postOrderFinalize(request_json);
			else throw new EPOSAlmarApplication("Zły format zapytania",HttpStatus.BAD_REQUEST_400);
			// For finalize response_json stays null, so the log shows no body and the 200 response
			// is written with a content type but empty.
			a_log.logEvent(Level.FINE, TPosAlmarTools.logResponse(HttpStatus.OK_200,response_json));
			response.setContentType("application/json");
			response.setStatus(HttpStatus.OK_200);
			if (response_json!=null) response.getWriter().print(response_json.toString());
		} catch (EPOSAlmarApplication e){
			a_log.logEvent(Level.FINE, TPosAlmarTools.logResponse(e.getResponseCode(),e.getAsJSON(request.getRequestURI())));
			response.setContentType("application/json");
			response.setStatus(e.getResponseCode());
			response.getWriter().print(e.getAsJSON(request.getRequestURI()).toString());					
		}
	}

}
