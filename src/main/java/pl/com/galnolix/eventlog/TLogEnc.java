/*
 * Encrypts log messages with AES into lowercase hex text and decrypts them back. One of the two
 * init methods must run first, or the cipher is still null. Both derive a 128-bit key with
 * PBKDF2WithHmacSHA1 over the fixed salt and 1024 iterations, and create the cipher that
 * encryptMsg and decryptMsg then reuse. initEncryption maps its password through createPass, while
 * initDecryption uses its argument as given. Decryption therefore yields the same key only when
 * passed the 8-letter string that createPass produced.
 */
package pl.com.galnolix.eventlog;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import pl.com.galnolix.encfile.EEncCryptException;
import pl.com.galnolix.encfile.TEncFileFactory;

public class TLogEnc {

	private char[] pass;
	/**
	 * The same bytes are used for every instance, so equal passwords always give equal keys.
	 */
	private byte[] salt = "SALT_PLACEHOLDER".getBytes();
	private SecretKeyFactory factory;
	private KeySpec spec;
    private SecretKey tmp;
    private Cipher cipher;

    private SecretKey key;
    
	public void initEncryption(String password) throws Exception {
		
		pass = createPass(password).toCharArray();
		
        factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		spec = new PBEKeySpec(pass, salt, 1024, 128);
        tmp = factory.generateSecret(spec);
        key = new SecretKeySpec(tmp.getEncoded(), "AES");
        cipher = Cipher.getInstance("AES");
	}
	
    public void initDecryption(String password) throws Exception 
    {
        pass = password.toCharArray();
        
        factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        spec = new PBEKeySpec(pass, salt, 1024, 128);
        tmp = factory.generateSecret(spec);
        key = new SecretKeySpec(tmp.getEncoded(), "AES");
        cipher = Cipher.getInstance("AES");
    }

	 public String encryptMsg(String message) throws Exception 
	 {
		 cipher.init(Cipher.ENCRYPT_MODE, key);
		 // The message bytes use the platform default charset; for example, ciphertext bytes 0x0A
		 // and 0xFF become "0aff".
		 return asHex(cipher.doFinal(message.getBytes()));
	 }
	 
	 public String decryptMsg(String secret) throws Exception
	 {
         byte[] raw, text;
         // The input's own bytes are loaded first, so if hex parsing or decryption throws, the
         // exception is swallowed and the input comes back unchanged.
         text = secret.getBytes();
         
         try {
        	 raw = asBytes(secret);
        	 cipher.init(Cipher.DECRYPT_MODE, key);
        	 text = cipher.doFinal(raw);
         }
         catch (Exception e) {
 		 }
         
         return new String(text);
	 }
	 
	
    private static String asHex (byte buf[]) 
    {
      StringBuffer strbuf = new StringBuffer(buf.length * 2);
      int i;
      
      for (i = 0; i < buf.length; i++) {
        if (((int) buf[i] & 0xff) < 0x10)
      	  strbuf.append("0");
        strbuf.append(Long.toString((int) buf[i] & 0xff, 16));
      }

      return strbuf.toString();
    }
    
    private static byte[] asBytes (String text) 
    {
      int i=0;
      // An odd length gets a leading zero, so "abc" parses as 0x0A, 0xBC, with even positions
      // filling the high nibble. A non-hex character makes Byte.parseByte throw.
      if (((text.length() % 2) == 1))
    	  text="0"+text;    		  
      byte buf[] = new byte[(text.length() / 2)];
      
      for(char c : text.toCharArray())
      {
    	  byte b = Byte.parseByte(String.valueOf(c),16);
    	  buf[i/2] |= b<<(i%2==0?4:0);
    	  i++;
      }
      
      return buf;
    }

	// Builds an 8-letter password from the digits of the encrypted input
	private static String createPass(String pass) throws EEncCryptException {
		String tmp = TEncFileFactory.encToolsBinaryEncryptToStr(true,
				"Blad polecenia SQL", "PCMarket dla Windows", pass.getBytes(), false);
		char[] dict = {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'};
		String result = "";
		tmp = new String(tmp);
		int size = tmp.length();
		
		// Pads to 48 characters so every index read below exists; any characters past 48 are
		// ignored.
		for(int k = size; k<48; k++)
			tmp += "0";
		
		for (int k = 0; k<8; k++)
		{
			// Each letter sums two three-digit numbers, read at positions 3k and 3k+24, modulo 26.
			// For example, "123" and "456" give 579 % 26 = 7, which is letter H.
			result += dict[(
			(
			((int)(tmp.charAt(3*k))-48)*100+((int)(tmp.charAt(3*k+1))-48)*10+((int)(tmp.charAt(3*k+2))-48)+
			((int)(tmp.charAt(3*k+24))-48)*100+((int)(tmp.charAt(3*k+25))-48)*10+((int)(tmp.charAt(3*k+26))-48)
			)%dict.length)];
		}
		
		return result;
	}
}
