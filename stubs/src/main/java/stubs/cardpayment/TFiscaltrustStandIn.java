// Stand-in for the Fiscaltrust (fiskaltrust.middleware) JSON service used by
// pl.com.galnolix.fiscalprinter.fiscaltrust.TFiscaltrustServiceClient; point its URL at http://127.0.0.1:PORT.
// POST /json/v1/echo answers the Message; POST /json/v1/sign signs a receipt of the cash box named in the
// cashboxid/accesstoken headers: the cash box must be initialised (case 0x...03) and not out of operation
// (0x...04), the case must be German (0x4445...), charge and pay items of receipts (01, 0C) must sum up equal.
// The answer carries ftReceiptIdentification (ft<counter>#<reference>) and a signature computed from the request.
// Start: java stubs.cardpayment.TFiscaltrustStandIn PORT CASHBOXID ACCESSTOKEN
package stubs.cardpayment;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TFiscaltrustStandIn {
	private static final long DE = 0x4445000000000000L;
	private final HttpServer server;
	private final String cashBoxId, accessToken;
	/**
	 * These flags and the counter live only in this object, so every start begins uninitialised at
	 * counter 0, whereas the real middleware keeps its queue state across restarts.
	 */
	private boolean initialised, outOfOperation;
	private long counter;

	public TFiscaltrustStandIn(int port, String cashBoxId, String accessToken) throws IOException {
		this.cashBoxId = cashBoxId;
		this.accessToken = accessToken;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/json/v1/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void close() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		TFiscaltrustStandIn s = new TFiscaltrustStandIn(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("Fiscaltrust stand-in on http://127.0.0.1:" + s.getPort());
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			if (!cashBoxId.equals(ex.getRequestHeaders().getFirst("cashboxid")) || !accessToken.equals(ex.getRequestHeaders().getFirst("accesstoken"))) {
				reply(ex, 401, new JSONObject().put("error", "unauthorized cash box"));
				return;
			}
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JSONObject req = new JSONObject(body);
			if (ex.getRequestURI().getPath().endsWith("/echo"))
				reply(ex, 200, new JSONObject().put("Message", req.optString("Message")));
			else if (ex.getRequestURI().getPath().endsWith("/sign"))
				sign(ex, req, body);
			else
				reply(ex, 404, new JSONObject().put("error", "unknown endpoint"));
		} catch (RuntimeException e) {
			reply(ex, 400, new JSONObject().put("error", String.valueOf(e.getMessage())));
		}
	}

	private void sign(HttpExchange ex, JSONObject req, String body) throws IOException {
		long rcase = req.getLong("ftReceiptCase");
		int type = (int) (rcase & 0xFFFF);
		String error = null;
		if ((rcase & 0xFFFF000000000000L) != DE)
			error = "unknown country in ftReceiptCase";
		else if (!cashBoxId.equals(req.optString("ftCashBoxID")))
			error = "ftCashBoxID differs from the cash box";
		else if (type != 3 && !initialised)
			error = "cash box not initialised";
		else if (outOfOperation)
			error = "cash box out of operation";
		else if ((type == 1 || type == 0x0C) && sum(req.optJSONArray("cbChargeItems")).compareTo(sum(req.optJSONArray("cbPayItems"))) != 0)
			error = "charge items and pay items differ";
		if (error != null) {
			reply(ex, 400, new JSONObject().put("error", error));
			return;
		}
		initialised |= type == 3;
		outOfOperation |= type == 4;
		counter++;
		String data;
		try {
			data = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
					.digest((cashBoxId + "|" + counter + "|" + body).getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		JSONArray signatures = new JSONArray().put(new JSONObject().put("ftSignatureFormat", 1).put("ftSignatureType", DE | 0x10)
				.put("Caption", "Signatur " + counter).put("Data", data));
		reply(ex, 200, new JSONObject().put("ftCashBoxID", cashBoxId).put("ftReceiptIdentification", "ft" + Long.toHexString(counter) + "#" + req.optString("cbReceiptReference"))
				.put("ftReceiptMoment", req.optString("cbReceiptMoment")).put("ftSignatures", signatures).put("ftState", DE));
	}

	private static BigDecimal sum(JSONArray items) {
		BigDecimal s = BigDecimal.ZERO;
		if (items != null)
			for (int i = 0; i < items.length(); i++)
				s = s.add(items.getJSONObject(i).getBigDecimal("Amount"));
		return s;
	}

	private static void reply(HttpExchange ex, int code, JSONObject json) throws IOException {
		byte[] b = json.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "application/json");
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}
}
