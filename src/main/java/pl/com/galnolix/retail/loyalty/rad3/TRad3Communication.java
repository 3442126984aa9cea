/*
 * Sends a JSON body to the RAD3 HTTP API as POST or PATCH and returns the status code and text
 * wrapped in TRAD3Response. When authToken is set, the body is encrypted through
 * TRAD3Authorization and sent with a bearer token, and 200 and 400 replies are decrypted. Each
 * call builds its own HTTP client and closes it in finally. Error fields in the reply raise
 * ERAD3ExceptionCommunication, statuses other than 200 or 201 raise ERAD3ExceptionProtocol, and
 * other failures are wrapped as ERAD3ExceptionCommunication. A trust-anchor certificate failure is
 * retried once.
 */
package pl.com.galnolix.retail.loyalty.rad3;

import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import pl.com.galnolix.eventlog.IEventJournal;

public class TRad3Communication {
  private final IEventJournal log;
  private String apiAddress;
  /**
   * Both values are milliseconds: 2000 to connect and 5000 socket read timeout, applied to every
   * request through RequestConfig.
   */
  private final int connTimeout = 2000;
  private final int readTimeout = 5000;
  private TRAD3Authorization authorization;

  public TRad3Communication(IEventJournal log, TRAD3Authorization authorization, String apiAddress) {
    this.log = log;
    this.authorization = authorization;
    this.apiAddress = apiAddress;
  }

  public enum RAD3RequestMethod {
    POST,
    PATCH,
  }

  /**
   * The public entry always permits one certificate retry.
   */
  public TRAD3Response sendAndReceive(RAD3RequestMethod method, String uri, JSONObject body, boolean authToken) throws ERAD3ExceptionCommunication, ERAD3ExceptionProtocol {
    return sendAndReceive(method, uri, body, authToken, true);
  }

  /**
   * The recursive retry passes retryOnCert false, so a second certificate failure is wrapped and
   * thrown instead of looping.
   */
  private TRAD3Response sendAndReceive(RAD3RequestMethod method, String uri, JSONObject body, boolean authToken, boolean retryOnCert) throws ERAD3ExceptionCommunication, ERAD3ExceptionProtocol {
    log.logEvent(Level.FINEST, "-> " + method + " " + uri);
    log.logEvent(Level.FINEST, body.toString(2));
    // Encryption runs before the try, so an encryption failure escapes as ERAD3ExceptionProtocol
    // without the WARNING log below, and no client is created.
    String dataToSend = "";
    if (authToken) {
      dataToSend = authorization.encrypt(body.toString());
      log.logEvent(Level.FINEST, dataToSend);
    } else {
      dataToSend = body.toString();
    }

    CloseableHttpClient httpClient = null;
    CloseableHttpResponse httpResponse = null;

    try {
      // The JVM default SSLContext, and so its default trust store, is given both to the builder
      // and to the https socket factory in the registry.
      SSLContext sslContext = SSLContext.getDefault();
      httpClient = HttpClientBuilder
              .create()
              .setSSLContext(sslContext)
              .setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder
                      .<ConnectionSocketFactory>create()
                      .register("http", PlainConnectionSocketFactory.INSTANCE)
                      .register("https", new SSLConnectionSocketFactory(sslContext))
                      .build()))
              .build();
      RequestConfig requestConfig = RequestConfig.custom()
              .setConnectTimeout(connTimeout)
              .setSocketTimeout(readTimeout)
              .build();

      HttpUriRequest request = null;
      switch (method) {
        case POST:
          request = new HttpPost();
          break;
        case PATCH:
          request = new HttpPatch();
          break;
      }
      ((HttpEntityEnclosingRequestBase) request).setConfig(requestConfig);
      ((HttpEntityEnclosingRequestBase) request).setURI(new URI(apiAddress).resolve(uri));
      ((HttpEntityEnclosingRequestBase) request).addHeader("Cache-Control", "no-cache");
      ((HttpEntityEnclosingRequestBase) request).addHeader("Pragma", "no-cache");
      ((HttpEntityEnclosingRequestBase) request).addHeader("User-Agent", "PC-POS");
      // An encrypted body is labelled application/text and carries the bearer token, while a plain
      // body goes out as application/json with no Authorization header.
      if (authToken) {
        ((HttpEntityEnclosingRequestBase) request).addHeader("Content-Type", "application/text");
        ((HttpEntityEnclosingRequestBase) request).addHeader("Authorization", "Bearer " + authorization.getToken());
      } else {
        ((HttpEntityEnclosingRequestBase) request).addHeader("Content-Type", "application/json");
      };

      ((HttpEntityEnclosingRequestBase) request).setEntity(new StringEntity(dataToSend));
      httpResponse = httpClient.execute(request);
      int resultCode = httpResponse.getStatusLine().getStatusCode();

      String receivedData = EntityUtils.toString(httpResponse.getEntity());
      // Decryption happens only under authToken and only for status 200 or 400. Other codes, 201
      // included, keep the raw text, and a decryption failure raises ERAD3ExceptionProtocol.
      receivedData = ((resultCode == 200) || resultCode == 400) ? authToken ? authorization.decrypt(receivedData) : receivedData : receivedData;
      TRAD3Response resp = new TRAD3Response(resultCode, receivedData);
      log.logEvent(Level.FINEST, "<- [" + resp.getResponseCode() + "]");
      // Only a non-empty body is logged, through logResponse, which masks crypto_key.
      if (receivedData.length() > 0) {
        log.logEvent(Level.FINEST, resp.logResponse());
      }
      // Error fields are checked before the status, so a 200 reply with "error" still throws
      // ERAD3ExceptionCommunication. After that, any code other than 200 or 201 (for example a 400
      // without error fields) throws ERAD3ExceptionProtocol with that code.
      resp.throwIfError();
      if (resultCode == 200 || resultCode == 201) {
        return resp;
      } else {
        throw new ERAD3ExceptionProtocol(resultCode);
      }
    } catch (ERAD3ExceptionProtocol ex) {
      log.logEvent(Level.WARNING, ex.getMessage(), ex);
      throw ex;
    } catch (ERAD3ExceptionCommunication ex) {
      log.logEvent(Level.WARNING, ex.getMessage(), ex);
      throw ex;
    } catch (Exception ex) {
      // Only a localized message containing the trust-anchor text triggers the retry. The retry
      // builds a fresh client, and this call's finally still closes the first client once the
      // retry returns.
      String message = ex.getLocalizedMessage();
      if (message != null) {
        if (retryOnCert && message.contains("Trust anchor for certification path not found")) {
          log.logEvent(Level.WARNING, "Problem z certyfikatem, ponowna próba", ex);
          return sendAndReceive(method, uri, body, authToken, false);
        }
      }
      log.logEvent(Level.WARNING, ex.getMessage(), ex);
      throw new ERAD3ExceptionCommunication("Błąd podczas odczytu danych z serwera.", ex);
    } catch (Throwable ex) {
      log.logEvent(Level.WARNING, ex.getMessage(), ex);
      throw new ERAD3ExceptionCommunication("Błąd podczas odczytu danych z serwera.", ex);
    } finally {
      // An exception while closing is thrown from finally, so it replaces the response being
      // returned or any exception already in flight.
      try {
        if (httpResponse != null) {
          httpResponse.close();
        }
        if (httpClient != null) {
          httpClient.close();
        }
      } catch (Exception ex) {
        throw new ERAD3ExceptionCommunication("Błąd podczas odczytu danych z serwera.", ex);
      }
    }
  }


  /**
   * Inner class holding the status code and the body text, decrypted or raw as chosen in
   * sendAndReceive.
   */
  public class TRAD3Response {
    private int resposneCode;
    private String responseData;

    TRAD3Response(int code, String data) {
      this.resposneCode = code;
      this.responseData = data;
    }

    public int getResponseCode() {
      return resposneCode;
    }

    public String getResponseData() {
      return responseData;
    }

    /**
     * The text is parsed again on every call. Text that is not JSON, or is null, yields an empty
     * JSONObject instead of an exception.
     */
    public JSONObject getJSON() {
      try {
        return new JSONObject(responseData);
      } catch (Exception ex) {
        return new JSONObject();
      }
    }

    /**
     * Masks the crypto_key value before logging, using 14, the length of the marker
     * "crypto_key":". For {"crypto_key":"ABC","x":1} it keeps the text up to the opening quote,
     * adds "[...]", then continues from the closing quote, giving {"crypto_key":"[...]","x":1},
     * which is then pretty-printed. Any failure returns the raw data.
     */
    public String logResponse() {
      String printData = responseData;
      try {
        if (printData.toLowerCase().contains("\"crypto_key\":\"")) {
          String pomById = printData.substring(0, printData.indexOf("\"crypto_key\":\"") + 14);
          String pomByTo = "[...]";
          String pomByTmp = printData.substring(printData.indexOf("\"crypto_key\":") + 14, printData.length());
          String pomAfter = pomByTmp.substring(pomByTmp.indexOf("\""), pomByTmp.length());
          printData = pomById + pomByTo + pomAfter;
        }
        return new JSONObject(printData).toString(2);
      } catch (Exception ex) {
        return responseData;
      }
    }

    /**
     * Throws when either "error" or "errorDescription" holds a non-null value; an explicit JSON
     * null counts as absent. An empty or non-JSON body parses to an empty object and never throws,
     * and a missing part shows as empty text in the message.
     */
    public void throwIfError() throws ERAD3ExceptionCommunication {
      if (!(getJSON().isNull("error") && getJSON().isNull("errorDescription"))) {
        String eCode = getJSON().optString("error");
        String eDesc = getJSON().optString("errorDescription");
        throw new ERAD3ExceptionCommunication("Operacja odrzucona przez serwer - \"" + eDesc + " [" + eCode + "]\"");
      }
    }

  }


  /**
   * The URI is resolved on every request, so the new address applies from the next call on.
   */
  public void setApiAddress(String apiAddress) {
    this.apiAddress = apiAddress;
  }

  private SSLSocketFactory getSSLSocketFactory() throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
    TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
      @Override
      public void checkClientTrusted(X509Certificate[] certificates, String authType)
              throws CertificateException {
      }

      @Override
      public void checkServerTrusted(X509Certificate[] certificates, String authType)
              throws CertificateException {
      }

      @Override
      public X509Certificate[] getAcceptedIssuers() {
        return null;
      }
    }};

    SSLContext sslContext;
    sslContext = SSLContext.getInstance("TLS");
    sslContext.init(null, trustAllCerts, new SecureRandom());
    return sslContext.getSocketFactory();
  }

  private HostnameVerifier getHostnameVerifier() {
    HostnameVerifier allHostsVerified = new HostnameVerifier() {
      @Override
      public boolean verify(String hostname, SSLSession session) {
        return true;
      }
    };
    return allHostsVerified;
  }

}
