/*
 * Reads an SB packet, which ends S1 without transaction data. getWynik and getKomunikat return
 * fields 0 and 1.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Zakonczenie operacji S1 bez danych transakcji (0 = poprawne).<br>
 * Pola: Wynik, Komunikat.
 */
public class TFROBDataSB extends AFROBData {

	public TFROBDataSB(List<String> fields) {
		super(PACKET_TYPE.SB, fields);
	}

	public String getWynik() {
		return get(0);
	}

	public String getKomunikat() {
		return get(1);
	}
}
