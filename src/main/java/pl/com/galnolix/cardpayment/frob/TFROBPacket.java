/*
 * Converts between one terminal packet and its list of text fields, in both directions. The
 * byte-list constructor checks the frame checksum, strips the frame, decrypts it when the byte
 * after the start marker is 0x1B, converts the text from the terminal code page to UTF-8 and
 * splits it on 0x1C. getData then builds, once, the typed data object named by field 1. The
 * AFROBData constructor goes the other way: it takes the type and fields from a data object, and
 * getPacket joins, converts, optionally encrypts and frames them. Both paths share the field list
 * and code page held in the instance.
 */
package pl.com.galnolix.cardpayment.frob;

import java.util.Arrays;
import java.util.List;

import pl.com.galnolix.cardpayment.frob.packets.AFROBData;
import pl.com.galnolix.cardpayment.frob.packets.TFROBData;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataA1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataA2;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataB1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataB2;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataB3;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataB4;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataC1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataC2;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD0;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD2;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD3;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD4;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD5;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD6;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD7;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD8;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD9;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataDA;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataDD;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataI1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK0;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK2;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK3;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK4;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK5;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK6;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK7;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK8;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK9;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataL1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataM1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataP1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataS1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataS2;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataSA;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataSB;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataT1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataT2;
import pl.com.galnolix.stela.tools.TTools;

public class TFROBPacket {

    /**
     * Packet kinds. The parsing constructor matches field 1 against these constant names with
     * valueOf, so the text must equal a name exactly, case included. UNKNOWN is set when it
     * matches none. UNKNOWN and EMPTY have no branch in getData and fall to its default.
     */
    public static enum PACKET_TYPE {

        S1,
        S2,
        SA,
        SB,
        A1,
        A2,
        T1,
        T2,
        L1,
        D4,
        D5,
        C1,
        C2,
        D0,
        D1,
        D2,
        D6,
        D3,
        D7,
        D8,
        D9,
        DA,
        DD,
        K0,
        K1,
        K2,
        K3,
        K4,
        K5,
        K6,
        K7,
        K8,
        K9,
        M1,
        P1,
        I1,
        B1,
        B2,
        B3,
        B4,
        UNKNOWN,
        EMPTY;
    }

    /**
     * Typed data object. It is null after the byte-list constructor until getData builds it; after
     * that, getData returns this same instance.
     */
    private AFROBData packet;
    private PACKET_TYPE type;
    /**
     * Fields in packet order, with the type name at index 1. From the byte-list constructor this
     * is an Arrays.asList view, so its size is fixed.
     */
    private List<String> fileds;
    /**
     * Set from the 0x1B marker when parsing, and overwritten by every getPacket call with its
     * useEncryption argument.
     */
    private boolean isEncrypted = false;
    /**
     * Terminal code page: incoming text is converted from it to UTF-8, and outgoing text from
     * UTF-8 to it.
     */
    private TTools.PlCharSet charset;

    /**
     * Konstruuje obiekt pakietu na podstawie danych znakowych
     *
     * @param packet - dane znakowe pakietu
     * @param charset - ustawienie strony kodowej terminala
     */
    public TFROBPacket(AFROBData packet, TTools.PlCharSet charset) {
        // packet must be non-null, because its type and fields are read straight away. Because it
        // is kept, getData returns it without building a new one.
        this.packet = packet;
        this.type = this.packet.getTypPakietu();
        this.fileds = this.packet.getFields();
        this.charset = charset;
    }

    /**
     * Konstruuje obiekt pakietu na podstawie danych systemowych
     *
     * @param rowData - dane systemowe pakietu
     * @param charset - ustawienie strony kodowej terminala
     * @param aesPassword - hasło do szyfrowania danych
     * @throws EFROBException
     */
    public TFROBPacket(List<Byte> rowData, TTools.PlCharSet charset, byte[] aesPassword) throws EFROBException {
        String data;
        // The frame layout is the one getPacket builds: 0x02, an optional 0x1B, the payload, 0x03
        // and a one-byte LRC.
        byte[] rowPacket = TFROBTools.arrayToList(rowData);
        this.charset = charset;

        // The last byte must equal the LRC of the bytes between the leading 0x02 and itself, the
        // same span getPacket checksums (marker, payload and 0x03). A mismatch rejects the packet
        // before any decryption.
        if (TFROBTools.calculateLRC(TTools.subTable(rowPacket, 1, rowPacket.length - 2)) != rowPacket[rowPacket.length - 1]) {
            throw new EFROBException("Błędna suma kontrolna pakietu");
        }

        // Index 1 holds 0x1B only in encrypted frames, so the payload then starts one byte later
        // and is one byte shorter. The bytes become a string one char per byte before AES
        // decryption. Both branches leave out the trailing 0x03 and LRC.
        if (rowPacket[1] == 0x1B) {
            this.isEncrypted = true;
            data = TFROBTools.decryptAES(TTools.strLSBBytes(TTools.subTable(rowPacket, 2, rowPacket.length - 4)), aesPassword);
        } else {
            isEncrypted = false;
            data = TTools.strLSBBytes(TTools.subTable(rowPacket, 1, rowPacket.length - 3));
        }

        // Splitting on 0x1C drops trailing empty strings, so the separator getPacket writes after
        // the last field leaves no empty field behind: "X", 0x1C, "S1", 0x1C gives ["X", "S1"].
        fileds = Arrays.asList(TTools.convertPl(data, this.charset, TTools.PlCharSet.UTF8).split("\u001c"));
        // At least two fields are needed because the type name is read from index 1.
        if (fileds.size() < 2) {
            throw new EFROBException("Niepoprawny pakiet. Brak typu pakietu");
        }

        // Defaulting first means a name that valueOf rejects leaves the type as UNKNOWN instead of
        // failing the construction.
        type = PACKET_TYPE.UNKNOWN;

        try {
            this.type = PACKET_TYPE.valueOf(fileds.get(1));
        } catch (Exception ex) {
        }

    }

    /**
     * Zwraca bajtową reprezentację pakietu
     *
     * @param useEncryption - true oznacza szyfrowanie, false oznacza plain text
     * @param aesPassword - hasło do szyfrowania
     * @return - bajtowa reprezentacja pakietu
     * @throws EFROBException
     */
    public byte[] getPacket(boolean useEncryption, byte[] aesPassword) throws EFROBException {
        String data = new String();
        byte[] _data;
        byte[] rowData;
        byte[] header = new byte[]{0x02};
        byte[] byteTransactionSign = new byte[0];
        byte[] byteData;
        byte[] footer = new byte[]{0x03};
        byte[] lrcByte;

        // Records the mode chosen for this call, which also decides below whether the 0x1B marker
        // is written.
        isEncrypted = useEncryption;

        // Every field, the last included, is followed by 0x1C, and each is converted from UTF-8 to
        // the terminal code page before any encryption.
        for (String field : fileds) {
            data += TTools.convertPl(field, TTools.PlCharSet.UTF8, charset);
            data += (char) 0x1C;
        }

        if (useEncryption) {
            data = TFROBTools.encryptAES(data, aesPassword);
        }

        // One byte per char, as the parsing constructor reads it (strLSBBytes).
        _data = TTools.strLSBBytes(data);

        if (isEncrypted) {
            byteTransactionSign = new byte[]{0x1b};
        }

        byteData = _data;

        // The LRC covers the optional 0x1B, the payload and the 0x03 footer but not the leading
        // 0x02, matching the span the parsing constructor verifies.
        lrcByte = new byte[]{TFROBTools.calculateLRC(TTools.splitTables(byteTransactionSign, byteData, footer))};

        // Example: plain fields "X" and "S1" give a 5-char payload, so the frame is 0x02, five
        // payload bytes, 0x03 and the LRC, eight bytes in all. With encryption, a 0x1B follows
        // 0x02 and the payload is the encrypted text instead.
        rowData = TTools.splitTables(header, byteTransactionSign, byteData, footer, lrcByte);

        return rowData;
    }

    /**
     * Zwraca obiekt danych pakietu
     *
     * @return - obiekt danych pakietu
     */
    public AFROBData getData() {

        // jeżeli pakiet już istnieje to go zwracamy
        if (this.packet != null) {
            return this.packet;
        }

        // Builds the data class whose name ends in the type's constant, from the same field list.
        // Every branch assigns packet, so the switch runs at most once per instance.
        switch (type) {
            case A1:
                this.packet = new TFROBDataA1(this.fileds);
                break;
            case A2:
                this.packet = new TFROBDataA2(this.fileds);
                break;
            case B1:
                this.packet = new TFROBDataB1(this.fileds);
                break;
            case B2:
                this.packet = new TFROBDataB2(this.fileds);
                break;
            case B3:
                this.packet = new TFROBDataB3(this.fileds);
                break;
            case B4:
                this.packet = new TFROBDataB4(this.fileds);
                break;
            case C1:
                this.packet = new TFROBDataC1(this.fileds);
                break;
            case C2:
                this.packet = new TFROBDataC2(this.fileds);
                break;
            case D0:
                this.packet = new TFROBDataD0(this.fileds);
                break;
            case D1:
                this.packet = new TFROBDataD1(this.fileds);
                break;
            case D2:
                this.packet = new TFROBDataD2(this.fileds);
                break;
            case D3:
                this.packet = new TFROBDataD3(this.fileds);
                break;
            case D4:
                this.packet = new TFROBDataD4(this.fileds);
                break;
            case D5:
                this.packet = new TFROBDataD5(this.fileds);
                break;
            case D6:
                this.packet = new TFROBDataD6(this.fileds);
                break;
            case D7:
                this.packet = new TFROBDataD7(this.fileds);
                break;
            case D8:
                this.packet = new TFROBDataD8(this.fileds);
                break;
            case D9:
                this.packet = new TFROBDataD9(this.fileds);
                break;
            case DA:
                this.packet = new TFROBDataDA(this.fileds);
                break;
            case DD:
                this.packet = new TFROBDataDD(this.fileds);
                break;
            case I1:
                this.packet = new TFROBDataI1(this.fileds);
                break;
            case K0:
                this.packet = new TFROBDataK0(this.fileds);
                break;
            case K1:
                this.packet = new TFROBDataK1(this.fileds);
                break;
            case K2:
                this.packet = new TFROBDataK2(this.fileds);
                break;
            case K3:
                this.packet = new TFROBDataK3(this.fileds);
                break;
            case K4:
                this.packet = new TFROBDataK4(this.fileds);
                break;
            case K5:
                this.packet = new TFROBDataK5(this.fileds);
                break;
            case K6:
                this.packet = new TFROBDataK6(this.fileds);
                break;
            case K7:
                this.packet = new TFROBDataK7(this.fileds);
                break;
            case K8:
                this.packet = new TFROBDataK8(this.fileds);
                break;
            case K9:
                this.packet = new TFROBDataK9(this.fileds);
                break;
            case L1:
                this.packet = new TFROBDataL1(this.fileds);
                break;
            case M1:
                this.packet = new TFROBDataM1(this.fileds);
                break;
            case P1:
                this.packet = new TFROBDataP1(this.fileds);
                break;
            case S1:
                this.packet = new TFROBDataS1(this.fileds);
                break;
            case S2:
                this.packet = new TFROBDataS2(this.fileds);
                break;
            case SA:
                this.packet = new TFROBDataSA(this.fileds);
                break;
            case SB:
                this.packet = new TFROBDataSB(this.fileds);
                break;
            case T1:
                this.packet = new TFROBDataT1(this.fileds);
                break;
            case T2:
                this.packet = new TFROBDataT2(this.fileds);
                break;
            default:
                // UNKNOWN and EMPTY land here; the object is typed UNKNOWN and receives none of
                // the fields.
                this.packet = new TFROBData(PACKET_TYPE.UNKNOWN);
        }

        return this.packet;

    }

}
