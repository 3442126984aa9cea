/*
 * Runs TJsonCommClient against an HttpServer on the loopback address. For /echo/{code}, the last
 * path segment sets the reply status, and the server sends back the request body and the X-Sklep
 * header as JSON. Requests under /v2/ are decrypted, and their replies encrypted, with the same
 * TCryptoMPlatform instance the client is given. A fresh server and client are created before each
 * test, and the server is stopped after it.
 */
package pl.com.galnolix.utilities.comm.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.retail.loyalty.mplatform.crypto.TCryptoMPlatform;

class TJsonCommClientTest {

    private static final String KEY = "000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f";
    /**
     * The server and the tests share this one instance, so both ends use the same key and token.
     */
    private final TCryptoMPlatform cipher = new TCryptoMPlatform(KEY, "token");
    private HttpServer server;
    private TJsonCommClient client;

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the system pick a free port, and the client URL reads it back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /echo/{kod}: odsyla tresc (UTF-8) z naglowkiem X-Sklep; /v2/: tresc szyfrowana kluczem KEY
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int code = 200;
            try {
                if (path.startsWith("/v2/")) {
                    // The body must decrypt to JSON with a nazwa field, otherwise the handler
                    // throws.
                    JSONObject req = new JSONObject(cipher.decryptAES(body));
                    body = cipher.encryptAES(new JSONObject().put("echo", req.getString("nazwa"))
                            .put("auth", ex.getRequestHeaders().getFirst("Authorization")).toString());
                } else {
                    // For example, "/echo/404" gives status 404; a non-numeric last segment
                    // throws.
                    code = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
                    body = new JSONObject().put("echo", body).put("sklep", ex.getRequestHeaders().getFirst("X-Sklep")).toString();
                }
            } catch (Exception e) {
                // Checked exceptions from the cipher cannot leave the handler any other way, and
                // in that case no response headers are sent.
                throw new RuntimeException(e);
            }
            // The length is counted in UTF-8 bytes rather than characters, because Polish letters
            // take two bytes each.
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // The base URL is built from the bound port, and the paths given to the send methods are
        // joined to it.
        client = new TJsonCommClient("http://127.0.0.1:" + server.getAddress().getPort(), 2000, 2000,
                EventJournalFactory.createEventJournalConsole(), null);
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    @Test
    void sendAndReceiveChecksHttpCodes() throws Exception {
        TJsonCommProperty[] headers = {new TJsonCommProperty("X-Sklep", "7")};
        JSONObject req = new JSONObject().put("nazwa", "Żółta łódź");
        // 201 is in the accepted list, so the reply is returned together with its code.
        TJsonCommClient.THTTPResponse resp = client.sendAndReceive("/echo/201", req, headers, new int[] {201}, "POST", true);
        assertEquals(201, resp.respCode);
        // The server echoes the raw request text, so "echo" is itself JSON and has to be parsed a
        // second time; the Polish letters must survive both directions.
        JSONObject body = new JSONObject(resp.body);
        assertEquals("Żółta łódź", new JSONObject(body.getString("echo")).getString("nazwa"));
        assertEquals("7", body.getString("sklep"));

        // 404 is not in the accepted list {201}, so the client raises EJsonCommException carrying
        // that status.
        EJsonCommException ex = assertThrows(EJsonCommException.class,
                () -> client.sendAndReceive("/echo/404", req, headers, new int[] {201}, "POST", false));
        assertEquals(404, ex.getCode());
        // An empty accepted-codes array still rejects 404.
        assertEquals(404, assertThrows(EJsonCommException.class, () -> client.receiveGet("/echo/404", new int[0], true)).getCode());
    }

    @Test
    void sendAndReceiveNewEncryptsAndKeepsPolishText() throws Exception {
        TJsonCommProperty[] headers = {new TJsonCommProperty("Authorization", "Bearer token")};
        String json = new JSONObject().put("nazwa", "Gęś").toString();
        // The request goes out encrypted, and the test parses resp.body directly, so the client
        // must hand back the server's encrypted reply already decrypted.
        TJsonCommClient.THTTPResponse resp = client.sendAndReceiveNew("/v2/mp/diagnostics/", json,
                TJsonCommClient.RequestMethod.POST, cipher, true, headers, new int[0], true);
        assertEquals("Gęś", new JSONObject(resp.body).getString("echo"));
        assertEquals("Bearer token", new JSONObject(resp.body).getString("auth"));

        // bez szyfrowania tresc idzie w UTF-8
        resp = client.sendAndReceiveNew("/echo/200", json, TJsonCommClient.RequestMethod.PATCH, null, false,
                new TJsonCommProperty[0], new int[0], false);
        // Without a cipher, the JSON text reaches the server unchanged and comes back equal to
        // what was sent.
        assertEquals(json, new JSONObject(resp.body).getString("echo"));
    }
}
