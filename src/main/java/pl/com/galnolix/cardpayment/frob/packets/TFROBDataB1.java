/*
 * Builds the B1 packet that starts pairing; the no-argument constructor draws a new token and adds
 * four empty data fields, which the setters fill at positions 0 to 3, while the list constructor
 * keeps the fields received.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Rozpoczecie parowania kasy z terminalem.<br>
 * Pola: WersjaProtokolu, Producent, Typ, IdentyfikatorUrzadzenia.
 */
public class TFROBDataB1 extends AFROBData {

	public TFROBDataB1(List<String> fields) {
		super(PACKET_TYPE.B1, fields);
	}

	public TFROBDataB1() {
		super(PACKET_TYPE.B1, null, 4);
	}

	public void setWersjaProtokolu(String value) {
		set(0, value);
	}

	public void setProducent(String value) {
		set(1, value);
	}

	public void setTyp(String value) {
		set(2, value);
	}

	public void setIdentyfikatorUrzadzenia(String value) {
		set(3, value);
	}
}
