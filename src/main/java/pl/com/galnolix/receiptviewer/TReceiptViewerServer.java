/*
 * Line-based TCP receipt server. One daemon thread accepts connections and gives each socket its
 * own daemon thread, which parses every non-blank line as a receipt and replies OK, or ERROR with
 * the exception text. The newest receipt is kept in a volatile field for getReceipt and pushed to
 * the Swing UI on the event thread. Closing the listening socket through stopServer ends the
 * accept loop.
 */
package pl.com.galnolix.receiptviewer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.swing.SwingUtilities;

import org.json.JSONObject;

/**
 * Serwer paragonów: przyjmuje połączenia TCP na porcie; każda linia (UTF-8) to paragon w JSON
 * (status, kasjer, pos, idtransakcji, wartoscporabacie, wartoscrabatu, linie[]). Odpowiedź na linię: "OK"
 * albo "ERROR opis". Przyjęty paragon trafia do okna (TReceiptViewer.getUI()).
 */
public class TReceiptViewerServer {

    private final int port;                                     /** numer portu                  */
    private ServerSocket serverSocket;                          /** gniazdo serwera              */
    /**
     * Written by client threads and read from the Swing thread, hence volatile; a later receipt
     * from any client replaces the current one.
     */
    private volatile TReceiptViewerReceipt receipt;             /** ostatni paragon              */

    public TReceiptViewerServer(int port) {
        this.port = port;
    }

    /**
     * Otwiera port i uruchamia wątek przyjmujący połączenia. Błąd otwarcia portu jest wypisywany.
     */
    public void startServer() {
        try {
            // Binds on all local addresses; on failure no thread starts and getReceipt keeps
            // returning null.
            serverSocket = new ServerSocket(port);
        }
        catch (IOException ex) {
            System.out.println("Błąd otwarcia portu " + port + ": " + ex.getMessage());
            return;
        }
        Thread thread = new Thread(this::acceptLoop, "TReceiptViewerServer");
        // Daemon threads do not keep the JVM alive once the window exits.
        thread.setDaemon(true);
        thread.start();
    }

    public void stopServer() {
        try {
            // Closing makes the blocked accept throw; the loop swallows that exception and then
            // exits because isClosed is true.
            if (serverSocket != null) serverSocket.close();
        }
        catch (IOException ex) {
        }
    }

    /**
     * @return Ostatni przyjęty paragon albo null.
     */
    public TReceiptViewerReceipt getReceipt() {
        return receipt;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                // Each client gets its own thread, so one slow connection does not hold up the
                // others.
                Thread client = new Thread(() -> serve(socket), "TReceiptViewerServer-client");
                client.setDaemon(true);
                client.start();
            }
            catch (IOException ex) {
                // gniazdo zamknięte
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8)) {
            String line;
            while ((line = in.readLine()) != null) {
                // Blank lines get no reply at all.
                if (line.trim().isEmpty()) continue;
                String answer;
                try {
                    receive(new TReceiptViewerReceipt(new JSONObject(line)));
                    answer = "OK";
                }
                catch (Exception ex) {
                    // Parse errors are reported to the client, and the connection stays open for
                    // the next line.
                    answer = "ERROR " + ex.getMessage();
                }
                out.write(answer + "\n");
                // Flushing after each answer lets the client read one reply before sending its
                // next line.
                out.flush();
            }
        }
        catch (IOException ex) {
            // klient się rozłączył
        }
    }

    private void receive(TReceiptViewerReceipt newReceipt) {
        receipt = newReceipt;
        TReceiptViewerUI ui = TReceiptViewer.getUI();
        // The UI may not exist yet; the receipt is still stored, and the UI constructor picks it
        // up through getReceipt.
        if (ui != null) SwingUtilities.invokeLater(() -> ui.showReceipt(newReceipt));
    }
}
