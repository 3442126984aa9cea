/*
 * Writes UDR packets to XML through UdrChannelFactory and reads them back with
 * TDataReadFromXmlFile, comparing debug dumps of what went in with what came out. It also feeds
 * malformed XML to importUdr. record() builds one struct covering each field kind the channel must
 * carry, and each packet holds that struct under both LocalData and TransmittedData.
 */
package pl.com.galnolix.udrchannel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.pcm72dataexchange.TDataReadFromXmlFile;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrDebug;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

class UdrChannelFactoryTest {

    /**
     * Covers the awkward cases: quotes, angle brackets, an ampersand, CR LF, a tab and a Polish
     * letter in text, plus a null string, a negative integer, a date with milliseconds, a null
     * identifier, a nested struct, and a table holding one filled and one empty struct.
     */
    private static TBasicUdrStruct record() throws Exception {
        TBasicUdrStruct item = new TBasicUdrStruct();
        item.addIdentifierValue("PozId", TUdrIdFactory.createIdFactory().createFromTwoInt(12, 3));
        item.addBigDecimalValue("Ilosc", new BigDecimal("1.500"));
        TBaseUdrTable items = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        items.addElement(item);
        items.addElement(new TBasicUdrStruct());
        TBasicUdrStruct sub = new TBasicUdrStruct();
        sub.addBooleanValue("Aktywny", true);
        TBasicUdrStruct s = new TBasicUdrStruct();
        s.addStringValue("Uwagi", "a \"<b>\" & c\r\nd\te ż");
        s.addStringValue("Pusty", null);
        s.addIntegerValue("DokId", -7);
        s.addDateValue("Data", new Date(1700000000123L));
        s.addIdentifierValue("KontrId", UdrFactory.createNullIdentifier());
        s.addStructValue("Kontrahent", sub);
        s.addTableValue("Pozycje", items);
        return s;
    }

    @Test
    void packetsRoundTripThroughDumpFileReader(@TempDir File dir) throws Exception {
        TBasicUdrStruct data = record();
        TBasicUdrStruct packet = new TBasicUdrStruct();
        packet.addStructValue("LocalData", data);
        packet.addStructValue("TransmittedData", data);
        File f = new File(dir, "dump.xml");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Two packets are written one after the other into one stream, and the reader must
            // split them and yield exactly two.
            UdrChannelFactory.exportUdr(packet, UdrChannelFactory.createIdConverter(), out);
            UdrChannelFactory.exportUdr(packet, UdrChannelFactory.createIdConverter(), out);
        }
        // The expected text comes from the source struct, so any field that is lost or altered on
        // the way changes the dump.
        String expected = UdrDebug.dumpUdrStructToString(data, "");
        UdrClosableIterator it = new TDataReadFromXmlFile(f.getPath()).readIterator();
        for (int i = 0; i < 2; i++) {
            assertTrue(it.next());
            UdrStruct got = it.getCurrentValue().getFieldStructValue("TransmittedData");
            assertEquals(expected, UdrDebug.dumpUdrStructToString(got, ""));
            // Checked apart from the dump to prove that the millisecond part, 123, survives.
            assertEquals(1700000000123L, got.getFieldDateValue("Data").getTime());
            assertTrue(got.getFieldIdentifierValue("KontrId").isNull());
            // The written packets have no Description field, yet reading that field gives an empty
            // string.
            assertEquals("", it.getCurrentValue().getFieldStringValue("Description"));
        }
        assertFalse(it.next());
        it.close();
        // A second reader, opened through the overload that takes a description argument, must
        // yield a first packet whose LocalData matches as well.
        UdrClosableIterator byDesc = new TDataReadFromXmlFile(f.getPath()).readIterator("");
        assertTrue(byDesc.next());
        assertEquals(expected, UdrDebug.dumpUdrStructToString(byDesc.getCurrentValue().getFieldStructValue("LocalData"), ""));
        byDesc.close();
    }

    @Test
    void malformedPacketsAreChannelErrors() {
        IUdrIdentifierConverter conv = UdrChannelFactory.createIdConverter();
        // The three inputs are non-numeric text in an INTEGER element, a LONG element, and a
        // document cut off after an open tag; each must surface as UdrChannelException.
        for (String xml : new String[] { "<UdrPacket><STRUCT><INTEGER Name=\"a\">x1</INTEGER></STRUCT></UdrPacket>",
                "<UdrPacket><STRUCT><LONG Name=\"a\">1</LONG></STRUCT></UdrPacket>", "<UdrPacket><STRUCT>" }) {
            assertThrows(UdrChannelException.class,
                    () -> UdrChannelFactory.importUdr(conv, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
        }
    }
}
