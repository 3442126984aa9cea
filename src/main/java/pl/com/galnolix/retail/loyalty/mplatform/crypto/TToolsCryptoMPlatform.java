/*
 * Static helpers for encrypting packets. TRANSFORMATION is package-visible so that
 * TCryptoMPlatform decrypts with exactly the same settings; encryptAES takes raw key bytes, and
 * TCryptoMPlatform converts them from hex first.
 */
package pl.com.galnolix.retail.loyalty.mplatform.crypto;

import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Szyfrowanie pakietow M/platform: AES/CBC/PKCS5Padding, zerowy wektor IV, wynik w Base64.
 */
public class TToolsCryptoMPlatform {

    static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /** Zdejmuje ograniczenie dlugosci kluczy AES (klucze 256-bitowe); wolac przed pierwszym uzyciem JCE. */
    public static void changeAESKeySize() {
        // Sets a JVM-wide security property, so it affects every cipher created in the process
        // afterwards, not only these packets.
        Security.setProperty("crypto.policy", "unlimited");
    }

    public static String encryptAES(String data, byte[] key) throws ECryptoException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            // The key length picks the AES variant (16, 24 or 32 bytes); any other length fails in
            // init and ends up as ECryptoException. The output uses the basic Base64 encoder,
            // without line breaks.
            return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception ex) {
            throw new ECryptoException("Błąd szyfrowania danych: " + ex.getMessage(), ex);
        }
    }
}
