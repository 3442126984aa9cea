/*
 * Writes three exported packets back to back into one temporary file and reads them with
 * TDataReadFromXmlFile. The Description filter keeps only matching packets, in file order. Reading
 * without a filter yields all of them, and a missing file gives an iterator that is empty from the
 * start.
 */
package pl.com.galnolix.pcm72dataexchange;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udrchannel.UdrChannelFactory;

/**
 * D5: a dump file holds packets one after another; readIterator(desc) picks only the packets
 * with that Description, and a missing file reads as empty.
 */
class TDataReadFromXmlFileTest {

    /**
     * Exports a packet whose LocalData and TransmittedData hold the same Nr. It then sets desc by
     * replacing text in the XML, which only works while the export writes Description as an empty
     * attribute.
     */
    private static String packet(String desc, int nr) throws Exception {
        TBasicUdrStruct data = new TBasicUdrStruct();
        data.addIntegerValue("Nr", nr);
        TBasicUdrStruct p = new TBasicUdrStruct();
        p.addStructValue("LocalData", data);
        p.addStructValue("TransmittedData", data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        UdrChannelFactory.exportUdr(p, UdrChannelFactory.createIdConverter(), out);
        return out.toString(StandardCharsets.UTF_8.name()).replace("Description=\"\"", "Description=\"" + desc + "\"");
    }

    @Test
    void packetsAreSelectedByDescription(@TempDir File dir) throws Exception {
        File f = new File(dir, "dump.xml");
        Files.write(f.toPath(), (packet("Receipt", 1) + packet("Invoice", 2) + packet("Receipt", 3))
                .getBytes(StandardCharsets.UTF_8));

        // Receipts 1 and 3 come back in file order with Invoice 2 skipped, and next() returns
        // false once no matching packet is left.
        UdrClosableIterator it = new TDataReadFromXmlFile(f.getPath()).readIterator("Receipt");
        assertTrue(it.next());
        assertEquals(1, it.getCurrentValue().getFieldStructValue("LocalData").getFieldIntegerValue("Nr"));
        assertTrue(it.next());
        assertEquals(3, it.getCurrentValue().getFieldStructValue("LocalData").getFieldIntegerValue("Nr"));
        assertFalse(it.next());
        it.close();

        UdrClosableIterator all = new TDataReadFromXmlFile(f.getPath()).readIterator();
        int n = 0;
        while (all.next()) n++;
        assertEquals(3, n);

        // A missing file is not an error: the iterator simply has nothing to return.
        assertFalse(new TDataReadFromXmlFile(new File(dir, "none.xml").getPath()).readIterator("Receipt").next());
    }
}
