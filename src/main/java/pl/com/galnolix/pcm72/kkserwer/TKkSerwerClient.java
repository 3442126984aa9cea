/*
 * Talks to a label-printing server over one TCP socket. Each request is sent as a
 * newline-terminated JSON line, and one JSON object is read back for it. The static factory
 * connects first. If that fails and a start command is given, it launches the command and polls
 * until the server accepts. The public request methods build a JSON message, pass it to
 * sendAndReceive and turn the reply into a status or info object. They all share the streams
 * opened in the constructor, so they must run one at a time and before close. Most failures are
 * rewrapped as a plain Exception that keeps the original as its cause.
 */
package pl.com.galnolix.pcm72.kkserwer;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.stela.tools.TTools.PlCharSet;

/**
 * One instance owns one connection; the fields below are set once by the constructor and used by
 * every request until close.
 */
public class TKkSerwerClient {
    /**
     * Stays null only if the Socket constructor itself threw, in which case no client object is
     * returned at all.
     */
    private Socket clientSocket = null;
    private OutputStream os = null;
    private InputStream is = null;
    private IEventJournal locLog = null;

    /**
     * Tworzy polaczenie z serwerem
     *
     * @param aServer nazwa serwera
     * @param aPort numer portu na ktorym nasluchuje serwer
     * @param aEvlog log zdazen
     * @param aCommand komenda do uruchomienia serwera. Jeli pusta nie
     * uruchamiamy
     */
    public static TKkSerwerClient create(String aServer, int aPort, IEventJournal aEvlog, String aCommand) throws Exception {
        // Fast path: if the server already listens, this first attempt returns and aCommand is
        // never run.
        try {
            return new TKkSerwerClient(aServer, aPort, aEvlog);
        } catch (Throwable ex) {
            // An empty command means no server start is wanted, so the first connect failure is
            // rethrown with its message; aCommand must not be null, or this test throws
            // NullPointerException from inside the catch.
            if (aCommand.length() == 0) {
                throw new Exception(ex.getMessage(), ex);
            }
            // The array form runs the whole string as one program path, so spaces are not split
            // into arguments; the process is not waited on, and its readiness is seen only through
            // the connect attempts below.
            Process process = Runtime.getRuntime().exec(new String[]{aCommand});
            // The polling window is measured from just after the command was launched.
            long time = System.currentTimeMillis();
            // Tries to connect every 100 ms until it succeeds or about 5000 ms have passed.
            // Then exactly one more connect is tried, and its failure reaches the caller.
            while (true) {
                try {
                    return new TKkSerwerClient(aServer, aPort, aEvlog);
                } catch (Exception connectEx) {
                    // server not listening yet, keep polling
                }
                // Example: if every failed connect returns at once, about 50 sleeps of 100 ms pass
                // before the elapsed time exceeds 5000 ms.
                Thread.sleep(100);
                if (System.currentTimeMillis() - time > 5000) {
                    break;
                }
            }
            return new TKkSerwerClient(aServer, aPort, aEvlog);
        }
    }

    /**
     * Opens the socket and caches both of its streams; locLog is assigned only after both streams
     * were obtained.
     */
    private TKkSerwerClient(String aServer, int aPort, IEventJournal aEvlog) throws Exception {
        try {
            clientSocket = new Socket(aServer, aPort);

            os = clientSocket.getOutputStream();
            is = clientSocket.getInputStream();
            locLog = aEvlog;
        } catch (Throwable ex) {
            // If the socket opened but getting a stream failed, it is closed here before the
            // wrapped exception leaves, so the half-built connection does not stay open.
            if (clientSocket != null) {
                clientSocket.close();
            }
            throw new Exception(ex.getMessage(), ex);
        }
    }

    /**
     * An IOException is printed, not thrown, so close can sit in cleanup code without its own try
     * block; closing an already closed socket has no effect.
     */
    public void close() {
        try {
            if (clientSocket != null) {
                clientSocket.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the request as one line, then blocks until one JSON object can be parsed from the
     * shared input stream.
     */
    private JSONObject sendAndReceive(JSONObject aJSONobj, long aTimeout) throws Exception {
        try {
            // writeBytes keeps only the low byte of each char, so any text must already be
            // single-byte; label fields built by TPolaEtykietkiTowaru.fill pass through
            // convertPlChar2Ascii first.
            DataOutputStream outToServer = new DataOutputStream(clientSocket.getOutputStream());

            // The newline ends the request line, the same framing testPrn uses with readLine on
            // the reply side.
            outToServer.writeBytes(aJSONobj.toString() + '\n');
            
            os.flush();
            // A new tokener is made over the shared stream on every call; a reply that is not an
            // object, or a closed connection, makes the parse throw, and the exception is
            // rewrapped below.
            JSONTokener tokener = new JSONTokener(is);
            return new JSONObject(tokener);
        } catch (Throwable ex) {
            throw new Exception(ex.getMessage(), ex);
        }
    }

    /**
     * Pytamy serwer o stan
     */
    public TKkSerwerInfo askServerInfo() throws Exception {
        try {
            JSONObject requestJSON = new JSONObject();
            // The request is an object whose only key is "info", with an empty string value.
            requestJSON.put("info", "");

            JSONObject reply = sendAndReceive(requestJSON, 0);
            // The reply must hold an "info" array whose first element carries the four strings; a
            // missing key or an empty array throws and is rewrapped.
            JSONArray infoArr = reply.getJSONArray("info");
            JSONObject info = infoArr.getJSONObject(0);

            // The values are converted by the TKkSerwerInfo constructor before being stored.
            return new TKkSerwerInfo(info.getString("blad"),
                    info.getString("ostrzezenie"),
                    info.getString("zajety"),
                    info.getString("wersja"));
        } catch (Throwable ex) {
            throw new Exception(ex.getMessage(), ex);
        }
    }

    /**
     * Drukujemy pole etykietki
     *
     * @param aLabelData pola etykietki
     * @param aLabelLines wartosc parametru ilosc
     */
    public TKkSerwerStatus printEtykietke(TPolaEtykietkiTowaru aLabelData, int aLabelLines)
            throws Exception {
        try {
            JSONObject json = new JSONObject();
            // fill writes every label field into this fresh object, which becomes the "fields"
            // entry.
            aLabelData.fill(json);

            JSONObject params = new JSONObject();
            // The count is sent as a decimal string, e.g. 3 becomes "3", not as a JSON number.
            params.put("ilosc", Integer.toString(aLabelLines));

            JSONObject jsonObject = new JSONObject();
            // append on an absent key stores a one-element array, so the message becomes
            // {"params":[{...}],"fields":[{...}]}.
            jsonObject.append("params", params);
            jsonObject.append("fields", json);

            JSONObject reply = sendAndReceive(jsonObject, 0);

            // Only the reply's "status" string is read; TKkSerwerStatus maps it to an error kind.
            return new TKkSerwerStatus(reply.getString("status"));
        } catch (Throwable ex) {
            throw new Exception(ex.getMessage(), ex);
        }
    }

    /**
     * Wysylamy komende drukuj
     */
    public void flush() throws Exception {
        try {
            JSONObject jsonObject = new JSONObject();
            // Sends {"order":"drukuj"}.
            jsonObject.put("order", "drukuj");

            // The reply is read and discarded; reading it still keeps it from being taken as the
            // answer to the next request.
            sendAndReceive(jsonObject, 0);
        } catch (Throwable ex) {
            throw new Exception(ex.getMessage(), ex);
        }
    }

    /**
     * Testy metod na serwerze
     */
    public static void testPrn() throws Exception {
        // Standalone exchange with port 9999 on localhost that bypasses the instance methods. It
        // opens its own socket and sends a label, an info query, a second label and a "zeruj"
        // order, printing each request and reply line to standard output.
        try {
            Socket clientSocket = new Socket("localhost", 9999);
            DataOutputStream outToServer = new DataOutputStream(clientSocket.getOutputStream());
            // Replies are read with readLine, so each reply is taken to be one line.
            BufferedReader inFromServer = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));

            /* wysyłanie etykietki */
            JSONObject fields = new JSONObject();
            // Only this first name goes through convertPl from UTF8 to WINDOWS; the other fields
            // are sent as written, with writeBytes keeping one byte per char.
            fields.put("nazwa", TTools.convertPl("ą ć ę ł ń ó ś ż ź", PlCharSet.UTF8, PlCharSet.WINDOWS));
            fields.put("nazwa_skr", "Nazwa skrócona towaru");
            fields.put("kod_kresk", "2008");
            fields.put("cena_det", "9999,99");
            fields.put("cena_hurt", "9999,99");
            fields.put("cena_noc", "9999,99");
            fields.put("cena_dod", "9999,99");
            fields.put("cena_zak", "9999,99");
            fields.put("opis_1", "Opis pierwszy");
            fields.put("opis_2", "Opis drugi");
            fields.put("dostawca_ns", "Nazwa skrócona dostawcy");
            fields.put("dostawca_kod", "Kod dostawcy");
            fields.put("data_biez", "17.10.2013");
            fields.put("data_dok", "01.01.2000");
            fields.put("termin_wazn", "01.01.2000");
            fields.put("jm", "kg");
            fields.put("cena_za_", "9999,99");
            fields.put("cena_za_hurt", "9999,99");
            fields.put("cena_za_noc", "9999,99");
            fields.put("producent_ns", "Nazwa skrócona producenta");
            fields.put("producent_kod", "Kod producenta");
            fields.put("pkwiu", "11.11.11-11.11");
            fields.put("sww", "23");
            fields.put("opis_3", "Opis trzeci");
            fields.put("opis_4", "Opis czwarty");
            fields.put("notatki", "Notatki");
            fields.put("cena_w_euro", "9999,99");
            fields.put("kurs_euro", "4,00");
            fields.put("opis_partii_1", "Opis partii pierwszy");
            fields.put("opis_partii_2", "Opis partii pierwszy");
            fields.put("opis_partii_3", "Opis partii pierwszy");
            fields.put("nr_doc", "123456789");
            fields.put("nr_faktury", "123456789");
            fields.put("ilosc_towaru", "1");

            JSONObject params = new JSONObject();
            params.put("ilosc", "18");

            JSONObject sendJSON = new JSONObject();
            // The same params/fields array shape that printEtykietke builds.
            sendJSON.append("params", params);
            sendJSON.append("fields", fields);

            System.out.println("KLIENT: " + sendJSON.toString());
            outToServer.writeBytes(sendJSON.toString() + '\n');

            String serverReply = inFromServer.readLine();
            System.out.println("SERWER: " + serverReply);

            TTools.sleep(500);

            JSONObject infoJSON = new JSONObject();
            infoJSON.put("info", "");

            System.out.println("KLIENT: " + infoJSON.toString());
            outToServer.writeBytes(infoJSON.toString() + '\n');

            serverReply = inFromServer.readLine();
            System.out.println("SERWER: " + serverReply);

            JSONObject fields2 = new JSONObject();
            fields2.put("nazwa", "Nazwa towaru");
            fields2.put("nazwa_skr", "Nazwa skrócona towaru");
            fields2.put("kod_kresk", "2008");
            fields2.put("cena_det", "9999,99");
            fields2.put("cena_hurt", "9999,99");
            fields2.put("cena_noc", "9999,99");
            fields2.put("cena_dod", "9999,99");
            fields2.put("cena_zak", "9999,99");
            fields2.put("opis_1", "Opis pierwszy");
            fields2.put("opis_2", "Opis drugi");
            fields2.put("dostawca_ns", "Nazwa skrócona dostawcy");
            fields2.put("dostawca_kod", "Kod dostawcy");
            fields2.put("data_biez", "17.10.2013");
            fields2.put("data_dok", "01.01.2000");
            // Here termin_wazn is a plain number, the form fill sends, unlike the dotted value in
            // the first label.
            fields2.put("termin_wazn", "111");
            fields2.put("jm", "kg");
            fields2.put("cena_za_", "9999,99");
            fields2.put("cena_za_hurt", "9999,99");
            fields2.put("cena_za_noc", "9999,99");
            fields2.put("producent_ns", "Nazwa skrócona producenta");
            fields2.put("producent_kod", "Kod producenta");
            fields2.put("pkwiu", "11.11.11-11.11");
            fields2.put("sww", "23");
            fields2.put("opis_3", "Opis trzeci");
            fields2.put("opis_4", "Opis czwarty");
            fields2.put("notatki", "Notatki");
            fields2.put("cena_w_euro", "9999,99");
            fields2.put("kurs_euro", "4,00");
            fields2.put("opis_partii_1", "Opis partii pierwszy");
            fields2.put("opis_partii_2", "Opis partii pierwszy");
            fields2.put("opis_partii_3", "Opis partii pierwszy");
            fields2.put("nr_doc", "1345");
            fields2.put("nr_faktury", "faktura");
            fields2.put("ilosc_towaru", "1777");

            JSONObject params2 = new JSONObject();
            params2.put("ilosc", "10");

            JSONObject sendJSON2 = new JSONObject();
            sendJSON2.append("params", params2);
            sendJSON2.append("fields", fields2);

            System.out.println("KLIENT: " + sendJSON2.toString());
            outToServer.writeBytes(sendJSON2.toString() + '\n');

            serverReply = inFromServer.readLine();
            System.out.println("SERWER: " + serverReply);

            JSONObject infoJSON2 = new JSONObject();
            // Despite the variable name, this is an order, not an info request.
            infoJSON2.put("order", "zeruj");

            System.out.println("KLIENT: " + infoJSON2.toString());
            outToServer.writeBytes(infoJSON2.toString() + '\n');

            serverReply = inFromServer.readLine();
            System.out.println("SERWER: " + serverReply);

            clientSocket.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Obsluga tekstu statusu
     */
    public enum KkSerwerStatus {

        ServerBusy, // serwer zajety
        DataError, // blad pol etykietki / parametrow
        JsonNotRecognized, // json nie rozpoznany
        OrderNotRecognized, // rozkaz nierozpoznany
        LabelDataError, // dane etykiety nie poprawne
        LabelFormatUnknown // brak formatu etykiety
    }

    /**
     * Obsluga statusu
     */
    public class TKkSerwerStatus {
        private String locStatusStr = "";
        private boolean locIsOk = false;
        /**
         * Defaults to ServerBusy, which getStatus also returns for an "ok" reply or an unknown
         * code, so check isOK first.
         */
        private KkSerwerStatus locStatus = KkSerwerStatus.ServerBusy;

        public boolean isOK() {
            return locIsOk;
        }

        public KkSerwerStatus getStatus() {
            return locStatus;
        }

        private TKkSerwerStatus(String aStatus) {
            // The text kept for toString is converted from the WINDOWS to the UTF8 character set,
            // while the matching below uses the unconverted aStatus.
            locStatusStr = TTools.convertPl(aStatus, PlCharSet.WINDOWS, PlCharSet.UTF8);

            // Matching ignores case, so "OK" counts as success and "ERR#04" gives LabelDataError.
            if (aStatus.equalsIgnoreCase("ok")) {
                locIsOk = true;
            } else {                                                //err#00 - serwer zajety
                locIsOk = false;
                // Codes err#00 to err#05 map in order to the six constants; any other text, such
                // as "err#06", leaves locIsOk false and locStatus at ServerBusy.
                if (aStatus.equalsIgnoreCase("err#00")) {
                    locStatus = KkSerwerStatus.ServerBusy;
                } else if (aStatus.equalsIgnoreCase("err#01")) {     //err#01 - bledne parametry
                    locStatus = KkSerwerStatus.DataError;
                } else if (aStatus.equalsIgnoreCase("err#02")) {     //err#02 - blad JSON
                    locStatus = KkSerwerStatus.JsonNotRecognized;
                } else if (aStatus.equalsIgnoreCase("err#03")) {     //err#03 - rozkaz nierozpoznany
                    locStatus = KkSerwerStatus.OrderNotRecognized;
                } else if (aStatus.equalsIgnoreCase("err#04")) {     //err#04 - blad danych pol etykiety
                    locStatus = KkSerwerStatus.LabelDataError;
                } else if (aStatus.equalsIgnoreCase("err#05")) {     //err#05 - brak formatu etykiety
                    locStatus = KkSerwerStatus.LabelFormatUnknown;
                }
            }
        }

        @Override
        public String toString() {
            // Shows the converted raw text, e.g. "status:err#01".
            return "status:" + locStatusStr;
        }
    }

    /*
     Informacje o serwerze
     */
    public class TKkSerwerInfo {
        private String locBlad = "";
        private String locOstrzezenie = "";
        private String locZajety = "";
        private String locWersja = "";

        public String getBlad() {
            return locBlad;
        }

        public String getOstrzezenie() {
            return locOstrzezenie;
        }

        public String getZajety() {
            return locZajety;
        }

        public String getWersja() {
            return locWersja;
        }

        public boolean isOk() {
            // Healthy only when blad, ostrzezenie and zajety are all empty; wersja is ignored, and
            // a non-empty zajety such as "1" makes this false.
            if ((locBlad.length() == 0) && (locOstrzezenie.length() == 0) && (locZajety.length() == 0)) {
                return true;
            } else {
                return false;
            }
        }

        private TKkSerwerInfo(String aBlad, String aOstrzezenie, String aZajety, String aWersja) {
            // Each of the four strings is converted from the WINDOWS to the UTF8 character set.
            locBlad = TTools.convertPl(aBlad, PlCharSet.WINDOWS, PlCharSet.UTF8);
            locOstrzezenie = TTools.convertPl(aOstrzezenie, PlCharSet.WINDOWS, PlCharSet.UTF8);
            locZajety = TTools.convertPl(aZajety, PlCharSet.WINDOWS, PlCharSet.UTF8);
            locWersja = TTools.convertPl(aWersja, PlCharSet.WINDOWS, PlCharSet.UTF8);
        }

        @Override
        public String toString() {
            // One key:value pair per line, in the same order as the constructor's parameters.
            return "blad:" + locBlad + "\n"
                    + "ostrzezenie:" + locOstrzezenie + "\n"
                    + "zajety:" + locZajety + "\n"
                    + "wersja:" + locWersja;
        }
    }
}
