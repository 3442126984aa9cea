/*
 * Builds the reply to print packets; the token constructor adds three empty data fields that the
 * setters fill in the order result, print status, free buffer lines, and a null token draws a new
 * one.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Potwierdzenie kasy dla pakietow wydruku D1/D2/D3/D6.<br>
 * Pola: Wynik, StatusWydruku, IloscWolnychLiniiWBuforzeWydruku.
 */
public class TFROBDataD0 extends AFROBData {

	public TFROBDataD0(List<String> fields) {
		super(PACKET_TYPE.D0, fields);
	}

	public TFROBDataD0(String token) {
		super(PACKET_TYPE.D0, token, 3);
	}

	public void setWynik(String value) {
		set(0, value);
	}

	public void setStatusWydruku(String value) {
		set(1, value);
	}

	public void setIloscWolnychLiniiWBuforzeWydruku(String value) {
		set(2, value);
	}
}
