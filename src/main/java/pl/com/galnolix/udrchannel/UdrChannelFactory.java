/*
 * Serialises a UDR record to an XML packet and parses it back, keeping each field's type as the
 * element name. exportUdr builds the whole document in a StringBuilder through the mutually
 * recursive writeStruct and writeValue. Fields declared OBJECT, and untyped table elements, get a
 * concrete tag from typeOf. importUdrFull parses with DOM and rebuilds the record through the
 * recursive readValue and addField. Identifiers go through the IUdrIdentifierConverter passed to
 * both directions, so export and import must use compatible converters.
 */
package pl.com.galnolix.udrchannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TIntUdrIdentifier;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrTable;

/**
 * Kanał UDR: zapis rekordu jako pakietu XML (jeden dokument UTF-8 na pakiet) i jego odczyt.
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;UdrPacket Description="..."&gt;
 * &lt;STRUCT&gt;
 * &lt;INTEGER Name="DokId"&gt;12&lt;/INTEGER&gt;
 * &lt;TABLE Name="Pozycje" ElementType="STRUCT"&gt;&lt;STRUCT&gt;...&lt;/STRUCT&gt;&lt;/TABLE&gt;
 * &lt;STRING Name="Uwagi" Null="1"/&gt;
 * &lt;/STRUCT&gt;
 * &lt;/UdrPacket&gt;
 * </pre>
 * Element to typ pola (UdrStruct.FieldType), Name jego nazwa. Opis jest w drugim wierszu, a znaki końca
 * wiersza w wartościach są zapisywane jako odwołania znakowe, bo czytelnik plików zrzutu
 * (TDataReadFromXmlFile) dzieli plik na pakiety po wierszach "&lt;?xml" i skleja wiersze bez separatora.
 */
public class UdrChannelFactory {

    /**
     * The pattern has millisecond precision, matching Date, plus a zone offset. Writing in the
     * system zone and parsing the offset back gives the same instant, whatever zone the reader
     * runs in.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    private UdrChannelFactory() {
    }

    /** Konwerter identyfikatorów całkowitych: części klucza rozdzielone średnikiem, "" to identyfikator pusty. */
    public static IUdrIdentifierConverter createIdConverter() {
        return new IUdrIdentifierConverter() {
            @Override
            public String identifierToString(UdrIdentifier id) throws UdrChannelException {
                // Only TIntUdrIdentifier is accepted, and its toString text is what gets written.
                if (!(id instanceof TIntUdrIdentifier)) {
                    throw new UdrChannelException("Nieobsługiwany identyfikator UDR: " + id);
                }
                return id.toString();
            }

            @Override
            public UdrIdentifier stringToIdentifier(String text) throws UdrChannelException {
                // Empty text becomes an identifier with null ids.
                if (text.isEmpty()) {
                    return new TIntUdrIdentifier(null);
                }
                // The text is split on ';' and each part is trimmed. For example, " 12 ; 7" gives
                // [12, 7]. split drops trailing empty parts, so "5;" gives [5], while ";5" fails
                // on its empty first part.
                String[] parts = text.split(";");
                int[] ids = new int[parts.length];
                try {
                    for (int i = 0; i < parts.length; i++) {
                        ids[i] = Integer.parseInt(parts[i].trim());
                    }
                } catch (NumberFormatException e) {
                    throw new UdrChannelException("Błędny identyfikator UDR: " + text, e);
                }
                return new TIntUdrIdentifier(ids);
            }
        };
    }

    /** Zapisuje rekord jako pakiet z pustym opisem; strumień nie jest zamykany. */
    public static void exportUdr(TBasicUdrStruct udr, IUdrIdentifierConverter conv, OutputStream out)
            throws UdrChannelException, UdrException, IOException {
        // The whole document is built in memory and written once, as UTF-8 bytes, to match the
        // encoding in the declaration. This path always writes an empty Description.
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<UdrPacket Description=\"\">\n");
        writeStruct(sb, null, udr, conv);
        sb.append("</UdrPacket>\n");
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** Odczytuje dane pakietu. */
    public static UdrStruct importUdr(IUdrIdentifierConverter conv, InputStream in)
            throws UdrChannelException, UdrException, IOException {
        return importUdrFull(conv, in).getData();
    }

    /** Odczytuje pakiet: opis i dane. */
    public static IUdrPacket importUdrFull(IUdrIdentifierConverter conv, InputStream in)
            throws UdrChannelException, UdrException, IOException {
        Element root;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // The parser rejects documents that contain a DOCTYPE declaration and does not process
            // XInclude or expand entity references. Parse errors become UdrChannelException, while
            // IOException from the stream propagates unchanged.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbf.setXIncludeAware(false);
            dbf.setExpandEntityReferences(false);
            root = dbf.newDocumentBuilder().parse(in).getDocumentElement();
        } catch (SAXException | ParserConfigurationException e) {
            throw new UdrChannelException("Błędny pakiet XML: " + e.getMessage(), e);
        }
        ArrayList<Element> children = children(root);
        // The root must be UdrPacket with exactly one child element. Whitespace between elements
        // is not counted, because children() keeps element nodes only.
        if (!root.getTagName().equals("UdrPacket") || children.size() != 1) {
            throw new UdrChannelException("Pakiet bez elementu UdrPacket z jednym rekordem");
        }
        final String desc = root.getAttribute("Description");
        final UdrStruct data = (UdrStruct) readValue(children.get(0), conv);
        // Description and data are read once and captured, so the returned packet does not depend
        // on the stream afterwards.
        return new IUdrPacket() {
            @Override
            public String getDesc() {
                return desc;
            }

            @Override
            public UdrStruct getData() {
                return data;
            }
        };
    }

    private static void writeStruct(StringBuilder sb, String name, UdrStruct udr, IUdrIdentifierConverter conv) throws UdrException {
        // name is null for the packet's top record and for table elements, which then get no Name
        // attribute.
        sb.append("<STRUCT").append(nameAttr(name)).append(">\n");
        for (String field : udr.getFieldNames()) {
            FieldType type = udr.getFieldType(field);
            Object v = udr.getFieldObjectValue(field);
            // A field declared OBJECT is written under the tag of its runtime value's type. After
            // a round trip it reads back with that concrete type, not OBJECT.
            if (type == FieldType.OBJECT) {
                type = typeOf(v);
            }
            // Null values skip typedValue and are written as an empty element with Null="1".
            writeValue(sb, field, type, v == null ? null : typedValue(udr, field, type), conv);
        }
        sb.append("</STRUCT>\n");
    }

    /** Wartość pola w postaci jego typu (np. Long z kolumny INTEGER jako Integer). */
    private static Object typedValue(UdrStruct udr, String field, FieldType type) throws UdrException {
        switch (type) {
        case STRING: return udr.getFieldStringValue(field);
        case INTEGER: return udr.getFieldIntegerValue(field);
        case BIGDECIMAL: return udr.getFieldBigDecimalValue(field);
        case BOOLEAN: return udr.getFieldBooleanValue(field);
        case DATE: return udr.getFieldDateValue(field);
        case IDENTIFIER: return udr.getFieldIdentifierValue(field);
        case STRUCT: return udr.getFieldStructValue(field);
        case TABLE: return udr.getFieldTableValue(field);
        default: return udr.getFieldObjectValue(field);
        }
    }

    /** Typ wartości bez zadeklarowanego typu (pole OBJECT, element tabeli); null zapisuje się jako STRING. */
    private static FieldType typeOf(Object v) throws UdrChannelException {
        // A null value with no declared type is given STRING so it still has a valid tag. Integer,
        // Long, Short and Byte map to INTEGER. Other numbers map to BIGDECIMAL, so a Double of 2.5
        // is written as "2.5" and read back as BigDecimal. Unlisted types fail here.
        if (v == null || v instanceof String) return FieldType.STRING;
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) return FieldType.INTEGER;
        if (v instanceof Number) return FieldType.BIGDECIMAL;
        if (v instanceof Boolean) return FieldType.BOOLEAN;
        if (v instanceof Date) return FieldType.DATE;
        if (v instanceof UdrIdentifier) return FieldType.IDENTIFIER;
        if (v instanceof UdrStruct) return FieldType.STRUCT;
        if (v instanceof UdrTable) return FieldType.TABLE;
        throw new UdrChannelException("Wartości " + v.getClass().getName() + " nie można zapisać w pakiecie UDR");
    }

    private static void writeValue(StringBuilder sb, String name, FieldType type, Object v, IUdrIdentifierConverter conv) throws UdrException {
        if (v == null) {
            sb.append('<').append(type).append(nameAttr(name)).append(" Null=\"1\"/>\n");
        } else if (type == FieldType.STRUCT) {
            writeStruct(sb, name, (UdrStruct) v, conv);
        } else if (type == FieldType.TABLE) {
            UdrTable t = (UdrTable) v;
            // ElementType is known, and written, only for TBaseUdrTable. Any other UdrTable has
            // its element types worked out one value at a time.
            FieldType elemType = t instanceof TBaseUdrTable ? ((TBaseUdrTable) t).getElementType() : null;
            sb.append("<TABLE").append(nameAttr(name));
            if (elemType != null) {
                sb.append(" ElementType=\"").append(elemType).append('"');
            }
            sb.append(">\n");
            for (int i = 0; i < t.getCount(); i++) {
                Object e = t.getValue(i);
                // When there is no element type, or it is OBJECT, each element is typed from its
                // own value, so one table may hold elements under different tags.
                FieldType et = elemType == null || elemType == FieldType.OBJECT ? typeOf(e) : elemType;
                writeValue(sb, null, et, e, conv);
            }
            sb.append("</TABLE>\n");
        } else {
            String text;
            if (type == FieldType.DATE) {
                // The date is converted to the system default zone before formatting, so the
                // offset written is that zone's offset at that instant.
                text = OffsetDateTime.ofInstant(((Date) v).toInstant(), ZoneId.systemDefault()).format(DATE_FORMAT);
            } else if (type == FieldType.IDENTIFIER) {
                text = conv.identifierToString((UdrIdentifier) v);
            } else if (v instanceof BigDecimal) {
                // toPlainString avoids exponent notation, so a value of 1E+3 is written as "1000".
                text = ((BigDecimal) v).toPlainString();
            } else {
                text = v.toString();
            }
            sb.append('<').append(type).append(nameAttr(name)).append('>').append(escape(text))
                    .append("</").append(type).append(">\n");
        }
    }

    private static String nameAttr(String name) {
        return name == null ? "" : " Name=\"" + escape(name) + "\"";
    }

    /**
     * The double quote is escaped because attribute values use double quotes. Newline, carriage
     * return and tab become character references, so values stay on one line and keep these
     * characters when read back. Inside an attribute, the parser would otherwise turn literal line
     * breaks and tabs into spaces.
     */
    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\n': sb.append("&#10;"); break;
            case '\r': sb.append("&#13;"); break;
            case '\t': sb.append("&#9;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static ArrayList<Element> children(Element e) {
        ArrayList<Element> res = new ArrayList<>();
        // Only element nodes are collected. Text nodes, such as the line breaks the writer puts
        // between elements, are skipped.
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                res.add((Element) n);
            }
        }
        return res;
    }

    private static FieldType fieldType(String tag) throws UdrChannelException {
        try {
            // The tag must match an enum constant exactly, letter case included, so "Integer" is
            // rejected.
            return FieldType.valueOf(tag);
        } catch (IllegalArgumentException e) {
            throw new UdrChannelException("Nieznany typ pola w pakiecie UDR: " + tag, e);
        }
    }

    /** Wartość elementu pakietu: rekord, tabela albo wartość prosta. */
    private static Object readValue(Element e, IUdrIdentifierConverter conv) throws UdrException {
        // The tag is checked before the Null attribute, so an unknown tag fails even for a null
        // value.
        FieldType type = fieldType(e.getTagName());
        if (e.getAttribute("Null").equals("1")) {
            return null;
        }
        // STRING text is kept as is, surrounding spaces included. The other simple types trim
        // before parsing.
        String text = e.getTextContent();
        try {
            switch (type) {
            case STRUCT:
                TBasicUdrStruct s = new TBasicUdrStruct();
                for (Element f : children(e)) {
                    // The field name comes from the Name attribute, and its type from the child's
                    // tag, which addField uses to pick the typed add method.
                    addField(s, f.getAttribute("Name"), fieldType(f.getTagName()), readValue(f, conv));
                }
                return s;
            case TABLE:
                String et = e.getAttribute("ElementType");
                // A table without an ElementType attribute is created with OBJECT as its element
                // type.
                TBaseUdrTable t = new TBaseUdrTable(et.isEmpty() ? FieldType.OBJECT : fieldType(et));
                for (Element f : children(e)) {
                    t.addElement(readValue(f, conv));
                }
                return t;
            case STRING: return text;
            case INTEGER: return Integer.valueOf(text.trim());
            case BIGDECIMAL: return new BigDecimal(text.trim());
            // Boolean.valueOf gives true only for "true" in any letter case. "1" reads as false.
            case BOOLEAN: return Boolean.valueOf(text.trim());
            case DATE: return Date.from(OffsetDateTime.parse(text.trim(), DATE_FORMAT).toInstant());
            case IDENTIFIER: return conv.stringToIdentifier(text.trim());
            // STRUCT and TABLE are handled above, so only OBJECT lands here. The writer never uses
            // OBJECT as a value tag.
            default: throw new UdrChannelException("Typ " + type + " nie może wystąpić w pakiecie UDR");
            }
        } catch (NumberFormatException | DateTimeParseException ex) {
            throw new UdrChannelException("Błędna wartość " + type + " w pakiecie UDR: " + text, ex);
        }
    }

    private static void addField(TBasicUdrStruct s, String name, FieldType type, Object v) {
        // The value is added through the typed method that matches its tag. TABLE is handled by
        // the default branch, and null values from Null="1" are passed on as null.
        switch (type) {
        case STRING: s.addStringValue(name, (String) v); break;
        case INTEGER: s.addIntegerValue(name, (Integer) v); break;
        case BIGDECIMAL: s.addBigDecimalValue(name, (BigDecimal) v); break;
        case BOOLEAN: s.addBooleanValue(name, (Boolean) v); break;
        case DATE: s.addDateValue(name, (Date) v); break;
        case IDENTIFIER: s.addIdentifierValue(name, (UdrIdentifier) v); break;
        case STRUCT: s.addStructValue(name, (UdrStruct) v); break;
        default: s.addTableValue(name, (UdrTable) v); break;
        }
    }
}
