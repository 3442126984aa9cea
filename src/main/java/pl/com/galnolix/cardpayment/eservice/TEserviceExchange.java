/*
 * Carries one eService request over a serial port and collects the terminal's reply frames.
 * execute sends the request and then loops over receive. Each frame is either handled immediately,
 * by showing text to the cashier, answering a yes/no question or collecting batch text, or it ends
 * the loop. The final frame is stored in end, and the getters read its tags afterwards. The port
 * must already be open and have a read timeout, because a missing byte is the only way a silent
 * terminal ends the loop.
 */
package pl.com.galnolix.cardpayment.eservice;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.TTag;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Jedno zlecenie kasy w wymianie eService (uklad ramki opisuje TEserviceTransaction) i odpowiedzi terminala az do
 * ramki 51: komunikaty 52 trafiaja do kasjera, na pytania 70 kasa odpowiada 71, teksty ramek 53 (dane partii) sa
 * zbierane. Ta sama wymiane prowadzi terminal Polskich ePlatnosci (pep.TPePTransaction).
 */
public class TEserviceExchange {

	static final byte STX = 0x02, ETX = 0x03, FS = 0x1C;

	private final ISerialPort port;
	private final IEventJournal log;
	private final ICardPaymentVisualEditorListener listener;
	private final List<String> batch = new ArrayList<>();
	private TEservicePacket end;

	/** Port otwarty, z ustawionym czasem oczekiwania na bajt. */
	public TEserviceExchange(ISerialPort port, IEventJournal log, ICardPaymentVisualEditorListener listener) {
		this.port = port;
		this.log = log;
		this.listener = listener;
	}

	/** Wysyla zlecenie ze znacznikami zapisanymi szesnastkowo i obsluguje terminal az do konca transakcji (51). */
	public void execute(TEserviceTerminal.Operation op, String hexTags) throws ECardPaymentException, ESerialPortException {
		// Batch text from an earlier request on the same object is discarded. The list returned by
		// getBatch is this same live list.
		batch.clear();
		send(op, "", hexTags);
		while (true) {
			TEservicePacket p = receive();
			switch (p._03operation) {
			case op_51EndTransaction:
				end = p;
				return;
			case op_52Progress:
				listener.setMessage(p._04data);
				break;
			case op_53BatchInfo:
				batch.add(p._04data);
				break;
			case op_70CashierDialog:
				// The cashier's answer goes back as a frame of type 71 with data "1" for yes or
				// "0" for no and no tags, and the loop keeps waiting for 51.
				send(TEserviceTerminal.Operation.op_71CashierDialogResult, listener.getYesNo(p._04data) ? "1" : "0", "");
				break;
			default:
				log.logEvent(Level.FINE, "Pominięto " + p._03operation + ": " + p._04data);
			}
		}
	}

	/** Tekst ramki konca transakcji. */
	public String getText() {
		// end is set only when execute returns normally, so this and the tag getters must not be
		// called before a successful execute.
		return end._04data;
	}

	/** Teksty ramek 53 odebranych w tym zleceniu. */
	public List<String> getBatch() {
		return batch;
	}

	/** Wartosc znacznika z ramki 51 jako tekst (8A kod odpowiedzi, 89 kod autoryzacji); "" gdy go nie ma. */
	public String getTag(String name) {
		TTag t = tag(name);
		return t == null ? "" : TTools.bytes2String(t.getValue());
	}

	/** Wartosc znacznika z ramki 51 szesnastkowo (5A numer karty, 9F02 kwota n12, 9C typ); "" gdy go nie ma. */
	public String getTagHex(String name) {
		TTag t = tag(name);
		return t == null ? "" : TTools.bytes2HexString(t.getValue());
	}

	private TTag tag(String name) {
		for (TTag t : end._05tags)
			if (t.getName().equals(name))
				return t;
		return null;
	}

	/** Znaczniki zlecenia 01: 9F02 kwota, 9C 00 sprzedaz / 20 zwrot, 9F03 CashBack (gdy dodatni). */
	public static String paymentTags(ICardPaymentEditor editor, INumber cashback) {
		// For a sale of 12.50 this gives "9F0206000000001250" followed by "9C0100". 06 is the byte
		// length of the 12 digits in n12.
		String tags = "9F0206" + amount12(editor.getAmount())
				+ "9C01" + (editor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Sale ? "00" : "20");
		// Zero and null cashback both leave out 9F03, so the terminal sees a plain sale or refund.
		if (cashback != null && cashback.isPositive())
			tags += "9F0306" + amount12(cashback);
		return tags;
	}

	/** Kwota w groszach jako 12 cyfr (n12 EMV, szesnastkowo to te same cyfry). */
	private static String amount12(INumber amount) {
		return String.format("%012d", amount.multiply(TNumbersFactory.HUNDRED).round(0).asLong());
	}

	private void send(TEserviceTerminal.Operation op, String data, String hexTags) throws ESerialPortException {
		// The two digits come from the enum name: op_71CashierDialogResult gives "71". The frame
		// is STX, "UP001", the code, FS, data, FS, hex tags and ETX.
		String frame = (char) STX + "UP001" + op.name().substring(3, 5) + (char) FS + data + (char) FS + hexTags + (char) ETX;
		log.logEvent(Level.FINE, "-> " + TTools.bytes2LogString(TTools.strLSBBytes(frame)));
		port.write(TTools.strLSBBytes(frame), true);
	}

	/** Ramka od STX do ETX; brak bajtu w czasie oczekiwania portu konczy zlecenie. */
	private TEservicePacket receive() throws ECardPaymentException, ESerialPortException {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		while (true) {
			byte b = port.get();
			// A zero byte count after get means the port timed out with nothing read, and the
			// request is then abandoned.
			if (port.bytesReceived() == 0)
				throw new ECardPaymentException("Brak odpowiedzi terminala");
			// A new STX always restarts the frame, and bytes that arrive before any STX are
			// dropped, so noise between frames is ignored.
			if (b == STX)
				frame.reset();
			else if (frame.size() == 0)
				continue;
			frame.write(b);
			if (b == ETX)
				break;
		}
		byte[] bytes = frame.toByteArray();
		log.logEvent(Level.FINE, "<- " + TTools.bytes2LogString(bytes));
		TEservicePacket p = new TEservicePacket(bytes);
		if (p._01upHeader != TEserviceTerminal.UPHeader.UP1_toPC)
			throw new ECardPaymentException("Nieoczekiwany nagłówek pakietu: " + p._01upHeader);
		return p;
	}
}
