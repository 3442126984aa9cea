/*
 * Runs TXMLCommClient against an in-process JDK HttpServer on a free loopback port and checks a
 * POST round trip, a GET, and how an HTTP error surfaces. The handler echoes the request's
 * requestId attribute, its name subelement and its Content-Type header, adds the request path, and
 * answers in windows-1250, so the client must decode by the encoding declared in the response.
 * Paths ending in err get status 500, which the client is expected to raise as an
 * EXMLCommException whose message contains the code.
 */
package pl.com.galnolix.utilities.xmlcomm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandler;
import pl.com.galnolix.utilities.xml.handler.TXMLHandlerCreator;

class TXMLCommClientTest {

    @Test
    void postAndGetAgainstLocalServer() throws Exception {
        // Port 0 lets the system pick a free port; the actual one is read back through
        // getAddress() to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // serwer odsyla pcbPacket z requestId i nazwa klienta z zapytania, dla "err" kod 500
        server.createContext("/services/onltrans/", ex -> {
            String path = ex.getRequestURI().getPath();
            TXMLElement rsp = new TXMLElement("pcbPacket", "");
            rsp.addAttribute("direction", "RESPONSE");
            // Only a POST carries a body to parse; a GET answer holds just the path element.
            if (ex.getRequestMethod().equals("POST")) {
                IXMLElement req = new TXMLHandler("UTF-8").readXMLDocument(ex.getRequestBody());
                rsp.addAttribute("requestId", req.getAttributes().getValue("requestId"));
                rsp.addSubElement("name", req.getSubelementValueNoThrow("name"));
                rsp.addSubElement("contentType", ex.getRequestHeaders().getFirst("Content-Type"));
            }
            rsp.addSubElement("path", path);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            new TXMLHandler("UTF-8").writeXMLDocument(rsp, body, "windows-1250");
            // The length must be known when the headers go out, which is why the body is built in
            // a buffer first.
            ex.sendResponseHeaders(path.endsWith("err") ? 500 : 200, body.size());
            try (OutputStream out = ex.getResponseBody()) {
                body.writeTo(out);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/services/onltrans/";
            // The keystore path points at no file; the test relies on plain http calls working
            // without it.
            TXMLCommClient client = new TXMLCommClient(base, 2000, 2000, "/nonexistent/pclClient.jks", "",
                    new String[] {"pclclient"}, EventJournalFactory.createEventJournalConsole(), new TXMLHandlerCreator());

            TXMLElement req = new TXMLElement("pcbPacket", "");
            req.addAttribute("requestId", "17");
            req.addSubElement("name", "Łukasz Źdźbło");
            // The second argument is appended to the base URL, as the path check below shows:
            // /services/onltrans/cardinfo.
            IXMLElement rsp = client.sendAndReceive(req, "cardinfo", new TXMLCommProperty("Content-Type", "application/xml"));
            assertEquals("17", rsp.getAttributes().getValue("requestId"));
            assertEquals("Łukasz Źdźbło", rsp.getSubelement("name").getValue());
            assertEquals("application/xml", rsp.getSubelement("contentType").getValue());
            assertEquals("/services/onltrans/cardinfo", rsp.getSubelement("path").getValue());

            assertEquals("/services/onltrans/ping", client.receiveGet("ping").getSubelement("path").getValue());

            EXMLCommException err = assertThrows(EXMLCommException.class, () -> client.receiveGet("err"));
            assertTrue(err.getMessage().contains("500"), err.getMessage());
        } finally {
            // Runs in finally with no delay, so the port is released even when an assertion fails.
            server.stop(0);
        }
    }
}
