// Stand-in for the M/platform service (edge API, V2) used by
// pl.com.galnolix.retail.loyalty.mplatform.inter.TMPlatformServiceClient (HTTP, JSON; V2 bodies AES/CBC zero IV, Base64,
// key from registration, "Authorization: Bearer <JWT>").
// Registration gives each shop (location_id) a fresh key and a JWT; promotions put for a location (addPromotion, or the
// JSON file {"location": [rules...]} given at start) raise a "gzGetPromotions" event until promos_response reports them;
// receipts are accepted only when their value is the sum of their positions.
// Start: java stubs.loyalty.TMPlatformStandIn PORT [PROMOS.json]
package stubs.loyalty;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TMPlatformStandIn {

    private final HttpServer server;
    private final Algorithm signer = Algorithm.HMAC256(new SecureRandom().generateSeed(32));
    private final SecureRandom random = new SecureRandom();
    /** token -> [location, hex key]; confirmed tokens are in confirmed. */
    private final Map<String, String[]> tokens = new HashMap<>();
    private final List<String> confirmed = new ArrayList<>();
    /** location -> promotions not yet confirmed by promos_response. */
    private final Map<String, List<JSONObject>> promos = new HashMap<>();
    private final List<JSONObject> receipts = new ArrayList<>();
    private final List<JSONObject> usages = new ArrayList<>();
    private long tokenValidityMs = 3600_000L;
    private int nextEventId = 1;

    public TMPlatformStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        TMPlatformStandIn s = new TMPlatformStandIn(Integer.parseInt(args[0]));
        if (args.length > 1) {
            JSONObject all = new JSONObject(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
            for (String loc : all.keySet()) {
                JSONArray arr = all.getJSONArray(loc);
                for (int i = 0; i < arr.length(); i++) {
                    s.addPromotion(loc, arr.getJSONObject(i));
                }
            }
        }
        s.start();
        System.out.println("M/platform stand-in on 127.0.0.1:" + s.getPort());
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

    /** Tokens issued from now on expire after ms. */
    public synchronized void setTokenValidityMs(long ms) {
        tokenValidityMs = ms;
    }

    public synchronized void addPromotion(String location, JSONObject rule) {
        promos.computeIfAbsent(location, k -> new ArrayList<>()).add(rule);
    }

    public synchronized List<JSONObject> getReceipts() {
        return new ArrayList<>(receipts);
    }

    public synchronized List<JSONObject> getUsages() {
        return new ArrayList<>(usages);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.equals("/v2/auth/registration/")) {
                String auth = bearer(ex);
                // renewal (PATCH with the old token) comes encrypted with the old key, the reply is plain
                JSONObject req = new JSONObject(auth != null && tokens.containsKey(auth) ? decrypt(tokens.get(auth)[1], body) : body);
                String location = req.getString("location_id");
                String key = HexFormat.of().formatHex(random.generateSeed(32));
                String token = JWT.create().withSubject(req.getString("mpuid")).withClaim("location", location)
                        .withIssuedAt(new Date()).withExpiresAt(new Date(System.currentTimeMillis() + tokenValidityMs)).sign(signer);
                tokens.put(token, new String[] {location, key});
                reply(ex, 201, new JSONObject().put("crypto_key", key).put("token", token).toString());
                return;
            }
            String token = bearer(ex);
            if (token == null) {
                reply(ex, 499, "");
                return;
            }
            String[] reg = tokens.get(token);
            if (reg == null) {
                reply(ex, 498, "");
                return;
            }
            DecodedJWT jwt = JWT.decode(token);
            signer.verify(jwt);
            if (jwt.getExpiresAt().before(new Date())) {
                reply(ex, 497, "");
                return;
            }
            String location = reg[0];
            JSONObject req = new JSONObject(decrypt(reg[1], body));
            JSONObject resp = new JSONObject();
            if (path.equals("/v2/auth/confirm/")) {
                confirmed.add(token);
            } else if (!confirmed.contains(token)) {
                reply(ex, 496, "");
                return;
            } else if (path.equals("/v2/devices/get_events/")) {
                JSONArray events = new JSONArray();
                if (promos.containsKey(location) && !promos.get(location).isEmpty()) {
                    events.put(new JSONObject().put("eventId", String.valueOf(nextEventId++)).put("name", "gzGetPromotions"));
                }
                resp.put("events", events);
            } else if (path.equals("/v2/mp/get_events/")) {
                resp.put("events", new JSONArray());
            } else if (path.equals("/v2/promos/get_promos/")) {
                boolean promoMix = req.optBoolean("promoMix");
                JSONArray arr = new JSONArray();
                StringBuilder printout = new StringBuilder();
                for (JSONObject rule : promos.getOrDefault(location, new ArrayList<>())) {
                    if ("MX".equals(rule.getString("type")) == promoMix) {
                        arr.put(rule);
                        printout.append(rule.getString("promotionId")).append(' ').append(rule.optString("promotionName")).append('\n');
                    }
                }
                resp.put("promos", arr).put("printout", printout.toString());
            } else if (path.equals("/v2/promos/promos_response/")) {
                JSONArray done = req.getJSONArray("promos");
                for (int i = 0; i < done.length(); i++) {
                    String id = done.getJSONObject(i).getString("promotionId");
                    promos.getOrDefault(location, new ArrayList<>()).removeIf(r -> r.getString("promotionId").equals(id));
                }
                resp.put("requestAccepted", true);
            } else if (path.equals("/v2/receipts/send_receipt")) {
                JSONObject receipt = req.getJSONArray("receipt").getJSONObject(0);
                JSONArray details = req.getJSONArray("receiptDetails");
                java.math.BigDecimal sum = java.math.BigDecimal.ZERO;
                for (int i = 0; i < details.length(); i++) {
                    sum = sum.add(new java.math.BigDecimal(details.getJSONObject(i).getString("value")));
                }
                if (sum.compareTo(new java.math.BigDecimal(receipt.getString("value"))) != 0
                        || details.length() != Integer.parseInt(receipt.getString("totalPositions"))) {
                    reply(ex, 400, encrypt(reg[1], new JSONObject().put("errorDescription", "receipt value " + receipt.getString("value")
                            + " is not the sum of its positions " + sum).toString()));
                    return;
                }
                receipts.add(req);
                resp.put("requestAccepted", true);
            } else if (path.equals("/v2/promos/send_usage")) {
                usages.add(req);
                resp.put("requestAccepted", true);
            } else if (path.startsWith("/v2/")) {
                resp.put("requestAccepted", true);
            } else {
                reply(ex, 404, "");
                return;
            }
            reply(ex, 200, encrypt(reg[1], resp.toString()));
        } catch (Exception e) {
            reply(ex, 400, "");
        }
    }

    private static String bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
    }

    private static Cipher cipher(int mode, String hexKey) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(HexFormat.of().parseHex(hexKey), "AES"), new IvParameterSpec(new byte[16]));
        return c;
    }

    private static String encrypt(String hexKey, String text) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, hexKey).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String decrypt(String hexKey, String text) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, hexKey).doFinal(Base64.getMimeDecoder().decode(text.trim())), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
