// Stand-in for the PC-Paragon service used by pl.com.galnolix.retail.loyalty.pcparagon.TPCParagonServiceClient
// (HTTP, JSON): POST /restpos/api1/receipt stores a receipt (201) when its "token" header is valid and its total is the
// sum of its items, else 401/400; a receipt already stored (shopNo, posNo, docNo) is refused with 409.
// GET /restpos/api1/ping answers {"serverParams":{serverVersion, tenant, licenseInfo, tokenInstId}}; the stand-in has
// no licence, so licenseInfo says so.
// The token is tenant + yyyyMMddHHmmss + Base64(SHA-256(tenant + timestamp + installation key)); with no key set the
// token must be empty.
// Start: java stubs.loyalty.TPcParagonStandIn PORT [TENANT INSTALLATION_KEY]
package stubs.loyalty;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TPcParagonStandIn {

    private final HttpServer server;
    private final String tenant;
    private final String instKey;
    private final List<JSONObject> receipts = new ArrayList<>();

    public TPcParagonStandIn(int port, String tenant, String instKey) throws IOException {
        this.tenant = tenant;
        this.instKey = instKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/restpos/api1/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        TPcParagonStandIn s = new TPcParagonStandIn(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "",
                args.length > 2 ? args[2] : "");
        s.start();
        System.out.println("PC-Paragon stand-in on 127.0.0.1:" + s.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized List<JSONObject> getReceipts() {
        return new ArrayList<>(receipts);
    }

    /** Token: tenant + yyyyMMddHHmmss + Base64(SHA-256(tenant + timestamp + key)); bez klucza - pusty. */
    static boolean isTokenValid(String tenant, String instKey, String token) throws Exception {
        if (instKey.isEmpty()) {
            return token == null || token.isEmpty();
        }
        if (token == null || !token.startsWith(tenant) || token.length() < tenant.length() + 14) {
            return false;
        }
        String ts = token.substring(tenant.length(), tenant.length() + 14);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((tenant + ts + instKey).getBytes(StandardCharsets.UTF_8));
        return token.equals(tenant + ts + Base64.getEncoder().encodeToString(digest));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/restpos/api1/ping") && ex.getRequestMethod().equals("GET")) {
                JSONObject params = new JSONObject().put("serverVersion", "PC-Paragon stand-in 1").put("tenant", tenant)
                        .put("licenseInfo", "brak licencji").put("tokenInstId", instKey.isEmpty() ? "" : "1");
                reply(ex, 200, new JSONObject().put("serverParams", params).toString());
                return;
            }
            if (!path.equals("/restpos/api1/receipt") || !ex.getRequestMethod().equals("POST")) {
                reply(ex, 404, "");
                return;
            }
            if (!isTokenValid(tenant, instKey, ex.getRequestHeaders().getFirst("token"))) {
                reply(ex, 401, new JSONObject().put("message", "invalid token").toString());
                return;
            }
            JSONObject receipt = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            BigDecimal sum = BigDecimal.ZERO;
            JSONArray items = receipt.getJSONArray("receiptItemList");
            for (int i = 0; i < items.length(); i++) {
                sum = sum.add(items.getJSONObject(i).getBigDecimal("totalBrutto"));
            }
            if (sum.compareTo(receipt.getBigDecimal("totalBrutto")) != 0) {
                reply(ex, 400, new JSONObject().put("message", "totalBrutto " + receipt.get("totalBrutto") + " <> sum of items " + sum).toString());
                return;
            }
            for (JSONObject r : receipts) {
                if (r.optInt("shopNo") == receipt.optInt("shopNo") && r.optInt("posNo") == receipt.optInt("posNo")
                        && r.optString("docNo").equals(receipt.optString("docNo"))) {
                    reply(ex, 409, new JSONObject().put("message", "receipt already stored").toString());
                    return;
                }
            }
            receipts.add(receipt);
            reply(ex, 201, new JSONObject().put("id", receipts.size()).toString());
        } catch (Exception e) {
            reply(ex, 400, new JSONObject().put("message", String.valueOf(e.getMessage())).toString());
        }
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
