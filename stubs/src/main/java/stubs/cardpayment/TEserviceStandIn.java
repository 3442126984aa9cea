// Stand-in for an eService VeriFone Vx510 terminal as pl.com.galnolix.cardpayment.eservice.TEserviceExchange speaks
// to it (eService and its pep subtype, and the Polskie ePlatnosci service pep.TPePTransaction), on TCP instead of
// RS-232; set ESV_RS232ConnectString (PEP_..., SPeP_...) to "127.0.0.1:PORT".
// Frames: STX "UP0"/"UP1" task(2) op(2) FS text FS hex-text BER tags ETX. On UP0 01 01 (9F02 amount, 9C 00 sale /
// 20 refund, 9F03 cashback) it sends 52 "WLOZ KARTE", 70 "Potwierdz kwote|zwrot ..." and waits for 71 ("1" = yes);
// then 51 with 8A "00" (approved, 5A card, 89 auth code from the amount, the request's 9F02/9C/9F03), "51" for a sale
// above the limit (default 5000.00) or a refund above the day's sales less refunds, "17" when the cashier said no,
// "12" for another 9C. UP0 01 53 (daily report): the report lines in 53 frames (TID from 9F1C), then 51 "00"; the
// day's totals are cleared. UP0 01 51 (last transaction): the last 51 of a card operation again, or 8A "25".
// The text/tag layout beyond the frame header is the project's own (see TEserviceTransaction, pep.TPePTransaction).
// Start: java stubs.cardpayment.TEserviceStandIn PORT [LIMIT_GROSZE]
package stubs.cardpayment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class TEserviceStandIn extends Thread {
	private final ServerSocket server;
	private final long limit;
	private long sales, refunds;
	private int salesCount, refundsCount;
	private String lastText, lastTags;

	public TEserviceStandIn(int port, long limitGrosze) throws IOException {
		server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		limit = limitGrosze;
		setDaemon(true);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws Exception {
		TEserviceStandIn t = new TEserviceStandIn(Integer.parseInt(args[0]), args.length > 1 ? Long.parseLong(args[1]) : 500000);
		System.out.println("eService terminal stand-in on 127.0.0.1:" + t.getPort());
		t.run();
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				InputStream in = s.getInputStream();
				OutputStream out = s.getOutputStream();
				String req;
				while ((req = frame(in)) != null) {
					if (!req.startsWith("UP001"))
						continue;
					Map<String, String> tags = tags(req.substring(req.lastIndexOf('\034') + 1));
					String op = req.substring(5, 7);
					if (op.equals("01") && !payment(in, out, tags))
						break;
					if (op.equals("53"))
						report(out, tags);
					if (op.equals("51"))
						send(out, "51", lastText == null ? "BRAK TRANSAKCJI" : lastText, lastText == null ? "8A02" + hex("25") : lastTags);
				}
			} catch (IOException | RuntimeException e) {
				if (!server.isClosed())
					System.err.println("eService stand-in: " + e);
			}
		}
	}

	/** Sale or refund as 9C says; false when the cashier's answer did not come. */
	private boolean payment(InputStream in, OutputStream out, Map<String, String> tags) throws IOException {
		String type = tags.getOrDefault("9C", "");
		long amount = Long.parseLong(tags.getOrDefault("9F02", "0"));
		long cashback = Long.parseLong(tags.getOrDefault("9F03", "0"));
		boolean refund = type.equals("20");
		if (!refund && !type.equals("00")) {
			send(out, "51", "OPERACJA NIEOBSLUGIWANA", "8A02" + hex("12"));
			return true;
		}
		send(out, "52", "WLOZ KARTE", "");
		send(out, "70", (refund ? "Potwierdz zwrot " : "Potwierdz kwote ") + money(amount) + " PLN", "");
		String answer = frame(in);
		if (answer == null || !answer.startsWith("UP00171"))
			return false;
		String echo = "9F0206" + tags.getOrDefault("9F02", "000000000000") + "9C01" + type
				+ (cashback > 0 ? "9F0306" + tags.get("9F03") : "");
		if (!answer.substring(8, answer.lastIndexOf('\034')).equals("1"))
			end(out, "ANULOWANO", "8A02" + hex("17") + echo);
		else if (amount <= 0 || (refund ? amount > sales - refunds : amount + cashback > limit))
			end(out, refund ? "ODMOWA: ZWROT PONAD OBROT" : "ODMOWA", "8A02" + hex("51") + echo);
		else {
			if (refund) {
				refunds += amount;
				refundsCount++;
			} else {
				sales += amount;
				salesCount++;
			}
			// 5A always carries the same card number, and 89 is computed here from the amount
			// alone: 1250 grosze gives 1250*7+1 = 8751, sent as the hex of "008751". A real
			// terminal takes the card number from the presented card and the authorization code
			// from the issuer's answer.
			end(out, "ZAAKCEPTOWANO", "8A02" + hex("00") + "5A084000000000000002" + "8906"
					+ hex(String.format("%06d", (amount * 7 + 1) % 1000000)) + echo);
		}
		return true;
	}

	private void end(OutputStream out, String text, String hexTags) throws IOException {
		lastText = text;
		lastTags = hexTags;
		send(out, "51", text, hexTags);
	}

	/** Daily report: one 53 frame a line, then the day is closed. */
	private void report(OutputStream out, Map<String, String> tags) throws IOException {
		String tid = tags.containsKey("9F1C") ? new String(hexToBytes(tags.get("9F1C")), StandardCharsets.ISO_8859_1) : "-";
		for (String line : new String[] { "RAPORT DOBOWY TID " + tid, String.format("SPRZEDAZ %3d %10s", salesCount, money(sales)),
				String.format("ZWROT    %3d %10s", refundsCount, money(refunds)), String.format("RAZEM        %10s", money(sales - refunds)) })
			send(out, "53", line, "");
		sales = refunds = 0;
		salesCount = refundsCount = 0;
		send(out, "51", "DZIEN ZAMKNIETY", "8A02" + hex("00"));
	}

	private static String money(long grosze) {
		return String.format("%d.%02d", grosze / 100, Math.abs(grosze) % 100);
	}

	private static byte[] hexToBytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/** Next STX..ETX frame without STX/ETX, or null at end of stream. */
	private static String frame(InputStream in) throws IOException {
		int b;
		while ((b = in.read()) != 0x02)
			if (b < 0)
				return null;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		while ((b = in.read()) != 0x03) {
			if (b < 0)
				return null;
			buf.write(b);
		}
		return buf.toString(StandardCharsets.ISO_8859_1);
	}

	/** BER tags in hex text; n12 amounts (9F02, 9F03) come back as their decimal digits. */
	private static Map<String, String> tags(String hex) {
		Map<String, String> m = new HashMap<>();
		for (int p = 0; p + 4 <= hex.length();) {
			int nameLen = (Integer.parseInt(hex.substring(p, p + 2), 16) & 0x1F) == 0x1F ? 4 : 2;
			String name = hex.substring(p, p + nameLen);
			int len = Integer.parseInt(hex.substring(p + nameLen, p + nameLen + 2), 16);
			m.put(name, hex.substring(p + nameLen + 2, p + nameLen + 2 + 2 * len));
			p += nameLen + 2 + 2 * len;
		}
		return m;
	}

	private static String hex(String ascii) {
		StringBuilder sb = new StringBuilder();
		for (char c : ascii.toCharArray())
			sb.append(String.format("%02X", (int) c));
		return sb.toString();
	}

	private static void send(OutputStream out, String op, String text, String hexTags) throws IOException {
		out.write(("\002UP101" + op + "\034" + text + "\034" + hexTags + "\003").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}
}
