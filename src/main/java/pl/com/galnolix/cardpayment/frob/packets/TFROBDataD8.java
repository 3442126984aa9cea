/*
 * Holds the fields of a received D8 unchanged; nothing here reads them.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Pakiet D8 (nieobslugiwany przez kase).
 */
public class TFROBDataD8 extends AFROBData {

	public TFROBDataD8(List<String> fields) {
		super(PACKET_TYPE.D8, fields);
	}
}
