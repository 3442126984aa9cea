/*
 * Builds and reads Elavon TLV elements. Each one is a 4-byte header holding the tag number and the
 * value length, both low byte first, followed by the value encoded in ISO-8859-2.
 */
package pl.com.galnolix.cardpayment.elavon2;

import java.nio.charset.Charset;

import pl.com.galnolix.stela.tools.TTools;

/**
 * Znacznik TLV pakietu Elavon: numer 2 bajty LE, dlugosc wartosci 2 bajty LE, wartosc.
 */
class TElavon2Tag {

	private byte[] bytes = new byte[0];
	private int tag;

	static final Charset CHARSET = Charset.forName("ISO-8859-2");

	/** Znacznik do wyslania: numer i wartosc tekstowa (ISO-8859-2). */
	static TElavon2Tag create(int tag, String value) {
		byte[] v = value.getBytes(CHARSET);
		TElavon2Tag t = new TElavon2Tag();
		t.tag = tag;
		// For tag 0x0001 and the value "1250", the header is 01 00 04 00 and the four text bytes
		// follow it.
		t.bytes = TTools.splitTables(new byte[] {(byte) tag, (byte) (tag >> 8), (byte) v.length, (byte) (v.length >> 8)}, v);
		return t;
	}

	/** Odczytuje znacznik zaczynajacy sie w data od pos. */
	void createTag(byte[] data, int pos) {
		// Reads the tag and length low byte first, then keeps the header together with the value,
		// so getLenght can be used to step to the next element.
		tag = (data[pos] & 0xff) + (data[pos + 1] & 0xff) * 256;
		int len = (data[pos + 2] & 0xff) + (data[pos + 3] & 0xff) * 256;
		bytes = TTools.subTable(data, pos, 4 + len);
	}

	/** Dlugosc calego znacznika w bajtach (naglowek i wartosc). */
	int getLenght() {
		return bytes.length;
	}

	int getTag() {
		return tag;
	}

	/** Wartosc znacznika jako tekst (ISO-8859-2). */
	String getValue() {
		// Skips the 4 header bytes, so only the value text is decoded.
		return new String(bytes, 4, bytes.length - 4, CHARSET);
	}

	byte[] getBytes() {
		return bytes;
	}
}
