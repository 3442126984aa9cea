/*
 * Parses one frame received from an eService terminal. The work happens entirely in the
 * constructor, which fills the final fields. The fixed layout is: bytes 1-3 hold "UP0" or "UP1",
 * bytes 4-5 the task code, bytes 6-7 the operation code, byte 8 a field separator (0x1C), then a
 * data string up to the next separator, then the tag bytes, with one final byte left out. An
 * unknown header, task or operation code, or a missing separator, throws ECardPaymentException. A
 * failure while parsing tags is silenced and keeps the tags read so far.
 */
package pl.com.galnolix.cardpayment.eservice;

import java.util.ArrayList;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.TTag;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Klasa pakietu eService
 * <p>
 * Klasa pozwala na parsowanie pakietu eService
 * <p>
 */
class TEservicePacket {

	final TEserviceTerminal.UPHeader _01upHeader;
	final TEserviceTerminal.TaskType _02taskType;
	final TEserviceTerminal.Operation _03operation;
	final String _04data;
	final TTag[] _05tags;


	/**
	 * Parsuje pakiet danych z eService
	 * @param receivedBytes
	 *
	 * @throws ECardPaymentException
	 */
	TEservicePacket(byte[] receivedBytes) throws ECardPaymentException {

		// The 12-byte minimum keeps every fixed-position read, up to and including index 8, in
		// range.
		if(receivedBytes.length < 12) throw new ECardPaymentException("Nieprawidłowa długość odebranego pakietu");

		// Byte 0 is not examined; the header is read from indexes 1 to 3.
		String tmp = TTools.bytes2String(TTools.subTable(receivedBytes, 1, 3));
		if(tmp.equals("UP0")) _01upHeader = TEserviceTerminal.UPHeader.UP0_toTerminal;
		else if(tmp.equals("UP1")) _01upHeader = TEserviceTerminal.UPHeader.UP1_toPC;
		else throw new ECardPaymentException("Nieprawidłowy nagłówek (UP0/UP1): " + tmp);

		tmp = TTools.bytes2String(TTools.subTable(receivedBytes, 4, 2));
		if(tmp.equals("01")) _02taskType = TEserviceTerminal.TaskType.tt_01CardPayment;
		else if(tmp.equals("02")) _02taskType = TEserviceTerminal.TaskType.tt_02Fleet;
		else if(tmp.equals("03")) _02taskType = TEserviceTerminal.TaskType.tt_03TopUp;
		else if(tmp.equals("04")) _02taskType = TEserviceTerminal.TaskType.tt_04EVoucher;
		else throw new ECardPaymentException("Nieprawidłowy identyfikator zadania w pakiecie: " + tmp);

		tmp = TTools.bytes2String(TTools.subTable(receivedBytes, 6, 2));
		if(tmp.equals("01")) _03operation = TEserviceTerminal.Operation.op_01StartApplication;
		else if(tmp.equals("51")) _03operation = TEserviceTerminal.Operation.op_51EndTransaction;
		else if(tmp.equals("52")) _03operation = TEserviceTerminal.Operation.op_52Progress;
		else if(tmp.equals("53")) _03operation = TEserviceTerminal.Operation.op_53BatchInfo;
		else if(tmp.equals("70")) _03operation = TEserviceTerminal.Operation.op_70CashierDialog;
		else if(tmp.equals("71")) _03operation = TEserviceTerminal.Operation.op_71CashierDialogResult;
		else throw new ECardPaymentException("Nieprawidłowy typ operacji w pakiecie: " + tmp);

		// Szukamy FS (field separator), który ma ord = 28 (0x1C).
		if(receivedBytes[8] != 28) throw new ECardPaymentException("Ósmym znakiem pakietu nie jest FS");

		StringBuilder dataBuilder = new StringBuilder();
		// The data field starts just after the separator at index 8. It ends at the next 0x1C or
		// at the end of the array.
		int index = 9;
		while( (index < receivedBytes.length) && (receivedBytes[index] != 28) ) {
			dataBuilder.append((char)receivedBytes[index]);
			index++;
		}

		_04data = dataBuilder.toString();

		ArrayList<TTag> tmpTags = new ArrayList<>();
		// Counts the bytes left after 8 fixed bytes, the separator, the data, the closing
		// separator and one final byte. For example, a 30-byte frame with 5 data characters gives
		// 30-15-1 = 14 tag bytes starting at index 15. If the data runs to the end with no closing
		// separator, the result is -2 and no tags are read.
		int receivedTagsBytesNotDecLength = receivedBytes.length - (8 + 1 + 1 + _04data.length()) - 1;
		if(receivedTagsBytesNotDecLength > 0) {
			byte[] receivedTagsBytesNotDec = TTools.subTable(receivedBytes, 8 + 1 + 1 + _04data.length(), receivedTagsBytesNotDecLength);
			try{
				// The received tag bytes are turned into text by TTools.strLSBBytes and decoded
				// with TTools.hexString2Bytes; only then are they split into tags.
				byte[] receivedTagsBytesDec = TTools.hexString2Bytes(TTools.strLSBBytes(receivedTagsBytesNotDec));
				int counter = 0;
				while(counter < (receivedTagsBytesDec.length)) {
					TTag oneTag = TTag.createReceived(receivedTagsBytesDec, counter);
					tmpTags.add(oneTag);
					// Moves past the tag just parsed by the length of its encoded bytes.
					counter += oneTag.getBytes().length;
				}
			}catch(Exception e) {
				// Błąd parsowania tagów - zostają tagi odczytane do tej pory.
			}
		}


		// Never null: a frame without tags, or one whose first tag fails to parse, gives an empty
		// array.
		_05tags = tmpTags.toArray(new TTag[tmpTags.size()]);
	}

}
