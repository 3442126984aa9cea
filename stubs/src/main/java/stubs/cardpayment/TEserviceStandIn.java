// Stand-in for an eService VeriFone Vx510 terminal as pl.com.galnolix.cardpayment.eservice.TEserviceTransaction
// speaks to it, on TCP instead of RS-232; set ESV_RS232ConnectString to "127.0.0.1:PORT".
// Frames: STX "UP0"/"UP1" task(2) op(2) FS text FS hex-text BER tags ETX. On UP0 01 01 (9F02 amount, 9C type,
// 9F03 cashback) it sends 52 "WLOZ KARTE", 70 "Potwierdz kwote ..." and waits for 71 ("1" = yes); then 51 with
// 8A "00" (approved, 5A card, 89 auth code from the amount), "51" above the limit (default 5000.00) or "17" when
// the cashier said no. The text/tag layout beyond the frame header is the project's own (see TEserviceTransaction).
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
					if (!req.startsWith("UP00101"))
						continue;
					Map<String, String> tags = tags(req.substring(req.lastIndexOf('\034') + 1));
					long amount = Long.parseLong(tags.getOrDefault("9F02", "0"));
					long cashback = Long.parseLong(tags.getOrDefault("9F03", "0"));
					send(out, "52", "WLOZ KARTE", "");
					send(out, "70", String.format("Potwierdz kwote %d.%02d PLN", amount / 100, amount % 100), "");
					String answer = frame(in);
					if (answer == null || !answer.startsWith("UP00171"))
						break;
					boolean yes = answer.substring(8, answer.lastIndexOf('\034')).equals("1");
					if (!yes)
						send(out, "51", "ANULOWANO", "8A02" + hex("17"));
					else if (amount <= 0 || amount + cashback > limit)
						send(out, "51", "ODMOWA", "8A02" + hex("51"));
					else
						send(out, "51", "ZAAKCEPTOWANO", "8A02" + hex("00") + "5A084000000000000002" + "8906"
								+ hex(String.format("%06d", (amount * 7 + 1) % 1000000)));
				}
			} catch (IOException | RuntimeException e) {
				if (!server.isClosed())
					System.err.println("eService stand-in: " + e);
			}
		}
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
