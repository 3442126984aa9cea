/*
 * Wraps the field list of a received K9 packet, handing it to AFROBData together with
 * PACKET_TYPE.K9; the class adds no accessors.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Pakiet K9 (nieobslugiwany przez kase).
 */
public class TFROBDataK9 extends AFROBData {

	public TFROBDataK9(List<String> fields) {
		super(PACKET_TYPE.K9, fields);
	}
}
