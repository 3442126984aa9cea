/*
 * Reads its configuration once in the constructor, then creates customer sessions by asking the
 * server about a card. Every server call goes through request, which stamps the body with pos_id,
 * signs it and posts it with TJsonCommClient. Card sessions hold a TProfitCardCardInfo built from
 * the answer, and TProfitCardLoyPointsSession calls request for transactions.
 */
package pl.com.galnolix.retail.loyalty.profitcard;

import java.util.logging.Level;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.loyalty.ALoyaltyServiceBase;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.IDefaultLoyaltyServiceDataProvider;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyUserInterface;
import pl.com.galnolix.retail.loyalty.IRuleManager;
import pl.com.galnolix.retail.customers.ICustomerCardFormatListEditor;
import pl.com.galnolix.retail.customers.ICustomerListEditor;
import pl.com.galnolix.utilities.comm.json.EJsonCommException;
import pl.com.galnolix.utilities.comm.json.TJsonCommClient;
import pl.com.galnolix.utilities.comm.json.TJsonCommProperty;

/**
 * Usługa lojalnościowa ProfitCard (sekcja "ProfitCardLoyaltyService", klucze
 * TProfitCardConfigurableDevice: COM_Host, priv_key, pos_id), rejestrowana w puli jako
 * "ProfitCardLoyalty". Sesja karty powstaje po zapytaniu serwera o kartę; punkty za transakcję
 * nalicza serwer (TProfitCardLoyPointsSession). Zapytania to JSON metodą POST na COM_Host + ścieżka,
 * z numerem kasy (pos_id) i podpisem w nagłówku X-Signature: SHA-256 (hex) klucza priv_key i treści.
 */
public class TProfitCardLoyService extends ALoyaltyServiceBase {

	public static final String NAME = "ProfitCardLoyalty";
	static final String PATH_CARD = "api/card";
	static final String PATH_TRANSACTION = "api/transaction";

	/** Dziennik zdarzeń sesji ProfitCard. */
	final IEventJournal log;
	private final String cfgPrivKey;
	private final String cfgPosId;
	private final TJsonCommClient client;

	public TProfitCardLoyService(IRuleManager ruleManager, IDefaultLoyaltyServiceDataProvider dataProv,
			ICustomerCardFormatListEditor.ICustomerCardFormatDs fmtDs, ICustomerListEditor.ICustomerDataSource custDs,
			ILoyaltyUserInterface ui, IEventJournal eventLog, ISIngleSectionConfigParams params) {
		super(ruleManager, dataProv, fmtDs, custDs, ui, false, false, eventLog, 0);
		log = eventLog;
		// Missing keys fall back to empty strings rather than failing construction.
		cfgPrivKey = params.readParamAsStringWithDefault("priv_key", "");
		cfgPosId = params.readParamAsStringWithDefault("pos_id", "");
		try {
			// If the client cannot be created, construction aborts with an unchecked
			// IllegalStateException that wraps the cause.
			client = new TJsonCommClient(params.readParamAsStringWithDefault("COM_Host", "0.0.0.0"), 10000, 30000, eventLog, null);
		} catch (EJsonCommException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Zapytanie do serwera ProfitCard; zwraca odpowiedź JSON. */
	JSONObject request(String path, JSONObject body) throws ELoyaltyException {
		// Adds pos_id into the caller's own object before signing, so both the signature and the
		// sent body include it. Reusing a body overwrites the key.
		body.put("pos_id", cfgPosId);
		// The signature is the SHA-256 hex of the key text joined directly to the body's JSON
		// text, so the server must hash the same serialization.
		String signature = DigestUtils.sha256Hex(cfgPrivKey + body);
		try {
			// Sends the signature header with a POST and parses the reply body as a JSON object. A
			// reply that is not a JSON object raises JSONException, which is handled below.
			return new JSONObject(client.sendAndReceive(path, body, new TJsonCommProperty[]{new TJsonCommProperty("X-Signature", signature)},
					new int[0], "POST", true).body);
		} catch (EJsonCommException | JSONException ex) {
			// Communication and parse errors are logged at WARNING and rethrown as one
			// ELoyaltyException carrying the cause's message.
			log.logEvent(Level.WARNING, "ProfitCard: " + ex.getMessage());
			throw new ELoyaltyException("Błąd komunikacji z serwisem ProfitCard: " + ex.getMessage());
		}
	}

	/** Sesja bez karty: nieprzyjęta, nie bierze udziału w transakcji. */
	@Override
	public ILoyaltyCustomerSession createDefaultCustomerSession() {
		return new TProfitCardLoyCustomerSession(this, false, "", null, "");
	}

	/**
	 * Sesja karty przyjęta, gdy serwer odpowiedział na zapytanie o kartę; kod odpowiedzi karty
	 * sprawdza weryfikacja transakcji. Bez odpowiedzi - sesja nieprzyjęta z przyczyną błędu.
	 */
	@Override
	public ILoyaltyCustomerSession createCustomerSession(String cardCode, boolean requireAuthentication) {
		try {
			// The card query sends only the card number, with pos_id added by request.
			JSONObject answer = request(PATH_CARD, new JSONObject().put("card_number", cardCode));
			return new TProfitCardLoyCustomerSession(this, true, cardCode, new TProfitCardCardInfo(cardCode, answer), "");
		} catch (ELoyaltyException ex) {
			// Failure does not throw; the card code and the error text go into the rejected
			// session.
			return new TProfitCardLoyCustomerSession(this, false, cardCode, null, ex.getMessage());
		}
	}

	@Override
	public ILoyaltyCustomerSession createCustomerSession(ICustomer customer) throws ELoyaltyException {
		// Always refused, since sessions come only from card codes.
		throw new ELoyaltyException("Serwis ProfitCard obsługuje tylko karty klientów.");
	}

	@Override
	public ILoyaltyCustomerSession createCustomerSession(IPinpad.IPinpadVerifyInfo pinpadVerifyInfo, boolean requireAuthentication) {
		// The PAN read by the pinpad is used as the card code for the same card query.
		return createCustomerSession(pinpadVerifyInfo.getCardPAN(), requireAuthentication);
	}

	@Override
	public String getNameUnique() {
		return NAME;
	}

	@Override
	public String getNameTitle() {
		return "System lojalno\u015bciowy ProfitCard";
	}
}
