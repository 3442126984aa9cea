/*
 * Builds the reply to D4 with 23 data fields, each set by position in the order the setters are
 * declared, from CPL at 0 to DodatkoweAtrybuty at 22. The token constructor creates all of them as
 * empty strings, so any field left unset is sent as "". A packet built with the list constructor
 * from fewer fields throws on every setter above its size.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Odpowiedz kasy na D4: parametry drukarki i urzadzen kasy.<br>
 * Pola: CPL, CPL2x, CPL4x, CPLN, H2, H4, Negatyw, DlugoscKoduKreskowego, DlugoscKoduQR, IloscGrafik, SzerokoscGrafiki, WysokoscGrafiki, WspolczynnikProporcji, WielkoscBuforaWydruku, DLC, DCPL, OpisyKlawiszy, TopologiaEFT, CzytnikNFC, CzytnikCCR, CzytnikMCR, CzytnikKodowKreskowych, DodatkoweAtrybuty.
 */
public class TFROBDataD5 extends AFROBData {

	public TFROBDataD5(List<String> fields) {
		super(PACKET_TYPE.D5, fields);
	}

	public TFROBDataD5(String token) {
		// 23 must match the number of setters; set(22, ...) is the last index that fits.
		super(PACKET_TYPE.D5, token, 23);
	}

	public void setCPL(String value) {
		set(0, value);
	}

	public void setCPL2x(String value) {
		set(1, value);
	}

	public void setCPL4x(String value) {
		set(2, value);
	}

	public void setCPLN(String value) {
		set(3, value);
	}

	public void setH2(String value) {
		set(4, value);
	}

	public void setH4(String value) {
		set(5, value);
	}

	public void setNegatyw(String value) {
		set(6, value);
	}

	public void setDlugoscKoduKreskowego(String value) {
		set(7, value);
	}

	public void setDlugoscKoduQR(String value) {
		set(8, value);
	}

	public void setIloscGrafik(String value) {
		set(9, value);
	}

	public void setSzerokoscGrafiki(String value) {
		set(10, value);
	}

	public void setWysokoscGrafiki(String value) {
		set(11, value);
	}

	public void setWspolczynnikProporcji(String value) {
		set(12, value);
	}

	public void setWielkoscBuforaWydruku(String value) {
		set(13, value);
	}

	public void setDLC(String value) {
		set(14, value);
	}

	public void setDCPL(String value) {
		set(15, value);
	}

	public void setOpisyKlawiszy(String value) {
		set(16, value);
	}

	public void setTopologiaEFT(String value) {
		set(17, value);
	}

	public void setCzytnikNFC(String value) {
		set(18, value);
	}

	public void setCzytnikCCR(String value) {
		set(19, value);
	}

	public void setCzytnikMCR(String value) {
		set(20, value);
	}

	public void setCzytnikKodowKreskowych(String value) {
		set(21, value);
	}

	/**
	 * The last field, index 22; a new field after it also needs the count in the constructor
	 * raised.
	 */
	public void setDodatkoweAtrybuty(String value) {
		set(22, value);
	}
}
