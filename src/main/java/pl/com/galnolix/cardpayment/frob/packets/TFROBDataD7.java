/*
 * Holds the fields of a received D7 unchanged; nothing here reads them.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Pakiet D7 (nieobslugiwany przez kase).
 */
public class TFROBDataD7 extends AFROBData {

	public TFROBDataD7(List<String> fields) {
		super(PACKET_TYPE.D7, fields);
	}
}
