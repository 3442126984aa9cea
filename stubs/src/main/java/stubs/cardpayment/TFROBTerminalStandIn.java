// Stand-in for a PayTel ECR-EFT ("FROB") card terminal on TCP, as driven by
// pl.com.galnolix.cardpayment.frob.TFROBTerminal / paytel3.TPT3Factory (connect string "127.0.0.1:PORT").
// Frames: STX [1B] body ETX LRC (XOR over 1B..ETX), body = fields each ended by 0x1C (ISO-8859-2), field 0 token,
// field 1 type; encrypted body = Base64(AES/CBC/PKCS5, zero IV) once paired. Every frame is ACKed (06), bad LRC NAKed (15).
// Handles: T1 -> T2; S1 (S sale, Z refund, K last) -> I1, print job D4/D2/D6/D3 (waits for D5/D0), S2 or SB;
// M1 20 closes the day (totals cleared); B1 -> B2, B3 (new key) -> B4; P1 cancels the running S1 (SB under its token).
// A refund above the day's sales is declined (S2 result 51). Start: java stubs.cardpayment.TFROBTerminalStandIn PORT
package stubs.cardpayment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TFROBTerminalStandIn extends Thread {
	private static final Charset CS = Charset.forName("ISO-8859-2");
	private final ServerSocket server;
	private InputStream in;
	private OutputStream out;
	private byte[] key;
	private long token = 500000, sales, refunds;
	private String[] lastS2;
	private final LinkedList<List<String>> queued = new LinkedList<>();
	/** Received frames (type names), for logs. */
	public final List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>();

	public TFROBTerminalStandIn(int port) throws IOException {
		server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		setDaemon(true);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public static void main(String[] args) throws Exception {
		TFROBTerminalStandIn t = new TFROBTerminalStandIn(Integer.parseInt(args[0]));
		System.out.println("FROB terminal stand-in on 127.0.0.1:" + t.getPort());
		t.run();
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				s.setSoTimeout(200);
				in = s.getInputStream();
				out = s.getOutputStream();
				while (true) {
					List<String> f = queued.isEmpty() ? readFrame() : queued.removeFirst();
					if (f != null)
						handle(f);
				}
			} catch (IOException e) {
				// connection closed: wait for the next one
			}
		}
	}

	public void close() throws IOException {
		server.close();
	}

	// ------------------------------------------------------------------ handling

	private void handle(List<String> f) throws IOException {
		String type = f.get(1);
		log.add(type);
		switch (type) {
		case "T1":
			send(reply(f.get(0), "T2", "160", "Terminal stand-in", "FROB", "TERM0001"));
			break;
		case "B1":
			send(reply(f.get(0), "B2", "0", "", "TERM0001"));
			List<String> b3 = expect("B3");
			if (b3 != null) {
				byte[] newKey = hex(field(b3, 2));
				send(reply(b3.get(0), "B4", newKey.length == 16 ? "0" : "1", newKey.length == 16 ? "" : "Błędny klucz"));
				if (newKey.length == 16)
					key = newKey;
			}
			break;
		case "M1":
			if ("20".equals(field(f, 2))) {
				sales = 0;
				refunds = 0;
			}
			break;
		case "S1":
			operation(f);
			break;
		default:
			break;
		}
	}

	private void operation(List<String> s1) throws IOException {
		String token = s1.get(0), op = field(s1, 2);
		send(reply(null, "I1", "1", "Zbliż lub włóż kartę"));
		if (cancelled(token))
			return;
		if ("K".equals(op)) {
			if (lastS2 == null)
				send(reply(token, "SB", "1", "Brak ostatniej transakcji"));
			else {
				String[] s2 = lastS2.clone();
				s2[0] = token;
				send(Arrays.asList(s2));
			}
			return;
		}
		long amount = Long.parseLong(field(s1, 5)), cashback = field(s1, 9).isEmpty() ? 0 : Long.parseLong(field(s1, 9));
		boolean refund = "Z".equals(op);
		if (refund && amount > sales - refunds) {
			send(reply(token, "S2", "51", "Odmowa: zwrot przekracza obrót dnia", "", "", ""));
			return;
		}
		// The authorization code is computed locally from the amount and the day's sales so far.
		// For example, 1000 grosze with no earlier sales gives 1000*7+0 = 7000, formatted as
		// "007000". A real terminal gets this code from the acquirer's host.
		String auth = String.format("%06d", (amount * 7 + sales) % 1000000);
		if (!print(new String[] { "N\"" + (refund ? "ZWROT" : "SPRZEDAŻ") + "\"", "T\"KWOTA " + money(amount) + " PLN\"",
				cashback > 0 ? "T\"CASHBACK " + money(cashback) + " PLN\"" : "T\"KOD AUT. " + auth + "\"" }))
			return;
		if (refund)
			refunds += amount;
		else
			sales += amount;
		// The masked card number is fixed here, whereas a real terminal returns the masked number
		// of the card that was presented.
		List<String> s2 = reply(token, "S2", "0", "Transakcja zaakceptowana", "************0002", auth, cashback > 0 ? Long.toString(cashback) : "");
		lastS2 = s2.toArray(new String[0]);
		send(s2);
	}

	/** Print job: D4 (capabilities), D2 start, one D6 per line, D3 end; each answered by the POS. */
	private boolean print(String[] lines) throws IOException {
		send(reply(null, "D4"));
		List<String> d5 = expect("D5");
		if (d5 == null || Integer.parseInt(field(d5, 2)) <= 0)
			return true; // no printer at the POS: nothing to print
		send(reply(null, "D2"));
		if (expect("D0") == null)
			return false;
		for (String l : lines) {
			send(reply(null, "D6", l));
			if (expect("D0") == null)
				return false;
		}
		send(reply(null, "D3", "0"));
		return expect("D0") != null;
	}

	/** P1 right after I1 cancels the S1 of this token: SB answers under the S1 token. */
	private boolean cancelled(String token) throws IOException {
		List<String> f = readFrame();
		if (f != null && "P1".equals(f.get(1))) {
			send(reply(token, "SB", "1", "Operacja przerwana"));
			return true;
		}
		if (f != null)
			queued.add(f);
		return false;
	}

	/** Reads frames until one of the given type (T1 on the way is answered); null after 5 s. */
	private List<String> expect(String type) throws IOException {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			List<String> f = readFrame();
			if (f == null)
				continue;
			log.add(f.get(1));
			if (type.equals(f.get(1)))
				return f;
			if ("T1".equals(f.get(1)))
				send(reply(f.get(0), "T2", "160", "Terminal stand-in", "FROB", "TERM0001"));
			else
				queued.add(f);
		}
		return null;
	}

	private List<String> reply(String tok, String type, String... fields) {
		List<String> f = new ArrayList<>();
		f.add(tok != null ? tok : Long.toString(++token));
		f.add(type);
		f.addAll(Arrays.asList(fields));
		return f;
	}

	private static String field(List<String> f, int i) {
		return i < f.size() ? f.get(i) : "";
	}

	private static String money(long grosze) {
		return BigDecimal.valueOf(grosze, 2).toPlainString();
	}

	// ------------------------------------------------------------------ framing

	/** One frame (fields) or null when nothing came within the socket timeout. */
	private List<String> readFrame() throws IOException {
		int b;
		try {
			b = in.read();
		} catch (SocketTimeoutException e) {
			return null;
		}
		if (b < 0)
			throw new IOException("closed");
		if (b != 0x02)
			return null;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		while ((b = readByte()) != 0x03)
			buf.write(b);
		int lrc = readByte();
		byte[] body = buf.toByteArray();
		int x = 0x03;
		for (byte v : body)
			x ^= v;
		if ((x & 0xff) != lrc) {
			out.write(0x15);
			return null;
		}
		out.write(0x06);
		return parse(body);
	}

	/** Body (after STX, before ETX) into fields; the 0x1C ending the last field leaves no extra field. */
	private List<String> parse(byte[] body) throws IOException {
		String text = body.length > 0 && body[0] == 0x1B
				? new String(aes(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(Arrays.copyOfRange(body, 1, body.length))), CS)
				: new String(body, CS);
		List<String> f = new ArrayList<>(Arrays.asList(text.split("\u001c", -1)));
		f.remove(f.size() - 1);
		if (f.size() < 2)
			throw new IOException("frame without type");
		return f;
	}

	private int readByte() throws IOException {
		long end = System.currentTimeMillis() + 3000;
		while (true) {
			try {
				int b = in.read();
				if (b < 0)
					throw new IOException("closed");
				return b;
			} catch (SocketTimeoutException e) {
				if (System.currentTimeMillis() > end)
					throw e;
			}
		}
	}

	/** Sends a frame and waits for the ACK; frames the POS sends meanwhile are queued. */
	private void send(List<String> fields) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String f : fields)
			sb.append(f).append('\u001c');
		byte[] body = sb.toString().getBytes(CS);
		boolean enc = key != null && !fields.get(1).startsWith("B");
		if (enc) {
			byte[] b64 = Base64.getEncoder().encode(aes(Cipher.ENCRYPT_MODE, body));
			body = new byte[b64.length + 1];
			body[0] = 0x1B;
			System.arraycopy(b64, 0, body, 1, b64.length);
		}
		int x = 0x03;
		for (byte v : body)
			x ^= v;
		for (int attempt = 0; attempt < 3; attempt++) {
			out.write(0x02);
			out.write(body);
			out.write(0x03);
			out.write(x);
			out.flush();
			long end = System.currentTimeMillis() + 3000;
			while (System.currentTimeMillis() < end) {
				int b;
				try {
					b = in.read();
				} catch (SocketTimeoutException e) {
					continue;
				}
				if (b < 0)
					throw new IOException("closed");
				if (b == 0x06)
					return;
				if (b == 0x15)
					break;
				if (b == 0x02) {
					// the POS sent its own frame first: take the rest of it
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					int c;
					while ((c = readByte()) != 0x03)
						buf.write(c);
					readByte();
					out.write(0x06);
					queued.add(parse(buf.toByteArray()));
				}
			}
		}
		throw new IOException("no ACK from POS");
	}

	private byte[] aes(int mode, byte[] data) throws IOException {
		try {
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IOException("AES: " + e.getMessage(), e);
		}
	}

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}
}
