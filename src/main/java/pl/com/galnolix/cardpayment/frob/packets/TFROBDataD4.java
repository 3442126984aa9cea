/*
 * Keeps the fields of a received D4 as they arrived; no accessor reads them.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Zapytanie terminala o mozliwosci drukarki.
 */
public class TFROBDataD4 extends AFROBData {

	public TFROBDataD4(List<String> fields) {
		super(PACKET_TYPE.D4, fields);
	}
}
