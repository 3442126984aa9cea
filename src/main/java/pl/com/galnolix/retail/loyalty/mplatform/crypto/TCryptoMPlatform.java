/*
 * Holds the hex-encoded symmetric key and the JWT issued to the store, and uses them for AES
 * encryption, AES decryption and token checks. Encryption is delegated to TToolsCryptoMPlatform,
 * while decryption is done here with the same transformation and IV so that the two round-trip.
 * Each operation converts the hex key again through keyBytes, so a bad key shows up as
 * ECryptoException on first use, not in the constructor.
 */
package pl.com.galnolix.retail.loyalty.mplatform.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.auth0.jwt.JWT;

/**
 * Klucz symetryczny (szesnastkowo) i token JWT sklepu, nadane przy rejestracji w M/platform.
 */
public class TCryptoMPlatform {

    private final String cryptoKey;
    private final String token;

    public TCryptoMPlatform(String cryptoKey, String token) {
        this.cryptoKey = cryptoKey;
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /** Klucz AES (hex) - zapisywany w bazie razem z tokenem. */
    public String getCryptoKey() {
        return cryptoKey;
    }

    public String encryptAES(String data) throws ECryptoException {
        return TToolsCryptoMPlatform.encryptAES(data, keyBytes());
    }

    public String decryptAES(String data) throws ECryptoException {
        try {
            Cipher cipher = Cipher.getInstance(TToolsCryptoMPlatform.TRANSFORMATION);
            // Uses the same transformation, key and 16-byte IV as encryptAES; if any of them
            // differed, doFinal would fail on the padding.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes(), "AES"), new IvParameterSpec(new byte[16]));
            // The MIME decoder, after trim, tolerates line breaks and surrounding whitespace that
            // the basic decoder would reject. The result is read as UTF-8, matching how encryptAES
            // encodes its input. A null input throws and is wrapped below.
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(data.trim())), StandardCharsets.UTF_8);
        } catch (ECryptoException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new ECryptoException("Błąd deszyfrowania danych: " + ex.getMessage(), ex);
        }
    }

    /** Sprawdza, czy token jest poprawnym JWT (inaczej JWTVerificationException). */
    public boolean isValidate() {
        // The decoded token is discarded; reaching the next line means parsing succeeded.
        JWT.decode(token);
        return true;
    }

    /** Token wygasl, gdy jego data "exp" juz minela. */
    public boolean isExpired() {
        Date expiresAt = JWT.decode(token).getExpiresAt();
        // A token without an expiry claim counts as not expired; decode errors escape as unchecked
        // exceptions.
        return expiresAt != null && expiresAt.before(new Date());
    }

    private byte[] keyBytes() throws ECryptoException {
        try {
            // Expects an even number of hex digits; for example, 64 digits give 32 bytes, which
            // selects AES-256.
            return HexFormat.of().parseHex(cryptoKey);
        } catch (RuntimeException ex) {
            throw new ECryptoException("Niepoprawny klucz szyfrowania", ex);
        }
    }
}
