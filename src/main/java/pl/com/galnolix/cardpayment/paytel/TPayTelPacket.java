/*
 * Turns one frame or single byte from the terminal into a meaning: a finished transaction
 * (approved, refused with a message, or a checksum mismatch), an end confirmed by the cashier, or
 * a progress step with Polish status text. A packet is fed once through parseData and then read
 * through its getters. Every branch sets the operation, so StartApplication is only the value held
 * before parsing.
 */
package pl.com.galnolix.cardpayment.paytel;

import pl.com.galnolix.stela.tools.TTools;

public class TPayTelPacket {
	enum Operation { StartApplication, Progress, EndTransaction }
	enum Transaction { None, Success, SuccessByUser, Failed, FailedLRC }

	private Operation operation = Operation.StartApplication;
	private Transaction transaction = Transaction.None;
	private String progressMsg;
	private String errorMsg;
	
	TPayTelPacket() {
	}
	
	public void parseData(byte[] data) {
		final String strData = TTools.strLSBBytes(data);
		// Index 0 holds STX, so characters 1–2 are the response code; only "33" is treated as a
		// result frame and checked.
		if(strData.length() > 3 && strData.substring(1, 3).equals("33")){
			if(checkLRC(strData)){
				// Six digits at positions 11–16 hold the status, where 0 means approved; a
				// refusal's text runs from position 83 to just before the checksum digits and ETX.
				int status = Integer.parseInt(strData.substring(11, 17));
				if(status == 0){
					operation = Operation.EndTransaction;
					transaction = Transaction.Success;
				}else{
					operation = Operation.EndTransaction;
					transaction = Transaction.Failed;
					errorMsg = strData.substring(83, strData.length() - 3).replaceAll("\u001C", "");
				}
			}else{
				operation = Operation.EndTransaction;
				transaction = Transaction.FailedLRC;
			}
		}else if(strData.equals("EndedByUser")){
			operation = Operation.EndTransaction;
			transaction = Transaction.SuccessByUser;			
		}else{
			operation = Operation.Progress;
			if(strData.equals("#"))
				progressMsg = "Odczytano kartę.";
			else if(strData.equals("!"))
				progressMsg = "Wprowadzono PIN.";
			else if(strData.equals("%"))
				progressMsg = "Zaakceptowano kwotę transakcji.";
			else if(strData.equals("1"))
				progressMsg = "Rozpoczęcie 1 próby połączenia.";
			else if(strData.equals("2"))
				progressMsg = "Rozpoczęcie 2 próby połączenia.";
			else if(strData.equals("3"))
				progressMsg = "Rozpoczęcie 3 próby połączenia.";
			else if(strData.equals("*"))
				progressMsg = "Trwa autoryzacja głosowa.";
			else if(strData.equals("$"))
				progressMsg = "Przesłano żądanie.";
			else if(strData.equals("@"))
				progressMsg = "Rozpoczęto sprawdzanie podpisu klienta.";
			else if(strData.equals("^"))
				progressMsg = "Rozpoczęto sprawdzanie tożsamości klienta.";
			else if(strData.equals("="))
				progressMsg = "Oczekiwanie na potwierdzenie transakcji przez klienta.";
			else if(strData.equals("O"))
				progressMsg = "Wprowadzono stan licznika km.";
			else if(strData.equals("R"))
				progressMsg = "Wprowadzono kwotę do wypłaty w gotówce.";
			else
				progressMsg = "Operacja w toku...";
		}
	}

	public String getProgressMsg() {
		return progressMsg;
	}
	
	/**
	 * errorMsg is set only for a Failed result; it is converted from ISO-8859-2 to UTF-8 on each
	 * call.
	 */
	public String getErrorMsg() {
		return TTools.convertPl(errorMsg, 
				TTools.PlCharSet.ISO_8859_2,
				TTools.PlCharSet.UTF8).replaceAll("\u001C", "");
	}

	public Operation getOperation() {
		return operation;
	}
	public Transaction getEndTransation() {
		return transaction;
	}

	/**
	 * XORs every byte from STX up to the last three characters (two hex digits, then ETX) and
	 * compares the upper-case hex result. For example, bytes 02, 33, 33 give 02^33=31 and
	 * 31^33=02, so "02" must come before ETX.
	 */
	private boolean checkLRC(String data){
		byte[] byteData = TTools.strLSBBytes(data.substring(0, data.length()-3));
		byte checksum = 0;
		for(int i=0;i<byteData.length;i++){
			 checksum = (byte) (checksum ^ byteData[i]);
		}
		if(String.format("%02X", checksum).equals(data.substring(data.length()-3, data.length()-1)))
			return true;
		return false;
	}

}
