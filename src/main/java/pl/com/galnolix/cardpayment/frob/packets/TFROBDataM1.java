/*
 * Represents an M1 packet, either parsed from a received field list or built empty for sending and
 * filled through the two setters.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Zdarzenie kasy (np. 20 = zamkniecie dnia).<br>
 * Pola: Zdarzenie, Komunikat.
 */
public class TFROBDataM1 extends AFROBData {

	public TFROBDataM1(List<String> fields) {
		super(PACKET_TYPE.M1, fields);
	}

	/**
	 * Passes a null token and 2, which matches the two setters writing indexes 0 and 1.
	 */
	public TFROBDataM1() {
		super(PACKET_TYPE.M1, null, 2);
	}

	public void setZdarzenie(String value) {
		set(0, value);
	}

	public void setKomunikat(String value) {
		set(1, value);
	}
}
