// Stand-in for the M/platform RAD3 online-promotion service used by pl.com.galnolix.retail.loyalty.rad3.TRad3Engine
// (TRad3Protocol/TRad3Communication: HTTP(S), JSON; authorised bodies AES/CBC zero IV Base64 with the key from
// registration, "Authorization: Bearer <token>", token payload encrypted with that key and carrying "exp").
// A location is known once added (addLocation); its MCUIDs are 12 digits + 8-digit location + 4-digit POS.
// calculate/calculate2 give each receipt line the percentage discount set for its barcode (addPromotion) and open an
// online request that confirm/cancel close. Events put with addEvent are given by get_events until confirmed.
// Start: java stubs.loyalty.TRad3StandIn PORT [LOCATION_ID NAME [BARCODE PERCENT]...]
package stubs.loyalty;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TRad3StandIn {

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> locations = new HashMap<>();
    private final Map<String, BigDecimal> promotions = new HashMap<>();
    /** token -> [mcuid, location, hex key] */
    private final Map<String, String[]> tokens = new HashMap<>();
    /** open online requests: id -> radId; closed ones are moved to confirmed / canceled */
    private final Map<Integer, String> open = new HashMap<>();
    private final List<Integer> confirmed = new ArrayList<>();
    private final List<Integer> canceled = new ArrayList<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final List<JSONObject> eventResults = new ArrayList<>();
    private final List<JSONObject> sentReceipts = new ArrayList<>();
    private int nextRequestId = 1000;
    private int nextEventId = 1;

    public TRad3StandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        TRad3StandIn s = new TRad3StandIn(Integer.parseInt(args[0]));
        if (args.length > 2) {
            s.addLocation(args[1], args[2]);
        }
        for (int i = 3; i + 1 < args.length; i += 2) {
            s.addPromotion(args[i], new BigDecimal(args[i + 1]));
        }
        s.start();
        System.out.println("RAD3 stand-in on 127.0.0.1:" + s.getPort());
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

    public synchronized void addLocation(String locationId, String name) {
        locations.put(locationId, name);
    }

    public synchronized void addPromotion(String barcode, BigDecimal percent) {
        promotions.put(barcode, percent);
    }

    /** Queues an event (e.g. name "info", params {"info_id":0,"param":""}) for the devices of all locations. */
    public synchronized void addEvent(String name, JSONObject params) {
        events.add(new JSONObject().put("eventId", String.valueOf(nextEventId++)).put("name", name).put("params", params.toString()));
    }

    public synchronized List<Integer> getConfirmed() {
        return new ArrayList<>(confirmed);
    }

    public synchronized List<Integer> getCanceled() {
        return new ArrayList<>(canceled);
    }

    public synchronized List<JSONObject> getEventResults() {
        return new ArrayList<>(eventResults);
    }

    public synchronized List<JSONObject> getSentReceipts() {
        return new ArrayList<>(sentReceipts);
    }

    private String locationOf(String mcuid) {
        String loc = mcuid != null && mcuid.length() >= 20 ? mcuid.substring(12, 20) : "";
        return locations.containsKey(loc) ? loc : "99999999";
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String[] reg = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
            if (path.equals("/v2/auth/mcuidcheck")) {
                String mcuid = new JSONObject(body).getString("mcuid");
                reply(ex, 200, new JSONObject().put("mpuid", mcuid).put("location_id", locationOf(mcuid)).toString());
                return;
            }
            if (path.equals("/v2/mp/version")) {
                reply(ex, 200, new JSONObject().put("version", "RAD3 stand-in 1").toString());
                return;
            }
            if (path.equals("/v2/auth/registration")) {
                if (method.equals("PATCH") && reg == null) {
                    reply(ex, 498, "");
                    return;
                }
                JSONObject req = new JSONObject(method.equals("PATCH") ? decrypt(reg[2], body) : body);
                String location = req.getString("location_id");
                if (!locations.containsKey(location)) {
                    reply(ex, 493, "");
                    return;
                }
                String key = HexFormat.of().formatHex(random.generateSeed(32));
                JSONObject payload = new JSONObject().put("mpuid", req.getString("mpuid")).put("location_id", location)
                        .put("exp", String.valueOf(System.currentTimeMillis() / 1000 + 30L * 24 * 3600));
                String token = "RAD3." + encrypt(key, payload.toString()) + "." + HexFormat.of().formatHex(random.generateSeed(8));
                tokens.put(token, new String[] {req.getString("mpuid"), location, key});
                reply(ex, 201, new JSONObject().put("token", token).put("crypto_key", key)
                        .put("location_data", locationData(location)).toString());
                return;
            }
            if (reg == null) {
                reply(ex, auth == null ? 499 : 498, "");
                return;
            }
            JSONObject req = new JSONObject(decrypt(reg[2], body));
            JSONObject resp;
            if (path.equals("/v2/auth/confirm")) {
                resp = locationData(reg[1]);
            } else if (path.equals("/v2/pos/online/promo/calculate") || path.equals("/v2/pos/online/promo/calculate2")) {
                resp = calculate(req);
            } else if (path.equals("/v2/pos/online/promo/confirm")) {
                Integer id = Integer.valueOf(req.get("onlineRequestId").toString());
                boolean ok = open.remove(id) != null;
                if (ok) {
                    confirmed.add(id);
                }
                resp = new JSONObject().put("isAccepted", ok);
            } else if (path.equals("/v2/pos/online/promo/cancel")) {
                Integer id = Integer.valueOf(req.get("onlineRequestId").toString());
                boolean ok = open.remove(id) != null;
                if (ok) {
                    canceled.add(id);
                }
                resp = new JSONObject().put("isCanceled", ok);
            } else if (path.equals("/v2/pos/online/receipts/send_receipt")) {
                sentReceipts.add(req);
                resp = new JSONObject().put("isAccepted", req.has("receipt"));
            } else if (path.equals("/v2/devices/get_events")) {
                resp = new JSONObject().put("events", new JSONArray(events));
            } else if (path.equals("/v2/devices/confirm_events")) {
                JSONArray done = req.optJSONArray("events");
                for (int i = 0; done != null && i < done.length(); i++) {
                    String id = done.getJSONObject(i).optString("eventId");
                    events.removeIf(e -> e.getString("eventId").equals(id));
                }
                resp = new JSONObject().put("requestAccepted", true);
            } else if (path.equals("/v2/devices/result_events")) {
                eventResults.add(req);
                resp = new JSONObject().put("requestAccepted", true);
            } else if (path.equals("/v2/mp/diagnostics")) {
                resp = new JSONObject().put("requestAccepted", req.has("companies"));
            } else {
                reply(ex, 404, "");
                return;
            }
            reply(ex, 200, encrypt(reg[2], resp.toString()));
        } catch (Exception e) {
            reply(ex, 500, "");
        }
    }

    private JSONObject locationData(String location) {
        String name = locations.getOrDefault(location, "");
        return new JSONObject().put("fullName", name).put("shortName", name.length() > 10 ? name.substring(0, 10) : name)
                .put("address", new JSONObject().put("city", "").put("street", ""));
    }

    /** Percentage discount per line from the promotions set for its barcode. */
    private JSONObject calculate(JSONObject req) {
        int id = nextRequestId++;
        String radId = req.optString("radId");
        open.put(id, radId);
        JSONArray details = req.optJSONArray("receiptDetails");
        JSONArray out = new JSONArray();
        JSONArray adverts = new JSONArray();
        for (int i = 0; details != null && i < details.length(); i++) {
            JSONObject d = details.getJSONObject(i);
            BigDecimal pct = promotions.get(d.optString("prodBarcode"));
            if (pct == null || d.optBoolean("isCancelled") || d.optBoolean("isReturn")) {
                continue;
            }
            BigDecimal discount = new BigDecimal(d.getString("value")).multiply(pct).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
            String text = "Promocja -" + pct.stripTrailingZeros().toPlainString() + "%";
            out.put(new JSONObject().put("position", d.getString("position")).put("originalPosition", d.getString("position"))
                    .put("quantity", d.getString("quantity")).put("discount", discount.toPlainString()).put("discountText", text));
            adverts.put(new JSONObject().put("advertisementText", text + " " + d.optString("prodBarcode")));
        }
        return new JSONObject().put("onlineRequestId", String.valueOf(id)).put("radId", radId)
                .put("terminalUniqueNumber", req.optString("terminalUniqueNumber"))
                .put("receipt", new JSONArray().put(new JSONObject().put("advertisements", adverts))).put("receiptDetails", out);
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
