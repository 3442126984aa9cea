/*
 * Reads the B2 reply by position, with the result at 0, the message at 1 and the terminal id at 2;
 * a missing result reads as "", so verifyB2 rejects it.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Odpowiedz terminala na B1: wynik parowania i identyfikator terminala.<br>
 * Pola: Wynik, Komunikat, IdentyfikatorTerminala.
 */
public class TFROBDataB2 extends AFROBData {

	public TFROBDataB2(List<String> fields) {
		super(PACKET_TYPE.B2, fields);
	}

	public String getWynik() {
		return get(0);
	}

	public String getKomunikat() {
		return get(1);
	}

	public String getIdentyfikatorTerminala() {
		return get(2);
	}
}
