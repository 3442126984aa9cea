/*
 * Holds the fields of a received DA unchanged; nothing here reads them.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Pakiet DA (nieobslugiwany przez kase).
 */
public class TFROBDataDA extends AFROBData {

	public TFROBDataDA(List<String> fields) {
		super(PACKET_TYPE.DA, fields);
	}
}
