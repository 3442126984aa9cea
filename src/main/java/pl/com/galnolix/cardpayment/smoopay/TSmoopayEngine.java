/*
 * Talks to a Smoopay REST endpoint over HTTP(S). The constructor reads the host, login, password
 * and timeout from config and builds a Basic authorization header. initPayment, initRefunds,
 * checkStatus and cancel each build a URL under the host and pass it to sendRequest. sendRequest
 * opens the connection, writes a form-encoded body when one is given, reads the whole response,
 * parses it with Gson into JsonResponse and tags it with the HTTP status code. The four request
 * methods log any failure at SEVERE and rethrow it as ECardPaymentException. The connection and
 * stream objects live in fields that each sendRequest call overwrites.
 */
package pl.com.galnolix.cardpayment.smoopay;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.encfile.EEncCryptException;
import pl.com.galnolix.encfile.TEncFileFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TSmoopayEngine {

	public enum status {
		pending, cancel, timeout, success
	}

	final String URL_BASE;

	final ISIngleSectionConfigParams configParams;
	final IEventJournal eventLog;
	/**
	 * Read in seconds from config but stored in milliseconds: the default 35 becomes 35000, which
	 * is used for both the connect and read timeouts.
	 */
	final int cfgTimeoutSec;

	/**
	 * HTTP Basic credentials built once in the constructor and sent on every request.
	 */
	private String basicAuth;

	HttpURLConnection conn = null;
	DataOutputStream dos = null;
	InputStream input = null;
	BufferedReader buffer = null;
	Gson gson = new Gson();

	TSmoopayEngine(ISIngleSectionConfigParams configParams, IEventJournal eventLog) {
		this.configParams = configParams;
		this.eventLog = eventLog;

		// Skonfigurowanie URL-a
		URL_BASE = this.configParams.readParamAsStringWithDefault("SPay_Host",
				"https://api.smoopay.com");

		// Skonfigurowanie logowania
		String login = this.configParams.readParamAsStringWithDefault("SPay_Login", "");
		String password = this.configParams.readParamAsStringWithDefault("SPay_Password", "");

		// Odczytanie timeout
		cfgTimeoutSec = this.configParams.readParamAsIntWithDefault("SPay_TimeoutSec", 35) * 1000;

		try {
			// If decryption fails, the warning is logged and the configured value is used as the
			// password exactly as read.
			password = TEncFileFactory.decryptPass(password); // deszyfrowanie hasła
		} catch (EEncCryptException e) {
			this.eventLog.logEvent(Level.WARNING, "Błąd podczas deszyfrowania hasła", e);
		}

		basicAuth = "Basic " + TTools.base64Encode(login + ":" + password);
	}

	/**
	 * Inicjalizacja płatności
	 */
	JsonResponse initPayment(INumber number, String currency) throws ECardPaymentException {

		// kwota w groszach
		String amount = number.multiply(TNumbersFactory.HUNDRED).toStringFormattedNoTrailingZeros(0)
				.toString();
		// The amount is sent in the smallest currency unit: 12.34 times 100, formatted with no
		// decimals, gives amount=1234, followed by the currency code.
		String body = String.format("amount=%s&currency=%s", amount, currency);

		try {

			URL myurl = new URL(getURLInit());
			eventLog.logEvent(Level.INFO, "Inicjalizacja płatności: " + number.toStringFormatted("0.00"));
			return sendRequest("POST", myurl, body);

		} catch (Exception e) {
			eventLog.logEvent(Level.SEVERE, e.getMessage(), e);
			throw new ECardPaymentException(
					"Błąd podczas inicjalizacji transakcji z Smoopay.\nSzczegóły w logu programu.",
					e);
		}
	}

	/**
	 * Inicjalizacja zwrotu
	 */
	JsonResponse initRefunds(INumber number, String currency, String orgTransactionUID, String orgReceiptNumber)
			throws ECardPaymentException {

		// kwota w groszach
		String amount = number.multiply(TNumbersFactory.HUNDRED).toStringFormattedNoTrailingZeros(0)
				.toString();
		// The refund body adds the original payment id and bill id, which link the refund to the
		// earlier payment.
		String body = String.format("amount=%s&currency=%s&payment_id=%s&bill_id=%s", amount,
				currency, orgTransactionUID, orgReceiptNumber);

		try {

			URL myurl = new URL(getURLRefunds());
			eventLog.logEvent(Level.INFO, "Inicjalizacja zwrotu: " + number.toStringFormatted("0.00"));
			return sendRequest("POST", myurl, body);

		} catch (Exception e) {
			eventLog.logEvent(Level.SEVERE, e.getMessage(), e);
			throw new ECardPaymentException(
					"Błąd podczas wykonania zwrotu do Smoopay.\nSzczegóły w logu programu.",
					e);
		}
	}

	JsonResponse checkStatus(String payment_id) throws ECardPaymentException {

		try {

			URL myurl = new URL(getURLCheck(payment_id));
			// A null body makes this a GET with no output stream opened.
			return sendRequest("GET", myurl, null);

		} catch (Exception e) {
			eventLog.logEvent(Level.SEVERE, e.getMessage(), e);
			throw new ECardPaymentException(
					"Błąd podczas sprawdzania statusu transakcji z Smoopay.\nSzczegóły w logu programu.",
					e);
		}

	}

	JsonResponse cancel(String payment_id) throws ECardPaymentException {

		try {

			URL myurl = new URL(getURLCancel(payment_id));
			// An empty body, unlike null, enables output and writes zero bytes.
			return sendRequest("PUT", myurl, "");

		} catch (Exception e) {
			eventLog.logEvent(Level.SEVERE, e.getMessage(), e);
			throw new ECardPaymentException(
					"Błąd podczas anulowania transakcji z Smoopay.\nSzczegóły w logu programu.",
					e);
		}
	}

	private JsonResponse sendRequest(String method, URL myurl, String body) throws Exception {

		// Ustawienie połączenia i otwarcie strumienia
		conn = (HttpURLConnection) myurl.openConnection();

		// Plain HTTP connections skip this; only HTTPS connections get the custom hostname
		// verifier.
		if (conn instanceof HttpsURLConnection) {
			HttpsURLConnection tconn = (HttpsURLConnection) conn;
			tconn.setHostnameVerifier(new THostnameVerifier());
		}

		conn.setDoOutput(body != null);
		conn.setDoInput(true);

		conn.setConnectTimeout(cfgTimeoutSec);
		conn.setReadTimeout(cfgTimeoutSec);

		conn.setRequestMethod(method);
		conn.setRequestProperty("Authorization", basicAuth);

		// Obsługa parametrów wysyłanych (jeżeli są)
		if (body != null) {
			dos = new DataOutputStream(conn.getOutputStream());
			dos.writeBytes(body);
			dos.flush();
			dos.close();
		}

		// Odczyt zwracanych danych
		int responseCode = conn.getResponseCode();
		input = null;

		// Only 200 and 201 read the normal stream. Any other code reads the error stream, so an
		// error JSON is still parsed and returned with its code instead of being thrown.
		if (responseCode == HttpURLConnection.HTTP_OK
				|| responseCode == HttpURLConnection.HTTP_CREATED)
			input = conn.getInputStream();
		else
			input = conn.getErrorStream();

		buffer = new BufferedReader(new InputStreamReader(input));

		// Lines are joined with no separator, which leaves a JSON body intact.
		String responseText = buffer.readLine();
		String responseLine;
		while ((responseLine = buffer.readLine()) != null)
			responseText += responseLine;

		buffer.close();
		conn.disconnect();

		eventLog.logEvent(Level.INFO, "Odpowiedź serwera: HTTP status code ("
				+ responseCode + ") - JSON (" + responseText + ")");

		JsonResponse json = gson.fromJson(responseText, JsonResponse.class);

		// The HTTP status is stored on the parsed object, so callers can tell success from error
		// alongside the JSON fields.
		json.setReturnCode(responseCode);
		return json;
	}

	private String getURLInit() {
		// Each URL builder appends a fixed API path to URL_BASE; payment_id goes into the path as
		// given.
		return new String(URL_BASE + "/pos/v1/payments/new");
	}

	private String getURLRefunds() {
		return new String(URL_BASE + "/pos/v1/refunds/new");
	}

	private String getURLCheck(String payment_id) {
		return new String(URL_BASE + "/pos/v1/payments/" + payment_id + "/status");
	}

	private String getURLCancel(String payment_id) {
		return new String(URL_BASE + "/pos/v1/payments/" + payment_id + "/cancel");
	}

	private class THostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			// Invalidates the session so later connections do not resume it, then leaves the
			// hostname decision to the default verifier.
			session.invalidate();
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	}

}
