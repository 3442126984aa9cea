/*
 * Wraps the field list of a received K6 packet, handing it to AFROBData together with
 * PACKET_TYPE.K6; the class adds no accessors.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Pakiet K6 (nieobslugiwany przez kase).
 */
public class TFROBDataK6 extends AFROBData {

	public TFROBDataK6(List<String> fields) {
		super(PACKET_TYPE.K6, fields);
	}
}
