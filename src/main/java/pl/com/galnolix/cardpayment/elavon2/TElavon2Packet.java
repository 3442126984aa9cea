package pl.com.galnolix.cardpayment.elavon2;

import java.math.BigInteger;
import java.util.ArrayList;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Klasa pakietu Elavon2.
 * Zapewnia zamianę pakietu na tablicę TLV oraz jej parsowanie.
 * 
 */
public class TElavon2Packet {
    
    /**
     * After parsing, this is the length field plus 8, the size of the whole packet. createPacket
     * writes the length without those 8 bytes.
     */
    private int header;         // Wielkość pakieru.
    private int protocolVersion;// Wersja protokołu (obecnie $0002).
    private int messageType;    // Typ wiadomości.
    private TElavon2Tag tlv[];  // Taloca TLV. 


    TElavon2Packet() {
    }


    /**
     * Layout: bytes 0-3 hold the tag data length (little-endian), 4-5 the protocol version, 6-7
     * the message type (little-endian), then TLV tags. Tags are read to the end of the array, and
     * the length field is never compared with the array size.
     */
    void parsePacket(byte[] received) throws ECardPaymentException {
        // Sprawdzenie czy tablica ma sensowną wielkość.
        if(received.length < 8) {
            throw new ECardPaymentException("Nieprawidłowa długość odebranego pakietu");
        }
        // The length bytes are reversed into hex text. For example, 10 00 00 00 becomes "00000010"
        // = 16, so header = 24. With the top bit set, parseInt overflows and the failure surfaces
        // as a parse error.
        try {
            // Parsowanie.
            header = (int)Integer.parseInt( TTools.bytes2HexString( new byte [] {
                    received[3],received[2],received[1],received[0] } ),16) + 8;
            // BigInteger reads the two bytes big-endian and signed: 00 02 gives 2.
            protocolVersion = (new BigInteger(TTools.subTable(received, 4, 2))).intValue();
            // Little-endian: 01 02 gives 1 + 2*256 = 513.
            messageType = (received[6]&0xff) + (received[7]&0xff) * 256;
            ArrayList<TElavon2Tag> list = new ArrayList<TElavon2Tag>();
            byte[] data = TTools.subTable(received, 8, received.length - 8);
            TElavon2Tag tag;
            for(int actPos=0; actPos < data.length; ) {
                tag = new TElavon2Tag();
                tag.createTag(data,actPos);
                list.add(tag);
                // Each tag must report its full encoded length, greater than zero, or this loop
                // cannot advance.
                actPos = actPos + tag.getLenght();
            }
            tlv = list.toArray(new TElavon2Tag[list.size()]);
        }
        catch(Exception e) {
            // Any failure, including a truncated tag, ends here. Fields assigned before the
            // failure keep their new values.
            throw new ECardPaymentException("Błąd parsowania pakietu",e);
        }        
    }


    /**
     * Zwraca nagłówek pakietu.
     * @return Nagłówek pakiet.
     */
    public int getHeader() {
        return header;
    }


    /**
     * Zwraca wersję protokołu.
     * @return Wersja protokołu
     */
    public int getProtocolVersion() {
        return protocolVersion;
    }


    /**
     * Zwraca typ wiadomości.
     * @return Typ wiadomości.
     */
    public int getMessageType() {
        return messageType;
    }


    /**
     * Zwraca tag o podanym numerze.
     * @param tag numer taga.
     * @return Znaleziony tag lub null.
     */
    public TElavon2Tag getTag(int tag) {
        // Requires a successful parsePacket first, since tlv is null until then. Returns the first
        // tag with the given number.
        for (TElavon2Tag tlv1 : this.tlv) {
            if (tlv1.getTag() == tag) {
                return tlv1;
            }
        }
        return null;
    }


    /**
     * Zwraca tablice wszystkich tagów.
     * @return Tablica tagów.
     */
    public TElavon2Tag [] getTags() {
        return tlv;
    }


    /**
     * Składa pakiet z poszczególnych elementów.
     * @param messageType - Typ wiadomości.
     * @param tags - Tuplica tagów.
     * @return Złożony pakiet TLV.
     */
    static byte[] createPacket(String messageType,TElavon2Tag ...tags) {
        // Wstawienie protokoly do tablicy bajtów.
        byte[] protocol = new byte [] { 0x00,0x02 };
        // Inicjacja typu wiadomości.
        long msgtyp = Long.parseLong(messageType,16);
        // messageType is hex text. Only its low 16 bits are kept, written little-endian: "0102"
        // gives 02 01.
        byte[] msg = new byte [] {
            (byte)(msgtyp & 0xff), (byte)((msgtyp >> 8) & 0xff)
        };
        // Złożenie tablicy tagów
        byte[][] tags1 = new byte[tags.length][];
        for(int i=0; i<tags.length; i++) {
            tags1[i] = tags[i].getBytes();
        }
        byte[] ret = TTools.splitTables(tags1);
        // Budowa nagłówka - wielkość pakietu.
        int tmp1 = ret.length;
        // This is the length of the tag bytes only, little-endian, which is what parsePacket reads
        // back before adding 8.
        byte[] hdr = new byte [] {
            (byte)(tmp1 & 0xff), (byte)((tmp1 >> 8) & 0xff),
            (byte)((tmp1 >> 16) & 0xff), (byte)((tmp1 >> 24) & 0xff)
        };
        return TTools.splitTables(hdr, protocol, msg, ret);
    }
}
