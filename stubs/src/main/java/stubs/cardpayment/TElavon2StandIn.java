// Stand-in for an Elavon (Ingenico iPP/iCT) terminal as pl.com.galnolix.cardpayment.elavon2.TElavon2Transaction
// speaks to it over TCP; set EL2_IP to "127.0.0.1:PORT". Frame: 4-byte LE length of the tags, 00 02, 2-byte LE
// message type, tags (2-byte LE number, 2-byte LE length, ISO-8859-2 text). The message types and tag numbers are
// the project's own (see TElavon2Transaction). Sale 0001 / refund 0002 are approved ("00", masked card, receipts)
// up to the terminal's limit (default 5000.00), else declined "51"; daily report 0003 totals the approved ones.
// Start: java stubs.cardpayment.TElavon2StandIn PORT [LIMIT_GROSZE]
package stubs.cardpayment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class TElavon2StandIn extends Thread {
	private static final Charset CS = Charset.forName("ISO-8859-2");
	private final ServerSocket server;
	private final long limit;
	private long saleSum, refundSum;
	private int saleCount, refundCount;

	public TElavon2StandIn(int port, long limitGrosze) throws IOException {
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
		TElavon2StandIn t = new TElavon2StandIn(Integer.parseInt(args[0]), args.length > 1 ? Long.parseLong(args[1]) : 500000);
		System.out.println("Elavon terminal stand-in on 127.0.0.1:" + t.getPort());
		t.run();
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] h = new byte[8];
				in.readFully(h);
				byte[] data = new byte[(h[0] & 0xff) | (h[1] & 0xff) << 8 | (h[2] & 0xff) << 16];
				in.readFully(data);
				Map<Integer, String> tags = new HashMap<>();
				for (int p = 0; p + 4 <= data.length;) {
					int len = (data[p + 2] & 0xff) | (data[p + 3] & 0xff) << 8;
					tags.put((data[p] & 0xff) | (data[p + 1] & 0xff) << 8, new String(data, p + 4, len, CS));
					p += 4 + len;
				}
				int type = (h[6] & 0xff) | (h[7] & 0xff) << 8;
				reply(s.getOutputStream(), type, answer(type, tags));
			} catch (IOException | RuntimeException e) {
				if (!server.isClosed())
					System.err.println("Elavon stand-in: " + e);
			}
		}
	}

	private synchronized Map<Integer, String> answer(int type, Map<Integer, String> req) {
		Map<Integer, String> r = new HashMap<>();
		if (type == 3) {
			r.put(0x10, "00");
			r.put(0x16, String.format("RAPORT DOBOWY\nSPRZEDAZ %d %s\nZWROT %d %s\nRAZEM %s", saleCount, pln(saleSum),
					refundCount, pln(refundSum), pln(saleSum - refundSum)));
			return r;
		}
		if (type != 1 && type != 2) {
			r.put(0x10, "12");
			r.put(0x11, "NIEZNANA OPERACJA");
			return r;
		}
		long amount = Long.parseLong(req.getOrDefault(1, "0"));
		long cashback = Long.parseLong(req.getOrDefault(2, "0"));
		String title = (type == 1 ? "SPRZEDAZ " : "ZWROT ") + pln(amount) + (cashback > 0 ? "\nCASHBACK " + pln(cashback) : "");
		if (amount <= 0 || amount + cashback > limit) {
			r.put(0x10, "51");
			r.put(0x11, "ODMOWA");
			r.put(0x14, title + "\nODMOWA");
			return r;
		}
		if (type == 1) {
			saleCount++;
			saleSum += amount;
		} else {
			refundCount++;
			refundSum += amount;
		}
		r.put(0x10, "00");
		// The masked card number is always the same, whatever the request holds. A real terminal
		// reports the masked number of the card actually presented, so receipts built from this
		// tag never vary between runs here.
		r.put(0x12, "************0002");
		r.put(0x14, title + "\nKASA " + req.get(3) + " TRANS " + req.get(4) + "\nZAAKCEPTOWANO\nPODPIS KLIENTA");
		r.put(0x15, title + "\nZAAKCEPTOWANO");
		return r;
	}

	private static String pln(long grosze) {
		return String.format("%d.%02d", grosze / 100, Math.abs(grosze % 100));
	}

	private static void reply(OutputStream out, int type, Map<Integer, String> tags) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<Integer, String> t : tags.entrySet()) {
			byte[] v = t.getValue().getBytes(CS);
			body.write(new byte[] {(byte) (int) t.getKey(), (byte) (t.getKey() >> 8), (byte) v.length, (byte) (v.length >> 8)});
			body.write(v);
		}
		int n = body.size();
		out.write(new byte[] {(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24), 0, 2, (byte) type, (byte) (type >> 8)});
		body.writeTo(out);
		out.flush();
	}
}
