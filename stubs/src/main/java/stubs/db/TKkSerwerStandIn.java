// Stand-in for kkserwer.exe, the shelf-label print server driven by
// pl.com.galnolix.pcm72.kkserwer.TKkSerwerClient (TCP, one JSON object per line each way).
// Labels are queued with their copy count; {"order":"drukuj"} prints the queue (to stdout), "zeruj" clears it.
// Start: java stubs.db.TKkSerwerStandIn PORT   (test/TTestWydrukEtykiet uses 9999)
package stubs.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TKkSerwerStandIn extends Thread {
    /** Label fields the server's label format needs. */
    static final String[] FIELDS = {"nazwa", "nazwa_skr", "kod_kresk", "cena_det", "cena_hurt", "cena_noc", "cena_dod",
            "cena_zak", "opis_1", "opis_2", "dostawca_ns", "dostawca_kod", "data_biez", "data_dok", "termin_wazn", "jm",
            "cena_za_", "cena_za_hurt", "cena_za_noc", "producent_ns", "producent_kod", "pkwiu", "sww", "opis_3",
            "opis_4", "notatki", "cena_w_euro", "kurs_euro", "opis_partii_1", "opis_partii_2", "opis_partii_3",
            "nr_doc", "nr_faktury", "ilosc_towaru"};
    private static final String[] PRICES = {"cena_det", "cena_hurt", "cena_noc", "cena_dod", "cena_zak", "cena_za_",
            "cena_za_hurt", "cena_za_noc", "cena_w_euro", "kurs_euro"};

    private final ServerSocket server;
    private final List<String> queue = new ArrayList<>();
    private final List<String> printed = new ArrayList<>();

    public TKkSerwerStandIn(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        setDaemon(true);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Printed label lines, "kod_kresk nazwa cena_det", one per copy. */
    public synchronized List<String> getPrinted() {
        return new ArrayList<>(printed);
    }

    public void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                OutputStream out = s.getOutputStream();
                String line;
                while ((line = in.readLine()) != null) {
                    out.write((answer(line).toString() + "\n").getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
            } catch (IOException e) {
                // client gone or server closed
            }
        }
    }

    synchronized JSONObject answer(String line) {
        JSONObject req;
        try {
            req = new JSONObject(line);
        } catch (JSONException e) {
            return status("err#02");
        }
        if (req.has("info")) {
            JSONObject info = new JSONObject().put("blad", "").put("zajety", "").put("wersja", "kkserwer stand-in 1.0")
                    .put("ostrzezenie", queue.isEmpty() ? "" : "Etykiet w kolejce: " + queue.size());
            return new JSONObject().put("info", new JSONArray().put(info));
        }
        if (req.has("order")) {
            String order = req.optString("order");
            if (order.equals("drukuj")) {
                printed.addAll(queue);
                for (String l : queue) System.out.println("ETYKIETA: " + l);
            } else if (!order.equals("zeruj")) {
                return status("err#03");
            }
            queue.clear();
            return status("ok");
        }
        if (req.has("params") && req.has("fields")) {
            int copies;
            JSONObject f;
            try {
                copies = Integer.parseInt(req.getJSONArray("params").getJSONObject(0).getString("ilosc"));
                f = req.getJSONArray("fields").getJSONObject(0);
            } catch (JSONException | NumberFormatException e) {
                return status("err#01");
            }
            if (copies <= 0) return status("err#01");
            for (String name : FIELDS) {
                if (!f.has(name)) return status("err#05");
                if (!f.optString(name).chars().allMatch(c -> c < 128)) return status("err#04");
            }
            for (String p : PRICES) {
                if (!f.getString(p).matches("-?\\d+,\\d\\d")) return status("err#04");
            }
            for (int i = 0; i < copies; i++) {
                queue.add(f.getString("kod_kresk") + " " + f.getString("nazwa") + " " + f.getString("cena_det"));
            }
            return status("ok");
        }
        return status("err#03");
    }

    private static JSONObject status(String s) {
        return new JSONObject().put("status", s);
    }

    public static void main(String[] args) throws Exception {
        TKkSerwerStandIn s = new TKkSerwerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 9999);
        System.out.println("kkserwer stand-in on 127.0.0.1:" + s.getPort());
        s.run();
    }
}
