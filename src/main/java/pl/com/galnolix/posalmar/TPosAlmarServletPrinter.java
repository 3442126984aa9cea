/*
 * Handles POST /scoapi/printer/dailyReport by passing the JSON request body to
 * postPrinterDailyReport and answering 200 with no body. A wrong path, or an application failure,
 * is answered with a JSON error body and the exception's status.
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

public class TPosAlmarServletPrinter extends HttpServlet {

    private static final long serialVersionUID = 4296425303681768451L;
	/**
	 * The constant becomes "dailyreport" and is compared with the lowercased segment, so any
	 * capitalisation of dailyReport matches.
	 */
	private static final String REQUEST_DAILY_REPORT = "dailyReport".toLowerCase();
	
	private IPOSAlmarApplication a_posApplication;
	private IEventJournal a_log;
	
    TPosAlmarServletPrinter(IPOSAlmarApplication posApplication, IEventJournal logger){
    	a_posApplication=posApplication;
    	a_log=logger;
    }

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			String[] parsedPath=TTools.strSplit(request.getPathInfo(), "/");
			JSONObject request_json = TPosAlmarTools.generateJSON(a_log,request.getInputStream());
			a_log.logEvent(Level.FINE, TPosAlmarTools.logRequest(request,request_json));
			// The check comes after the body is parsed and logged, so a bad path is logged with
			// its body and then rejected with 400.
			if (parsedPath.length!=2 || !REQUEST_DAILY_REPORT.equals(parsedPath[1].toLowerCase())) throw new EPOSAlmarApplication("Zły format zapytania",HttpStatus.BAD_REQUEST_400);
			a_posApplication.postPrinterDailyReport(request_json);
			// Success carries no body, so null is logged and nothing is printed to the writer.
			a_log.logEvent(Level.FINE, TPosAlmarTools.logResponse(HttpStatus.OK_200,null));
			response.setContentType("application/json");
			response.setStatus(HttpStatus.OK_200);
		} catch (EPOSAlmarApplication e){
			a_log.logEvent(Level.FINE, TPosAlmarTools.logResponse(e.getResponseCode(),e.getAsJSON(request.getRequestURI())));
			response.setContentType("application/json");
			response.setStatus(e.getResponseCode());
			response.getWriter().print(e.getAsJSON(request.getRequestURI()).toString());					
		}
	}

}
