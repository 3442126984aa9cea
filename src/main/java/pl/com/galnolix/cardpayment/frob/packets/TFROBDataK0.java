/*
 * Built by TFROBTools.answer with the question's token and two empty fields; setWynik writes "0"
 * or "1" at position 0 and setOdpowiedz writes the answer text at 1.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Odpowiedz kasy na zapytanie terminala K1-K4/K7.<br>
 * Pola: Wynik, Odpowiedz.
 */
public class TFROBDataK0 extends AFROBData {

	public TFROBDataK0(List<String> fields) {
		super(PACKET_TYPE.K0, fields);
	}

	public TFROBDataK0(String token) {
		super(PACKET_TYPE.K0, token, 2);
	}

	public void setWynik(String value) {
		set(0, value);
	}

	public void setOdpowiedz(String value) {
		set(1, value);
	}
}
