/*
 * Operations the HTTP servlets delegate to once a request path has been parsed. Each returns a
 * JSON body or nothing. Failures are reported as EPOSAlmarApplication, whose status code becomes
 * the HTTP response status.
 */
package pl.com.galnolix.posalmar;

import java.util.Map;

import org.json.JSONObject;

public interface IPOSAlmarApplication {
	
	JSONObject getContractor(String contractorTaxID) throws EPOSAlmarApplication;
	
	JSONObject getProductById(String hexIdentifier) throws EPOSAlmarApplication;
	
	JSONObject getProductByIds(String... hexIdentifiers) throws EPOSAlmarApplication;

	JSONObject getProductByCode(String productCode) throws EPOSAlmarApplication;
	
	JSONObject getProductByCodes(String... productCodes) throws EPOSAlmarApplication;
	
	JSONObject getProductTable(Map<String,String> params) throws EPOSAlmarApplication;
	
	JSONObject postOrderCalculate(JSONObject object) throws EPOSAlmarApplication;

	void postOrderFinalize(JSONObject object) throws EPOSAlmarApplication;

	void postPrinterDailyReport(JSONObject object) throws EPOSAlmarApplication;

}
