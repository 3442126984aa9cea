/*
 * Exposes only the message at position 1; the step code at position 0 has no accessor, and a
 * missing message reads as "".
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Biezacy krok operacji na terminalu.<br>
 * Pola: KodKroku, ProgressMessage.
 */
public class TFROBDataI1 extends AFROBData {

	public TFROBDataI1(List<String> fields) {
		super(PACKET_TYPE.I1, fields);
	}

	public String getProgressMessage() {
		return get(1);
	}
}
