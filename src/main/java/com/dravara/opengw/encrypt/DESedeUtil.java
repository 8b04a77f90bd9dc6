/*
 * Encrypts and decrypts strings with Triple-DES (DESede) and returns Base64 text. It also builds
 * an MD5-then-encrypt signature and random session passwords. The one-argument encrypt and decrypt
 * use a main key read once from OPENGW_MAIN_SECRET_KEY when the class loads. Every other method
 * takes the key as a string and uses its UTF-8 bytes as the DESede key. Failures come back as null
 * or false instead of exceptions.
 */
package com.dravara.opengw.encrypt;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang.RandomStringUtils;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class DESedeUtil {
	/**
	 * 主秘钥
	 **/
	private static final String MAIN_SECRET_KEY = System.getenv("OPENGW_MAIN_SECRET_KEY");

	/**
	 * This 62-character alphabet is what randomString draws from.
	 */
	private static final String RANDOM_STRING = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	
	/** 
	* 加密 
	* @param String str :需要加密的字符串 
	* @return String 加密后的字符串 
	*/
	public static final String encrypt(String str) {
		// If OPENGW_MAIN_SECRET_KEY is unset, the key is null; key.getBytes then throws inside
		// encrypt's catch, and the result is null.
		return encrypt(MAIN_SECRET_KEY, str);
	}

	/** 
	* 加密 
	* @param String key : 密钥 
	* @param String str :需要加密的字符串 
	* @return String 加密后的字符串 
	*/
	public static final String encrypt(String key, String str){  
        String result = null;  
        try {
            // The key is read as UTF-8, but the plaintext uses the platform default charset, as
            // does new String in decrypt.
            SecretKey secretKey = new SecretKeySpec(key.getBytes("UTF-8"),"DESede");  
            // The bare name "DESede" selects the provider's default mode and padding
            // (ECB/PKCS5Padding in the standard JDK provider). Equal inputs under one key
            // therefore give equal output, and privateKeyVerify depends on that.
            Cipher enCipher = Cipher.getInstance("DESede");  
            enCipher.init(Cipher.ENCRYPT_MODE, secretKey);  
            byte[] encrypt = enCipher.doFinal(str.getBytes());  
            BASE64Encoder b64e = new BASE64Encoder();  
            result = b64e.encode(encrypt);  
        } catch (Exception ex) {  
        	// On any failure, result stays null and is returned as is.
        	ex.printStackTrace();
        }  
        return result;    
    }
	
	public static final String decrypt(String str) {
		return decrypt(MAIN_SECRET_KEY,str);
	}
	
	/**
	 * 解密
	 * 
	 * @param key : 密钥
	 * @param str :需要解密的字符串
	 * @return 解密后的字符串，失败时为null
	 */
	public static final String decrypt(String key, String str) {
		String result = null;  
		try { 
			SecretKey secretKey = new SecretKeySpec(key.getBytes("UTF-8"), "DESede");  
			Cipher deCipher = Cipher.getInstance("DESede");
			deCipher.init(Cipher.DECRYPT_MODE, secretKey);	
			// Any decoding, key or padding failure is swallowed, and null is returned.
			byte[] decrypt = deCipher.doFinal(new BASE64Decoder().decodeBuffer(str));  
			result = new String(decrypt);  
		} catch (Exception e) {  
		}  
		return result; 
	}
	
	/**
	 * The same key both signs and verifies: the signature is the MD5 of the text, encrypted with
	 * that key.
	 */
	public static String privateKeySign(String strPrivateKey, String strPlainVal) {
		try {
			String md5SignStr = MD5Util.md5(strPlainVal);
			return encrypt(strPrivateKey, md5SignStr);
		} catch (Exception e) {
			return null;
		}
	}
	
	public static boolean privateKeyVerify(String strPrivateKey, String strSignVal, String strVerifyVal) {
		try {
			String md5VerifyStr = MD5Util.md5(strVerifyVal);
			String desVerifyStr = encrypt(strPrivateKey, md5VerifyStr);
			// Recomputes the signature and compares strings. If encrypt returned null, equals
			// throws, and the catch turns that into false.
			return desVerifyStr.equals(strSignVal);
		} catch (Exception e) {
			return false;
		}
	}
	
	
	public static final String getSesionPassword(){
		String randomStr = randomString();
		// Returns the random 24-character string encrypted under the main key, not the plain
		// string.
		return encrypt(randomStr);
	}
	
	public static final String randomString(){
		// The arguments are count 24 and the index range 0 to 62 over the alphabet. letters and
		// numbers are false, so characters come only from the given array, chosen by SecureRandom.
		return RandomStringUtils.random(24, 0, RANDOM_STRING.length(), false, false, RANDOM_STRING.toCharArray(),
				new SecureRandom());
	}
	
	/**
	 * Runs a round trip with the main key: encrypt and decrypt a random string, then sign it and
	 * verify the signature.
	 */
	public static void main(String[] args) {
		String randomStr = randomString();
		System.err.println("加密前明文："+randomStr);
		String encrypt = encrypt(MAIN_SECRET_KEY, randomStr);
		String plain = decrypt(MAIN_SECRET_KEY, encrypt);
		System.err.println("解密后明文:"+plain);
		String signStr = privateKeySign(MAIN_SECRET_KEY, randomStr);
		boolean verifyResult = privateKeyVerify(MAIN_SECRET_KEY, signStr, randomStr);
		System.err.println("验签结果："+verifyResult);
	}
	
}
