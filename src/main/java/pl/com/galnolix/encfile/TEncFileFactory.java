/*
 * Encrypts and decrypts strings and byte data with AES under keys that deriveKey derives from a
 * password and salt. encryptPasswd puts a fresh random salt and iv in front of the GCM output and
 * Base64-encodes the whole. decryptPasswd unpacks that same layout, so the output describes itself
 * and only the password must be shared. decryptPass applies decryptPasswd with the class's fixed
 * key. encToolsBinaryEncryptToStr is a separate CBC path that emits digit strings, and every
 * crypto failure surfaces as EEncCryptException.
 */
package pl.com.galnolix.encfile;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of passwords and data. Keys are derived from a password with PBKDF2 (HmacSHA256).
 * Passwords: AES-GCM, stored as Base64(salt[16] | iv[12] | ciphertext+tag), so a wrong key or a
 * text that was never encrypted is detected.
 */
public class TEncFileFactory {

    /** Key of the passwords read by decryptPass; such values are made by encryptPasswd(pass, PASS_KEY). */
    static final String PASS_KEY = "pl.com.galnolix.encfile.TEncFileFactory";

    private static final int SALT_LEN = 16;
    private static final int IV_LEN = 12;
    /**
     * The 128-bit tag adds 16 bytes to every GCM output, which is why 44 bytes is the shortest
     * decryptable length.
     */
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Decrypts a password kept in the configuration. An empty text stays empty.
     */
    public static String decryptPass(String text) throws EEncCryptException {
        // A null text throws NullPointerException here, outside any try block, so it is not
        // wrapped in EEncCryptException.
        return text.isEmpty() ? text : decryptPasswd(text, PASS_KEY);
    }

    /**
     * Encrypts text with the password; every call gives another result (random salt and iv).
     */
    public static String encryptPasswd(String text, String password) throws EEncCryptException {
        try {
            byte[] salt = randomBytes(SALT_LEN);
            byte[] iv = randomBytes(IV_LEN);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, deriveKey(password, salt), new GCMParameterSpec(TAG_BITS, iv));
            // doFinal returns the ciphertext with the tag appended, so an 8-byte text gives 24
            // bytes and the whole blob 16 + 12 + 24 = 52 bytes, which is 72 Base64 characters.
            byte[] enc = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] all = new byte[SALT_LEN + IV_LEN + enc.length];
            System.arraycopy(salt, 0, all, 0, SALT_LEN);
            System.arraycopy(iv, 0, all, SALT_LEN, IV_LEN);
            System.arraycopy(enc, 0, all, SALT_LEN + IV_LEN, enc.length);
            return Base64.getEncoder().encodeToString(all);
        } catch (GeneralSecurityException e) {
            throw new EEncCryptException("Blad szyfrowania", e);
        }
    }

    /**
     * Decrypts a text made by encryptPasswd with the same password.
     */
    public static String decryptPasswd(String text, String password) throws EEncCryptException {
        try {
            // Surrounding whitespace is ignored; malformed Base64 throws IllegalArgumentException,
            // which the catch below wraps.
            byte[] all = Base64.getDecoder().decode(text.trim());
            // Anything shorter than salt, iv and tag cannot be valid; exactly this length is what
            // an encrypted empty text produces.
            if (all.length < SALT_LEN + IV_LEN + TAG_BITS / 8) {
                throw new IllegalArgumentException("za krotki tekst");
            }
            byte[] salt = Arrays.copyOfRange(all, 0, SALT_LEN);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The iv is read in place from the blob, at offset 16 with length 12.
            cipher.init(Cipher.DECRYPT_MODE, deriveKey(password, salt), new GCMParameterSpec(TAG_BITS, all, SALT_LEN, IV_LEN));
            // The tag check fails with a GeneralSecurityException on a wrong password or altered
            // text, so no partial plaintext is returned.
            byte[] dec = cipher.doFinal(all, SALT_LEN + IV_LEN, all.length - SALT_LEN - IV_LEN);
            return new String(dec, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new EEncCryptException("Blad deszyfrowania", e);
        }
    }

    /**
     * Encrypts data with AES-CBC under a key derived from password and salt.
     * @param decimal true: each byte as three decimal digits ("000"-"255"); false: two hex digits
     * @param randomIv true: a random iv precedes the data; false: zero iv, so equal input gives
     *        equal output
     */
    public static String encToolsBinaryEncryptToStr(boolean decimal, String password, String salt, byte[] data, boolean randomIv) throws EEncCryptException {
        try {
            byte[] iv = randomIv ? randomBytes(16) : new byte[16];
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, deriveKey(password, salt.getBytes(StandardCharsets.UTF_8)), new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(data);
            StringBuilder sb = new StringBuilder();
            // The iv is written only when random, first and in the same digit format, so a reader
            // must know which mode produced the text in order to split it off.
            if (randomIv) {
                appendBytes(sb, iv, decimal);
            }
            // PKCS5 padding makes the ciphertext a multiple of 16 bytes: 5 data bytes with a
            // random iv give 32 bytes, which is 64 hex or 96 decimal characters.
            appendBytes(sb, enc, decimal);
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new EEncCryptException("Blad szyfrowania", e);
        }
    }

    private static void appendBytes(StringBuilder sb, byte[] bytes, boolean decimal) {
        for (byte b : bytes) {
            // & 0xff turns the signed byte into 0..255, so byte -1 prints as ff or 255; the fixed
            // widths let the string be split back without separators.
            sb.append(String.format(decimal ? "%03d" : "%02x", b & 0xff));
        }
    }

    private static SecretKeySpec deriveKey(String password, byte[] salt) throws GeneralSecurityException {
        SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        // 10000 PBKDF2 iterations produce 128 bits, so the key is AES-128; the same password and
        // salt always give the same key.
        byte[] key = f.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 128)).getEncoded();
        return new SecretKeySpec(key, "AES");
    }

    private static byte[] randomBytes(int len) {
        byte[] b = new byte[len];
        RANDOM.nextBytes(b);
        return b;
    }
}
