/*
 * Parses one BER-TLV element from a byte buffer and keeps a private copy of the whole element. The
 * name and value are cut from that copy on request, using the two stored offsets.
 */
package pl.com.galnolix.cardpayment;

import java.util.Arrays;

import pl.com.galnolix.stela.tools.TTools;

/**
 * Znacznik BER-TLV (jak w EMV): numer znacznika 1 lub wiecej bajtow (bity 1-5 = 11111 w pierwszym
 * bajcie zapowiadaja kolejne, bit 8 kolejnego - nastepny), dlugosc 1 bajt lub 0x81/0x82 i 1/2 bajty.
 */
public class TTag {

	private final byte[] bytes;
	private final int nameLength, valueOffset;

	private TTag(byte[] bytes, int nameLength, int valueOffset) {
		this.bytes = bytes;
		this.nameLength = nameLength;
		this.valueOffset = valueOffset;
	}

	/**
	 * Odczytuje znacznik zaczynajacy sie w data od offset; niepelny znacznik daje
	 * IllegalArgumentException.
	 */
	public static TTag createReceived(byte[] data, int offset) {
		int p = offset;
		// For the bytes 9F 02 06 followed by six value bytes: 0x9F & 0x1F is 0x1F, so the loop
		// reads 0x02, whose bit 8 is clear, and stops. That gives nameLength 2, len 6, valueOffset
		// 3 and a copy of 9 bytes.
		if ((data[p++] & 0x1F) == 0x1F)
			while ((data[p++] & 0x80) != 0)
				;
		int nameLength = p - offset;
		int len = data[p++] & 0xFF;
		if (len == 0x81)
			len = data[p++] & 0xFF;
		else if (len == 0x82) {
			len = (data[p] & 0xFF) << 8 | (data[p + 1] & 0xFF);
			p += 2;
		} else if (len > 0x82)
			throw new IllegalArgumentException("Nieobsługiwana długość znacznika: " + len);
		// This check only covers the value. It runs after the length bytes have been read.
		if (p + len > data.length)
			throw new IllegalArgumentException("Niepełny znacznik");
		return new TTag(Arrays.copyOfRange(data, offset, p + len), nameLength, p - offset);
	}

	/** Numer znacznika szesnastkowo, np. "9F02". */
	public String getName() {
		return TTools.bytes2HexString(Arrays.copyOf(bytes, nameLength));
	}

	/** Wartosc znacznika (bez numeru i dlugosci). */
	public byte[] getValue() {
		return Arrays.copyOfRange(bytes, valueOffset, bytes.length);
	}

	/** Caly znacznik: numer, dlugosc i wartosc. */
	public byte[] getBytes() {
		return bytes;
	}
}
