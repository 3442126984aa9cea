/*
 * Builds or parses a T2 reply. When it is sent, the caller supplies a token to the constructor and
 * then fills the four fields at indexes 0 to 3 through the setters.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Odpowiedz na T1: dane sterownika i urzadzenia.<br>
 * Pola: WersjaProtokolu, Producent, Typ, IdentyfikatorUrzadzenia.
 */
public class TFROBDataT2 extends AFROBData {

	public TFROBDataT2(List<String> fields) {
		super(PACKET_TYPE.T2, fields);
	}

	/**
	 * Unlike the other outgoing packets, which pass null, this constructor forwards the caller's
	 * token to AFROBData and passes 4, one for each setter.
	 */
	public TFROBDataT2(String token) {
		super(PACKET_TYPE.T2, token, 4);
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
