/*
 * Prints shelf labels through TKkSerwerClient to a local kkserwer server, opened before and closed
 * after each test. The server holds queued labels until flush(), which the first test proves by
 * reading the printed lines before and after it. The second test shows a server error code turned
 * into a client status.
 */
package pl.com.galnolix.pcm72.kkserwer;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import stubs.db.TKkSerwerStandIn;

/**
 * D11: shelf labels through TKkSerwerClient against the kkserwer stand-in on 127.0.0.1.
 */
class TKkSerwerClientTest {

    private TKkSerwerStandIn server;
    private TKkSerwerClient client;

    @BeforeEach
    void start() throws Exception {
        server = new TKkSerwerStandIn(0);
        server.start();
        // Created only after server.start(), once the port is known. stop() closes the client
        // before the server.
        client = TKkSerwerClient.create("127.0.0.1", server.getPort(), null, "");
    }

    @AfterEach
    void stop() throws Exception {
        client.close();
        server.close();
    }

    @Test
    void labelIsQueuedAndPrintedOnFlush() throws Exception {
        TPolaEtykietkiTowaru label = new TPolaEtykietkiTowaru();
        label.setKodKresk("5901234123457");
        label.setNazwa("Żółw ąę");
        label.setCenaDet(TNumbersFactory.createNumber("12.5"));

        // Asks for 3 copies; until flush the info answer carries a warning about them waiting.
        assertTrue(client.printEtykietke(label, 3).isOK());
        TKkSerwerClient.TKkSerwerInfo info = client.askServerInfo();
        assertFalse(info.getOstrzezenie().isEmpty(), "three copies wait for the print order");
        assertTrue(server.getPrinted().isEmpty());

        client.flush();
        // EAN-13 gets the code type prefix A, Polish letters go out as ASCII, prices with a comma.
        assertEquals(3, server.getPrinted().size());
        assertEquals("A5901234123457 Zolw ae 12,50", server.getPrinted().get(0));
        assertTrue(client.askServerInfo().isOk());
    }

    @Test
    void serverErrorCodesBecomeStatuses() throws Exception {
        // An empty label with 0 copies is refused, and the refusal arrives as DataError rather
        // than an exception.
        TKkSerwerClient.TKkSerwerStatus st = client.printEtykietke(new TPolaEtykietkiTowaru(), 0);
        assertFalse(st.isOK());
        assertEquals(TKkSerwerClient.KkSerwerStatus.DataError, st.getStatus());
    }
}
