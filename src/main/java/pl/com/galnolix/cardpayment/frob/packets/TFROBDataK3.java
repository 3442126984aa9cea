/*
 * Exposes only the prompt; processK3 fixes the input length at 12 and returns the amount in
 * hundredths.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Prosba terminala o wpisanie kwoty.<br>
 * Pola: Tresc.
 */
public class TFROBDataK3 extends AFROBData {

	public TFROBDataK3(List<String> fields) {
		super(PACKET_TYPE.K3, fields);
	}

	public String getTresc() {
		return get(0);
	}
}
