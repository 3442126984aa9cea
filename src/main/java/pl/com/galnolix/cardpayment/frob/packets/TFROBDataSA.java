/*
 * Wraps the field list of a received SA packet, handing it to AFROBData together with
 * PACKET_TYPE.SA; the class adds no accessors.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Pakiet SA (nieobslugiwany przez kase).
 */
public class TFROBDataSA extends AFROBData {

	public TFROBDataSA(List<String> fields) {
		super(PACKET_TYPE.SA, fields);
	}
}
