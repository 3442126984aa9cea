/*
 * Wraps the field list of a received K5 packet, handing it to AFROBData together with
 * PACKET_TYPE.K5; the class adds no accessors.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Pakiet K5 (nieobslugiwany przez kase).
 */
public class TFROBDataK5 extends AFROBData {

	public TFROBDataK5(List<String> fields) {
		super(PACKET_TYPE.K5, fields);
	}
}
