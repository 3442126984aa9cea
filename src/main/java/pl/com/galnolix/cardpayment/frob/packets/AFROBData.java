/*
 * Base for all FROB packet types. It keeps a packet as an ordered list of text fields, with the
 * data fields starting at position 2, and hands out tokens for outgoing packets from one counter
 * shared by all types. Received packets copy their field list; outgoing packets start with a
 * token, the type name and empty data fields that subclasses fill through set.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import pl.com.galnolix.cardpayment.frob.TFROBPacket.PACKET_TYPE;

/**
 * Dane pakietu FROB: pole 0 to token (identyfikator zadania), pole 1 to typ pakietu, dalej pola
 * danego typu. Pakiet wysylany przez kase dostaje nowy token, odpowiedz niesie token zadania.
 */
public abstract class AFROBData {

	/**
	 * Seeded with the start time modulo 100000000, so tokens start with at most 8 digits and
	 * usually differ between runs; incrementAndGet gives concurrent packets distinct tokens.
	 */
	private static final AtomicLong TOKENS = new AtomicLong(System.currentTimeMillis() % 100000000L);

	private final PACKET_TYPE type;
	private final List<String> fields;

	/** Pakiet odebrany: pola jak w ramce. */
	protected AFROBData(PACKET_TYPE type, List<String> fields) {
		this.type = type;
		// The copy means later changes to the caller's list do not reach the packet.
		this.fields = new ArrayList<String>(fields);
	}

	/** Pakiet do wyslania z tokenem token (null = nowy token) i fieldCount polami danych. */
	protected AFROBData(PACKET_TYPE type, String token, int fieldCount) {
		this.type = type;
		this.fields = new ArrayList<String>();
		// e.g. with the counter at 12345678, the next new packet gets "12345679".
		fields.add(token != null ? token : Long.toString(TOKENS.incrementAndGet()));
		fields.add(type.name());
		for (int i = 0; i < fieldCount; i++)
			fields.add("");
	}

	public PACKET_TYPE getTypPakietu() {
		return type;
	}

	public String getTokenPakietu() {
		// A packet with no fields, such as TFROBData, has the token "".
		return fields.isEmpty() ? "" : fields.get(0);
	}

	public List<String> getFields() {
		return fields;
	}

	/** Pole danych nr index (0 = pierwsze po typie); brak pola daje "". */
	protected String get(int index) {
		return index + 2 < fields.size() ? fields.get(index + 2) : "";
	}

	protected void set(int index, String value) {
		// An index past the fields made by the constructor throws IndexOutOfBoundsException.
		fields.set(index + 2, value == null ? "" : value);
	}
}
