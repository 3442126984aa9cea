/*
 * Sends receipt data as JSON POST requests to a remote signing service and checks that each reply
 * has HTTP status 200. The constructor stores the POS, shop, cash-box and token settings, builds a
 * JSON client whose timeouts come from configuration, and publishes itself as the static instance.
 * sendPackage stamps the cash-box and POS-system ids on a receipt model, posts it to the sign
 * endpoint and throws TFiscaltrustVerifyPacketException on any other status.
 * sendDailyClosingReceipt builds a closing receipt through sendPackage and hands the returned
 * signatures and receipt identification to the data provider. The static echoTest and
 * sendRegisterOperationReceipt methods each build their own client with fixed timeouts of 10 and
 * 30 seconds.
 */
package pl.com.galnolix.fiscalprinter.fiscaltrust;

import java.net.HttpURLConnection;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcloyaltyinterface.EPCLoyaltyInterfaceException;
import pl.com.galnolix.pcloyaltyinterface.IPCLoyaltyBase64Coder;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.comm.json.EJsonCommException;
import pl.com.galnolix.utilities.comm.json.TJsonCommClient;
import pl.com.galnolix.utilities.comm.json.TJsonCommProperty;
import pl.com.galnolix.utilities.xml.IXMLHandlerCreator;

public class TFiscaltrustServiceClient {
	private final IPCLoyaltyBase64Coder base64Coder;
	private String posNo;
	/**
	 * Declared volatile so that a write made on one thread is seen by other threads; in this class
	 * it is only written by the constructor.
	 */
	private volatile String shopNumber;
	private String tenant = "";
	public static final String PROTOCOL_VER = "1.0.0";
	private TJsonCommClient jsonClient;
	private IEventJournal log;
	private String hostAddress;
	/**
	 * createHeaders calls length() on this value and on accessToken, so neither may be null; an
	 * empty string leaves both auth headers out.
	 */
	private String cashBoxId = "";
	private String accessToken = "";
	public static final String posSystemId = "b3b4170a-6701-eb11-a813-000d3a49e872";
	/**
	 * Holds the most recently constructed client, because each constructor call overwrites it.
	 */
	private static TFiscaltrustServiceClient instanceFiskaltrustServiceClient;
	IFiscaltrustServiceDataProvider fiscaltrustServiceDataProvider;

	public TFiscaltrustServiceClient(ISIngleSectionConfigParams configParams, String service_url, String posNo, String shopNumber, String tenant, IPCLoyaltyBase64Coder base64Coder,
			IXMLHandlerCreator xmlHandlerCreator, IEventJournal log, String cashBoxId, String accessToken, IFiscaltrustServiceDataProvider fiscaltrustServiceDataProvider) throws EPCLoyaltyInterfaceException {
		// Both timeouts are read in seconds and turned into milliseconds below, so the defaults of
		// 10 and 30 become 10000 and 30000 ms.
		int connectTimeoutSec = configParams.readParamAsIntWithDefault("COM_ConnectTimeoutSec", 10);
		int readTimeoutSec = configParams.readParamAsIntWithDefault("COM_ReadTimeoutSec", 30);
		
		hostAddress = service_url;
		this.log = log;
		this.posNo = posNo;
		this.shopNumber = shopNumber;
		this.tenant = tenant;
		this.base64Coder = base64Coder; 
		this.cashBoxId = cashBoxId; 
		this.accessToken = accessToken;
		this.fiscaltrustServiceDataProvider = fiscaltrustServiceDataProvider;
	
		
		try {
			this.jsonClient = new TJsonCommClient(service_url, connectTimeoutSec*1000, readTimeoutSec*1000,  log, xmlHandlerCreator);
		} catch (EJsonCommException e) {			
			e.printStackTrace();
		}
		
		
		// Registered only at the end of construction, so getInstanceFiskaltrustServiceClient
		// returns null until the first client has been built.
		instanceFiskaltrustServiceClient = this;
			
	}
	
	

	/**
	 * Returns the raw reply only when its status is 200; callers such as sendDailyClosingReceipt
	 * parse the body themselves.
	 */
	public TJsonCommClient.THTTPResponse sendPackage(TFiscaltrustReceiptModel model, boolean isWithoutPrinting) throws EJsonCommException, TFiscaltrustVerifyPacketException {
		model.setFtCashBoxID(cashBoxId);
		model.setFtPosSystemId(posSystemId); //posSystemId
		
		String pos = "";
		// When printing, the reference gets the "posNo:" prefix unless it already contains it,
		// e.g. posNo "3" turns "A17" into "3:A17" and leaves "3:A17" as it is.
		if (!isWithoutPrinting) {
			if (!model.getCbReceiptReference().contains(posNo + ":"))
				pos = posNo + ":";
			 model.setCbReceiptReference(pos + model.getCbReceiptReference());
		}
		
		// Serialised only after the ids and the reference are set, so the posted JSON carries
		// them.
		JSONObject j = model.asJson();

		log.logEvent(Level.FINER, "Fiscaltrust - Rozpoczecie wysylania pakietu ");
    	String uri = "/json/v1/sign";
		
		TJsonCommClient.THTTPResponse httpResponse = null;
    	// Only 200 is passed as an expected code, and the status is still checked again below
    	// before the body is used.
    	httpResponse = jsonClient.sendAndReceive(uri, j, createHeaders(cashBoxId, accessToken), new int[] { HttpURLConnection.HTTP_OK }, "POST", true);
		
		// For any other status the code, the URI and the body are logged and then carried by the
		// exception.
		if (httpResponse.respCode != HttpURLConnection.HTTP_OK) {
			log.logEvent(Level.SEVERE, "Blad podczas wysylania pakietu do serwisu Fiskaltrust. ErrorCode = " + httpResponse.respCode
					+ ".  ErrorMessage = " + httpResponse.body);			
			throw new TFiscaltrustVerifyPacketException(httpResponse.respCode,
					"Response " + uri + " not as expected ",
					httpResponse.body);
		}	
	
		
		log.logEvent(Level.FINER, "Fiskaltrust - Zakonczenie wysylania pakietu ");

		return httpResponse;
	}
	
	/**
	 * Posts a fixed message to the echo endpoint as a connectivity check, so it returns 200
	 * whenever it returns at all.
	 */
	public static int echoTest(String service_url, String cashBoxId, String accessToken, IEventJournal log) throws EJsonCommException, TFiscaltrustVerifyPacketException {
		
		int connectTimeoutSec = 10;
		int readTimeoutSec = 30;
		
		
		TJsonCommClient jsonClient = null;
		try {
			// No XML handler creator is passed here; this client only exchanges JSON.
			jsonClient = new TJsonCommClient(service_url, connectTimeoutSec*1000, readTimeoutSec*1000,  log, null);
		} catch (EJsonCommException e) {			
			e.printStackTrace();
		}
		
		JSONObject j = new JSONObject().put("Message", "FiscaltrustEchoTest");
		String uri = "/json/v1/echo";
		TJsonCommClient.THTTPResponse httpResponse = null;
		httpResponse = jsonClient.sendAndReceive(uri, j, createHeaders(cashBoxId, accessToken), new int[] { HttpURLConnection.HTTP_OK }, "POST", true);
				
		if (httpResponse.respCode != HttpURLConnection.HTTP_OK) {
			log.logEvent(Level.SEVERE, "Blad podczas wysylania pakietu do serwisu Fiskaltrust. ErrorCode = " + httpResponse.respCode
					+ ".  ErrorMessage = " + httpResponse.body);			
			throw new TFiscaltrustVerifyPacketException(httpResponse.respCode,
					"Response " + uri + " not as expected ",
					httpResponse.body);
		}	
	
		
		log.logEvent(Level.FINER, "Fiscaltrust - Zakonczenie wysylania pakietu ");

		return httpResponse.respCode;
	}

	/**
	 * Builds a registration receipt without an instance, so it can run before a client exists;
	 * isInit picks between the "INIT" and "OutOfOperation" reference and its receipt case.
	 */
	public static int sendRegisterOperationReceipt(boolean isInit, String service_url, String cashBoxId, String accessToken, String terminalID, String shopName, IEventJournal log) throws EJsonCommException, TFiscaltrustVerifyPacketException {
		
		TFiscaltrustReceiptModel model =new TFiscaltrustReceiptModel(shopName);
		model.setFtCashBoxID(cashBoxId);
		model.setFtPosSystemId(posSystemId); //posSystemId
		model.setCbTerminalID(terminalID);
		model.setCbUser("Admin");
		// The moment is taken in UTC; setCbReceiptMoment adds the "Z".
		model.setCbReceiptMoment(LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_DATE_TIME));
		
		if (isInit) {
			model.setCbReceiptReference("INIT"); 
			model.setFtReceiptCase(Long.parseLong("4919338172267102211", 10));
		} else {
			model.setCbReceiptReference("OutOfOperation");
			model.setFtReceiptCase(Long.parseLong("4919338172267102212", 10));
		}
		
		int connectTimeoutSec = 10;
		int readTimeoutSec = 30;
		
		
		TJsonCommClient jsonClient = null;
		try {
			jsonClient = new TJsonCommClient(service_url, connectTimeoutSec*1000, readTimeoutSec*1000,  log, null);
		} catch (EJsonCommException e) {			
			e.printStackTrace();
		}
		
		JSONObject j = model.asJson();
		String uri = "/json/v1/sign";
		TJsonCommClient.THTTPResponse httpResponse = null;
		httpResponse = jsonClient.sendAndReceive(uri, j, createHeaders(cashBoxId, accessToken), new int[] { HttpURLConnection.HTTP_OK }, "POST", true);
				
		if (httpResponse.respCode != HttpURLConnection.HTTP_OK) {
			log.logEvent(Level.SEVERE, "Blad podczas wysylania pakietu do serwisu Fiskaltrust. ErrorCode = " + httpResponse.respCode
					+ ".  ErrorMessage = " + httpResponse.body);			
			throw new TFiscaltrustVerifyPacketException(httpResponse.respCode,
					"Response " + uri + " not as expected ",
					httpResponse.body);
		}	
	
		
		log.logEvent(Level.FINER, "Fiscaltrust - Zakonczenie wysylania pakietu ");

		return httpResponse.respCode;
	}
	
	
	/**
	 * Returns the signatures as "type;format;caption;data" strings and stores them, together with
	 * the receipt identification, under the two integers taken from udrId.
	 */
	public List<String> sendDailyClosingReceipt(String reference, String user, UdrIdentifier udrId) throws EJsonCommException, TFiscaltrustVerifyPacketException {
		// Stays at this placeholder unless the reply is parsed as far as ftReceiptIdentification,
		// so the finally block writes either the service's identification or this value.
		String receiptID="UNSENT_CORRECT";
		List<String> signatures = new ArrayList<String>();
		
		try {
			TFiscaltrustReceiptModel model =new TFiscaltrustReceiptModel();
			model.setFtReceiptCase(Long.parseLong("4919338172267102215", 10));
			model.setCbReceiptReference(reference);
			model.setFtCashBoxID(cashBoxId);
			model.setFtPosSystemId(posSystemId); //posSystemId
			model.setCbTerminalID(fiscaltrustServiceDataProvider.getPosNumber().toString());  //terminalID
			model.setCbUser(user);
			model.setCbArea(fiscaltrustServiceDataProvider.getShopName());
			model.setCbReceiptMoment(LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_DATE_TIME));
			
			signatures = new ArrayList<String>();
			
			// The true flag sends the reference exactly as given, without the POS-number prefix.
			TJsonCommClient.THTTPResponse httpResponse = sendPackage(model, true);
			JSONObject json = new JSONObject(httpResponse.body);
			
			
			receiptID = json.getString("ftReceiptIdentification");
			
			JSONArray jsonSign =  json.getJSONArray("ftSignatures");
			for(int i=0; i<jsonSign.length(); i++) {
				Long ftSignatureFormat = jsonSign.getJSONObject(i).getLong("ftSignatureFormat");
				// E.g. a signature with type 1 and format 3 becomes "1;3;" followed by its
				// Caption, a semicolon and its Data.
				signatures.add( Long.toString(jsonSign.getJSONObject(i).getLong("ftSignatureType")) + ';' + ftSignatureFormat + ';' 
						+ jsonSign.getJSONObject(i).getString("Caption") + ';' + jsonSign.getJSONObject(i).getString("Data") );
			}
			if (udrId != null) {
				try {
					// The first two entries of the integer array derived from udrId are used as
					// keys, the same ones the finally block uses.
					fiscaltrustServiceDataProvider.storeFtSignatures(signatures,
							TUdrIdFactory.createIdFactory().getIntTabFromId(udrId)[0],
							TUdrIdFactory.createIdFactory().getIntTabFromId(udrId)[1]);
				} catch (UdrException e) {
					e.printStackTrace();
					log.logEvent(Level.WARNING, e.getMessage());
					log.logEvent(Level.WARNING, e.getStackTrace().toString());
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			log.logEvent(Level.WARNING, e.getMessage());
			log.logEvent(Level.WARNING, e.getStackTrace().toString());
		} finally {
			// the receipt identification is stored even if sending failed
			try {
				// Runs after both success and failure, using the same two keys from udrId as
				// storeFtSignatures.
				fiscaltrustServiceDataProvider.updateExtPrinterNumber(TUdrIdFactory.createIdFactory().getIntTabFromId(udrId)[0], TUdrIdFactory.createIdFactory().getIntTabFromId(udrId)[1], receiptID);
			} catch (UdrException e) {
				e.printStackTrace();
				log.logEvent(Level.WARNING, e.getMessage());
				log.logEvent(Level.WARNING, e.getStackTrace().toString());
			}
		}
		return signatures;
	}


	/**
	 * The content-type header is always sent; cashboxid and accesstoken are added only when both
	 * values are non-empty, otherwise a one-element array is returned.
	 */
	private static TJsonCommProperty[] createHeaders(String cashBoxId, String accessToken) {
		
		if (cashBoxId.length()>0 && accessToken.length()>0) {
			TJsonCommProperty[] headersArr = new TJsonCommProperty[3];
			headersArr[0] = new TJsonCommProperty("content-type", "application/json");
			if (cashBoxId.length()>0) {
				headersArr[1] = new TJsonCommProperty("cashboxid", cashBoxId);
			}
			if (accessToken.length()>0) {
				headersArr[2] = new TJsonCommProperty("accesstoken", accessToken);
			}
			
			return headersArr;
		} else {
			TJsonCommProperty[] headersArr = new TJsonCommProperty[1];
			headersArr[0] = new TJsonCommProperty("content-type", "application/json");			
			return headersArr;			
		}
	}



	public static TFiscaltrustServiceClient getInstanceFiskaltrustServiceClient() {
		return instanceFiskaltrustServiceClient;
	}

	
	public IFiscaltrustServiceDataProvider getFiscaltrustServiceDataProvider() {
		return fiscaltrustServiceDataProvider;
	}

}
