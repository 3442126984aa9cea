/*
 * Gathers the stateless helpers the FROB payment code calls around each packet: an XOR checksum,
 * AES encryption of packet text with a key kept as hex in a file in the data directory, a print
 * buffer kept as files in the same directory, conversion between amounts and hundredths, K0
 * answers built from cashier dialogs, and checks of terminal replies against the expected token.
 * The only shared state is the files on disk and the PRINT_SEQ counter. generateAESKey creates the
 * pairing key, processB2 places it in a B3 packet, and writeAESKey and readAESKey keep it between
 * runs.
 */
package pl.com.galnolix.cardpayment.frob;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEAuthorityLevel;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEDialogResult;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEDialogType;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEInputMode;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.IVEExtInfo;
import pl.com.galnolix.cardpayment.TCardPaymentTools;
import pl.com.galnolix.cardpayment.frob.packets.AFROBData;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataB2;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataB3;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataB4;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK0;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK2;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK3;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK4;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK7;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataS2;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataSB;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Narzedzia protokolu FROB: suma kontrolna, szyfrowanie AES (CBC, zerowy IV, tekst Base64), klucz
 * parowania, bufor wydrukow w plikach, kwoty w groszach, odpowiedzi na zapytania K i weryfikacja
 * odpowiedzi terminala.
 */
public class TFROBTools {

	/**
	 * Name of the key file in the data directory; it holds the key as hex text in US-ASCII.
	 */
	private static final String AES_KEY_FILE = "frob.key";
	/**
	 * The current buffer is frob_print.buf, and buffers that have been handed over get a time and
	 * sequence suffix.
	 */
	private static final String PRINT_PREFIX = "frob_print";
	private static final String PRINT_EXT = ".buf";
	/**
	 * The counter is added to generated names so that two names made in the same millisecond still
	 * differ; it starts again from 1 in every JVM.
	 */
	private static final AtomicLong PRINT_SEQ = new AtomicLong();

	/**
	 * Unboxes into a new array of the same length; a null element throws NullPointerException
	 * while it is being unboxed.
	 */
	public static byte[] arrayToList(List<Byte> list) {
		byte[] b = new byte[list.size()];
		for (int i = 0; i < b.length; i++)
			b[i] = list.get(i);
		return b;
	}

	/** XOR wszystkich bajtow. */
	public static byte calculateLRC(byte[] data) {
		// Starting from 0 means an empty array gives 0, e.g. bytes 0x02, 0x31, 0x03 give 0x02^0x31
		// = 0x33, then 0x33^0x03 = 0x30.
		byte lrc = 0;
		for (byte b : data)
			lrc ^= b;
		return lrc;
	}

	private static Cipher cipher(int mode, byte[] key) throws Exception {
		// A new Cipher is built on every call, so no cipher object is shared; the key must have a
		// length AES accepts (16, 24 or 32 bytes), otherwise init throws, and the callers wrap
		// that in EFROBException.
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
		return c;
	}

	/** Szyfruje tekst (znak = bajt) i zwraca Base64. */
	public static String encryptAES(String data, byte[] key) throws EFROBException {
		try {
			// PKCS5 padding rounds the ciphertext up to the next multiple of 16, e.g. 20 bytes of
			// text encrypt to 32 bytes, which Base64 writes as 44 characters.
			return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(TTools.strLSBBytes(data)));
		} catch (Exception e) {
			throw new EFROBException("Błąd szyfrowania danych", e);
		}
	}

	/** Odszyfrowuje tekst Base64 (zwykly lub URL-safe); wynik znak = bajt. */
	public static String decryptAES(String data, byte[] key) throws EFROBException {
		try {
			// Mapping '-' and '_' back to '+' and '/' lets the standard alphabet read URL-safe
			// input, and the MIME decoder skips line breaks and other characters outside the
			// alphabet; a wrong key or broken padding also ends in EFROBException.
			String b64 = data.trim().replace('-', '+').replace('_', '/');
			return TTools.strLSBBytes(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(b64)));
		} catch (Exception e) {
			throw new EFROBException("Błąd deszyfrowania danych", e);
		}
	}

	/** Pakiety parowania (B1-B4) ida zawsze jawnie, pozostale szyfrowane gdy jest klucz. */
	public static boolean isEncryptedMsg(AFROBData data, boolean isEncryptedCommunication) {
		// Only the packet type decides; adding a new pairing type to the plain list needs its own
		// case here.
		switch (data.getTypPakietu()) {
		case B1:
		case B2:
		case B3:
		case B4:
			return false;
		default:
			return isEncryptedCommunication;
		}
	}

	/**
	 * The arrow prefix shows the direction in the log; the two overloads below only turn their
	 * input into a byte array first.
	 */
	public static String parsePacket(byte[] data, boolean received) {
		return (received ? "    <- " : "    -> ") + TTools.bytes2LogString(data);
	}

	public static String parsePacket(List<Byte> data, boolean received) {
		return parsePacket(arrayToList(data), received);
	}

	public static String parsePacket(byte data, boolean received) {
		return parsePacket(new byte[] { data }, received);
	}

	// ------------------------------------------------------------------ klucz AES

	/** Klucz z katalogu danych; brak pliku lub blad daje pusty klucz (komunikacja jawna). */
	public static byte[] readAESKey(String dir) {
		try {
			File f = new File(dir, AES_KEY_FILE);
			// Whitespace around the hex, such as a trailing newline, is trimmed before conversion,
			// so a key file edited by hand still reads.
			return f.exists() ? TTools.hexString2Bytes(new String(Files.readAllBytes(f.toPath()), StandardCharsets.US_ASCII).trim()) : new byte[0];
		} catch (Exception e) {
			return new byte[0];
		}
	}

	public static void writeAESKey(String dir, byte[] key) throws IOException {
		// Files.write creates or truncates by default, so an existing key is replaced; the hex
		// form is the one readAESKey trims and converts back.
		Files.write(new File(dir, AES_KEY_FILE).toPath(), TTools.bytes2HexString(key).getBytes(StandardCharsets.US_ASCII));
	}

	public static byte[] generateAESKey() {
		// 16 random bytes make an AES-128 key.
		byte[] key = new byte[16];
		new SecureRandom().nextBytes(key);
		return key;
	}

	/** Skrot danych do logu (SHA-256, 16 znakow): pozwala porownac klucze bez ich ujawniania. */
	public static String encData(String data) throws Exception {
		return TTools.bytes2HexString(MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8))).substring(0, 16);
	}

	// ------------------------------------------------------------------ bufor wydruku

	public static String getDefaultFileName() {
		// Name of the buffer that printAddData appends to; printGetFileNames leaves it out because
		// there is no underscore after the prefix.
		return PRINT_PREFIX + PRINT_EXT;
	}

	public static String getGeneratedFileName() {
		// Builds names like frob_print_<millis>_3.buf; within one millisecond the sequence is
		// compared as text, so _10 sorts before _9.
		return PRINT_PREFIX + "_" + System.currentTimeMillis() + "_" + PRINT_SEQ.incrementAndGet() + PRINT_EXT;
	}

	/** Pliki wydrukow przekazanych do druku, a niewydrukowanych (bez bufora biezacego). */
	public static List<String> printGetFileNames(String dir) {
		List<String> names = new ArrayList<String>();
		// list returns null when dir is not a readable directory, and that case gives an empty
		// list.
		String[] files = new File(dir).list();
		if (files != null)
			for (String f : files)
				if (f.startsWith(PRINT_PREFIX + "_") && f.endsWith(PRINT_EXT))
					names.add(f);
		// Sorted as text, so files come back in creation order as long as the time part keeps the
		// same number of digits.
		java.util.Collections.sort(names);
		return names;
	}

	public static void printAddData(String dir, String data) {
		try {
			// CREATE plus APPEND creates the buffer on first use and adds to its end after that;
			// an I/O error becomes an unchecked IllegalStateException, so callers do not declare
			// it.
			Files.write(new File(dir, getDefaultFileName()).toPath(), data.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
					StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new IllegalStateException("Błąd zapisu bufora wydruku", e);
		}
	}

	public static String printGetData(String dir, String fileName) {
		try {
			File f = new File(dir, fileName);
			// A missing file and a read error both give "", so a caller cannot tell either of them
			// apart from an empty buffer.
			return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
		} catch (IOException e) {
			return "";
		}
	}

	public static void printClearData(String dir, String fileName) {
		// The boolean result of delete is ignored, so a missing file is not treated as an error.
		new File(dir, fileName).delete();
	}

	public static void copyFile(String dir, String from, String to) throws IOException {
		// Copies within one directory and replaces any target; when the source is missing the
		// target is written empty, so after a successful call the target always exists.
		File src = new File(dir, from);
		if (src.exists())
			Files.copy(src.toPath(), new File(dir, to).toPath(), StandardCopyOption.REPLACE_EXISTING);
		else
			Files.write(new File(dir, to).toPath(), new byte[0]);
	}

	// ------------------------------------------------------------------ kwoty

	/** Kwota w groszach (12.50 -> "1250"); null daje "". */
	public static String parseNumber(INumber amount) {
		// round(0) drops fractions below a hundredth using the rounding mode INumber applies, and
		// asLong then gives the whole number of hundredths.
		return amount == null ? "" : Long.toString(amount.moveDecimalPoint(2).round(0).asLong());
	}

	/** Grosze na kwote ("1250" -> 12.50). */
	public static INumber parseNumber(String amount) {
		// Surrounding spaces are trimmed, but text that is not a whole number, such as "12.50",
		// throws NumberFormatException.
		return TNumbersFactory.createNumber(Long.parseLong(amount.trim())).moveDecimalPoint(-2);
	}

	public static INumber processCashback(ICardPaymentVisualEditorListener listener, ICardPaymentEditor editor, boolean isCashBackAvailable) {
		// Only forwards to TCardPaymentTools.processCashback, the same call TEserviceTransaction
		// makes directly.
		return TCardPaymentTools.processCashback(listener, editor, isCashBackAvailable);
	}

	// ------------------------------------------------------------------ zapytania terminala

	private static AFROBData answer(AFROBData question, boolean ok, String text) {
		// The K0 reuses the question's token so the terminal can match the answer to its question.
		TFROBDataK0 k0 = new TFROBDataK0(question.getTokenPakietu());
		// "0" means the question was answered and "1" that it was refused; a refusal always
		// carries empty text, whatever text was passed in.
		k0.setWynik(ok ? "0" : "1");
		k0.setOdpowiedz(ok ? text : "");
		return k0;
	}

	private static AFROBData askText(ICardPaymentVisualEditorListener listener, AFROBData question, String message, EVEInputMode mode,
			String min, String max) {
		// The question's minimum and maximum lengths reach the dialog through TTools.parseInt,
		// with 0 and 40 given as its default arguments.
		IVEExtInfo info = listener.getExtInfo(EVEDialogType.OkCancel, "Terminal", message, mode, TTools.parseInt(min, 0),
				TTools.parseInt(max, 40), EVEAuthorityLevel.OPERATOR, null);
		// A null dialog result or any button other than Ok counts as a refusal.
		boolean ok = info != null && info.getDialogResult() == EVEDialogResult.Ok;
		// An accepted dialog with null text still answers successfully, with an empty string.
		return answer(question, ok, ok && info.getResultText() != null ? info.getResultText() : "");
	}

	/** Pytanie Tak/Nie: odpowiedz "T" albo "N". */
	public static AFROBData processK1(ICardPaymentVisualEditorListener listener, TFROBDataK1 data) {
		// K1 is always answered as successful; a No from the cashier is the text "N", never a
		// refusal.
		return answer(data, true, listener.getYesNo(data.getTresc()) ? "T" : "N");
	}

	public static AFROBData processK2(ICardPaymentVisualEditorListener listener, TFROBDataK2 data) {
		return askText(listener, data, data.getTresc(), EVEInputMode.AlphaNum, data.getMinDlugosc(), data.getMaxDlugosc());
	}

	/** Kwota wpisana przez kasjera wraca w groszach. */
	public static AFROBData processK3(ICardPaymentVisualEditorListener listener, TFROBDataK3 data) {
		// Amount input is limited to 12 characters.
		IVEExtInfo info = listener.getExtInfo(EVEDialogType.OkCancel, "Terminal", data.getTresc(), EVEInputMode.Amount, 0, 12,
				EVEAuthorityLevel.OPERATOR, null);
		// Cancel, a closed dialog or missing text all refuse the question.
		if (info == null || info.getDialogResult() != EVEDialogResult.Ok || info.getResultText() == null)
			return answer(data, false, "");
		try {
			// A comma is read as the decimal point, so "12,5" becomes 12.5 and is sent as "1250".
			return answer(data, true, parseNumber(TNumbersFactory.createNumber(info.getResultText().trim().replace(',', '.'))));
		} catch (RuntimeException e) {
			// Text that cannot be parsed ends as a refusal instead of an exception; only
			// RuntimeException is caught here.
			return answer(data, false, "");
		}
	}

	public static AFROBData processK4(ICardPaymentVisualEditorListener listener, TFROBDataK4 data) {
		// Same path as K2, but the cashier types into a password field.
		return askText(listener, data, data.getTresc(), EVEInputMode.Password, data.getMinDlugosc(), data.getMaxDlugosc());
	}

	/** Komunikat do potwierdzenia przez kasjera. */
	public static AFROBData processK7(ICardPaymentVisualEditorListener listener, TFROBDataK7 data) {
		// A plain Ok dialog with no input, so the answer text is always empty.
		IVEExtInfo info = listener.getExtInfo(EVEDialogType.Ok, "Terminal", data.getTresc(), EVEInputMode.None, 0, 0,
				EVEAuthorityLevel.OPERATOR, null);
		// A null dialog result counts as confirmation here, whereas askText treats it as a
		// refusal.
		return answer(data, info == null || info.getDialogResult() == EVEDialogResult.Ok, "");
	}

	// ------------------------------------------------------------------ parowanie i wynik

	/** Odpowiedz kasy na B2: nowy klucz AES (hex) pod nowym tokenem. */
	public static AFROBData processB2(TFROBDataB2 data, byte[] aesKey) {
		// Passing a null token makes AFROBData draw the next value from its counter.
		TFROBDataB3 b3 = new TFROBDataB3((String) null);
		b3.setKluczAES(TTools.bytes2HexString(aesKey));
		return b3;
	}

	private static void verify(AFROBData data, String token, String result, String message) throws ECardPaymentException {
		// The token is checked first, so a reply to another request fails even when its result is
		// "0".
		if (!data.getTokenPakietu().equals(token))
			throw new ECardPaymentException("Odpowiedź terminala do innego zlecenia (" + data.getTypPakietu() + ")");
		if (!"0".equals(result))
			throw new ECardPaymentException(message.isEmpty() ? "Operacja odrzucona przez terminal (kod " + result + ")" : message);
	}

	/**
	 * The four verify methods differ only in the packet type they accept; each passes its Wynik
	 * and Komunikat fields on to verify.
	 */
	public static void verifyB2(TFROBDataB2 data, String token) throws ECardPaymentException {
		verify(data, token, data.getWynik(), data.getKomunikat());
	}

	public static void verifyB4(TFROBDataB4 data, String token) throws ECardPaymentException {
		verify(data, token, data.getWynik(), data.getKomunikat());
	}

	public static void verifyS2(TFROBDataS2 data, String token) throws ECardPaymentException {
		verify(data, token, data.getWynik(), data.getKomunikat());
	}

	public static void verifySB(TFROBDataSB data, String token) throws ECardPaymentException {
		verify(data, token, data.getWynik(), data.getKomunikat());
	}
}
