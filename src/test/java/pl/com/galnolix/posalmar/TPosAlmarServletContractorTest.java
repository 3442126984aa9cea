/*
 * Calls TPosAlmarServletContractor.doGet directly, with no server, using dynamic-proxy request,
 * response and event journal objects. The application proxy answers any call with {"nip": first
 * argument}, so the body shows exactly what the servlet extracted from the path. The test checks
 * the status recorded through setStatus and the text written to the response writer.
 */
package pl.com.galnolix.posalmar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Ścieżka /nip/{NIP} dzielona przez TTools.strSplit: pusty element na początku, NIP pod indeksem 2.
 */
class TPosAlmarServletContractorTest {

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> c, Map<String, Object> answers) {
        // Every interface method returns the value stored under its method name, or null.
        // setStatus also records its argument under "status" so the test can read it.
        return (T) Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[]{c}, (p, m, a) -> {
            if (m.getName().equals("setStatus")) answers.put("status", a[0]);
            return answers.get(m.getName());
        });
    }

    private static Map<String, Object> get(String pathInfo) throws Exception {
        // Any application method echoes its first argument as "nip", whatever the method is.
        IPOSAlmarApplication app = (IPOSAlmarApplication) Proxy.newProxyInstance(IPOSAlmarApplication.class.getClassLoader(),
                new Class<?>[]{IPOSAlmarApplication.class}, (p, m, a) -> new JSONObject().put("nip", a[0]));
        Map<String, Object> req = new HashMap<>();
        req.put("getPathInfo", pathInfo);
        req.put("getMethod", "GET");
        req.put("getRequestURI", "/scoapi/contractor" + pathInfo);
        Map<String, Object> resp = new HashMap<>();
        StringWriter body = new StringWriter();
        // The servlet writes its body into this StringWriter, and the text is copied under "body"
        // after flushing.
        resp.put("getWriter", new PrintWriter(body));
        new TPosAlmarServletContractor(app, proxy(IEventJournal.class, new HashMap<>()))
                .doGet(proxy(HttpServletRequest.class, req), proxy(HttpServletResponse.class, resp));
        ((PrintWriter) resp.get("getWriter")).flush();
        resp.put("body", body.toString());
        return resp;
    }

    @Test
    void taxIdIsTheThirdPathElement() throws Exception {
        // The first path element is upper-case "NIP" and the request still succeeds, with the
        // third element passed on as the tax id.
        Map<String, Object> ok = get("/NIP/1234567890");
        assertEquals(200, ok.get("status"));
        assertEquals("1234567890", new JSONObject((String) ok.get("body")).getString("nip"));

        assertEquals(400, get("/nip").get("status"));
        // Without the leading slash there is no empty first element, so index 2 is missing and the
        // request is refused with 400, as with "/nip".
        assertEquals(400, get("nip/1234567890").get("status"));
    }
}
