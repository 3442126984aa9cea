/*
 * Holds the fields of a received C2 unchanged; nothing here reads them.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Pakiet C2 (nieobslugiwany przez kase).
 */
public class TFROBDataC2 extends AFROBData {

	public TFROBDataC2(List<String> fields) {
		super(PACKET_TYPE.C2, fields);
	}
}
