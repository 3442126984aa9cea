package pl.com.galnolix.cardpayment.elavon2;

import pl.com.galnolix.stela.tools.TTools;

/**
 * Znacznik TLV pakietu Elavon: numer 2 bajty LE, dlugosc wartosci 2 bajty LE, wartosc.
 */
class TElavon2Tag {

	private byte[] bytes = new byte[0];
	private int tag;

	/** Odczytuje znacznik zaczynajacy sie w data od pos. */
	void createTag(byte[] data, int pos) {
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

	byte[] getBytes() {
		return bytes;
	}
}
