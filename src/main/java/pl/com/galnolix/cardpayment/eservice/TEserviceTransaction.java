package pl.com.galnolix.cardpayment.eservice;

import java.io.ByteArrayOutputStream;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.TCardPaymentTools;
import pl.com.galnolix.cardpayment.TTag;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Platnosc karta na terminalu eService. Ramka w obie strony: STX, "UP0" (do terminala) / "UP1" (do kasy),
 * zadanie (01 - karta), operacja, FS, tekst, FS, znaczniki TTag zapisane szesnastkowo, ETX (jak czyta TEservicePacket).
 * <p>
 * Kasa wysyla 01 (start) ze znacznikami EMV 9F02 (kwota n12), 9C (00 sprzedaz / 20 zwrot) i 9F03 (CashBack);
 * terminal przysyla 52 (komunikat), 70 (pytanie do kasjera, kasa odpowiada 71 z tekstem "1"/"0"), 53 (dane partii)
 * i na koniec 51 z tekstem komunikatu i znacznikami 8A (kod odpowiedzi, "00" akceptacja), 5A (numer karty), 89
 * (kod autoryzacji). Uklad tekstu i znacznikow poza naglowkiem ramki jest wlasnym ustaleniem projektu.
 */
class TEserviceTransaction implements ICardPaymentTransaction {

	static final byte STX = 0x02, ETX = 0x03, FS = 0x1C;

	final ICardPaymentVisualEditorListener listener;
	final TEserviceService service;

	TEserviceTransaction(ICardPaymentVisualEditorListener listener, TEserviceService service) {
		this.listener = listener;
		this.service = service;
	}

	@Override
	public void executePayment(ICardPaymentEditor editor) {
		try {
			if (editor.getDirection() != ICardPaymentEditor.CP_Direction.CPD_Sale
					&& editor.getDirection() != ICardPaymentEditor.CP_Direction.CPD_Refund)
				throw new ECardPaymentException("Operacja nieobsługiwana przez terminal: " + editor.getDirection());
			INumber cashback = TCardPaymentTools.processCashback(listener, editor, service.isCashBackAvailable);
			service.eventLog.logEvent(Level.FINE, "-> Transakcja na kwotę " + editor.getAmount().toStringFormatted("0.00"));
			if (!service.serialPort.isActive())
				service.serialPort.open(service.cfgMedium == 0 ? service.cfgRs232ConnectString : service.cfgIP);
			service.serialPort.setTimeout(service.cfgTimeoutSec * 1000);
			String tags = "9F0206" + amount12(editor.getAmount())
					+ "9C01" + (editor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Sale ? "00" : "20");
			if (cashback != null && cashback.isPositive())
				tags += "9F0306" + amount12(cashback);
			send(TEserviceTerminal.Operation.op_01StartApplication, "", tags);
			TEservicePacket end = waitForEnd();
			String code = "", card = "";
			for (TTag t : end._05tags) {
				if (t.getName().equals("8A"))
					code = TTools.bytes2String(t.getValue());
				else if (t.getName().equals("5A"))
					card = TTools.bytes2HexString(t.getValue()).replace("F", "");
			}
			if (!code.equals("00"))
				throw new ECardPaymentException("Transakcja odrzucona (" + code + "): " + end._04data);
			service.eventLog.logEvent(Level.FINE, "<- Transakcja zaakceptowana");
			editor.setAccountNumber(card);
			if (cashback != null)
				editor.setAmountCashback(cashback);
			editor.setDeclinedMessage("");
			editor.setAcceptance(true);
		} catch (ECardPaymentException | ESerialPortException e) {
			service.eventLog.logEvent(Level.WARNING, "<- " + e.getMessage(), e);
			editor.setDeclinedMessage(e.getMessage());
			editor.setAcceptance(false);
		}
		editor.setSessionFinished(true);
	}

	/** Obsluguje komunikaty i pytania terminala az do konca transakcji (51). */
	private TEservicePacket waitForEnd() throws ECardPaymentException, ESerialPortException {
		while (true) {
			TEservicePacket p = receive();
			switch (p._03operation) {
			case op_51EndTransaction:
				return p;
			case op_52Progress:
				listener.setMessage(p._04data);
				break;
			case op_70CashierDialog:
				send(TEserviceTerminal.Operation.op_71CashierDialogResult, listener.getYesNo(p._04data) ? "1" : "0", "");
				break;
			default:
				service.eventLog.logEvent(Level.FINE, "Pominięto " + p._03operation + ": " + p._04data);
			}
		}
	}

	private void send(TEserviceTerminal.Operation op, String data, String hexTags) throws ESerialPortException {
		String frame = (char) STX + "UP001" + op.name().substring(3, 5) + (char) FS + data + (char) FS + hexTags + (char) ETX;
		service.eventLog.logEvent(Level.FINE, "-> " + TTools.bytes2LogString(TTools.strLSBBytes(frame)));
		service.serialPort.write(TTools.strLSBBytes(frame), true);
	}

	/** Ramka od STX do ETX; brak bajtu w czasie ESV_TimeoutSec konczy transakcje. */
	private TEservicePacket receive() throws ECardPaymentException, ESerialPortException {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		while (true) {
			byte b = service.serialPort.get();
			if (service.serialPort.bytesReceived() == 0)
				throw new ECardPaymentException("Brak odpowiedzi terminala");
			if (b == STX)
				frame.reset();
			else if (frame.size() == 0)
				continue;
			frame.write(b);
			if (b == ETX)
				break;
		}
		byte[] bytes = frame.toByteArray();
		service.eventLog.logEvent(Level.FINE, "<- " + TTools.bytes2LogString(bytes));
		TEservicePacket p = new TEservicePacket(bytes);
		if (p._01upHeader != TEserviceTerminal.UPHeader.UP1_toPC)
			throw new ECardPaymentException("Nieoczekiwany nagłówek pakietu: " + p._01upHeader);
		return p;
	}

	/** Kwota w groszach jako 12 cyfr (n12 EMV, szesnastkowo to te same cyfry). */
	private static String amount12(INumber amount) {
		return String.format("%012d", amount.multiply(TNumbersFactory.HUNDRED).round(0).asLong());
	}

	@Override
	public boolean isLastTransactionAvailable() {
		return false;
	}
}
