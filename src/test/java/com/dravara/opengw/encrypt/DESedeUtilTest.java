/*
 * Checks DESedeUtil's encryption round trip, its text signing, and that its session password
 * decrypts with the configured key.
 */
package com.dravara.opengw.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DESedeUtilTest {
	private static final String KEY = "0123456789abcdefghijklmn";

	@Test
	public void encryptThenDecryptGivesTheTextBackOnlyWithTheKey() {
		String encrypted = DESedeUtil.encrypt(KEY, "plain text");
		assertEquals("plain text", DESedeUtil.decrypt(KEY, encrypted));
		// Decrypting with another key returns null instead of throwing.
		assertNull(DESedeUtil.decrypt("nmlkjihgfedcba9876543210", encrypted));
	}

	@Test
	public void signHoldsForTheTextOnly() {
		String sign = DESedeUtil.privateKeySign(KEY, "<a>1</a>");
		assertTrue(DESedeUtil.privateKeyVerify(KEY, sign, "<a>1</a>"));
		assertFalse(DESedeUtil.privateKeyVerify(KEY, sign, "<a>2</a>"));
	}

	@Test
	public void sessionPasswordDecryptsToRandomStringWithTheConfiguredKey() {
		String password = DESedeUtil.getSesionPassword();
		// The password decrypts to 24 letters or digits, and the one-argument decrypt agrees with
		// decrypting under KEY, so the configured key is KEY.
		assertTrue(DESedeUtil.decrypt(password).matches("[0-9a-zA-Z]{24}"));
		assertEquals(DESedeUtil.decrypt(password), DESedeUtil.decrypt(KEY, password));
	}
}
