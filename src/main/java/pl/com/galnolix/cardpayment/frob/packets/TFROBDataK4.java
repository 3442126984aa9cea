/*
 * Same layout as K2, with text, minimum and maximum length as strings at 0 to 2; processK4 uses
 * them for a password dialog.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Prosba terminala o wpisanie hasla.<br>
 * Pola: Tresc, MinDlugosc, MaxDlugosc.
 */
public class TFROBDataK4 extends AFROBData {

	public TFROBDataK4(List<String> fields) {
		super(PACKET_TYPE.K4, fields);
	}

	public String getTresc() {
		return get(0);
	}

	public String getMinDlugosc() {
		return get(1);
	}

	public String getMaxDlugosc() {
		return get(2);
	}
}
