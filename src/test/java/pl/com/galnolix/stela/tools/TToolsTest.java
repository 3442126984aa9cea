package pl.com.galnolix.stela.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.stela.tools.TTools.PlCharSet;

/**
 * Reguły tekstowe, na których stoją wydruki i protokoły urządzeń.
 */
class TToolsTest {

    @Test
    void paddingKeepsFixedPrinterColumns() {
        // strMinMax: do lewej, dopełnienie i obcięcie; strPadRight: do prawej (numery kas, kwoty)
        assertEquals("Rabat:    ", TTools.strMinMax("Rabat:", 10, 10, ' '));
        assertEquals("1234567890", TTools.strMinMax("1234567890123", 10, 10, ' '));
        assertEquals("NIP-------", TTools.strMinMax("NIP", 10, 13, '-'));
        assertEquals("00000005", TTools.strPadRight("5", 8, '0'));
        assertEquals("123456789", TTools.strPadRight("123456789", 4, '0'));
        assertEquals("  12.50", TTools.strPadRight("12.50", 7, ' '));
        assertEquals("", TTools.strMax(null, 13));
        assertEquals("--AB---", TTools.strCenter("AB", 7, '-'));
        assertArrayEquals(new String[]{"Sklep", "Spożywczy", "ABCDEFGHIJ", "KL u Jana"},
                TTools.wrapWordsToStrings("Sklep Spożywczy ABCDEFGHIJKL u Jana", 10));
    }

    @Test
    void splittingKeepsPositions() {
        assertArrayEquals(new String[]{"a", "b", "c"}, TTools.strSplit("a|b|c", "[|]"));
        // odpowiedź statusu Novitusa: każdy znak z listy jest separatorem, puste pola się liczą
        String res = "0;1;;2/23/100/7";
        assertEquals("2", TTools.selectWord(res, 3, ";/"));
        assertEquals("", TTools.selectWord(res, 2, ";/"));
        assertEquals("23", TTools.selectWord(res, 1, "/"));
        assertEquals(null, TTools.selectWord(res, 9, ";/", null));
        assertEquals(7, TTools.countWords(res, ";/"));
        assertEquals(3, TTools.countWords("Jan\rul. Polna 1\r00-001 Wieś", "\r"));
    }

    @Test
    void ean13CheckDigit() {
        assertEquals("5901234123457", TTools.calculateEAN13Sum("590123412345"));
        assertEquals("4006381333931", TTools.calculateEAN13Sum("400638133393"));
        assertEquals("", TTools.calculateEAN13Sum("59012341234X"));
    }

    @Test
    void polishCharsetsConvertOnlyPolishLetters() {
        String pl = "Zażółć gęślą jaźń ŁÓDŹ";
        String win = TTools.convertPl(pl, PlCharSet.UTF8, PlCharSet.WINDOWS);
        assertArrayEquals(pl.getBytes(java.nio.charset.Charset.forName("windows-1250")), TTools.strLSBBytes(win));
        assertEquals('\u00b9', TTools.convertPl("ą", PlCharSet.UTF8, PlCharSet.WINDOWS).charAt(0));
        assertEquals('\u00b1', TTools.convertPl("ą", PlCharSet.UTF8, PlCharSet.ISO_8859_2).charAt(0));
        assertEquals(pl, TTools.convertPl(TTools.convertPl(win, PlCharSet.WINDOWS, PlCharSet.ISO_8859_2),
                PlCharSet.ISO_8859_2, PlCharSet.UTF8));
        assertEquals("Zazolc gesla jazn LODZ", TTools.convertPl(pl, PlCharSet.UTF8, PlCharSet.ASCII));
    }

    @Test
    void hexAndBytes() {
        byte[] b = {0x02, 0x1c, (byte) 0xb1, 0x41};
        assertEquals("021CB141", TTools.bytes2HexString(b));
        assertArrayEquals(b, TTools.hexString2Bytes("021cb141"));
        assertEquals("[02][1C][B1]A", TTools.bytes2LogString(b));
        assertEquals("\u0002\u001c\u00b1A", TTools.strLSBBytes(b));
        assertArrayEquals(new byte[]{0x1c, (byte) 0xb1}, TTools.subTable(b, 1, 2));
        assertArrayEquals(new byte[]{1, 2, 3}, TTools.splitTables(new byte[]{1}, new byte[0], new byte[]{2, 3}));
    }
}
