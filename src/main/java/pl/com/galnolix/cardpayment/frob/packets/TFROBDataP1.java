/*
 * Represents a P1 packet with no fields, either parsed from a received list or built empty for
 * sending.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Przerwanie operacji w toku.
 */
public class TFROBDataP1 extends AFROBData {

	public TFROBDataP1(List<String> fields) {
		super(PACKET_TYPE.P1, fields);
	}

	/**
	 * Passes a null token and 0 because P1 carries no fields.
	 */
	public TFROBDataP1() {
		super(PACKET_TYPE.P1, null, 0);
	}
}
