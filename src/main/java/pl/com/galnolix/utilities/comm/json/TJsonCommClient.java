/*
 * Sends JSON or text requests over HTTP or HTTPS to the configured host and returns the status
 * code and body as a THTTPResponse. sendAndReceive and receiveGet use HttpURLConnection, append
 * the path to cfgHost as plain text, and read the whole reply as UTF-8. sendAndReceiveNew uses a
 * new Apache HttpClient for each call, resolves the path against cfgHost as a URI, and can
 * AES-encrypt the request and decrypt the reply through TCryptoMPlatform. All three accept status
 * 200 plus the codes the caller lists, log through the shared IEventJournal and report failures as
 * EJsonCommException.
 */
package pl.com.galnolix.utilities.comm.json;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.mplatform.crypto.ECryptoException;
import pl.com.galnolix.retail.loyalty.mplatform.crypto.TCryptoMPlatform;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPlatformServiceClient;
import pl.com.galnolix.utilities.xml.IXMLHandlerCreator;

/**
 * Keeps only final configuration set in the constructor; every call opens its own connection or
 * client, so no connection state carries over between calls.
 */
public class TJsonCommClient {

    private final String cfgHost;
    /**
     * Milliseconds, given both to HttpURLConnection and to the Apache RequestConfig; in both
     * libraries 0 means wait without limit.
     */
    private final int cfgConnectTimeoutMs;
    private final int cfgReadTimeoutMs;
    private final IEventJournal eventLog;
    private final IXMLHandlerCreator handlerCreator;

    /**
     * Stores the values as given, without checks; a bad cfgHost only shows up on the first
     * request, as a wrapped EJsonCommException.
     */
    public TJsonCommClient(String cfgHost, int cfgConnectTimeoutMs, int cfgReadTimeoutMs, IEventJournal eventLog, IXMLHandlerCreator handlerCreator) throws EJsonCommException {
        this.cfgHost = cfgHost;
        this.cfgConnectTimeoutMs = cfgConnectTimeoutMs;
        this.cfgReadTimeoutMs = cfgReadTimeoutMs;
        this.eventLog = eventLog;
        this.handlerCreator = handlerCreator;
    }

    /**
     * Wyślij zapytanie na serwer.
     *
     * @param path, jeżeli null to używany jest sam cfgHost
     * @param requestBody JSONObject, treść zapytania
     * @param httpMethod metoda HTTP zapytania
     * @return kod i treść odpowiedzi serwera
     * @throws EJsonCommException
     */
    public THTTPResponse sendAndReceive(String path, JSONObject requestBody, TJsonCommProperty[] headers,
            int[] okHttpCodes, String httpMethod, boolean logBody) throws EJsonCommException {
        System.setProperty("sun.security.ssl.allowUnsafeRenegotiation", "true");
        try {
            // A null requestBody throws NullPointerException here, which the Throwable handler
            // below wraps in EJsonCommException.
            String request = requestBody.toString();

            URL url;

             // The path is joined to cfgHost as text, so it must carry its own leading slash:
             // cfgHost "X" and path "/orders" give "X/orders", while path "orders" gives
             // "Xorders".
             if(path != null) {
                url = new URL(cfgHost + path);
            } else {
                url = new URL(cfgHost);
            }            

            eventLog.logEvent(Level.FINEST, "-> "+ httpMethod +" " + url);
            if (request.length() > 0) {
                eventLog.logEvent(Level.FINEST, request);
            }

            URLConnection urlConnection = url.openConnection();
            // Only HTTPS connections get THostnameVerifier; plain HTTP connections skip host name
            // checking entirely.
            if (urlConnection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) urlConnection).setHostnameVerifier(new THostnameVerifier());
            }

            // A URL with a scheme other than http or https fails this cast, and the failure is
            // wrapped by the Throwable handler.
            HttpURLConnection urlConn = (HttpURLConnection) urlConnection;

            urlConn.setConnectTimeout(cfgConnectTimeoutMs);
            urlConn.setReadTimeout(cfgReadTimeoutMs);

            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            urlConn.setAllowUserInteraction(false);
            urlConn.setUseCaches(false);

            urlConn.setRequestMethod(httpMethod);

            urlConn.setRequestProperty("Cache-Control", "no-cache");
            urlConn.setRequestProperty("Pragma", "no-cache");
            urlConn.setRequestProperty("User-Agent", "PcmPlatform");

            // Counts UTF-8 bytes, not characters: {"a":"ł"} is 9 characters but 10 bytes, because
            // ł takes two bytes.
            urlConn.setRequestProperty("Content-Length", Integer.toString(request.getBytes("UTF-8").length));

            // Set after the defaults, and setRequestProperty replaces a value, so a caller header
            // with the same name overrides the default one. headers must not be null.
            for (TJsonCommProperty header : headers) {
                urlConn.setRequestProperty(header.name, header.value);
            }

            urlConn.connect();

            DataOutputStream out = new DataOutputStream(urlConn.getOutputStream());

            // The bytes are encoded the same way as for Content-Length, so the declared length
            // matches what is sent.
            out.write(request.getBytes("UTF-8"));
            out.flush();

            // Blocks until the status line arrives, bounded by the read timeout; a timeout here
            // reaches the SocketTimeoutException handler.
            int respCode = urlConn.getResponseCode();

            boolean isCodeOk = isCodeOk(okHttpCodes, respCode);

            // A status not accepted by isCodeOk throws at once, before any body is read, so the
            // message holds only the code and reason phrase.
            if (!isCodeOk) {
                String errorResponseMessage = urlConn.getResponseMessage();
                String error = String.format("Serwer zwrócił błąd: \"%d %s\"", respCode, errorResponseMessage == null ? ""
                        : errorResponseMessage);
                throw new EJsonCommException(error, respCode);
            }
            InputStream in;
            // Codes of 400 and above can only reach this point when the caller listed them; their
            // body comes from the error stream, because getInputStream throws for such codes.
            if (respCode < 400) {
                in = urlConn.getInputStream();
            } else {
                in = urlConn.getErrorStream();
            }

            String line;
            BufferedReader reader;
            StringBuilder bodyContent;

            bodyContent = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            line = null;

            // readLine drops line terminators, so a multi-line body is joined with nothing between
            // lines: "a\nb" becomes "ab".
            while ((line = reader.readLine()) != null) {
                bodyContent.append(line);
            }

            if (logBody) {
                eventLog.logEvent(Level.FINEST, "<- " + respCode + ", Body: " + bodyContent.toString());
            } else {
                eventLog.logEvent(Level.FINEST, "<- " + respCode);
            }

            if (!isCodeOk) {
                String errorResponseMessage = urlConn.getResponseMessage();
                String error = String.format("Serwer zwrócił błąd: \"%d %s\", Error message: \"%s\"", respCode, errorResponseMessage == null ? ""
                        : errorResponseMessage, bodyContent.toString());
                throw new EJsonCommException(error, respCode);
            }

            out.close();

            urlConn.disconnect();
            return new THTTPResponse(respCode, bodyContent.toString());
        } catch (EJsonCommException ex) {
            eventLog.logEvent(Level.WARNING, ex.getMessage(), ex);
            throw ex;
        } catch (SocketTimeoutException ex) {
            eventLog.logEvent(Level.WARNING, "SocketTimeoutException", ex);
            throw new EJsonCommException("Timeout oczekiwania na serwer.", ex);
        } catch (Throwable ex) {
            eventLog.logEvent(Level.WARNING, ex.getMessage(), ex);
            throw new EJsonCommException("Błąd podczas odczytu danych z serwera.", ex);
        }
    }

    public THTTPResponse sendAndReceiveNew(String path, String body, RequestMethod method, TCryptoMPlatform cipher, boolean encrypt, TJsonCommProperty[] headers,
            int[] okHttpCodes, boolean logBody) throws EJsonCommException, ECryptoException {

        eventLog.logEvent(Level.FINEST, "-> " + cfgHost + path);
        eventLog.logEvent(Level.FINEST, body);

        CloseableHttpClient httpClient = null;
        CloseableHttpResponse response = null;
        // Holds the outgoing payload until the request is sent, then is reused for the reply.
        String responseBody = body;
        // Request encryption depends only on cipher being set; the encrypt flag affects only
        // decryption of the reply. An ECryptoException here escapes directly, because it is thrown
        // before the try block.
        if (cipher != null) {
            responseBody = cipher.encryptAES(body);
        }

        try {
            // A fresh client per call; the finally block closes it together with the response.
            httpClient = HttpClients.createDefault();
            // The socket timeout bounds the wait between received packets, the same role the read
            // timeout has in sendAndReceive.
            RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(cfgConnectTimeoutMs).setSocketTimeout(cfgReadTimeoutMs).build();

            HttpEntityEnclosingRequestBase httpRequest = null;

            switch (method) {
                case POST:
                    httpRequest = new HttpPost();
                    break;
                case PATCH:
                    httpRequest = new HttpPatch();
                    break;
            }

            httpRequest.setConfig(requestConfig);
            // Resolution follows URI rules, not text joining: with a base path /api/v1, "orders"
            // gives /api/orders and "/orders" gives /orders at the root.
            httpRequest.setURI(new URI(cfgHost).resolve(path));

            httpRequest.addHeader("Cache-Control", "no-cache");
            httpRequest.addHeader("Pragma", "no-cache");
            httpRequest.addHeader("User-Agent", "PcmPlatform");

            // addHeader appends, so a caller header sharing a default's name is sent twice rather
            // than replacing it.
            for (TJsonCommProperty header : headers) {
                httpRequest.addHeader(header.name, header.value);
            }

            // Sent as text/plain with UTF-8 encoding unless a caller header states another type.
            StringEntity bodyEntity = new StringEntity(responseBody, "UTF-8");
            httpRequest.setEntity(bodyEntity);
            response = httpClient.execute(httpRequest);
            int respCode = response.getStatusLine().getStatusCode();

            // If reading fails the body stays empty; if decryption fails it keeps the raw
            // encrypted text. In both cases the call goes on with the real status code.
            responseBody = "";
            try {
                responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
                if (cipher != null && encrypt) {
                    responseBody = cipher.decryptAES(responseBody);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // When logBody is false nothing is logged about the reply, unlike sendAndReceive,
            // which still logs the code.
            if (logBody) {
                eventLog.logEvent(Level.FINEST, "<- " + respCode + ", Body: " + responseBody);
            }

            boolean isCodeOk = isCodeOk(okHttpCodes, respCode);

            if (!isCodeOk) {
                // Adds a known message for the status code when ErrorMplClientApiV2 has one;
                // otherwise the message holds only the number. The reply body is not included.
                TMPlatformServiceClient.ErrorMplClientApiV2 errorResponse = TMPlatformServiceClient.ErrorMplClientApiV2.getError(respCode);
                String log = errorResponse != null ? " - " + errorResponse.getMessage() : "";
                String error = String.format("Serwer zwrócił błąd: \"%d\"%s", respCode, log);
                throw new EJsonCommException(error, respCode);
            }

            return new THTTPResponse(respCode, responseBody);

        } catch (EJsonCommException ex) {
            // Rethrown without logging, unlike the other methods.
            throw ex;
        } catch (Exception ex) {
            eventLog.logEvent(Level.WARNING, "Exception ", ex);
            throw new EJsonCommException("Bład podczas odczytu danych z serwera", ex);
        } finally {
            // Closes the response before its client. An exception thrown from this block replaces
            // whatever the try or catch was returning or throwing.
            try {
                if (response != null) {
                    response.close();
                }
                if (httpClient != null) {
                    httpClient.close();
                }
            } catch (Exception ex) {
                throw new EJsonCommException("Błąd podczas odczytu danych z serwera.", ex);
            }
        }

    }

    /**
     * 200 is always accepted, even when not listed. With okCodes {201, 204}, 204 gives true and
     * 202 gives false. okCodes must not be null.
     */
    private boolean isCodeOk(int[] okCodes, int respCode) {
        if (respCode == HttpURLConnection.HTTP_OK) {
            return true;
        }
        for (int okCode : okCodes) {
            if (respCode == okCode) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wyślij zapytanie na serwer (metodą GET).
     *
     * @param path, część adresu do połączenia
     * @param okHttpCodes, kody poprawnej odpowiedzi
     * @return kod i treść odpowiedzi serwera
     * @throws EJsonCommException
     * @throws java.net.SocketTimeoutException
     */
    public THTTPResponse receiveGet(String path, int[] okHttpCodes, boolean logBody) throws EJsonCommException, SocketTimeoutException {
        // Differs from sendAndReceive in three ways: it sends no body and no default headers, it
        // rethrows a timeout unchanged, and it logs other failures at SEVERE.
        System.setProperty("sun.security.ssl.allowUnsafeRenegotiation", "true");
        try {
            eventLog.logEvent(Level.FINEST, "-> [" + path + "]");
            // A null path is joined as the text "null", so callers must pass a real path.
            URLConnection urlConnection = new URL(cfgHost + path).openConnection();
            if (urlConnection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) urlConnection).setHostnameVerifier(new THostnameVerifier());
            }
            HttpURLConnection urlConn = (HttpURLConnection) urlConnection;
            
            urlConn.setRequestMethod("GET");
            urlConn.setConnectTimeout(cfgConnectTimeoutMs);
            urlConn.setReadTimeout(cfgReadTimeoutMs);
            urlConn.setAllowUserInteraction(false);
            urlConn.connect();

            int respCode = urlConn.getResponseCode();

            boolean isCodeOk = isCodeOk(okHttpCodes, respCode);

            if (!isCodeOk) {
                String errorResponseMessage = urlConn.getResponseMessage();
                String error = String.format("Serwer zwrócił błąd: \"%d %s\"", respCode, errorResponseMessage == null ? ""
                        : errorResponseMessage);
                throw new EJsonCommException(error, respCode);
            }
            InputStream in;
            // The same choice of stream as in sendAndReceive: only codes the caller listed as
            // accepted can be 400 or above here.
            if (respCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                in = urlConn.getInputStream();
            } else {
                in = urlConn.getErrorStream();
            }

            String line;
            BufferedReader reader;
            StringBuilder bodyContent;

            bodyContent = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            line = null;

            while ((line = reader.readLine()) != null) {
                bodyContent.append(line);
            }

            if (logBody) {
                eventLog.logEvent(Level.FINEST, "<- " + respCode + ", Body: " + bodyContent.toString());
            } else {
                eventLog.logEvent(Level.FINEST, "<- " + respCode);
            }

            if (!isCodeOk) {
                String errorResponseMessage = urlConn.getResponseMessage();
                String error = String.format("Serwer zwrócił błąd: \"%d %s\", Error message: \"%s\"", respCode,
                        errorResponseMessage == null ? "" : errorResponseMessage, bodyContent.toString());
                throw new EJsonCommException(error, respCode);
            }

            urlConn.disconnect();
            return new THTTPResponse(respCode, bodyContent.toString());
        } catch (SocketTimeoutException ex) {
            throw ex;
        } catch (EJsonCommException ex) {
            throw ex;
        } catch (Exception ex) {
            eventLog.logEvent(Level.SEVERE, ex.getMessage(), ex);
            throw new EJsonCommException("Błąd podczas odczytu danych z serwera.", ex);
        }
    }

    /**
     * Chooses between HttpPost and HttpPatch in sendAndReceiveNew; both carry a request body.
     */
    public enum RequestMethod {
        POST,
        PATCH
    }

    // Sprawdza nazwę hosta domyślnym weryfikatorem platformy
    private class THostnameVerifier implements HostnameVerifier {

        /**
         * Read when the verifier is created, and a new one is made for every connection, so a
         * later change to the platform default applies to the next call.
         */
        private final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return defaultVerifier.verify(hostname, session);
        }
    }

    /**
     * A non-static inner class with a private constructor, so only TJsonCommClient creates
     * instances; callers read the two public final fields directly.
     */
    public class THTTPResponse {
        public final int respCode;
        public final String body;

        private THTTPResponse(int respCode, String body) {
            this.respCode = respCode;
            this.body = body;
        }
    }

    private SSLSocketFactory createSocketFactory(File keyStoreFile, String pass) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        keyStore.load(new FileInputStream(keyStoreFile), pass.toCharArray());

        // Create key manager
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
        keyManagerFactory.init(keyStore, pass.toCharArray());

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("SunX509");
        trustManagerFactory.init(keyStore);

        // Initialize SSLContext
        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);

        return sslContext.getSocketFactory();
    }

}
