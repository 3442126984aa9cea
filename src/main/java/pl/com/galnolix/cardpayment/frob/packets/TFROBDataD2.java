/*
 * Holds the fields of a received D2 unchanged; nothing here reads them.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Rozpoczecie wydruku.
 */
public class TFROBDataD2 extends AFROBData {

	public TFROBDataD2(List<String> fields) {
		super(PACKET_TYPE.D2, fields);
	}
}
