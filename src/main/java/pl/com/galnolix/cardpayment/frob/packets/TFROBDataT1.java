/*
 * Represents a T1 packet with no fields, either parsed from a received list or built empty for
 * sending.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Test polaczenia (keep-alive).
 */
public class TFROBDataT1 extends AFROBData {

	public TFROBDataT1(List<String> fields) {
		super(PACKET_TYPE.T1, fields);
	}

	/**
	 * Passes a null token and 0 because T1 carries no fields.
	 */
	public TFROBDataT1() {
		super(PACKET_TYPE.T1, null, 0);
	}
}
