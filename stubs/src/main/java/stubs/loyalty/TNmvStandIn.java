// Stand-in for the NMV loyalty server used by pl.com.galnolix.retail.loyalty.nmv.TNmvXLoyaltyService (HTTP, JSON; the
// path is this project's own). POST /api/transactions takes the JSON of one sale (TNmvTransaction: mpk_number, pos_id,
// seller_id, contractor_transaction_id, card_number, transaction_datetime, total_gross/net/vat_value in grosze,
// products[product_id, quantity, unit_name, gross_value, is_excise, vat_rate]) and checks it: ids and card present,
// net + vat = gross, and, when products are listed, gross = the sum of the non-excise products and every unit is an NMV
// unit. A valid sale is recorded and answered 201 {"transaction_id"}; one already recorded (pos_id and
// contractor_transaction_id) is answered 200 with its first id; an invalid one 400 {"error"}.
// Start: java stubs.loyalty.TNmvStandIn PORT
package stubs.loyalty;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TNmvStandIn {

    private static final Set<String> UNITS = Set.of("Pcs", "Kg", "L", "Cm", "M", "G", "M2");

    private final HttpServer server;
    private final List<JSONObject> transactions = new ArrayList<>();

    public TNmvStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/transactions", this::handle);
    }

    public static void main(String[] args) throws Exception {
        TNmvStandIn s = new TNmvStandIn(Integer.parseInt(args[0]));
        s.start();
        System.out.println("NMV stand-in on 127.0.0.1:" + s.getPort());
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

    /** Przyjete transakcje, w kolejnosci nadejscia. */
    public synchronized List<JSONObject> getTransactions() {
        return new ArrayList<>(transactions);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) {
            reply(ex, 405, "");
            return;
        }
        try {
            JSONObject tr = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String error = check(tr);
            if (error != null) {
                reply(ex, 400, new JSONObject().put("error", error).toString());
                return;
            }
            for (int i = 0; i < transactions.size(); i++) {
                JSONObject t = transactions.get(i);
                if (t.getString("pos_id").equals(tr.getString("pos_id"))
                        && t.getString("contractor_transaction_id").equals(tr.getString("contractor_transaction_id"))) {
                    reply(ex, 200, new JSONObject().put("transaction_id", "NMV" + (i + 1)).toString());
                    return;
                }
            }
            transactions.add(tr);
            System.out.println("NMV: " + tr);
            reply(ex, 201, new JSONObject().put("transaction_id", "NMV" + transactions.size()).toString());
        } catch (Exception e) {
            reply(ex, 400, new JSONObject().put("error", String.valueOf(e.getMessage())).toString());
        }
    }

    /** Blad transakcji albo null. */
    private static String check(JSONObject tr) {
        for (String key : new String[]{"mpk_number", "pos_id", "contractor_transaction_id", "card_number"}) {
            if (tr.optString(key).isEmpty()) {
                return "missing " + key;
            }
        }
        long gross = tr.getLong("total_gross_value");
        if (tr.getLong("total_net_value") + tr.getLong("total_vat_value") != gross) {
            return "net + vat <> gross";
        }
        JSONArray products = tr.optJSONArray("products");
        if (products != null && products.length() > 0) {
            long sum = 0;
            for (int i = 0; i < products.length(); i++) {
                JSONObject p = products.getJSONObject(i);
                if (!UNITS.contains(p.getString("unit_name"))) {
                    return "unknown unit " + p.getString("unit_name");
                }
                if (!p.getBoolean("is_excise")) {
                    sum += p.getLong("gross_value");
                }
            }
            if (sum != gross) {
                return "gross " + gross + " <> sum of products " + sum;
            }
        }
        return null;
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
