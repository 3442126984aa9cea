// Stand-in for a legacy PayTel card terminal (Vx510 / iCT220, RS-232 protocol of
// pl.com.galnolix.cardpayment.paytel.TPayTelTransaction) on TCP; set PT_RS232ConnectString to "127.0.0.1:PORT".
// Request STX "32" POS(8, zero-padded on the left) P|Z "PLN" amount(12) 12x'0' trans(16) cashier(18) LRC(2 hex, XOR of STX..fields) ETX is
// ACKed (NAK on a bad LRC); progress bytes '#' '!' '$' follow, then the result STX "33" POS(8) status(6) ... text
// from char 83, LRC, ETX, which the POS ACKs. A refund above the sales taken so far is declined (status 000051).
// Start: java stubs.cardpayment.TPayTelStandIn PORT
package stubs.cardpayment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class TPayTelStandIn extends Thread {
	private static final Charset CS = Charset.forName("ISO-8859-2");
	private final ServerSocket server;
	private long sales;
	private final List<String> requests = new ArrayList<>();

	public TPayTelStandIn(int port) throws IOException {
		server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		setDaemon(true);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** The requests taken so far, without STX, LRC and ETX. */
	public synchronized List<String> getRequests() {
		return new ArrayList<>(requests);
	}

	public void close() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws Exception {
		TPayTelStandIn t = new TPayTelStandIn(Integer.parseInt(args[0]));
		System.out.println("PayTel terminal stand-in on 127.0.0.1:" + t.getPort());
		t.run();
	}

	private static String lrc(String s) {
		int x = 0;
		for (byte b : s.getBytes(CS))
			x ^= b;
		return String.format("%02X", x & 0xff);
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				InputStream in = s.getInputStream();
				OutputStream out = s.getOutputStream();
				int b;
				while ((b = in.read()) >= 0) {
					if (b != 0x02)
						continue;
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					buf.write(b);
					while ((b = in.read()) != 0x03 && b >= 0)
						buf.write(b);
					String frame = buf.toString(CS);
					if (frame.length() < 5 || !lrc(frame.substring(0, frame.length() - 2)).equals(frame.substring(frame.length() - 2))) {
						out.write(0x15);
						continue;
					}
					out.write(0x06);
					String f = frame.substring(1, frame.length() - 2);
					synchronized (this) {
						requests.add(f);
					}
					String pos = f.substring(2, 10);
					boolean refund = f.charAt(10) == 'Z';
					long amount = Long.parseLong(f.substring(14, 26));
					for (char c : "#!$".toCharArray())
						out.write(c);
					String status = "000000", text = "";
					if (refund && amount > sales) {
						status = "000051";
						text = "Odmowa: zwrot przekracza obrót";
					} else
						sales += refund ? -amount : amount;
					String body = (char) 2 + "33" + pos + status + String.format("%-66s", "AUTH" + String.format("%06d", amount % 1000000)) + text;
					out.write((body + lrc(body) + (char) 3).getBytes(CS));
					out.flush();
					in.read(); // ACK of the result
				}
			} catch (IOException e) {
				// connection closed: wait for the next transaction
			}
		}
	}
}
