/*
 * Reads an S2 result. The getters return fields 0, 1 and 4; fields 2 and 3 are listed in the class
 * comment but have no getter here.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Wynik operacji S1 (0 = zaakceptowana).<br>
 * Pola: Wynik, Komunikat, NumerKarty, KodAutoryzacji, KwotaCashbackDoWyplaty.
 */
public class TFROBDataS2 extends AFROBData {

	public TFROBDataS2(List<String> fields) {
		super(PACKET_TYPE.S2, fields);
	}

	public String getWynik() {
		return get(0);
	}

	public String getKomunikat() {
		return get(1);
	}

	public String getKwotaCashbackDoWyplaty() {
		return get(4);
	}
}
