/*
 * Answers GET /scoapi/contractor/nip/{taxId} with the JSON returned by getContractor and status
 * 200. A malformed path or an application failure becomes a JSON error body, built by
 * EPOSAlmarApplication, with that exception's status.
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

public class TPosAlmarServletContractor extends HttpServlet {

    private static final long serialVersionUID = 6085516195585358121L;
	private static final String NIP = "nip".toLowerCase();
	
	private IPOSAlmarApplication a_posApplication;
	private IEventJournal a_log;
	
    TPosAlmarServletContractor(IPOSAlmarApplication posApplication, IEventJournal logger){
    	a_posApplication=posApplication;
		a_log=logger;
    }

	@Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			// The check below expects three parts with "nip" second, as produced for path info
			// such as "/nip/1234567890".
			String[] parsedPath=TTools.strSplit(request.getPathInfo(), "/");
			a_log.logEvent(Level.FINE, TPosAlmarTools.logRequest(request));
			// The segment is compared after lowercasing, so "NIP" is also accepted; any other
			// shape is rejected with 400 before the application is called.
			if (parsedPath.length!=3 || !NIP.equals(parsedPath[1].toLowerCase())) throw new EPOSAlmarApplication("Zły format zapytania",HttpStatus.BAD_REQUEST_400);
			JSONObject result=a_posApplication.getContractor(parsedPath[2]);
			a_log.logEvent(Level.FINE, TPosAlmarTools.logResponse(HttpStatus.OK_200,result));
			response.setContentType("application/json");
			response.setStatus(HttpStatus.OK_200);
			response.getWriter().print(result.toString());
		} catch (EPOSAlmarApplication e){
			a_log.logEvent(Level.FINE, TPosAlmarTools.logResponse(e.getResponseCode(),e.getAsJSON(request.getRequestURI())));
			response.setContentType("application/json");
			response.setStatus(e.getResponseCode());
			response.getWriter().print(e.getAsJSON(request.getRequestURI()).toString());			
		}
	}

}
