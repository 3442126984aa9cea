/*
 * Wraps the field list of a received K8 packet, handing it to AFROBData together with
 * PACKET_TYPE.K8; the class adds no accessors.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Pakiet K8 (nieobslugiwany przez kase).
 */
public class TFROBDataK8 extends AFROBData {

	public TFROBDataK8(List<String> fields) {
		super(PACKET_TYPE.K8, fields);
	}
}
