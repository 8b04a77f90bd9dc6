package com.dravara.opengw.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravara.opengw.dto.RequestDto;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Collections;

import org.junit.Test;

public class ShieClientTest {
	private static final String XML = "<data><head><sign></sign></head><body><amount>12.50</amount><name>张三</name></body></data>";

	private final ShieClient client = new ShieClient();

	@Test
	public void md5SignedXmlVerifiesUntilTheBodyIsAltered() throws Exception {
		String key = "0123456789abcdefghijklmn";
		String signed = client.signXml(key, XML, ShieClient.MD5_SIGNATURE);
		assertTrue(client.verifyXml(key, signed, ShieClient.MD5_SIGNATURE));
		assertFalse(client.verifyXml(key, signed.replace("12.50", "12.51"), ShieClient.MD5_SIGNATURE));
	}

	@Test
	public void rsaSignedXmlVerifiesUntilTheBodyIsAltered() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keyPair = generator.generateKeyPair();
		String signed = client.signXml(encode(keyPair.getPrivate().getEncoded()), XML, ShieClient.RSA_SIGNATURE);
		String publicKey = encode(keyPair.getPublic().getEncoded());
		assertTrue(client.verifyXml(publicKey, signed, ShieClient.RSA_SIGNATURE));
		assertFalse(client.verifyXml(publicKey, signed.replace("张三", "李四"), ShieClient.RSA_SIGNATURE));
	}

	@Test
	public void unknownEnvironmentAnswers5001() throws Exception {
		assertEquals("5001", client.send(new RequestDto(), Collections.emptyMap(), "nosuch", "key").getResponseCode());
	}

	private static String encode(byte[] key) {
		return Base64.getEncoder().encodeToString(key);
	}
}
