package pl.com.galnolix.cardpayment.paytel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.stela.tools.TTools;

/**
 * Odpowiedź terminala PayTel: bajty znak po znaku, tekst błędu w ISO-8859-2.
 */
class TPayTelPacketTest {

    private static byte[] frame(String status, String isoError) {
        StringBuilder sb = new StringBuilder("\u000233");
        while (sb.length() < 11) sb.append('0');
        sb.append(status);
        while (sb.length() < 83) sb.append(' ');
        sb.append(isoError).append('\u001c');
        byte lrc = 0;
        for (byte b : TTools.strLSBBytes(sb.toString())) lrc ^= b;
        return TTools.strLSBBytes(sb.append(TTools.bytes2HexString(new byte[]{lrc})).append('\u0003').toString());
    }

    @Test
    void errorTextComesBackInUnicode() {
        TPayTelPacket p = new TPayTelPacket();
        // "Błąd karty" w ISO-8859-2: ł = 0xB3, ą = 0xB1
        p.parseData(frame("000005", "B\u00b3\u00b1d\u001ckarty"));
        assertEquals(TPayTelPacket.Transaction.Failed, p.getEndTransation());
        assertEquals("Błądkarty", p.getErrorMsg());

        byte[] bad = frame("000000", "");
        bad[bad.length - 2] ^= 1;
        p = new TPayTelPacket();
        p.parseData(bad);
        assertEquals(TPayTelPacket.Transaction.FailedLRC, p.getEndTransation());
    }
}
