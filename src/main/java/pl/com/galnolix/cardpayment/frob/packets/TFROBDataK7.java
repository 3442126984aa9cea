/*
 * Wraps a received K7 packet and exposes its only named field, read from index 0, through
 * getTresc.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Komunikat terminala do potwierdzenia przez kasjera.<br>
 * Pola: Tresc.
 */
public class TFROBDataK7 extends AFROBData {

	public TFROBDataK7(List<String> fields) {
		super(PACKET_TYPE.K7, fields);
	}

	public String getTresc() {
		return get(0);
	}
}
