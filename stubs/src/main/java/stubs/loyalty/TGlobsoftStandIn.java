// Stand-in for the Globsoft loyalty system reached over a serial port by
// pl.com.galnolix.retail.loyalty.globsoft.TFactoryGlobsoft; set the port to "127.0.0.1:PORT" (SerialPortFactory opens
// a TCP connection for such a name). The messages are this project's own: UTF-8 lines ending in CR LF, fields split
// by ';': "R;system no;POS no;cashier no;card;yyyy-MM-dd HH:mm:ss;value;item count", then "I;no;barcode;name;
// quantity;value" for each item, then "E;system no". It checks the receipt (items numbered 1..count, numbers that parse,
// the end matching the start), records it and answers "OK;system no", else "ER;reason".
// Start: java stubs.loyalty.TGlobsoftStandIn PORT
package stubs.loyalty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TGlobsoftStandIn extends Thread {

    private final ServerSocket server;
    private final List<List<String[]>> receipts = new ArrayList<>();

    public TGlobsoftStandIn(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        setDaemon(true);
    }

    public static void main(String[] args) throws Exception {
        TGlobsoftStandIn s = new TGlobsoftStandIn(Integer.parseInt(args[0]));
        System.out.println("Globsoft stand-in on 127.0.0.1:" + s.getPort());
        s.run();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Przyjete paragony: naglowek R i pozycje I, pola rozdzielone. */
    public synchronized List<List<String[]>> getReceipts() {
        return new ArrayList<>(receipts);
    }

    public void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "Globsoft-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // serwer zamkniety
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            List<String[]> receipt = null;
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.split(";", -1);
                String answer = null;
                if (f[0].equals("R")) {
                    receipt = new ArrayList<>();
                    receipt.add(f);
                } else if (f[0].equals("I") && receipt != null) {
                    receipt.add(f);
                } else if (f[0].equals("E") && receipt != null) {
                    String error = check(receipt, f);
                    answer = error == null ? "OK;" + f[1] : "ER;" + error;
                    if (error == null) {
                        record(receipt);
                    }
                    receipt = null;
                } else {
                    answer = "ER;unexpected line " + f[0];
                }
                if (answer != null) {
                    out.write((answer + "\r\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            }
        } catch (IOException e) {
            // polaczenie zamkniete
        }
    }

    private synchronized void record(List<String[]> receipt) {
        receipts.add(receipt);
        System.out.println("Globsoft: receipt " + receipt.get(0)[1] + ", " + (receipt.size() - 1) + " item(s)");
    }

    /** Blad paragonu albo null. */
    private static String check(List<String[]> receipt, String[] end) {
        String[] r = receipt.get(0);
        if (r.length != 8 || end.length != 2 || !r[1].equals(end[1])) {
            return "bad receipt header or end";
        }
        try {
            new BigDecimal(r[6]);
            if (Integer.parseInt(r[7]) != receipt.size() - 1) {
                return "item count " + r[7] + " <> " + (receipt.size() - 1);
            }
            for (int i = 1; i < receipt.size(); i++) {
                String[] item = receipt.get(i);
                if (item.length != 6 || Integer.parseInt(item[1]) != i) {
                    return "bad item " + i;
                }
                new BigDecimal(item[4]);
                new BigDecimal(item[5]);
            }
        } catch (NumberFormatException e) {
            return "bad number " + e.getMessage();
        }
        return null;
    }
}
