/*
 * Carries one data field; processB2 creates it with a null token, which gives it a fresh token,
 * and stores the key there as hex.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Odpowiedz kasy na B2: nowy klucz AES (hex).<br>
 * Pola: KluczAES.
 */
public class TFROBDataB3 extends AFROBData {

	public TFROBDataB3(List<String> fields) {
		super(PACKET_TYPE.B3, fields);
	}

	public TFROBDataB3(String token) {
		super(PACKET_TYPE.B3, token, 1);
	}

	public void setKluczAES(String value) {
		set(0, value);
	}
}
