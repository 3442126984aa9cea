/*
 * Used for packets with no fields, so getTokenPakietu and every get return "".
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.ArrayList;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Pakiet bez danych (EMPTY - brak nowych danych, UNKNOWN - nieznany typ).
 */
public class TFROBData extends AFROBData {

	public TFROBData(PACKET_TYPE type) {
		super(type, new ArrayList<String>());
	}
}
