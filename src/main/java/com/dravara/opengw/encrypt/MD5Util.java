/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex digits; %02x keeps leading zeros
 * and prints a negative byte such as -1 as ff.
 */
package com.dravara.opengw.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Util {
	public static String md5(String str) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
