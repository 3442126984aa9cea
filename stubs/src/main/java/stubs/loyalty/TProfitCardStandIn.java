// Stand-in for the ProfitCard loyalty server used by pl.com.galnolix.retail.loyalty.profitcard.TProfitCardLoyService
// (HTTP, JSON; paths and fields are this project's own). Every request is a POST with "pos_id" in its body and the
// header X-Signature = hex SHA-256 of (private key + body); a wrong signature or POS id is answered 401.
// It keeps cards and their points: POST /api/card {card_number} answers {response_code, error_message, card_number,
// customer_name, points} (code 1 for an unknown card); POST /api/transaction {card_number, transaction_id,
// transaction_datetime, total, items[barcode, name, quantity, value]} checks that the card is known, the transaction
// new and the total the sum of the items, awards one point per full zloty of the total, records the transaction and
// answers {response_code, error_message, transaction_points, balance} (codes 1 unknown card, 2 total, 3 duplicate).
// Start: java stubs.loyalty.TProfitCardStandIn PORT POS_ID PRIVATE_KEY [CARD[=NAME]...]
package stubs.loyalty;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TProfitCardStandIn {

    private final HttpServer server;
    private final String posId;
    private final String privKey;
    private final Map<String, String> names = new HashMap<>();
    private final Map<String, BigDecimal> points = new HashMap<>();
    private final List<JSONObject> transactions = new ArrayList<>();

    public TProfitCardStandIn(int port, String posId, String privKey) throws IOException {
        this.posId = posId;
        this.privKey = privKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        TProfitCardStandIn s = new TProfitCardStandIn(Integer.parseInt(args[0]), args[1], args[2]);
        for (int i = 3; i < args.length; i++) {
            String[] card = args[i].split("=", 2);
            s.addCard(card[0], card.length > 1 ? card[1] : "");
        }
        s.start();
        System.out.println("ProfitCard stand-in on 127.0.0.1:" + s.getPort());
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

    public synchronized void addCard(String cardNumber, String customerName) {
        names.put(cardNumber, customerName);
        points.put(cardNumber, BigDecimal.ZERO);
    }

    public synchronized BigDecimal getPoints(String cardNumber) {
        return points.get(cardNumber);
    }

    /** Zarejestrowane transakcje, w kolejnosci nadejscia. */
    public synchronized List<JSONObject> getTransactions() {
        return new ArrayList<>(transactions);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject req = new JSONObject(body);
            if (!ex.getRequestMethod().equals("POST") || !DigestUtils.sha256Hex(privKey + body).equals(ex.getRequestHeaders().getFirst("X-Signature"))
                    || !posId.equals(req.optString("pos_id"))) {
                reply(ex, 401, new JSONObject().put("error_message", "unauthorized"));
                return;
            }
            String card = req.optString("card_number");
            JSONObject answer = new JSONObject().put("response_code", 0).put("error_message", "");
            if (!points.containsKey(card)) {
                answer.put("response_code", 1).put("error_message", "Nieznana karta " + card);
            } else if (ex.getRequestURI().getPath().equals("/api/card")) {
                answer.put("card_number", card).put("customer_name", names.get(card)).put("points", points.get(card));
            } else if (ex.getRequestURI().getPath().equals("/api/transaction")) {
                transaction(req, answer);
            } else {
                reply(ex, 404, new JSONObject());
                return;
            }
            reply(ex, 200, answer);
        } catch (Exception e) {
            reply(ex, 400, new JSONObject().put("error_message", String.valueOf(e.getMessage())));
        }
    }

    private void transaction(JSONObject req, JSONObject answer) {
        for (JSONObject t : transactions) {
            if (t.getString("pos_id").equals(req.getString("pos_id")) && t.getString("transaction_id").equals(req.getString("transaction_id"))) {
                answer.put("response_code", 3).put("error_message", "Transakcja " + req.getString("transaction_id") + " już zarejestrowana");
                return;
            }
        }
        BigDecimal sum = BigDecimal.ZERO;
        JSONArray items = req.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            sum = sum.add(items.getJSONObject(i).getBigDecimal("value"));
        }
        BigDecimal total = req.getBigDecimal("total");
        if (sum.compareTo(total) != 0) {
            answer.put("response_code", 2).put("error_message", "Wartość " + total + " różna od sumy pozycji " + sum);
            return;
        }
        String card = req.getString("card_number");
        BigDecimal awarded = total.setScale(0, RoundingMode.DOWN).max(BigDecimal.ZERO);
        points.put(card, points.get(card).add(awarded));
        transactions.add(req);
        System.out.println("ProfitCard: " + req);
        answer.put("transaction_points", awarded).put("balance", points.get(card));
    }

    private static void reply(HttpExchange ex, int code, JSONObject body) throws IOException {
        byte[] out = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
