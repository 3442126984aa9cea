/*
 * Keeps the fields of a received A2 as they arrived; nothing here reads them.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Odpowiedz A2 (nieobslugiwana przez kase).
 */
public class TFROBDataA2 extends AFROBData {

	public TFROBDataA2(List<String> fields) {
		super(PACKET_TYPE.A2, fields);
	}
}
