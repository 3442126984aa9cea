/*
 * Exposes one chunk of print data at position 0; a missing field reads as "".
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Porcja danych do wydruku.<br>
 * Pola: PorcjaDanychDoDruku.
 */
public class TFROBDataD6 extends AFROBData {

	public TFROBDataD6(List<String> fields) {
		super(PACKET_TYPE.D6, fields);
	}

	public String getPorcjaDanychDoDruku() {
		return get(0);
	}
}
