/*
 * Holds the fields of a received C1 unchanged; nothing here reads them.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Pakiet C1 (nieobslugiwany przez kase).
 */
public class TFROBDataC1 extends AFROBData {

	public TFROBDataC1(List<String> fields) {
		super(PACKET_TYPE.C1, fields);
	}
}
