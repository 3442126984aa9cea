// Stand-in for a fiscal printer speaking the Posnet Thermal frame protocol as the drivers in
// pl.com.galnolix.fiscalprinter speak it (Novitus K17 / K17 Online / Novitus Online, Epson 801V2, Innova DF1202):
// frames ESC P params letters data CHK ESC \ (CHK: 4 hex digits K17 style or 2 hex digits XOR style),
// single-byte DLE (status: ONL/PE/ERR) and ENQ (status: FSK/CMD/PAR/TRF), replies ESC P ... CHK ESC \.
// It keeps a receipt or VAT invoice open from $h to $y / $e, checks declared totals against the item lines it could read,
// keeps cash (#i/#d and receipt cash: the cash paid less the change; payment forms $x as each driver sends them), VAT rates ($p), VAT totals, receipt/report/print counters, non-fiscal
// printout lines (#g start/stop, $w lines; after an invoice's $y, $w lines go below the invoice until 28;0$z),
// drawer openings ($d) and a clock
// (#c read, $c set), answers #n (last error), #s (status) and $i (line width). Frames with an empty command
// (K17 sends them for blank command templates) are item lines inside a receipt and status queries outside one.
// Start: java stubs.fiscalprinter.TThermalPrinterStandIn PORT   (drivers: PortName=127.0.0.1:PORT)
package stubs.fiscalprinter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class TThermalPrinterStandIn implements AutoCloseable {

    private static final int ESC = 27;
    private static final BigDecimal UNUSED = new BigDecimal("101");

    private final ServerSocket server;
    private final Thread thread;

    // device state
    private final String serialNo;
    private final BigDecimal[] ptu = {new BigDecimal("23.00"), new BigDecimal("8.00"), new BigDecimal("5.00"), new BigDecimal("0.00"),
            new BigDecimal("100"), UNUSED, UNUSED};
    private final BigDecimal[] brutto = zeros(), bruttoFV = zeros();
    private BigDecimal cash = BigDecimal.ZERO;
    private int receiptNo = 0, invoiceNo = 0, reportNo = 0, printNo = 0, lastError = 0;
    private boolean inTransaction = false, invoice = false, lastTransactionOk = true, nonFiscal = false, invoiceFooter = false;
    private Duration clockOffset = Duration.ZERO;
    private LocalDateTime lastReport = null;
    // open receipt
    private BigDecimal itemsSum = BigDecimal.ZERO;
    private boolean itemsKnown = true;
    private final BigDecimal[] receiptBrutto = zeros();
    private BigDecimal formsCash = null, formsOther = BigDecimal.ZERO;  // from $x: cash among the forms (Epson), other forms
    private static final java.util.regex.Pattern AMOUNT = java.util.regex.Pattern.compile("(-?\\d+\\.\\d+)/");
    private int emptyQueries = 0;
    private int drawerOpens = 0;
    private final List<String> printedLines = new ArrayList<>();
    /** Commands received (command letters with params), for inspection. */
    public final List<String> log = new ArrayList<>();

    public TThermalPrinterStandIn(int port, String serialNo) throws IOException {
        this.serialNo = serialNo;
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        thread = new Thread(this::serve, "ThermalPrinterStandIn");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {return server.getLocalPort();}

    public synchronized BigDecimal getCash() {return cash;}

    public synchronized int getReceiptCount() {return receiptNo;}

    public synchronized int getReportCount() {return reportNo;}

    public synchronized int getInvoiceCount() {return invoiceNo;}

    public synchronized int getPrintCount() {return printNo;}

    public synchronized int getDrawerOpens() {return drawerOpens;}

    public synchronized List<String> getPrintedLines() {return new ArrayList<>(printedLines);}

    public synchronized boolean isInTransaction() {return inTransaction;}

    public synchronized BigDecimal getBrutto(char letter) {return brutto[letter - 'A'];}

    public synchronized LocalDateTime getClock() {return LocalDateTime.now().plus(clockOffset);}

    @Override
    public void close() throws IOException {server.close();}

    private static BigDecimal[] zeros() {
        BigDecimal[] t = new BigDecimal[7];
        java.util.Arrays.fill(t, BigDecimal.ZERO);
        return t;
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                handle(s.getInputStream(), s.getOutputStream());
            } catch (IOException ex) {
                // client gone or server closed
            }
        }
    }

    private void handle(InputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        boolean inFrame = false, esc = false;
        int b;
        while ((b = in.read()) >= 0) {
            if (!inFrame && frame.size() == 0 && (b == 16 || b == 5)) {
                out.write(b == 16 ? 0x74 : enq());
                out.flush();
                continue;
            }
            if (esc && b == '\\') {
                byte[] f = frame.toByteArray();
                frame.reset();
                inFrame = esc = false;
                byte[] reply = frame(f);
                if (reply != null) {
                    out.write(reply);
                    out.flush();
                }
                continue;
            }
            if (esc) {
                frame.write(ESC);
            }
            esc = b == ESC;
            if (!esc) {
                frame.write(b);
                inFrame = true;
            }
        }
    }

    private synchronized int enq() {
        return 0x60 | 8 | (lastError == 0 ? 4 : 0) | (inTransaction ? 2 : 0) | (lastTransactionOk ? 1 : 0);
    }

    // ------------------------------------------------------------------ frames

    /** Handles one frame (bytes between the opening and ESC \); returns the reply frame or null. */
    private synchronized byte[] frame(byte[] f) {
        String s = new String(f, StandardCharsets.ISO_8859_1);
        boolean k17 = false;
        String body;
        if (s.startsWith("P") || s.startsWith("\u001bP")) {
            String full = s.startsWith("P") ? "\u001b" + s : s;
            if (full.endsWith("$i")) {          // sent without a checksum
                body = full.substring(2);
            } else if (full.length() >= 6 && k17Checksum(full.substring(0, full.length() - 4)).equals(full.substring(full.length() - 4))) {
                body = full.substring(2, full.length() - 4);
                k17 = true;
            } else if (full.length() >= 4 && xorChecksum(full.substring(0, full.length() - 2)).equals(full.substring(full.length() - 2))) {
                body = full.substring(2, full.length() - 2);
            } else {
                lastError = 2;                 // transmission (checksum) error
                return null;
            }
        } else if (s.equals(k17Checksum(""))) {
            return emptyCommand();
        } else {
            lastError = 2;
            return null;
        }
        emptyQueries = 0;
        int c = commandIndex(body);
        if (c < 0) {
            lastError = 3;
            return null;
        }
        String[] par = body.substring(0, c).isEmpty() ? new String[0] : body.substring(0, c).split(";", -1);
        String cmd = body.substring(c, c + 2);
        String data = body.substring(c + 2);
        log.add(body.substring(0, c + 2));
        if (!cmd.equals("#n") && !cmd.equals("#s") && !cmd.equals("#c")) {
            lastError = 0;              // queries keep the error of the last command
        }
        String reply = command(cmd, par, data);
        return reply == null ? null : reply(reply, k17);
    }

    private static int commandIndex(String body) {
        for (int i = 0; i + 1 < body.length(); i++) {
            if ("$#^@".indexOf(body.charAt(i)) >= 0 && Character.isLetter(body.charAt(i + 1))) {
                return i;
            }
        }
        return -1;
    }

    private String command(String cmd, String[] par, String data) {
        switch (cmd) {
            case "$h": // begin receipt (ESC P lines $h) / VAT invoice (more params: header lines follow)
                if (inTransaction) return error(4);
                inTransaction = true;
                invoice = par.length > 2;
                invoiceFooter = false;
                formsCash = null;
                formsOther = BigDecimal.ZERO;
                itemsSum = BigDecimal.ZERO;
                itemsKnown = true;
                java.util.Arrays.fill(receiptBrutto, BigDecimal.ZERO);
                return null;
            case "@c": // invoice date / extra header data
                return inTransaction ? null : error(4);
            case "$l": // item: name CR qty CR letter/price/brutto/[discount/]
                if (!inTransaction) return error(4);
                item(par, data);
                return null;
            case "$y": // end (extended): ... CR total/difference/discount/paid/... (paid: cash, or all payments when $x held the cash)
                if (!inTransaction) return error(4);
                String[] lines = data.split("\r", -1);
                String[] v = lines[lines.length - 1].split("/", -1);
                BigDecimal declared = number(v[0]), paidCash = v.length > 3 ? number(v[3]) : BigDecimal.ZERO;
                if (declared == null || paidCash == null) return error(4);
                if (itemsKnown && declared.compareTo(itemsSum) != 0) return error(30);
                if (formsCash != null) paidCash = formsCash;
                closeReceipt(paidCash.min(declared.subtract(formsOther).max(BigDecimal.ZERO)));
                return null;
            case "$x": { // payment forms: n;t1;..;tn $x names CR values v1/../vn/, Novitus then cash/; form 0 - cash (Epson)
                java.util.regex.Matcher m = AMOUNT.matcher(data.substring(data.lastIndexOf('\r') + 1));
                List<BigDecimal> values = new ArrayList<>();
                while (m.find()) values.add(number(m.group(1)));
                int n = par.length - 1;
                if (n < 1 || values.size() < n) return error(4);
                BigDecimal inForms = BigDecimal.ZERO;
                for (int i = 0; i < n; i++) {
                    if (par[i + 1].equals("0")) inForms = inForms.add(values.get(i)); else formsOther = formsOther.add(values.get(i));
                }
                formsCash = values.size() == n ? inForms : null;
                return null;
            }
            case "$e": // 0 - cancel, 1 - end: code CR paid/total/
                if (!inTransaction) return par.length > 0 && par[0].equals("0") ? null : error(4);
                if (par.length == 0 || par[0].equals("0")) {
                    inTransaction = false;
                    lastTransactionOk = false;
                    return null;
                }
                String[] pv = data.substring(data.lastIndexOf('\r') + 1).split("/", -1);
                BigDecimal paid = number(pv[0]), total = pv.length > 1 ? number(pv[1]) : null;
                if (paid == null || total == null) return error(4);
                if (itemsKnown && total.compareTo(itemsSum) != 0) return error(30);
                closeReceipt(paid.min(total));
                return null;
            case "#r": { // daily report: 1;yy;mm;dd
                if (inTransaction) return error(4);
                LocalDateTime now = getClock();
                if (par.length < 4 || Integer.parseInt(par[1]) != now.getYear() % 100 || Integer.parseInt(par[2]) != now.getMonthValue()
                        || Integer.parseInt(par[3]) != now.getDayOfMonth()) return error(5);
                reportNo++;
                lastReport = now;
                java.util.Arrays.fill(brutto, BigDecimal.ZERO);
                java.util.Arrays.fill(bruttoFV, BigDecimal.ZERO);
                return null;
            }
            case "#o": // periodic report
                return inTransaction ? error(4) : null;
            case "#c": { // clock query
                LocalDateTime t = getClock();
                return String.format("1#C%d;%d;%d;%d;%d;%d", t.getYear() % 100, t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(),
                        t.getSecond());
            }
            case "$c": { // set clock yy;mm;dd;hh;mi;ss
                if (inTransaction || par.length < 6) return error(4);
                LocalDateTime t = LocalDateTime.of(2000 + Integer.parseInt(par[0]), Integer.parseInt(par[1]), Integer.parseInt(par[2]),
                        Integer.parseInt(par[3]), Integer.parseInt(par[4]), Integer.parseInt(par[5]));
                if (lastReport != null && t.toLocalDate().isBefore(lastReport.toLocalDate())) return error(5);
                clockOffset = Duration.between(LocalDateTime.now(), t);
                return null;
            }
            case "#n":
                return "1#E" + lastError;
            case "#s":
                return status(brutto, true);
            case "#i":
            case "#d": { // cash in / out: amount/
                BigDecimal a = number(data.split("/")[0]);
                if (a == null || inTransaction) return error(4);
                if (cmd.equals("#d") && a.compareTo(cash) > 0) return error(31);
                cash = cmd.equals("#i") ? cash.add(a) : cash.subtract(a);
                return null;
            }
            case "$p": { // VAT rates: [..CR]r1/r2/.../
                if (inTransaction) return error(4);
                String[] r = data.substring(data.lastIndexOf('\r') + 1).split("/");
                if (r.length < 7) return error(3);
                BigDecimal[] nr = new BigDecimal[7];
                for (int i = 0; i < 7; i++) {
                    BigDecimal x = number(r[i]);
                    if (x == null) return error(4);
                    // 99.99 - unused, 98.99 - exempt (K17 notation)
                    nr[i] = x.compareTo(new BigDecimal("99.99")) == 0 ? UNUSED : x.compareTo(new BigDecimal("98.99")) == 0 ? new BigDecimal("100") : x;
                }
                System.arraycopy(nr, 0, ptu, 0, 7);
                return null;
            }
            case "#g": // non-fiscal printout start (0;id..) / stop (1;id)
                if (par.length > 0 && par[0].equals("0")) {
                    if (inTransaction) return error(4);
                    nonFiscal = true;
                } else {
                    nonFiscal = false;
                    printNo++;
                }
                return null;
            case "$w": // non-fiscal line: id;type;bold;neg;font;center;fp $w text CR
                if (!nonFiscal && !invoiceFooter) return error(4);
                printedLines.add(String.join(";", par) + "$w" + (data.endsWith("\r") ? data.substring(0, data.length() - 1) : data));
                return null;
            case "$z": // footer lines; 28;0 ends the lines below an invoice
                if (par.length > 0 && par[0].equals("28")) invoiceFooter = false;
                return null;
            case "$d": // drawer (1) / display text (0)
                if (par.length > 0 && par[0].equals("1")) drawerOpens++;
                return null;
            case "$i": // device info: width + 2
                return "1$i\r44\r";
            case "@z": // advance line: not read, so the declared total is taken as sent
                if (inTransaction) itemsKnown = false;
                return null;
            default: // configuration (^c), currency payments ($b), ...: accepted
                return null;
        }
    }

    private String error(int no) {
        lastError = no;
        if (inTransaction && no != 4) {
            inTransaction = false;      // the printer cancels an open receipt on a fatal error
            lastTransactionOk = false;
        }
        return null;
    }

    private void item(String[] par, String data) {
        String[] l = data.split("\r", -1);
        if (l.length < 3 || l[2].isEmpty()) {
            itemsKnown = false;
            return;
        }
        String[] v = l[2].split("/", -1);
        char letter = v[0].charAt(0);
        BigDecimal value = v.length > 2 ? number(v[2]) : null;
        if (value == null || letter < 'A' || letter > 'G' || ptu[letter - 'A'].compareTo(UNUSED) == 0) {
            error(4);
            return;
        }
        boolean storno = par.length > 0 && par[0].equals("0");
        itemsSum = storno ? itemsSum.subtract(value) : itemsSum.add(value);
        receiptBrutto[letter - 'A'] = storno ? receiptBrutto[letter - 'A'].subtract(value) : receiptBrutto[letter - 'A'].add(value);
    }

    private void closeReceipt(BigDecimal paidCash) {
        BigDecimal[] totals = invoice ? bruttoFV : brutto;
        for (int i = 0; i < 7; i++) {
            totals[i] = totals[i].add(receiptBrutto[i]);
        }
        cash = cash.add(paidCash);
        if (invoice) invoiceNo++; else receiptNo++;
        invoiceFooter = invoice;
        inTransaction = false;
        lastTransactionOk = true;
    }

    /** Empty command: an item line inside a receipt, otherwise the next of the three status queries. */
    private byte[] emptyCommand() {
        lastError = 0;
        if (inTransaction) {
            itemsKnown = false;
            return null;
        }
        int q = emptyQueries++ % 3;
        if (q == 0) return reply(status(brutto, false), true);
        if (q == 1) return reply(status(bruttoFV, false), true);
        return reply(String.format("1#F%02d%d;%d;", 0, printNo + receiptNo, invoiceNo), true);
    }

    /** err;fiscal;work;trans;ram;0;yy;mm;dd/ptu1..7/receiptNo/brutto1..7/cash/serial */
    private String status(BigDecimal[] b, boolean xorStyle) {
        LocalDateTime d = lastReport == null ? getClock() : lastReport;
        StringBuilder sb = new StringBuilder(String.format("%d;1;0;%d;0;0;%d;%d;%d", lastError, inTransaction ? 1 : 0, d.getYear() % 100,
                d.getMonthValue(), d.getDayOfMonth()));
        for (BigDecimal p : ptu) sb.append('/').append(p.setScale(2));
        sb.append('/').append(receiptNo);
        for (BigDecimal x : b) sb.append('/').append(x.setScale(2));
        sb.append('/').append(cash.setScale(2)).append('/').append(serialNo);
        return sb.toString();
    }

    private byte[] reply(String content, boolean k17) {
        String p = "\u001bP" + content;
        String framed = p + (k17 ? k17Checksum(p) : xorChecksum(p)) + "\u001b\\";
        return framed.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static BigDecimal number(String s) {
        try {
            return new BigDecimal(s.trim()).setScale(2);
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /** K17: from 0xFFFF, byte i (i &gt;= 2) XOR-ed in shifted left by (170+i-2)%9; 4 hex digits. */
    static String k17Checksum(String p) {
        byte[] b = p.getBytes(StandardCharsets.ISO_8859_1);
        int chk = 0xFFFF;
        for (int i = 2; i < b.length; i++) {
            chk ^= (b[i] & 0xFF) << (170 + i - 2) % 9;
        }
        return String.format("%04X", chk & 0xFFFF);
    }

    /** Thermal: 0xFF XOR bytes from the third on; 2 hex digits. */
    static String xorChecksum(String p) {
        byte[] b = p.getBytes(StandardCharsets.ISO_8859_1);
        int chk = 0xFF;
        for (int i = 2; i < b.length; i++) {
            chk ^= b[i] & 0xFF;
        }
        return String.format("%02X", chk & 0xFF);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 6001;
        try (TThermalPrinterStandIn s = new TThermalPrinterStandIn(port, args.length > 1 ? args[1] : "ABC12345678")) {
            System.out.println("Thermal fiscal printer stand-in on 127.0.0.1:" + s.getPort());
            s.thread.join();
        }
    }
}
