/*
 * Holds the fields of a received DD unchanged; nothing here reads them.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Pakiet DD (nieobslugiwany przez kase).
 */
public class TFROBDataDD extends AFROBData {

	public TFROBDataDD(List<String> fields) {
		super(PACKET_TYPE.DD, fields);
	}
}
