/*
 * Checks that TEncFileFactory passwords round-trip only under their own key and that its binary
 * encryption is repeatable. It also checks that two TLogEnc instances set up with the same
 * password turn the same line into the same output.
 */
package pl.com.galnolix.encfile;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.TLogEnc;

class TEncFileFactoryTest {

	@Test
	void passwordsRoundTripOnlyWithTheirKey() throws Exception {
		String enc = TEncFileFactory.encryptPasswd("tajne hasło", "klucz");
		// Two encryptions of the same text differ, yet each one decrypts. A wrong key raises
		// EEncCryptException instead of returning other text.
		assertNotEquals(enc, TEncFileFactory.encryptPasswd("tajne hasło", "klucz"), "random salt and iv");
		assertEquals("tajne hasło", TEncFileFactory.decryptPasswd(enc, "klucz"));
		assertThrows(EEncCryptException.class, () -> TEncFileFactory.decryptPasswd(enc, "inny"));
		// a plain configured password is rejected, so TSmoopayEngine keeps it as it stands
		assertThrows(EEncCryptException.class, () -> TEncFileFactory.decryptPass("haslo123"));
		// decryptPass decrypts with PASS_KEY. Empty input gives back an empty string instead of an
		// exception.
		assertEquals("haslo123", TEncFileFactory.decryptPass(TEncFileFactory.encryptPasswd("haslo123", TEncFileFactory.PASS_KEY)));
		assertEquals("", TEncFileFactory.decryptPass(""));
	}

	@Test
	void binaryEncryptionGivesDigitsAndTLogEncKeyIsStable() throws Exception {
		// Unlike encryptPasswd, this output is fixed for fixed input: 48 decimal digits, the same
		// on every call.
		String s = TEncFileFactory.encToolsBinaryEncryptToStr(true, "a", "b", "pw".getBytes(), false);
		assertTrue(s.matches("\\d{48}"), s);
		assertEquals(s, TEncFileFactory.encToolsBinaryEncryptToStr(true, "a", "b", "pw".getBytes(), false));

		TLogEnc e1 = new TLogEnc();
		TLogEnc e2 = new TLogEnc();
		e1.initEncryption("haslo");
		e2.initEncryption("haslo");
		assertEquals(e1.encryptMsg("linia dziennika"), e2.encryptMsg("linia dziennika"));
	}
}
