package com.evdazo.f3.android.util;

import com.evdazo.f3.android.util.base.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 加解密。
 */
public class SecurityUtil {

	/**
	 * DES 解密 (DES/ECB/PKCS5Padding; the key is the first 8 bytes of key in UTF-8).
	 *
	 * @param cipherText Base64 of the encrypted bytes
	 * @return the decrypted UTF-8 text
	 */
	public static String desDecrypt(String cipherText, String key) throws Exception {
		// DESKeySpec reads only the first 8 bytes; a key shorter than 8 bytes in UTF-8 throws
		// InvalidKeyException.
		DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, secretKey);
		return new String(cipher.doFinal(Base64.decode(cipherText)), "UTF-8");
	}
}
