/*
 * Runs TMPlatformMainRun on its own thread against a live database and TMPlatformStandIn, an HTTP
 * server that records what the client sends. The first test fills the document tables with two
 * receipts and one promotion use and lets the loop send them. It then stops the loop and checks
 * the recorded receipts, the usage and the status text written back for each document. The second
 * test runs the one-shot rule import twice and checks how the promotion printout is stored across
 * rows of Zasob. Both tests start by deleting the tables they use, so they cannot share a database
 * with other data.
 */
package pl.com.galnolix.mplatform;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.BlockingListenerUiAdapter;
import pl.com.galnolix.progress.MessageListener;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.progress.TUiBlockingListener;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPlatformServiceClient;
import stubs.loyalty.TMPlatformStandIn;

/**
 * Y6: petla wymiany M/platform (uruchamiana przez TMPlatformApp.startMPlatform, ktore zostaje za zamknieta licencja):
 * rejestracja sklepu, wysylka dwoch paragonow z pozycjami i uzycia promocji, oznaczenie dokumentow jako wyslanych.
 */
class TMPlatformMainRunTest {

    /**
     * The sql, status and printoutRows helpers use this fixed URL directly and bypass the
     * configuration that TMPLatformDb reads.
     */
    private static final String PCM = "jdbc:postgresql://127.0.0.1:5432/pcm72";

    private static void sql(String... statements) throws Exception {
        try (Connection c = DriverManager.getConnection(PCM, "galnolix", "galnolix"); Statement st = c.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    /**
     * Reads the status text stored for a document in TekstDok under Znaczenie 80; the result is
     * null until such a row exists.
     */
    private static String status(int dokId) throws Exception {
        try (Connection c = DriverManager.getConnection(PCM, "galnolix", "galnolix"); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("select Tekst from TekstDok where Znaczenie = 80 and DokId = " + dokId)) {
            // Only the first matching row is read.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * Without a connection the calling test is skipped, before any fixture rows are deleted.
     */
    private static TMPLatformDb openDb(IEventJournal log) {
        TMPLatformDb db = new TMPLatformDb(new TMPlatformParamController(
                AppConfigFactory.createConfigParamController("conf/mplatform.conf", "LocalResources", "UserConfigPath")), log);
        db.connect();
        Assumptions.assumeTrue(db.getConnectionStatus(), "PostgreSQL niedostępny");
        return db;
    }

    /**
     * The sent array lets the anonymous listener pass the receipt count from notifySendDocument
     * back to the test thread; every other notification is ignored.
     */
    private static IMPlatformProgressListener listener(int[] sent) {
        return new IMPlatformProgressListener() {
            public void setText(String label) { }
            public void setTextWithLog(String message, Level level) { }
            public void notifyStopClicked() { }
            public void notifyDbConnectionOk() { }
            public void notifyDbConnectionError() { }
            public void notifyNotExistTableRegulaKod() { }
            public void notifyNotAvailableSerialMPLatform() { }
            public void notifySendDocument(int receipts, int invoices) { sent[0] = receipts; }
            public void notifySendUsage(int count) { }
            public void notifySaveRule(int rows) { }
            public void notifyMPLatformConnectionOk() { }
            public void notifyMPLatformConnectionNo() { }
            public void notifyMcuIdsException(String text) { }
        };
    }

    @Test
    void receiptsAndUsageGoOutAndAreMarkedSent() throws Exception {
        IEventJournal log = EventJournalFactory.createEventJournalConsole();
        TMPLatformDb db = openDb(log);
        // Document 501 has fiscal data from till 11 (daily report 245 and a transaction
        // timestamp), while document 502 has none; promotion rule 7 is tied to 501 and to its
        // first line.
        sql("delete from Konfig", "delete from MPlatformSklep", "delete from Kasa", "delete from Dok", "delete from DokKasa",
                "delete from PozDok", "delete from TekstDok", "delete from Towar", "delete from Regula", "delete from RegulaDok",
                "delete from RegulaPozDokSzczeg", "delete from Zasob",
                "insert into Konfig values ('MPlatform', 'PierwszyStartDokId', '0')",
                "insert into Kasa (KasaId, Numer, MagId) values (11, 3, 1)",
                "insert into Towar (TowId, Nazwa, Kod, Stawka) values (1, 'Mleko', '5900000000017', 1), (2, 'Chleb', '5900000000024', 2)",
                "insert into Dok (DokId, TypDok, Data, NrDok, MagId, Param1, Param3, Aktywny) values"
                        + " (501, 21, '2024-05-06', 'P/1', 1, 71, 3600, 1), (502, 21, '2024-05-06', 'P/2', 1, 72, 7200, 1)",
                "insert into DokKasa (DokId, KasaId, NrRaportuDobowego, DataCzasTransakcji) values (501, 11, 245, '20240506100102'), (502, 11, null, null)",
                "insert into PozDok (DokId, Kolejnosc, TowId, Stawka, IloscPlus, IloscMinus, CenaPoRab, Wartosc) values"
                        + " (501, 1, 1, 1, 0, 2, 3.50, 7.00), (501, 2, 2, 2, 0, 1, 4.20, 4.20),"
                        + " (502, 1, 1, 1, 0, 1, 3.50, 3.50), (502, 2, 2, 2, 0, 3, 4.00, 12.00)",
                "insert into Regula (RegulaId, Typ, Nazwa, Str2, Aktywny) values (7, 5001, 'Mleko -10%', 'P-77', 1)",
                "insert into RegulaDok (DokId, KolejnoscRegulaDok, RegulaId, Opcja) values (501, 1, 7, 2)",
                "insert into RegulaPozDokSzczeg (DokId, Kolejnosc, RegulaId, Typ, KolejnoscRegulaDok) values (501, 1, 7, 1, 1)");
        // The shop is 1234 with till 3, which matches the Numer of the Kasa row inserted above.
        db.writeMcuid(1234, 3);

        // The client URL below is built from getPort, so it uses whatever port the server actually
        // bound.
        TMPlatformStandIn standIn = new TMPlatformStandIn(0);
        standIn.start();
        int[] sent = new int[1];
        TMPlatformMainRun run = new TMPlatformMainRun(false,
                new TMPlatformServiceClient("http://127.0.0.1:" + standIn.getPort(), 2000, 5000, log, null),
                db, 60_000, 12, false, log, listener(sent), null);
        Thread t = new Thread(run);
        try {
            t.start();
            // Polls every 100 ms, at most 200 times (about 20 s), until a usage has arrived and
            // document 502 has a status that no longer starts with 1.
            for (int i = 0; i < 200 && (standIn.getUsages().isEmpty() || status(502) == null || status(502).startsWith("1")); i++) {
                Thread.sleep(100);
            }
        } finally {
            // The finally block always stops the loop and waits up to 10 s for the thread before
            // shutting the server down, so a failing wait does not leave either running.
            run.requestStop();
            t.join(10_000);
            standIn.stop();
        }

        List<JSONObject> receipts = standIn.getReceipts();
        assertEquals(2, receipts.size());
        JSONObject first = receipts.get(0).getJSONArray("receipt").getJSONObject(0);
        assertEquals("245", first.getString("dailyReportNumber"));
        assertEquals("10:01:02", first.getString("timestampTime"));
        // 2 x 3.50 + 1 x 4.20 = 11.2, with the quantities taken from IloscMinus.
        assertEquals("11.2", first.getString("value"));
        assertEquals("P-77", receipts.get(0).getJSONArray("receiptDetails").getJSONObject(0).getString("promotionId"));
        // bez danych fiskalnych z kasy: raport 0, czas z daty dokumentu i Param3
        JSONObject second = receipts.get(1).getJSONArray("receipt").getJSONObject(0);
        assertEquals("0", second.getString("dailyReportNumber"));
        // Param3 of document 502 is 7200 seconds, which gives 02:00:00.
        assertEquals("02:00:00", second.getString("timestampTime"));
        // 3.50 + 3 x 4.00 = 15.5.
        assertEquals("15.5", second.getString("value"));

        assertEquals(1, standIn.getUsages().size());
        JSONObject usage = standIn.getUsages().get(0).getJSONArray("usages").getJSONObject(0);
        assertEquals("P-77", usage.getString("promotionId"));
        assertEquals(2, usage.getInt("count"));
        // Both documents must end with a status beginning "0;"; on failure the message shows both
        // texts.
        assertTrue(status(501).startsWith("0;") && status(502).startsWith("0;"), status(501) + " / " + status(502));
        // Two receipts were reported through notifySendDocument.
        assertEquals(2, sent[0]);
    }

    /**
     * Returns the Zasob rows of Tabela 1120 as "Typ=Sciezka", sorted by Typ.
     */
    private static List<String> printoutRows() throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection(PCM, "galnolix", "galnolix");
                PreparedStatement st = c.prepareStatement("select Typ, Sciezka from Zasob where Tabela = ? order by Typ")) {
            st.setInt(1, 1120);
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    rows.add(rs.getString(1) + "=" + rs.getString(2));
                }
            }
        }
        return rows;
    }

    /** Serwisowy import regul (TMPlatformApp.startMPlatform(true, ...)): watek konczy sie sam. */
    private static void importRules(TMPLatformDb db, TMPlatformStandIn standIn, IEventJournal log) throws Exception {
        // This UI adapter shows nothing and never asks to break, so the import runs to its end.
        BlockingListenerUiAdapter ui = new BlockingListenerUiAdapter() {
            public void setAbortListener(AbortListener abortListener) { }
            public void showProgress() { }
            public void hideProgress() { }
            public void setProgressValue(ProgressListener.ProgressValueType valueType, int value, String message) { }
            public void setProgressMainDescription(String text) { }
            public void setProgressStageDescription(String text) { }
            public void addMessage(MessageListener.ProgressMessageLevel msgLevel, String text) { }
            public boolean shouldBreak() { return false; }
        };
        // The true first argument selects the one-shot import; the thread is joined for at most 20
        // s, and the checks run afterwards whether or not it has finished.
        Thread t = new Thread(new TMPlatformMainRun(true, new TMPlatformServiceClient("http://127.0.0.1:" + standIn.getPort(), 2000, 5000, log, null),
                db, 60_000, 12, false, log, listener(new int[1]), new TUiBlockingListener(ui, 0, false, 0)));
        t.start();
        t.join(20_000);
    }

    @Test
    void promotionPrintoutOverThreeRowsIsStoredAndReadBack() throws Exception {
        IEventJournal log = EventJournalFactory.createEventJournalConsole();
        TMPLatformDb db = openDb(log);
        sql("delete from Konfig", "delete from MPlatformSklep", "delete from Regula", "delete from RegulaKod", "delete from RegulaParam",
                "delete from Zasob");
        db.writeMcuid(1234, 3);
        TMPlatformStandIn standIn = new TMPlatformStandIn(0);
        standIn.start();
        try {
            // trzy promocje po jednym wierszu wydruku "P-i nazwa\n" z 255 znakow: razem 765 znakow, trzy czesci po 255
            StringBuilder printout = new StringBuilder();
            for (int i = 1; i <= 3; i++) {
                // Each row is "P-", the digit, a space, 250 letters and a newline: 2 + 1 + 1 + 250
                // + 1 = 255 characters.
                printout.append("P-").append(i).append(' ').append(String.valueOf((char) ('a' + i)).repeat(250)).append('\n');
            }
            String changed = null;
            // Two identical runs: the first stores the printout, and the second must find it
            // unchanged.
            for (int run = 0; run < 2; run++) {
                for (int i = 1; i <= 3; i++) {
                    // The same promotion content is added again on each run.
                    standIn.addPromotion("00001234", new JSONObject().put("promotionId", "P-" + i).put("rowId", i).put("type", "PR")
                            .put("status", "A").put("positionDescription", "").put("advertisement", "").put("dateFrom", "1700000000")
                            .put("dateTo", "1800000000").put("limit", 0).put("promotionName", String.valueOf((char) ('a' + i)).repeat(250))
                            .put("eans", new JSONArray().put(new JSONObject().put("isDiscounted", true).put("ean", "590000000001" + i)
                                    .put("amountForDiscount", "1").put("discount", "10"))));
                }
                importRules(db, standIn, log);
                List<String> rows = printoutRows();
                // The 765-character text is split into Opis_000 to Opis_002, followed by a Zmiana
                // row.
                assertEquals(List.of("Opis_000", "Opis_001", "Opis_002", "Zmiana"), rows.stream().map(r -> r.substring(0, r.indexOf('='))).toList());
                // substring(9) strips the 9-character "Opis_00n=" prefix, and joining the three
                // parts must rebuild the printout exactly.
                assertEquals(printout.toString(), rows.subList(0, 3).stream().map(r -> r.substring(9)).reduce("", String::concat));
                // drugi import odczytuje zapisany wydruk w calosci: ten sam tekst nie jest zapisywany ponownie
                if (changed != null) {
                    assertEquals(changed, rows.get(3));
                }
                // The Zmiana row is remembered so the second run can compare its own Zmiana row
                // with it.
                changed = rows.get(3);
            }
        } finally {
            standIn.stop();
        }
    }
}
