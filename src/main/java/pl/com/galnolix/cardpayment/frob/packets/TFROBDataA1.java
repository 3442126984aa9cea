/*
 * Keeps the fields of a received A1 exactly as they arrived; no accessor reads them.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Zapytanie terminala A1 (nieobslugiwane przez kase).
 */
public class TFROBDataA1 extends AFROBData {

	public TFROBDataA1(List<String> fields) {
		super(PACKET_TYPE.A1, fields);
	}
}
