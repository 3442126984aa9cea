/*
 * Exposes the question text at position 0, which processK1 shows in a yes/no dialog.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Pytanie terminala Tak/Nie do kasjera.<br>
 * Pola: Tresc.
 */
public class TFROBDataK1 extends AFROBData {

	public TFROBDataK1(List<String> fields) {
		super(PACKET_TYPE.K1, fields);
	}

	public String getTresc() {
		return get(0);
	}
}
