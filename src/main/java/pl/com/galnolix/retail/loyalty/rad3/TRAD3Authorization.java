/*
 * Wraps a RAD3 bearer token and a hex-encoded AES key, and uses the key to encrypt request bodies,
 * decrypt response bodies and read the token's expiry. The communication class calls encrypt
 * before sending and decrypt after receiving, and both share the key bytes set up once in the
 * constructor. getTokenValidDays stands alone and needs only the token and the key.
 */
package pl.com.galnolix.retail.loyalty.rad3;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

import pl.com.galnolix.cardpayment.frob.TFROBTools;
import pl.com.galnolix.retail.loyalty.mplatform.crypto.TToolsCryptoMPlatform;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TRAD3Authorization {
  private String token;
  private String cryptoKeyString;
  private byte[] cryptoKey;

  public TRAD3Authorization(String token, String cryptoKey) {
    this.token = token;
    this.cryptoKeyString = cryptoKey;
    // The hex text is converted once here, so every later call reuses the same byte array, while
    // getKey still returns the original text.
    this.cryptoKey = TTools.hexString2Bytes(cryptoKey);
  }

  public String getToken() {
    return token;
  }

  public String getKey() {
    return cryptoKeyString;
  }

  public byte[] getCryptoKey() {
    return cryptoKey;
  }

  /**
   * Splits the token on dots and AES-decrypts the second segment, so for "a.b.c" it decrypts "b".
   * It reads "exp" as seconds since the epoch and multiplies by 1000 to get milliseconds, then
   * returns the day difference from now. Fewer than two segments, or any failure, returns 999999;
   * a missing "exp" fails in parseLong.
   */
  public int getTokenValidDays() {
    try {
      String tmp[] = this.token.split("\\.");
      if (tmp.length < 2) {
        return 999999;
      }
      String cypherText = tmp[1];
      String decondedToken = new String(TFROBTools.decryptAES(cypherText, cryptoKey));
      JSONObject json = new JSONObject(decondedToken);
      long expTime = Long.parseLong(json.optString("exp"));
      IDateTime tokenDate = TDateTimeFactory.createDateTime(expTime * 1000L);
      IDateTime currentDate = TDateTimeFactory.createDateTime();
      return tokenDate.diffInDays(currentDate);
    } catch (Exception ex) {
      return 999999;
    }
  }

  /**
   * The result comes from TToolsCryptoMPlatform.encryptAES with the same key bytes, and any
   * exception is rethrown as ERAD3ExceptionProtocol carrying its message.
   */
  public String encrypt(String data) throws ERAD3ExceptionProtocol {
    try {
      SecretKeySpec sks = new SecretKeySpec(cryptoKey, "AES");
      byte[] iv = new byte[16];
      IvParameterSpec ivSpec = new IvParameterSpec(iv);
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, sks, ivSpec);
      return TToolsCryptoMPlatform.encryptAES(data, cryptoKey);
    } catch (Exception e) {
      throw new ERAD3ExceptionProtocol("Błąd szyfrowania danych: " + e.getMessage());
    }
  }

  /**
   * Base64-decodes the input and decrypts it with AES/CBC/PKCS5Padding and an IV of 16 zero bytes.
   * The bytes are turned into a String with the platform default charset. A bad key length, bad
   * padding or bad Base64 ends up as ERAD3ExceptionProtocol.
   */
  public String decrypt(String data) throws ERAD3ExceptionProtocol {
    try {
      SecretKeySpec sks = new SecretKeySpec(cryptoKey, "AES");
      byte[] iv = new byte[16];
      IvParameterSpec ivSpec = new IvParameterSpec(iv);
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, sks, ivSpec);
      byte[] decrypted = cipher.doFinal(Base64.decodeBase64(data));
      return new String(decrypted);
    } catch (Exception e) {
      throw new ERAD3ExceptionProtocol("Błąd deszyfrowania danych: " + e.getMessage());
    }
  }

}
