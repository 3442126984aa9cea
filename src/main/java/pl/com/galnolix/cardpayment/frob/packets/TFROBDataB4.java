/*
 * Reads the result and message from positions 0 and 1, which verifyB4 checks together with the
 * token.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Potwierdzenie terminala przyjecia klucza z B3.<br>
 * Pola: Wynik, Komunikat.
 */
public class TFROBDataB4 extends AFROBData {

	public TFROBDataB4(List<String> fields) {
		super(PACKET_TYPE.B4, fields);
	}

	public String getWynik() {
		return get(0);
	}

	public String getKomunikat() {
		return get(1);
	}
}
