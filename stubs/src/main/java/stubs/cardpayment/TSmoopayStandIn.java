// Stand-in for the Smoopay POS API used by pl.com.galnolix.cardpayment.smoopay.TSmoopayEngine (set SPay_Host to
// http://127.0.0.1:PORT). Basic auth LOGIN:PASSWORD. POST /pos/v1/payments/new (amount in grosze, currency) opens a
// pending payment with a 6-digit code; the customer confirms it with POST /client/v1/payments/CODE/confirm;
// GET /pos/v1/payments/ID/status, PUT /pos/v1/payments/ID/cancel (pending only); a payment not confirmed within
// TIMEOUT seconds turns to timeout; POST /pos/v1/refunds/new refunds up to the paid amount not yet refunded.
// Start: java stubs.cardpayment.TSmoopayStandIn PORT LOGIN PASSWORD [TIMEOUT]
package stubs.cardpayment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TSmoopayStandIn {
	private final HttpServer server;
	private final String auth;
	private final long timeoutMs;
	private final Map<String, long[]> payments = new HashMap<>(); // id -> amount, refunded, created
	private final Map<String, String> status = new HashMap<>(), codes = new HashMap<>();
	private int seq;

	public TSmoopayStandIn(int port, String login, String password, int timeoutSec) throws IOException {
		auth = "Basic " + Base64.getEncoder().encodeToString((login + ":" + password).getBytes(StandardCharsets.UTF_8));
		timeoutMs = timeoutSec * 1000L;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void close() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		TSmoopayStandIn s = new TSmoopayStandIn(Integer.parseInt(args[0]), args[1], args[2], args.length > 3 ? Integer.parseInt(args[3]) : 120);
		System.out.println("Smoopay stand-in on http://127.0.0.1:" + s.getPort());
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
		String[] p = path.split("/");
		try {
			if (path.startsWith("/client/v1/payments/") && path.endsWith("/confirm") && method.equals("POST")) {
				String id = codes.get(p[4]);
				if (id == null || !"pending".equals(state(id)))
					reply(ex, 404, error("No pending payment with this code"));
				else {
					status.put(id, "success");
					reply(ex, 200, payment(id));
				}
				return;
			}
			if (!auth.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
				reply(ex, 401, error("Unauthorized"));
				return;
			}
			Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (path.equals("/pos/v1/payments/new") && method.equals("POST")) {
				long amount = Long.parseLong(form.get("amount"));
				if (amount <= 0 || !"PLN".equals(form.get("currency"))) {
					reply(ex, 422, error("Invalid amount or currency"));
					return;
				}
				String id = "pay-" + (++seq), code = String.format("%06d", (seq * 7919 + amount) % 1000000);
				payments.put(id, new long[] { amount, 0, System.currentTimeMillis() });
				status.put(id, "pending");
				codes.put(code, id);
				JsonObject o = payment(id);
				o.addProperty("code", code);
				reply(ex, 201, o);
			} else if (path.equals("/pos/v1/refunds/new") && method.equals("POST")) {
				long[] pay = payments.get(form.get("payment_id"));
				long amount = Long.parseLong(form.get("amount"));
				if (pay == null || !"success".equals(state(form.get("payment_id"))))
					reply(ex, 404, error("Payment not found or not paid"));
				else if (amount <= 0 || amount > pay[0] - pay[1])
					reply(ex, 422, error("Refund exceeds the amount paid"));
				else {
					pay[1] += amount;
					JsonObject o = new JsonObject();
					o.addProperty("id", "ref-" + (++seq));
					o.addProperty("status", "success");
					reply(ex, 201, o);
				}
			} else if (p.length == 6 && path.startsWith("/pos/v1/payments/") && payments.containsKey(p[4])) {
				if (p[5].equals("status") && method.equals("GET"))
					reply(ex, 200, payment(p[4]));
				else if (p[5].equals("cancel") && method.equals("PUT")) {
					if ("pending".equals(state(p[4]))) {
						status.put(p[4], "cancel");
						reply(ex, 200, payment(p[4]));
					} else
						reply(ex, 409, error("Payment is " + state(p[4])));
				} else
					reply(ex, 405, error("Method not allowed"));
			} else
				reply(ex, 404, error("Not found"));
		} catch (RuntimeException e) {
			reply(ex, 400, error(String.valueOf(e.getMessage())));
		}
	}

	private String state(String id) {
		if ("pending".equals(status.get(id)) && System.currentTimeMillis() - payments.get(id)[2] > timeoutMs)
			status.put(id, "timeout");
		return status.get(id);
	}

	private JsonObject payment(String id) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("status", state(id));
		return o;
	}

	private static JsonObject error(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("message", message);
		return o;
	}

	private static Map<String, String> form(String body) {
		Map<String, String> m = new HashMap<>();
		for (String kv : body.split("&"))
			if (kv.contains("="))
				m.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8));
		return m;
	}

	private static void reply(HttpExchange ex, int code, JsonObject json) throws IOException {
		byte[] b = json.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "application/json");
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}
}
