/*
 * Starts a loopback-only command server on a daemon thread and returns a controller whose single
 * method registers close actions. Each accepted connection carries exactly one request: handle
 * reads a UDR packet, GZIP-wrapped when compressed is set, writes back the version or a Result,
 * and reports whether the command was close. The loop then runs the registered actions. Errors are
 * logged to the event journal, and when the listening socket has closed, the loop either ends or
 * reopens the port, depending on serverRestart.
 */
package pl.com.galnolix.remoteresources.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udrchannel.UdrChannelFactory;

/**
 * Tworzy lokalny serwer zasobów (127.0.0.1). Żądanie: pakiet UDR z polem "Command":
 * "version" - odpowiedź z polem "Version"; "close" - odpowiedź "Result"=OK i wykonanie akcji zamknięcia.
 * Nieznane polecenie daje "Result"=ERROR.
 */
public class TResourcesServerFactory {

    private TResourcesServerFactory() {
    }

    /** @throws IOException port zajęty */
    public static IResourcesServerController createResourcesServerController(final IResourcesServerController.ServerCtrlParams params) throws IOException {
        // Binding happens on the caller's thread with a backlog of 10, so a busy port fails here
        // with IOException rather than inside the thread.
        final ServerSocket server = new ServerSocket(params.port, 10, InetAddress.getLoopbackAddress());
        // Copy-on-write lets actions be added from other threads while the loop is iterating over
        // them.
        final List<IResourcesServerController.IActionOnClosing> actions = new CopyOnWriteArrayList<>();
        Thread t = new Thread(() -> {
            ServerSocket srv = server;
            while (true) {
                // try-with-resources closes the client socket after every request, whatever the
                // outcome.
                try (Socket s = srv.accept()) {
                    if (handle(s, params)) {
                        for (IResourcesServerController.IActionOnClosing a : actions)
                            a.close();
                    }
                } catch (Exception ex) {
                    params.eventJournal.logEvent(Level.WARNING, "Serwer zasobów: " + ex.getMessage(), ex);
                    // An error on one client leaves the listener open and the loop carries on;
                    // only a closed listener leads to the restart-or-exit decision.
                    if (srv.isClosed()) {
                        if (!params.serverRestart)
                            return;
                        try {
                            // Reopens with the same port, backlog and address; if that fails, the
                            // thread ends without logging.
                            srv = new ServerSocket(params.port, 10, InetAddress.getLoopbackAddress());
                        } catch (IOException e) {
                            return;
                        }
                    }
                }
            }
        }, "TResourcesServer");
        t.setDaemon(true);
        t.start();
        // The controller is a lambda: addActionOnClosing appends to the shared list.
        return actions::add;
    }

    /** Obsługuje jedno żądanie; zwraca true dla polecenia zamknięcia. */
    private static boolean handle(Socket s, IResourcesServerController.ServerCtrlParams params) throws Exception {
        InputStream in = params.compressed ? new GZIPInputStream(s.getInputStream()) : s.getInputStream();
        UdrStruct req = UdrChannelFactory.importUdr(params.udrIdentifierConverter, in);
        // A missing Command field counts as empty text and is answered with ERROR.
        String command = req.hasField("Command") ? req.getFieldStringValue("Command") : "";
        TBasicUdrStruct resp = new TBasicUdrStruct();
        if ("version".equals(command)) {
            resp.addStringValue("Version", params.version.toStringFormatted());
        } else {
            // close is answered OK before the actions run, because they run only after handle
            // returns.
            resp.addStringValue("Result", "close".equals(command) ? "OK" : "ERROR");
        }
        OutputStream out = params.compressed ? new GZIPOutputStream(s.getOutputStream()) : s.getOutputStream();
        UdrChannelFactory.exportUdr(resp, params.udrIdentifierConverter, out);
        // Closing the stream writes the GZIP trailer when compression is on, so the response is
        // complete before the socket goes away.
        out.close();
        return "close".equals(command);
    }
}
