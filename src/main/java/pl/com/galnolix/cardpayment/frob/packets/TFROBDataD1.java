/*
 * Keeps the fields of a received D1 as they arrived; no accessor reads them.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Zapytanie terminala o stan bufora wydruku.
 */
public class TFROBDataD1 extends AFROBData {

	public TFROBDataD1(List<String> fields) {
		super(PACKET_TYPE.D1, fields);
	}
}
