/*
 * Sends XML documents to a fixed base address over HTTP(S) and parses the XML reply. Each call
 * opens a new connection through openConnection; readResponse checks the status, parses the body
 * with the UTF-8 TXMLHandler and always disconnects. The SSL socket factory is built once in the
 * constructor and is applied only to HTTPS connections. Timeouts are logged and rethrown as
 * SocketTimeoutException, and other IO failures become EXMLCommException.
 */
package pl.com.galnolix.utilities.xmlcomm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.logging.Level;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.IXMLHandlerCreator;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandler;

/**
 * Klient wymiany dokumentow XML po HTTP(S). Dla HTTPS uzywany jest magazyn kluczy klienta
 * (klucze o podanych aliasach i zaufane certyfikaty), o ile plik magazynu istnieje.
 */
public class TXMLCommClient {

    /**
     * Used both to create the handler and to write requests, so requests go out as UTF-8 and
     * replies without an encoding declaration are read as UTF-8.
     */
    private static final String ENCODING = "UTF-8";

    private final String cfgHost;
    private final int cfgConnectTimeoutMs;
    private final int cfgReadTimeoutMs;
    /**
     * Null when no key store file exists; HTTPS then uses the JVM's default socket factory.
     */
    private final SSLSocketFactory sslSocketFactory;
    private final IEventJournal eventLog;
    private final TXMLHandler xmlHandler;

    public TXMLCommClient(String cfgHost, int cfgConnectTimeoutMs, int cfgReadTimeoutMs, String keyStoreFile,
            String keyStorePass, String[] keyStoreAliases, IEventJournal eventLog, IXMLHandlerCreator handlerCreator)
            throws EXMLCommException {
        this.cfgHost = cfgHost;
        this.cfgConnectTimeoutMs = cfgConnectTimeoutMs;
        this.cfgReadTimeoutMs = cfgReadTimeoutMs;
        this.eventLog = eventLog;
        this.xmlHandler = handlerCreator.createXMLHandler(ENCODING);
        // A null or missing path turns off the custom SSL setup without an error; only an existing
        // store that cannot be read throws.
        if (keyStoreFile != null && new File(keyStoreFile).isFile()) {
            try {
                this.sslSocketFactory = createSocketFactory(new File(keyStoreFile), keyStorePass, keyStoreAliases);
            } catch (Exception ex) {
                throw new EXMLCommException("Błąd odczytu magazynu kluczy " + keyStoreFile + ": " + ex.getMessage(), ex);
            }
        } else {
            this.sslSocketFactory = null;
        }
    }

    /**
     * Wysyla dokument metoda POST na adres cfgHost + path i zwraca element glowny odpowiedzi.
     */
    public IXMLElement sendAndReceive(TXMLElement request, String path, TXMLCommProperty... properties)
            throws EXMLCommException, SocketTimeoutException {
        try {
            // The body is serialized before connecting, so its exact byte count is known for
            // fixed-length streaming.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            xmlHandler.writeXMLDocument(request, body, ENCODING);
            HttpURLConnection urlConn = openConnection(path, "POST");
            eventLog.logEvent(Level.FINEST, body.toString(StandardCharsets.UTF_8));
            // Headers must be set before getOutputStream connects; setting them afterwards throws.
            for (TXMLCommProperty property : properties) {
                urlConn.setRequestProperty(property.name, property.value);
            }
            urlConn.setDoOutput(true);
            urlConn.setFixedLengthStreamingMode(body.size());
            try (OutputStream out = urlConn.getOutputStream()) {
                body.writeTo(out);
            }
            return readResponse(urlConn);
        } catch (SocketTimeoutException ex) {
            eventLog.logEvent(Level.WARNING, "Timeout oczekiwania na serwer " + cfgHost + path, ex);
            throw ex;
        } catch (IOException ex) {
            eventLog.logEvent(Level.WARNING, ex.getMessage(), ex);
            throw new EXMLCommException("Błąd komunikacji z serwerem: " + ex.getMessage(), ex);
        }
    }

    /**
     * Pobiera dokument metoda GET z adresu cfgHost + path.
     */
    public IXMLElement receiveGet(String path) throws EXMLCommException, SocketTimeoutException {
        try {
            return readResponse(openConnection(path, "GET"));
        } catch (SocketTimeoutException ex) {
            eventLog.logEvent(Level.WARNING, "Timeout oczekiwania na serwer " + cfgHost + path, ex);
            throw ex;
        } catch (IOException ex) {
            eventLog.logEvent(Level.WARNING, ex.getMessage(), ex);
            throw new EXMLCommException("Błąd komunikacji z serwerem: " + ex.getMessage(), ex);
        }
    }

    private HttpURLConnection openConnection(String path, String method) throws IOException {
        // The base and path are joined as they are, with no separator added or removed; a base
        // ending in '/' plus a path starting with '/' gives '//'.
        URL url = new URL(cfgHost + path);
        eventLog.logEvent(Level.FINEST, "-> " + method + " " + url);
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        // Applied only to HTTPS; plain HTTP ignores the key store.
        if (sslSocketFactory != null && urlConn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) urlConn).setSSLSocketFactory(sslSocketFactory);
        }
        urlConn.setConnectTimeout(cfgConnectTimeoutMs);
        urlConn.setReadTimeout(cfgReadTimeoutMs);
        urlConn.setUseCaches(false);
        urlConn.setRequestMethod(method);
        return urlConn;
    }

    private IXMLElement readResponse(HttpURLConnection urlConn) throws IOException, EXMLCommException {
        try {
            // Sends the request if it has not been sent yet and waits for the status, so read
            // timeouts surface here.
            int respCode = urlConn.getResponseCode();
            eventLog.logEvent(Level.FINEST, "<- " + respCode);
            // Any other status, even 204, is an error, and the body is never read.
            if (respCode != HttpURLConnection.HTTP_OK) {
                String message = urlConn.getResponseMessage();
                throw new EXMLCommException(String.format("Serwer zwrócił błąd: \"%d %s\"", respCode, message == null ? "" : message));
            }
            try (InputStream in = urlConn.getInputStream()) {
                return xmlHandler.readXMLDocument(in);
            }
        } finally {
            // Runs after success, after an error status and after exceptions alike.
            urlConn.disconnect();
        }
    }

    /**
     * One password unlocks the file, every listed key and the in-memory client store. Only listed
     * aliases that hold keys are offered for client authentication, while the trust manager gets
     * the whole file.
     */
    private static SSLSocketFactory createSocketFactory(File keyStoreFile, String pass, String[] aliases) throws Exception {
        char[] password = pass.toCharArray();
        // This overload detects the store type from the file's contents.
        KeyStore keyStore = KeyStore.getInstance(keyStoreFile, password);
        // do uwierzytelnienia klienta tylko klucze o podanych aliasach
        KeyStore clientKeys = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) initializes an empty store; setKeyEntry on a store that has not been
        // loaded throws.
        clientKeys.load(null, null);
        for (String alias : aliases) {
            // Missing aliases and certificate-only entries are skipped, so an empty or unmatched
            // alias list gives no client key.
            if (keyStore.isKeyEntry(alias)) {
                clientKeys.setKeyEntry(alias, keyStore.getKey(alias, password), password, keyStore.getCertificateChain(alias));
            }
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(clientKeys, password);
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
        return sslContext.getSocketFactory();
    }
}
