/*
 * Wraps the field list of a received L1 packet, handing it to AFROBData together with
 * PACKET_TYPE.L1; the class adds no accessors.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Pakiet L1 (nieobslugiwany przez kase).
 */
public class TFROBDataL1 extends AFROBData {

	public TFROBDataL1(List<String> fields) {
		super(PACKET_TYPE.L1, fields);
	}
}
