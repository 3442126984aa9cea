/*
 * Exposes the single data field at position 0; a D3 received without that field reads as "".
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Zakonczenie wydruku (1 = anuluj wydruk).<br>
 * Pola: PolecenieAnulowaniaWydruku.
 */
public class TFROBDataD3 extends AFROBData {

	public TFROBDataD3(List<String> fields) {
		super(PACKET_TYPE.D3, fields);
	}

	public String getPolecenieAnulowaniaWydruku() {
		return get(0);
	}
}
