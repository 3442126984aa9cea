/*
 * Holds the fields of a received D9 unchanged; nothing here reads them.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Pakiet D9 (nieobslugiwany przez kase).
 */
public class TFROBDataD9 extends AFROBData {

	public TFROBDataD9(List<String> fields) {
		super(PACKET_TYPE.D9, fields);
	}
}
