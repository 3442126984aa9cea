/*
 * Checks TXMLHandler writing and reading. A small document with Polish letters in an attribute, in
 * an element name and in text with markup characters is written in windows-1250 and in UTF-8, and
 * each output is read back and compared field by field. Other tests check that an external entity
 * in a DOCTYPE is not expanded, and how a document without an XML declaration and missing
 * subelements are handled.
 */
package pl.com.galnolix.utilities.xml.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;

class TXMLHandlerTest {

    /**
     * The same text must appear unescaped in the decoded output and come back intact from the
     * attribute.
     */
    private static final String NAZWA = "Żółć gęślą jaźń";

    private static TXMLElement document() {
        TXMLElement root = new TXMLElement("CAS_POLSKA", "");
        TXMLElement dane = new TXMLElement("Dane", "");
        TXMLElement rec = new TXMLElement("RECORD", "");
        rec.addAttribute("PLU", "12");
        rec.addAttribute("NAZWA01", NAZWA);
        dane.addSubElement(rec);
        root.addSubElement(dane);
        // The element name has non-ASCII letters, and the value holds < and &, which must be
        // escaped on writing and restored on reading.
        root.addSubElement("IlośćWPakiecie", "a < b & ą");
        return root;
    }

    @Test
    void writtenDocumentReadsBackInGivenEncoding() throws Exception {
        for (String enc : new String[] {"windows-1250", "UTF-8"}) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new TXMLHandler(enc).writeXMLDocument(document(), out, enc);
            // Decoding the bytes with the charset they were written in makes the text comparable
            // with NAZWA.
            String text = new String(out.toByteArray(), Charset.forName(enc));
            assertTrue(text.startsWith("<?xml version=\"1.0\" encoding=\"" + enc + "\""), text);
            // polskie litery zapisane bajtami kodowania, nie jako odwolania &#...;
            assertTrue(text.contains(NAZWA), enc);

            // The reading handler gets UTF-8 for both outputs, so the windows-1250 output must be
            // read according to its own encoding declaration.
            IXMLElement back = new TXMLHandler("UTF-8").readXMLDocument(new ByteArrayInputStream(out.toByteArray()));
            assertEquals("CAS_POLSKA", back.getName());
            // The root holds only subelements, so its value is empty.
            assertEquals("", back.getValue());
            IXMLElement rec = back.getSubelement("Dane").getSubelements()[0];
            assertEquals("RECORD", rec.getName());
            assertEquals(NAZWA, rec.getAttributes().getValue("NAZWA01"));
            assertEquals("12", rec.getAttributes().getValue("PLU"));
            assertEquals("a < b & ą", back.getSubelement("IlośćWPakiecie").getValue());
        }
    }

    @Test
    void externalEntityOfAResponseIsNotRead() throws Exception {
        java.nio.file.Path plik = java.nio.file.Files.createTempFile("encja", ".txt");
        try {
            java.nio.file.Files.writeString(plik, "zawartosc pliku");
            // The DOCTYPE declares x as the contents of the temporary file, so resolving the
            // entity would put that file's text into r.
            String xml = "<?xml version=\"1.0\"?><!DOCTYPE r [<!ENTITY x SYSTEM \"" + plik.toUri() + "\">]><r>&x;</r>";
            IXMLElement r = new TXMLHandler("UTF-8").readXMLDocument(new ByteArrayInputStream(xml.getBytes("UTF-8")));
            // An empty value shows the reference was not replaced by the file's contents.
            assertEquals("", r.getValue());
        } finally {
            java.nio.file.Files.delete(plik);
        }
    }

    @Test
    void missingSubelementAndUndeclaredEncoding() throws Exception {
        byte[] data = "<r><Kod>ćma</Kod></r>".getBytes("windows-1250");
        // The bytes carry no declaration, so ćma reads correctly only if the charset given to the
        // handler is used.
        IXMLElement r = new TXMLHandler("windows-1250").readXMLDocument(new ByteArrayInputStream(data));
        assertEquals("ćma", r.getSubelementValueNoThrow("Kod"));
        // The NoThrow accessor gives an empty string for a missing element, where getSubelement
        // throws NoSuchFieldException.
        assertEquals("", r.getSubelementValueNoThrow("Brak"));
        assertFalse(r.hasSubelement("Brak"));
        assertThrows(NoSuchFieldException.class, () -> r.getSubelement("Brak"));
    }
}
