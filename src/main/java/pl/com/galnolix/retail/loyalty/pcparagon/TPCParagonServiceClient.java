package pl.com.galnolix.retail.loyalty.pcparagon;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.util.logging.Level;

import org.json.JSONObject;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcloyaltyinterface.EPCLoyaltyInterfaceException;
import pl.com.galnolix.pcloyaltyinterface.IPCLoyaltyBase64Coder;
import pl.com.galnolix.utilities.comm.json.EJsonCommException;
import pl.com.galnolix.utilities.comm.json.TJsonCommClient;
import pl.com.galnolix.utilities.comm.json.TJsonCommProperty;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.xml.IXMLHandlerCreator;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;

/**
 * Klient serwisu PC-Paragon: wysyłanie paragonów i sprawdzanie połączenia. 
 */

public class TPCParagonServiceClient {

	/**
	 * The base64 coder is used only to encode the token digest.
	 */
	private final IPCLoyaltyBase64Coder base64Coder;

	
	private int posNo;
	private volatile int shopNo;
	private String hostAddress;
	
	private String tenant = ""; //$NON-NLS-1$
	
	public static final String PROTOCOL_VER = "1.0.0"; //$NON-NLS-1$

	
	private TJsonCommClient jsonClient;	
	/**
	 * Journal do logowania komunikatów
	 */
	private IEventJournal log;

	private String tokenInstKey;

	/**
	 * Every constructor overwrites this, so the last client built is the one returned by
	 * getInstanceTPCParagonServiceClient().
	 */
	private static TPCParagonServiceClient instanceTPCParagonServiceClient;
	
	/** Ctor
	 * @param host 						adres hosta
	 * @param connectTimeoutSecInteger	<code>Integer</code>: timeout na nawiązanie połączenia z serwerem
	 * @param readTimeoutSecInteger		<code>Integer</code>: timeout na oczekiwanie na odpowiedź z serwera
	 * @param posNo						nr kasy
	 * @param shopNo					nr sklepu
	 * @param tenant					'tenant' spółki
	 * @param tokenInstKey				klucz instalacji
	 * @param log						journal do logowania komunikatów
	 * @throws EXMLCommException 
	 */
	public TPCParagonServiceClient(String host, int connectTimeoutSecInteger, int readTimeoutSecInteger, String posNo, int shopNo, String tenant, 
			String tokenInstKey,
			IPCLoyaltyBase64Coder base64Coder,
			IXMLHandlerCreator xmlHandlerCreator,
			IEventJournal log) throws EXMLCommException {

		// If the JSON client cannot be created, the exception is only printed, jsonClient stays
		// null, and construction still succeeds.
		try {
			jsonClient = new TJsonCommClient(host, connectTimeoutSecInteger, readTimeoutSecInteger, log, xmlHandlerCreator);
		} catch (EJsonCommException e) {
			e.printStackTrace();
		}
		this.log = log;
		
		// A null posNo leaves the field at 0. A non-numeric value throws NumberFormatException.
		if (posNo != null)
			this.posNo = Integer.parseInt(posNo);
		this.shopNo = shopNo;
		this.tenant = tenant;
		this.tokenInstKey = tokenInstKey;
		this.base64Coder = base64Coder;

		TPCParagonServiceClient.instanceTPCParagonServiceClient = this;
	}

	/**
	 * Konstruktor pobierający timeouty połączenia (w sekundach) z ISIngleSectionConfigParams.
	 * 
	 * @param pcLoyaltyParams
	 * @param hostAddress				adres hosta
	 * @param posNo						nr kasy
	 * @param shopNo					nr sklepu
	 * @param tenant					'tenant' spółki
	 * @param base64Coder
	 * @param log						journal do logowania komunikatów
	 * @throws EPCLoyaltyInterfaceException 
	 */
	public TPCParagonServiceClient(ISIngleSectionConfigParams pcLoyaltyParams,
			String hostAddress, String posNo, int shopNo, String tenant, 
			String tokenInstKey,
			IPCLoyaltyBase64Coder base64Coder,
			IXMLHandlerCreator xmlHandlerCreator,
			IEventJournal log) throws EPCLoyaltyInterfaceException {
		
		// The configured values are in seconds and default to 10 s and 30 s. They are multiplied
		// by 1000 below, so 10 becomes 10000.
		int connectTimeoutSecInteger = pcLoyaltyParams.readParamAsIntWithDefault("COM_ConnectTimeoutSec", 10); //$NON-NLS-1$
		int readTimeoutSecInteger = pcLoyaltyParams.readParamAsIntWithDefault("COM_ReadTimeoutSec", 30); //$NON-NLS-1$
		
		this.hostAddress = hostAddress;
		this.log = log;
		// There is no null check here, so a null posNo throws NumberFormatException.
		this.posNo = Integer.parseInt(posNo);
		this.shopNo = shopNo;
		this.tenant = tenant;
		this.tokenInstKey = tokenInstKey;
		this.base64Coder = base64Coder;

		try {
			jsonClient = new TJsonCommClient(hostAddress, connectTimeoutSecInteger*1000, readTimeoutSecInteger*1000, log, xmlHandlerCreator);
		} catch (EJsonCommException e) {
			e.printStackTrace();
		}
		TPCParagonServiceClient.instanceTPCParagonServiceClient = this;

	}

	/** Wysyła do Pc-Paragon serwis paragon (w formacie json).
	 *  Jeżeli kod odpowiedzi jest inny niż 201, zgłasza wyjątek TPcParagonVerifyPacketException.
	 * 
	 * @param pCParagonPosReceiptModel
	 * @return odpowiedź HTTP z serwisu
	 * @throws EJsonCommException
	 * @throws TPcParagonVerifyPacketException 
	 */
	public TJsonCommClient.THTTPResponse sendReceipt(TPCParagonPosReceiptModel pCParagonPosReceiptModel) throws EJsonCommException, TPcParagonVerifyPacketException{

		// The client's posNo and shopNo overwrite the model's values, and this must happen before
		// asJson() so they are serialized.
		pCParagonPosReceiptModel.setPosNo(posNo);
		pCParagonPosReceiptModel.setShopNo(shopNo);
		
		JSONObject jSONObject = pCParagonPosReceiptModel.asJson();
		log.logEvent(Level.FINER, "Rozpoczecie wysylania paragonu nr: " + pCParagonPosReceiptModel.getDocNo());

		String methodPath = "/restpos/api1/receipt"; //$NON-NLS-1$
		TJsonCommClient.THTTPResponse response = null;
		// Only 201 counts as success. It is passed to sendAndReceive and is checked again below.
		int[] succes_response_code = new int[1];
		succes_response_code[0] = 201;

		response = jsonClient.sendAndReceive(methodPath, jSONObject, createHeaders(), succes_response_code, "POST", true); //$NON-NLS-1$
			
		
		if(response.respCode != succes_response_code[0]){
			// Wyjatek obsluguje blad HTTP
			log.logEvent(Level.SEVERE, "Blad podczas wysylania paragonu nr: " + pCParagonPosReceiptModel.getDocNo() + " do serwisu PcParagon." + " ErrorCode = " + response.respCode + ".  ErrorMessage = " + response.body); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			// poinformuj o tym ten co wywolal
			throw new TPcParagonVerifyPacketException(response.respCode, "Odpowiedz z serwisu PcParagon niezgodna z oczekiwaną ", response.body);
		}
		
		// wszystko ok:
		log.logEvent(Level.FINER, "Zakonczenie wysylania paragonu nr: " + pCParagonPosReceiptModel.getDocNo());

		return response;
	}

	/**
	 * Parametry nagłówka.
	 * 
	 * @return
	 */
	private TJsonCommProperty[] createHeaders() {
		TJsonCommProperty[] headers = new TJsonCommProperty[2];
		headers[0] = new TJsonCommProperty("content-type", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
		// The token carries the current timestamp, so the headers are rebuilt for every request.
		headers[1] = new TJsonCommProperty("token", createToken()); //$NON-NLS-1$
		return headers;
	}

	/** Tworzy token do nagłówka wysyłki.
	 * 
	 * @return
	 */
	private String createToken() {
		
		String token = ""; //$NON-NLS-1$
		// The timestamp is 14 digits, for example 20240131235959.
		String dateTime = TDateTimeFactory.createDateTime().toStringFormatted("yyyyMMddHHmmss"); //$NON-NLS-1$
		
		// A null or blank installation key gives an empty token, and the request is still sent
		// with it.
		if (tokenInstKey == null || tokenInstKey.trim().length()==0){
			return token;
		}

		// This is the hash input: tenant, then timestamp, then key. A null tenant is concatenated
		// as "null".
		String tokenHash = tenant + dateTime + tokenInstKey;
		
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-256"); //$NON-NLS-1$
			sha.update(tokenHash.getBytes("UTF-8")); //$NON-NLS-1$

			String tokenFixedParam =  base64Coder.encodeToString(sha.digest());

			// The sent token is the tenant, the same timestamp that was hashed, and the encoded
			// 32-byte SHA-256 digest. If anything throws, the token stays empty.
			token = tenant + dateTime + tokenFixedParam;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}

	/**Statyczny dostęp do instancji klienta
	 * 
	 * @return <code>TPCParagonServiceClient</code> - instacja klienta
	 */
	public static TPCParagonServiceClient getInstanceTPCParagonServiceClient() {
		return instanceTPCParagonServiceClient;
	}

	public TPcParagonPingReceiveModel pingRequest() throws TPcParagonVerifyPacketException, EJsonCommException, SocketTimeoutException{
		
		log.logEvent(Level.FINER, "Rozpoczecie sprawdzania połączenia z modułem PC-Paragon"); //$NON-NLS-1$

		String methodPath = "/restpos/api1/ping"; //$NON-NLS-1$
		TJsonCommClient.THTTPResponse response = null;
		// Both 200 and 201 are passed to receiveGet, but below only 200 is treated as success, so
		// 201 still throws.
		int[] succes_response_code = new int[2];
		succes_response_code[0] = 200;
		succes_response_code[1] = 201;

		response = jsonClient.receiveGet(methodPath, succes_response_code, true);
		if(response.respCode != 200){
			// Blad HTTP
			log.logEvent(Level.SEVERE, "Blad sprawdzania połączenia z modułem PC-Paragon."+ " ErrorCode = " + response.respCode + ".  ErrorMessage = " + response.body); //$NON-NLS-1$ //$NON-NLS-2$
			// poinformuj o tym ten co wywolal
			throw new TPcParagonVerifyPacketException(response.respCode, "Odpowiedz z serwisu PcParagon niezgodna z oczekiwaną ", response.body); //$NON-NLS-1$
		}
		
		// wszystko ok:
		log.logEvent(Level.FINER, "Zakonczenie sprawdzania połączenia z modułem PC-Paragon"); //$NON-NLS-1$
		
		// If the body cannot be mapped, for example because of an unknown key (which ObjectMapper
		// rejects by default), the exception is printed and the method returns null, so callers
		// must handle null.
		ObjectMapper mapper = new ObjectMapper();
		try {
			return mapper.readValue(response.body, TPcParagonPingReceiveModel.class);
		} catch (JsonMappingException e) {
			
			e.printStackTrace();
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		
		return null;
		
	}
}
