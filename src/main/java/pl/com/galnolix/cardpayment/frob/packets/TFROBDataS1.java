/*
 * Builds an S1 order for the terminal. The no-argument constructor creates the packet empty, and
 * each setter writes one field at a fixed index from 0 to 8, in the order the class comment lists
 * them. All values are passed as strings, so any amount or currency formatting is done by the
 * caller. The list constructor wraps an S1 that has been received.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Zlecenie operacji: S sprzedaz, Z zwrot, K ostatnia transakcja.<br>
 * Pola: TypOperacji, IdentyfikatorDokumentuSprzedazy, IdentyfikatorECR, KwotaSprzedazyBrutto, WartoscSprzedazyNetto, WartoscVAT, KodWaluty, KwotaCashback, MaksymalnaKwotaCashback.
 */
public class TFROBDataS1 extends AFROBData {

	public TFROBDataS1(List<String> fields) {
		super(PACKET_TYPE.S1, fields);
	}

	/**
	 * Passes a null token and 9, which matches the nine setters covering indexes 0 through 8.
	 */
	public TFROBDataS1() {
		super(PACKET_TYPE.S1, null, 9);
	}

	public void setTypOperacji(String value) {
		set(0, value);
	}

	public void setIdentyfikatorDokumentuSprzedazy(String value) {
		set(1, value);
	}

	public void setIdentyfikatorECR(String value) {
		set(2, value);
	}

	public void setKwotaSprzedazyBrutto(String value) {
		set(3, value);
	}

	public void setWartoscSprzedazyNetto(String value) {
		set(4, value);
	}

	public void setWartoscVAT(String value) {
		set(5, value);
	}

	public void setKodWaluty(String value) {
		set(6, value);
	}

	public void setKwotaCashback(String value) {
		set(7, value);
	}

	public void setMaksymalnaKwotaCashback(String value) {
		set(8, value);
	}
}
