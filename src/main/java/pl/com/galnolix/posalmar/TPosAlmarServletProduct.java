/*
 * Answers GET requests for product data by reading the request path, choosing one of five lookups
 * on the application object, and writing the JSON result with status 200. The path picks the
 * lookup: one product ID, a comma list of IDs, one code, a comma list of codes, or a table query
 * whose filters come from the query string. Each request and response is written to the event
 * journal at FINE level. An EPOSAlmarApplication thrown by a lookup or by the path check becomes a
 * JSON error body sent with that exception's status code.
 */
package pl.com.galnolix.posalmar;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Synchronizacja produktów:
 *
 * GET /product/productId/20334
 * 			/product/productIds/20334,20335,20336
 * 			/product/code/5909990660827
 * 			/product/codes/5909990660827,5909990660828,5909990660829
 * 			/product/table?categoryId=1003&startRow=1&recordCount=50
 * 			/product/table?supplierId=GS01
 * 			/product/table?categoryId=1001&supplierId=GS01
 * 			/product/table?modifiedDate=16-12-2021
 * 			/product/table?categoryId=1001&supplierId=GS01&modifiedDate=16-12-2021
 */
public class TPosAlmarServletProduct extends HttpServlet {
	
	private static final long serialVersionUID = 4296425303681768451L;
	
	
	// Wartości wymagane przez ARcusa-POSAlmara dla zapytań o produkty
	private static final String REQUEST_PRODUCT_ID = "productId".toLowerCase();
	private static final String REQUEST_PRODUCT_IDS = "productIds".toLowerCase();
	private static final String REQUEST_CODE = "code".toLowerCase();
	private static final String REQUEST_CODES = "codes".toLowerCase();
	private static final String REQUEST_TABLE = "table".toLowerCase();
	
	// referencja do głównej kontrolki (data modul apliakcji)
	private IPOSAlmarApplication posApplication;
	
	// referencja do dziennika zdażeń
	private IEventJournal log;

	/**
	 * Takes the application object that runs the lookups and the journal used for logging; the
	 * class has no no-argument constructor, so whatever creates the servlet must supply both.
	 */
	TPosAlmarServletProduct(IPOSAlmarApplication posApplication,
                            IEventJournal log) {
		this.posApplication = posApplication;
		this.log = log;
	}

	@Override
	protected void doGet(HttpServletRequest request,
                         HttpServletResponse response) throws ServletException, IOException {
		try {
			// The branches below read the keyword from element 1 and any value from element 2; the
			// single and list lookups expect three elements and the table query expects two.
			String[] requestParameters = TTools.strSplit(request.getPathInfo(), "/");
			JSONObject jsonResponse;
			
			this.log.logEvent(Level.FINE, TPosAlmarTools.logRequest(request));
						
			// The keyword constants are lowercased once and each incoming segment is lowercased
			// before comparison, so /PRODUCTID/20334 and /productId/20334 take the same branch.
			if (requestParameters.length == 3 &&
					REQUEST_PRODUCT_ID.equals(requestParameters[1].toLowerCase())) {
				String productId = requestParameters[2];
				jsonResponse = this.posApplication.getProductById(productId);
			}
			else if(requestParameters.length == 3 &&
					REQUEST_PRODUCT_IDS.equals(requestParameters[1].toLowerCase())) {
				// The value segment is split on commas, so /productIds/20334,20335 passes two IDs
				// in one call.
				String[] productIds = TTools.strSplit(requestParameters[2], ",");
				jsonResponse = this.posApplication.getProductByIds(productIds);
			}
			else if(requestParameters.length == 3 &&
					REQUEST_CODE.equals(requestParameters[1].toLowerCase())) {
				String code = requestParameters[2];
				jsonResponse = this.posApplication.getProductByCode(code);
			}
			else if(requestParameters.length == 3 &&
					REQUEST_CODES.equals(requestParameters[1].toLowerCase())) {
				String[] codes = TTools.strSplit(requestParameters[2], ",");
				jsonResponse = this.posApplication.getProductByCodes(codes);
			}
			else if(requestParameters.length == 2 &&
					REQUEST_TABLE.equals(requestParameters[1].toLowerCase())){
				// Only the table query reads the query string; for example
				// categoryId=1001&supplierId=GS01 becomes a map with those two entries.
				Map<String,String> parameters = TPosAlmarTools.generateParametersMap(request.getQueryString());
				jsonResponse = this.posApplication.getProductTable(parameters);
			}
			else
			{
				// Any other path shape, such as an unknown keyword or a value segment after
				// /table, ends here and is answered by the catch below with status 400.
				throw new EPOSAlmarApplication("Zły format zapytania",
						HttpServletResponse.SC_BAD_REQUEST);
			}
			// The response is logged before it is written, and the content type and status are set
			// before the body is printed.
			this.log.logEvent(Level.FINE, TPosAlmarTools.logResponse(HttpServletResponse.SC_OK, jsonResponse));
			response.setContentType("application/json");
			response.setStatus(HttpServletResponse.SC_OK);
			response.getWriter().print(jsonResponse.toString());
		} catch (EPOSAlmarApplication e) {
			// The error is turned into JSON that carries the request URI; exceptions of other
			// types are not caught here and leave this method.
			this.log.logEvent(Level.FINE, TPosAlmarTools.logResponse(e.getResponseCode(), e.getAsJSON(request.getRequestURI())));
			response.setContentType("application/json");
			response.setStatus(e.getResponseCode());
			response.getWriter().print(e.getAsJSON(request.getRequestURI()).toString());
		}
	}

}
