// Stand-in for a FirstData/Polcard 2.6 card terminal (VeriFone Vx510, RS-232 protocol of
// pl.com.galnolix.cardpayment.polcard26.TPolcard26Transaction) on TCP; set P26_RS232ConnectString to "127.0.0.1:PORT".
// Request STX|1864200|00|amount(12, grosze)|FFF|ETX LRC (XOR after STX incl. ETX) is ACKed (NAK on a bad LRC);
// the terminal answers STX|1111300|...ETX LRC (card read, POS ACKs), then STX|1111100|code|auth|ETX LRC with code 0,
// or 51 for an amount above the terminal's limit (default 5000.00), then DLE EOT; the POS ends with DLE EOT.
// Start: java stubs.cardpayment.TPolcard26StandIn PORT [LIMIT_GROSZE]
package stubs.cardpayment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class TPolcard26StandIn extends Thread {
	private final ServerSocket server;
	private final long limit;

	public TPolcard26StandIn(int port, long limitGrosze) throws IOException {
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
		TPolcard26StandIn t = new TPolcard26StandIn(Integer.parseInt(args[0]), args.length > 1 ? Long.parseLong(args[1]) : 500000);
		System.out.println("Polcard 2.6 terminal stand-in on 127.0.0.1:" + t.getPort());
		t.run();
	}

	private static byte[] frame(String body) {
		byte[] b = ("\002" + body + "\003\000").getBytes(StandardCharsets.ISO_8859_1);
		byte lrc = 0;
		for (int i = 1; i < b.length - 1; i++)
			lrc ^= b[i];
		b[b.length - 1] = lrc;
		return b;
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
					byte lrc = 0;
					while ((b = in.read()) >= 0) {
						lrc ^= (byte) b;
						if (b == 0x03)
							break;
						buf.write(b);
					}
					if ((byte) in.read() != lrc) {
						out.write(0x15);
						continue;
					}
					out.write(0x06);
					String[] f = buf.toString(StandardCharsets.ISO_8859_1).split("\\|");
					if (f.length < 4 || !"1864200".equals(f[1])) {
						out.write(frame("|1871200|")); // unknown request: busy/refused
						in.read();
						continue;
					}
					long amount = Long.parseLong(f[3]);
					out.write(frame("|1111300|KARTA|"));
					in.read(); // ACK
					int code = amount > 0 && amount <= limit ? 0 : 51;
					out.write(frame("|1111100|" + code + "|" + (code == 0 ? String.format("%06d", amount % 1000000) : "") + "|"));
					in.read(); // ACK
					out.write(new byte[] { 0x10, 0x04 });
					in.read();
					in.read(); // DLE EOT
				}
			} catch (IOException e) {
				// connection closed: wait for the next transaction
			}
		}
	}
}
