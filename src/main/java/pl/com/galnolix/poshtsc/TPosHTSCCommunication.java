/*
 * Accepts one TCP connection from the self-service checkout and exchanges JSON messages with it,
 * one per line. A daemon thread reads lines into a concurrent queue that getRequest polls without
 * blocking, while sendResponse writes replies from the caller's thread. The reader sets closed
 * when the stream ends, and once the queue is empty getRequest then reports the link as closed.
 */
package pl.com.galnolix.poshtsc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

import org.json.JSONObject;

import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Połączenie z kasą samoobsługową: nasłuch na porcie, jedno połączenie TCP, wiadomości JSON po jednej w linii (UTF-8).
 * Konstruktor czeka na połączenie najwyżej ACCEPT_TIMEOUT ms (potem wyjątek, silnik próbuje ponownie).
 */
class TPosHTSCCommunication {

	private static final int ACCEPT_TIMEOUT = 1000;

	private final IEventJournal log;
	private final boolean trace;
	private final Socket socket;
	private final OutputStream out;
	private final ConcurrentLinkedQueue<TPosHTSCMessage> requests = new ConcurrentLinkedQueue<TPosHTSCMessage>();
	private volatile boolean closed = false;

	TPosHTSCCommunication(IEventJournal log, int port, boolean trace) throws IOException {
		this.log = log;
		this.trace = trace;
		// The server socket is closed right after accept, so no second connection is taken; an
		// accept timeout throws from the constructor.
		try (ServerSocket server = new ServerSocket()) {
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(port));
			server.setSoTimeout(ACCEPT_TIMEOUT);
			socket = server.accept();
		}
		out = socket.getOutputStream();
		log.logEvent(Level.FINE, "Połączenie z SCO: " + socket.getRemoteSocketAddress());
		Thread reader = new Thread(this::readLoop, "TPosHTSCCommunication - reader");
		// Daemon, so the reader does not keep the JVM running.
		reader.setDaemon(true);
		reader.start();
	}

	private void readLoop() {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				// Blank lines are skipped.
				if (line.trim().isEmpty())
					continue;
				if (trace)
					log.logEvent(Level.FINE, "<- " + line);
				try {
					requests.add(new TPosHTSCMessage(new JSONObject(line)));
				} catch (Exception e) {
					log.logEvent(Level.WARNING, "Niepoprawna wiadomość SCO: " + line);
					// Invalid JSON still queues an UNKNOWN message, so the caller sees that
					// something arrived.
					requests.add(new TPosHTSCMessage(TPosHTSCData.DATA_TYPE.UNKNOWN));
				}
			}
		} catch (IOException e) {
			// połączenie zamknięte
		}
		// Set both at end of stream and after a read error, including the one caused by terminate
		// closing the socket.
		closed = true;
	}

	/**
	 * @return Następna wiadomość albo wiadomość EMPTY, gdy nic nie nadeszło.
	 * @throws IOException Połączenie zamknięte.
	 */
	TPosHTSCMessage getRequest() throws IOException {
		TPosHTSCMessage m = requests.poll();
		// Queued messages are delivered before the closed state is reported.
		if (m != null)
			return m;
		if (closed)
			throw new IOException("Połączenie zamknięte przez SCO");
		return new TPosHTSCMessage(TPosHTSCData.DATA_TYPE.EMPTY);
	}

	void sendResponse(TPosHTSCMessage message) throws IOException {
		String line = message.toString();
		if (trace)
			log.logEvent(Level.FINE, "-> " + line);
		// Locking on out keeps lines from concurrent callers from mixing.
		synchronized (out) {
			out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
	}

	void terminate() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
