/*
 * Static helpers for Polish character conversion between code pages, fixed-width text layout for
 * printouts, word splitting, number parsing, EAN check digits and conversions between bytes, hex
 * and text. Single-byte code pages are held as Java strings in which each char carries one byte
 * (0-255). strLSBBytes in both directions is the bridge between those strings and byte arrays. The
 * Windows and ISO letter tables are built that way once, at class load. Apart from these constant
 * tables the class keeps no state.
 */
package pl.com.galnolix.stela.tools;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Narzędzia tekstowe i bajtowe wspólne dla sterowników, protokołów i wydruków.
 */
public class TTools {

    /** Polskie strony kodowe. UTF8 to zwykły napis Javy; WINDOWS i ISO_8859_2 to napisy, w których znak = bajt. */
    public static enum PlCharSet {UTF8, WINDOWS, ISO_8859_2, ASCII}

    public static final String DIGITS = "0123456789";
    public static final String HEXDIGITS = "0123456789ABCDEFabcdef";

    /**
     * The four letter tables are parallel: position i holds the same letter in each page, which
     * convertPl relies on when it maps an index from one table to another.
     */
    private static final String PL_UNICODE = "ąćęłńóśźżĄĆĘŁŃÓŚŹŻ";
    private static final String PL_ASCII = "acelnoszzACELNOSZZ";
    /**
     * Each of the 18 letters encodes to one byte in these charsets, so the table is 18 chars long
     * and aligned with PL_UNICODE; PL_UNICODE is a compile-time constant and is ready when this
     * initializer runs.
     */
    private static final String PL_WINDOWS = lsbTable("windows-1250");
    private static final String PL_ISO = lsbTable("ISO-8859-2");

    /** Siedem segmentów (a,b,c,d,e,f,g) cyfr 0-9 dla parseNumberToASCII. */
    private static final String[] SEGMENTS = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"};

    private static String lsbTable(String charset) {
        return strLSBBytes(PL_UNICODE.getBytes(Charset.forName(charset)));
    }

    /**
     * True when seg contains at least one letter of which; an empty which gives false.
     */
    private static boolean hasAny(String seg, String which) {
        for (int i = 0; i < which.length(); i++) if (seg.indexOf(which.charAt(i)) >= 0) return true;
        return false;
    }

    /**
     * UTF8 falls to the default branch, because plain Java strings already hold Unicode letters.
     */
    private static String plTable(PlCharSet cs) {
        switch (cs) {
            case WINDOWS: return PL_WINDOWS;
            case ISO_8859_2: return PL_ISO;
            case ASCII: return PL_ASCII;
            default: return PL_UNICODE;
        }
    }

    /**
     * Przekodowuje polskie litery między stronami kodowymi; pozostałe znaki zostają.
     * Z ASCII nic nie da się odtworzyć, więc taki napis wraca bez zmian.
     */
    public static String convertPl(String s, PlCharSet from, PlCharSet to) {
        // ASCII as a source returns early because its table maps both ź and ż to z, so no letter
        // can be restored; the other direction works, e.g. "żółw" from UTF8 to ASCII gives "zolw".
        if (s == null || from == to || from == PlCharSet.ASCII) return s;
        String src = plTable(from), dst = plTable(to);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int idx = src.indexOf(c);
            sb.append(idx < 0 ? c : dst.charAt(idx));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ układ tekstu

    /** Obcina napis do n znaków; null daje "". */
    public static String strMax(String s, int n) {
        if (s == null) return "";
        // A negative n counts as 0 and yields "".
        n = Math.max(0, n);
        return s.length() > n ? s.substring(0, n) : s;
    }

    /** Dopełnia napis z prawej znakiem pad do min znaków i obcina do max. */
    public static String strMinMax(String s, int min, int max, char pad) {
        // The text is cut first and padded afterwards, so with min above max the result is max
        // characters plus padding: strMinMax("abcdef", 5, 3, '.') gives "abc..".
        StringBuilder sb = new StringBuilder(strMax(s, max));
        while (sb.length() < min) sb.append(pad);
        return sb.toString();
    }

    /** Wyrównuje do prawej: dopełnia z lewej znakiem pad do n znaków (dłuższy napis zostaje). */
    public static String strPadRight(String s, int n, char pad) {
        // Padding goes before the text: strPadRight("7", 3, '0') gives "007".
        StringBuilder sb = new StringBuilder();
        String v = s == null ? "" : s;
        for (int i = v.length(); i < n; i++) sb.append(pad);
        return sb.append(v).toString();
    }

    /** Środkuje napis w polu n znaków (dłuższy obcina). */
    public static String strCenter(String s, int n, char pad) {
        String v = strMax(s, n);
        // The left margin takes the smaller half of the spare space: strCenter("ab", 5, '*') gives
        // left 1, "*ab", padded to "*ab**".
        int left = (n - v.length()) / 2;
        return strMinMax(String.valueOf(pad).repeat(left) + v, n, n, pad);
    }

    /** Zawija słowa (rozdzielone białymi znakami, także \n) do linii po n znaków; zbyt długie słowo jest dzielone. */
    public static String[] wrapWordsToStrings(String s, int n) {
        ArrayList<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Null or blank input splits into one empty word, which ends as a single empty line.
        for (String word : (s == null ? "" : s.trim()).split("\\s+")) {
            // A word longer than n first flushes the current line and then emits full n-char
            // pieces; with n 4, "abcdefghij" emits "abcd" and "efgh", leaving "ij" to start the
            // next line.
            while (word.length() > n) {
                if (line.length() > 0) { lines.add(line.toString()); line.setLength(0); }
                lines.add(word.substring(0, n));
                word = word.substring(n);
            }
            // The +1 counts the space that joins the word to the line.
            if (line.length() > 0 && line.length() + 1 + word.length() > n) {
                lines.add(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        // Flushes the last line; the isEmpty check guarantees at least one line in the result.
        if (line.length() > 0 || lines.isEmpty()) lines.add(line.toString());
        return lines.toArray(new String[0]);
    }

    /** Tnie napis na kawałki po n znaków (bez patrzenia na słowa); pusty daje jedną pustą linię. */
    public static String[] split(String s, int n) {
        if (s == null || s.isEmpty()) return new String[]{""};
        // Ceiling division: length 10 with n 4 gives 3 pieces of 4, 4 and 2 chars.
        String[] res = new String[(s.length() + n - 1) / n];
        for (int i = 0; i < res.length; i++) res[i] = s.substring(i * n, Math.min(s.length(), (i + 1) * n));
        return res;
    }

    /**
     * Duże cyfry w "siedmiu segmentach" z '#', height wierszy (5 daje zwykły wydruk numeru zamówienia).
     * maxDigits > 0 zostawia tylko tyle ostatnich cyfr; -1 wszystkie.
     */
    public static String[] parseNumberToASCII(int number, int maxDigits, int height) {
        // The sign is dropped, so -42 prints as 42.
        String digits = Integer.toString(Math.abs(number));
        // Keeps the last digits: 12345 with maxDigits 3 gives "345".
        if (maxDigits > 0 && digits.length() > maxDigits) digits = digits.substring(digits.length() - maxDigits);
        // For height 5, mid is 2: row 0 draws segment a, row 2 g, row 4 d, row 1 the upper sides f
        // and b, and row 3 the lower sides e and c.
        int mid = (height - 1) / 2;
        String[] rows = new String[height];
        for (int r = 0; r < height; r++) {
            // wiersz: górny (a), środkowy (g), dolny (d) albo pionowe kreski nad (f,b) lub pod (e,c) środkiem
            String h = r == 0 ? "a" : r == mid ? "g" : r == height - 1 ? "d" : "";
            // The middle row lights a side if either the upper or the lower segment on that side
            // is on.
            String l = r < mid ? "f" : r == mid ? "fe" : "e", p = r < mid ? "b" : r == mid ? "bc" : "c";
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digits.length(); i++) {
                String seg = SEGMENTS[digits.charAt(i) - '0'];
                boolean hor = !h.isEmpty() && seg.contains(h);
                if (i > 0) sb.append(' ');
                // Each digit is 4 chars wide (left edge, two-char fill, right edge), and a lit
                // horizontal segment fills all four; digit 1 gives "   #" on row 0.
                sb.append(hor || hasAny(seg, l) ? '#' : ' ').append(hor ? "##" : "  ").append(hor || hasAny(seg, p) ? '#' : ' ');
            }
            rows[r] = sb.toString();
        }
        return rows;
    }

    // ------------------------------------------------------------------ dzielenie i łączenie

    /**
     * Dzieli napis wyrażeniem regularnym sep (String.split): zostaje pusty element na początku
     * ("/nip/1" daje "", "nip", "1"), puste końcowe są pomijane. null daje pustą tablicę.
     */
    public static String[] strSplit(String s, String sep) {
        if (s == null) return new String[0];
        // sep is a regular expression, so "." or "|" must be escaped to be taken literally.
        return s.split(sep);
    }

    /** n-te (od 0) słowo napisu; każdy znak delims jest separatorem, puste słowa się liczą. Brak słowa daje def. */
    public static String selectWord(String s, int idx, String delims, String def) {
        if (s == null || idx < 0) return def;
        int start = 0, word = 0;
        // The loop runs one step past the end to close the final word: selectWord("a;;b", 2, ";")
        // gives "b", and index 1 gives "".
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || delims.indexOf(s.charAt(i)) >= 0) {
                if (word == idx) return s.substring(start, i);
                word++;
                start = i + 1;
            }
        }
        return def;
    }

    /** Jak selectWord z domyślnym "". */
    public static String selectWord(String s, int idx, String delims) {
        return selectWord(s, idx, delims, "");
    }

    /** Liczba słów w rozumieniu selectWord (separatorów + 1); pusty napis ma 0 słów. */
    public static int countWords(String s, String delims) {
        if (s == null || s.isEmpty()) return 0;
        int n = 1;
        // Counts separators plus one, matching selectWord indexes: "a;;b" with ";" gives 3.
        for (int i = 0; i < s.length(); i++) if (delims.indexOf(s.charAt(i)) >= 0) n++;
        return n;
    }

    /** Łączy elementy separatorem. */
    public static String strJoinSeparated(String sep, String[] items) {
        return items == null ? "" : String.join(sep, items);
    }

    // ------------------------------------------------------------------ liczby i kontrola

    /** Liczba całkowita z napisu albo def. */
    public static int parseInt(String s, int def) {
        // Catching RuntimeException covers a null s (from trim) as well as NumberFormatException,
        // so both yield def.
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** Jak parseInt. */
    public static int strToIntDef(String s, int def) {
        return parseInt(s, def);
    }

    /** Flaga konfiguracji: T, Y, TAK, TRUE albo 1 (bez względu na wielkość liter). */
    public static boolean isTrueValue(String s) {
        if (s == null) return false;
        String v = s.trim().toUpperCase();
        return v.equals("T") || v.equals("Y") || v.equals("TAK") || v.equals("TRUE") || v.equals("1");
    }

    /** Czy napis ma choć jeden znak spoza allowed (np. DIGITS, HEXDIGITS). */
    public static boolean containsAnyOtherChar(String s, String allowed) {
        // An empty s contains nothing outside allowed and gives false.
        for (int i = 0; i < s.length(); i++) if (allowed.indexOf(s.charAt(i)) < 0) return true;
        return false;
    }

    /**
     * Dopisuje cyfrę kontrolną EAN (13 dla 12 cyfr): wagi 3 i 1 na przemian od prawej.
     * Treść z innym znakiem niż cyfra daje "".
     */
    public static String calculateEAN13Sum(String body) {
        // Weights start at 3 on the rightmost body digit: "12" gives 2*3 + 1*1 = 7 and check digit
        // (10 - 7) % 10 = 3, so "123"; an empty body gives "0".
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(body.length() - 1 - i);
            if (c < '0' || c > '9') return "";
            sum += (c - '0') * (i % 2 == 0 ? 3 : 1);
        }
        // The outer % 10 turns a sum already divisible by 10 into check digit 0 instead of 10.
        return body + (10 - sum % 10) % 10;
    }

    // ------------------------------------------------------------------ bajty

    /** Znak = młodszy bajt (kody 0-255). */
    public static byte[] strLSBBytes(String s) {
        byte[] b = new byte[s.length()];
        // The cast keeps only the low 8 bits of each char, so this inverts strLSBBytes(byte[])
        // only for chars 0-255.
        for (int i = 0; i < b.length; i++) b[i] = (byte) s.charAt(i);
        return b;
    }

    /** Bajt = znak 0-255. */
    public static String strLSBBytes(byte[] b) {
        // ISO-8859-1 maps every byte 0-255 to the char with the same code, which makes this the
        // exact inverse of the method above.
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    /** Bajty jako tekst, znak na bajt. */
    public static String bytes2String(byte[] b) {
        return strLSBBytes(b);
    }

    /** len bajtów od pozycji from. */
    public static byte[] subTable(byte[] b, int from, int len) {
        // Arrays.copyOfRange pads with zero bytes when from + len runs past the end of b.
        return Arrays.copyOfRange(b, from, from + len);
    }

    /** Skleja tablice w jedną. */
    public static byte[] splitTables(byte[]... tables) {
        // Concatenates the arrays in argument order; the first pass sizes the result, the second
        // copies.
        int n = 0;
        for (byte[] t : tables) n += t.length;
        byte[] res = new byte[n];
        n = 0;
        for (byte[] t : tables) {
            System.arraycopy(t, 0, res, n, t.length);
            n += t.length;
        }
        return res;
    }

    /** Zapis szesnastkowy, wielkie litery, bez separatorów. */
    public static String bytes2HexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        // & 0xff makes negative bytes print as two digits: -1 gives "FF".
        for (byte x : b) sb.append(String.format("%02X", x & 0xff));
        return sb.toString();
    }

    /** Odwrotność bytes2HexString; zły znak rzuca NumberFormatException. */
    public static byte[] hexString2Bytes(String s) {
        // Reads two chars per byte; an odd trailing char is ignored, so "ABC" gives one byte 0xAB.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** Bajty do logu: znaki drukowalne wprost, pozostałe jako [XX]. */
    public static String bytes2LogString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            // Only printable ASCII 0x20-0x7E appears as itself: bytes 02 41 03 log as "[02]A[03]".
            int c = x & 0xff;
            if (c >= 0x20 && c < 0x7f) sb.append((char) c);
            else sb.append(String.format("[%02X]", c));
        }
        return sb.toString();
    }

    /** Base64 z bajtów UTF-8. */
    public static String base64Encode(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ różne

    /** Ścieżka katalogu zakończona separatorem (pusta zostaje pusta). */
    public static String prepareDir(String dir) {
        // Either separator counts as already present on any system; otherwise the platform
        // separator is appended.
        if (dir.isEmpty() || dir.endsWith("/") || dir.endsWith("\\")) return dir;
        return dir + File.separator;
    }

    /** Czeka ms milisekund; przerwanie kończy czekanie bez wyjątku. */
    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // przerwane czekanie
        }
    }

    /** Czeka na koniec wątku; przerwanie kończy czekanie bez wyjątku. */
    public static void join(Thread t) {
        try {
            t.join();
        } catch (InterruptedException e) {
            // przerwane czekanie
        }
    }

    /** Nowa data z tym samym dniem i czasem 00:00 (argument się nie zmienia). */
    public static IDateTime asDateOnly(IDateTime d) {
        return TDateTimeFactory.createDateTime(d.getYear(), d.getMonth(), d.getDay(), 0, 0);
    }
}
