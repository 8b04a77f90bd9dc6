/*
 * Wraps RSA encryption and SHA256withRSA signing over Base64 strings. Keys arrive as single-line
 * Base64 DER (X.509 for public keys, PKCS#8 for private ones) and are rebuilt on every call.
 * Encryption and decryption both go through doBlocks, which splits data longer than one RSA block
 * into chunks and joins the outputs. Signing and verifying work on the text's UTF-8 bytes.
 */
package com.dravara.opengw.encrypt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public class RSAUtils {
	private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

	// PKCS#1 填充占用的字节数
	private static final int PADDING_LENGTH = 11;

	public static String publicEncrypt(String publicKey, String data) throws Exception {
		PublicKey key = getPublicKey(publicKey);
		// Each plaintext chunk leaves room for padding: with a 1024-bit key, 128 - 11 = 117 bytes
		// per chunk.
		byte[] encrypted = doBlocks(Cipher.ENCRYPT_MODE, key, data.getBytes(StandardCharsets.UTF_8),
				keyLength(key) - PADDING_LENGTH);
		return Base64.getEncoder().encodeToString(encrypted);
	}

	public static String privateDecrypt(String privateKey, String data) throws Exception {
		PrivateKey key = getPrivateKey(privateKey);
		// Ciphertext is read back in whole key-length blocks (128 bytes for a 1024-bit key),
		// matching what publicEncrypt wrote.
		byte[] decrypted = doBlocks(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(data), keyLength(key));
		return new String(decrypted, StandardCharsets.UTF_8);
	}

	public static String privateKeySign(String privateKey, String data) throws Exception {
		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		signature.initSign(getPrivateKey(privateKey));
		signature.update(data.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(signature.sign());
	}

	public static boolean publicKeyVerify(String publicKey, String sign, String data) throws Exception {
		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		signature.initVerify(getPublicKey(publicKey));
		signature.update(data.getBytes(StandardCharsets.UTF_8));
		// Malformed Base64 in sign throws instead of returning false.
		return signature.verify(Base64.getDecoder().decode(sign));
	}

	private static PublicKey getPublicKey(String publicKey) throws Exception {
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
	}

	private static PrivateKey getPrivateKey(String privateKey) throws Exception {
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
	}

	private static int keyLength(Key key) {
		// Modulus bits rounded up to whole bytes: 1024 bits gives 128.
		return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
	}

	// 按密钥长度分段加解密
	private static byte[] doBlocks(int mode, Key key, byte[] data, int blockSize) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(mode, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 300-byte input in 117-byte chunks runs three times (117, 117, 66) and gives 384 bytes;
		// empty input gives no output. doFinal resets the cipher, so it can be reused for each
		// chunk.
		for (int offset = 0; offset < data.length; offset += blockSize) {
			out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
		}
		return out.toByteArray();
	}
}
