// Stand-in for the PC-Loyalty online service used by pl.com.galnolix.pcloyaltyinterface.TPCLoyaltyServiceClient
// (HTTP, XML <pcbPacket ... direction="REQUEST" requestId token><body>...</body></pcbPacket> POSTed to
// BASE/services/onltrans/<packet>; ping is a GET). Answers echo requestId and carry result/code, result/message
// (codes of EPCLoyaltyWSError.EWSError) and a body computed from its card, coupon and gift registers:
// cardinfo, cardreg, custinfo, couponcheck, couponem (nominal = requested nom, new code), vouchercheck,
// transinfo (1 point per full 1.00 of receiptAmount, points paid are taken off the card), fwpprecheck/fwpinfo
// (a gift costs its points per unit, fwpinfo takes them off the card), downlrule (no rules), ping.
// Unknown shop -> 201, bad token -> 103 (token as in PC-Paragon when an installation key is set).
// Start: java stubs.loyalty.TPCLoyaltyStandIn PORT SHOP_NO [TENANT INSTALLATION_KEY]
package stubs.loyalty;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TPCLoyaltyStandIn {

    /** Karta: stan punktów, ważność (yyyy-MM-dd HH:mm:ss.SSS albo null), blokada, właściciel. */
    static class TCard {
        BigDecimal points;
        String validTo;
        boolean blocked;
        String firstName = "";
        String lastName = "";
    }

    private final HttpServer server;
    private final String shopNo;
    private final String tenant;
    private final String instKey;
    private final Map<String, TCard> cards = new HashMap<>();
    private final Map<String, BigDecimal> coupons = new HashMap<>();
    /** coupon code -> id of the realization rule the service reports with it */
    private final Map<String, Integer> couponRules = new HashMap<>();
    private final Map<String, BigDecimal> giftPoints = new HashMap<>();
    private int nextCoupon = 1;

    public TPCLoyaltyStandIn(int port, String shopNo, String tenant, String instKey) throws IOException {
        this.shopNo = shopNo;
        this.tenant = tenant;
        this.instKey = instKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/services/onltrans/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        TPCLoyaltyStandIn s = new TPCLoyaltyStandIn(Integer.parseInt(args[0]), args[1], args.length > 2 ? args[2] : "",
                args.length > 3 ? args[3] : "");
        s.start();
        System.out.println("PC-Loyalty stand-in on 127.0.0.1:" + s.getPort() + "/services/onltrans/");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized void addCard(String code, BigDecimal points, String validTo, boolean blocked) {
        TCard c = new TCard();
        c.points = points;
        c.validTo = validTo;
        c.blocked = blocked;
        cards.put(code, c);
    }

    public synchronized BigDecimal getPoints(String code) {
        return cards.get(code).points;
    }

    public synchronized void addCoupon(String code, BigDecimal nominal) {
        coupons.put(code, nominal);
    }

    /** An online coupon realized by the rule ruleId. */
    public synchronized void addCoupon(String code, BigDecimal nominal, int ruleId) {
        addCoupon(code, nominal);
        couponRules.put(code, ruleId);
    }

    public synchronized void addGift(String barcode, BigDecimal pointsPerUnit) {
        giftPoints.put(barcode, pointsPerUnit);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String el(String name, Object value) {
        return "<" + name + ">" + esc(value == null ? "" : value.toString()) + "</" + name + ">";
    }

    private static String text(Element e, String name) {
        NodeList l = e.getElementsByTagName(name);
        return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
    }

    private static BigDecimal num(Element e, String name) {
        String t = text(e, name);
        return t.isEmpty() ? BigDecimal.ZERO : new BigDecimal(t);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String packet = ex.getRequestURI().getPath().substring("/services/onltrans/".length());
        String requestId = "";
        int code = 0;
        String message = "OK";
        StringBuilder body = new StringBuilder();
        try {
            if (ex.getRequestMethod().equals("GET")) {
                if (!packet.equals("ping")) {
                    reply(ex, 404, "");
                    return;
                }
                body.append("<ping><params>").append(el("uniqueEmail", 1)).append(el("uniquePhoneNo", 0)).append("</params></ping>");
            } else {
                byte[] in = ex.getRequestBody().readAllBytes();
                Element req = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(in)).getDocumentElement();
                requestId = req.getAttribute("requestId");
                Element b = (Element) req.getElementsByTagName("body").item(0);
                if (!"REQUEST".equals(req.getAttribute("direction"))) {
                    code = 104;
                } else if (!TPcParagonStandIn.isTokenValid(tenant, instKey, req.getAttribute("token"))) {
                    code = 103;
                } else if (!shopNo.equals(req.getAttribute("shopNo"))) {
                    code = 201;
                } else {
                    code = answer(packet, b, body);
                }
                message = code == 0 ? "OK" : "Błąd " + code;
            }
        } catch (Exception e) {
            code = 999;
            message = String.valueOf(e.getMessage());
            body.setLength(0);
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><pcbPacket protocolVer=\"1.0.0\" packetType=\"" + packet.toUpperCase()
                + "\" direction=\"RESPONSE\" requestId=\"" + esc(requestId) + "\"><result>" + el("code", code) + el("message", message)
                + "</result><body>" + body + "</body></pcbPacket>";
        reply(ex, 200, xml);
    }

    /** Treść odpowiedzi; zwraca kod wyniku. */
    private int answer(String packet, Element b, StringBuilder out) {
        switch (packet) {
        case "cardinfo": {
            TCard c = cards.get(text(b, "cardCode"));
            if (c == null)
                return 301;
            out.append("<card>").append(el("cardCode", text(b, "cardCode"))).append(el("validTo", c.validTo))
                    .append(el("points", c.points.toPlainString())).append("</card>");
            return c.blocked ? 303 : 0;
        }
        case "cardreg": {
            String cardCode = text(b, "cardCode");
            if (cards.containsKey(cardCode))
                return 305;
            addCard(cardCode, BigDecimal.ZERO, null, false);
            cards.get(cardCode).firstName = text(b, "firstName");
            cards.get(cardCode).lastName = text(b, "lastName");
            return 0;
        }
        case "custinfo": {
            for (TCard c : cards.values())
                if (c.firstName.equalsIgnoreCase(text(b, "firstName")) && c.lastName.equalsIgnoreCase(text(b, "lastName")))
                    return 0;
            return 301;
        }
        case "couponcheck":
        case "vouchercheck": {
            BigDecimal nominal = coupons.get(text(b, "code"));
            if (nominal == null)
                return packet.equals("couponcheck") ? 509 : 709;
            out.append("<coupon>").append(el("code", text(b, "code"))).append(el("priority", 1))
                    .append(el("nominal", nominal.toPlainString()));
            if (couponRules.containsKey(text(b, "code")))
                out.append(el("ruleId", couponRules.get(text(b, "code"))));
            out.append("</coupon>");
            return 0;
        }
        case "couponem": {
            String newCode = String.format("%012d", nextCoupon++);
            coupons.put(newCode, num(b, "nom"));
            out.append("<coupon>").append(el("code", newCode)).append(el("priority", 1))
                    .append(el("nominal", num(b, "nom").toPlainString())).append("</coupon>");
            return 0;
        }
        case "transinfo": {
            TCard c = cards.get(text(b, "cardCode"));
            if (c == null)
                return 301;
            BigDecimal before = c.points;
            BigDecimal used = BigDecimal.ZERO;
            NodeList payments = b.getElementsByTagName("payment");
            for (int i = 0; i < payments.getLength(); i++)
                used = used.add(num((Element) payments.item(i), "points"));
            if (used.compareTo(before) > 0)
                return 406;
            c.points = before.subtract(used).add(num(b, "receiptAmount").setScale(0, RoundingMode.DOWN));
            out.append(el("pointsBefore", before.toPlainString())).append(el("pointsAfter", c.points.toPlainString()));
            return 0;
        }
        case "fwpprecheck":
        case "fwpinfo": {
            TCard c = cards.get(text(b, "cardCode"));
            if (c == null)
                return 301;
            NodeList items = b.getElementsByTagName("item");
            if (items.getLength() == 0)
                return 906;
            Element item = (Element) items.item(0);
            BigDecimal perUnit = giftPoints.get(text(item, "barcode"));
            if (perUnit == null)
                return 905;
            BigDecimal quantity = num(item, "quantity");
            BigDecimal cost = perUnit.multiply(quantity);
            if (cost.compareTo(c.points) > 0)
                return 903;
            BigDecimal before = c.points;
            if (packet.equals("fwpinfo"))
                c.points = c.points.subtract(cost);
            out.append("<fiscalPresent><fiscalItem>").append(el("barcode", text(item, "barcode"))).append(el("quantity", quantity.toPlainString()))
                    .append(el("amount", quantity.multiply(new BigDecimal("0.01")).toPlainString())).append("</fiscalItem>")
                    .append(el("pointsBefore", before.toPlainString())).append(el("pointsAfter", before.subtract(cost).toPlainString()))
                    .append("</fiscalPresent>");
            return 0;
        }
        case "downlrule":
            out.append("<regulaItems/>");
            return 0;
        default:
            return 105;
        }
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
