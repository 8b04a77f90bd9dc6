/*
 * Checks ShieClient's XML signing round trips and its sends against a StandInGateway on loopback
 * ports. The sends must echo the business content, return the expected codes when keys do not
 * match, and work through a proxy. One client key pair serves all tests, and the gateway stops
 * after each test so the fixed ports can be reused.
 */
package com.dravara.opengw.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.dravara.opengw.dto.RequestDto;
import com.dravara.opengw.dto.ResponseDto;
import com.dravara.opengw.enmu.ShieEnv;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.StandInGateway;

public class ShieClientTest {
	private static final String DES_KEY = "0123456789abcdefghijklmn";
	/**
	 * Non-ASCII content checks that UTF-8 survives signing, transport and the echo.
	 */
	private static final String BODY = "<amount>12.50</amount><name>张三</name>";
	private static final String XML = "<data><head><sign></sign></head><body>" + BODY + "</body></data>";

	private static String privateKey;
	private static String publicKey;

	private final ShieClient client = new ShieClient(5000, 5000);
	private StandInGateway gateway;

	@BeforeClass
	public static void generateKeyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keyPair = generator.generateKeyPair();
		privateKey = Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded());
		publicKey = Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
	}

	@After
	public void stopGateway() throws Exception {
		// Tests that never start a gateway leave this null, since JUnit builds a new instance for
		// each test.
		if (gateway != null) {
			gateway.stop();
		}
	}

	private void startGateway(String gatewayKey, String clientPublicKey, int httpPort) throws Exception {
		gateway = new StandInGateway(gatewayKey, clientPublicKey, DES_KEY);
		// TCP stays on 18081, the port ShieEnv.TEST_TCP names.
		gateway.start(httpPort, 18081);
	}

	private static Map<String, Object> bizContent() {
		Map<String, Object> bizContent = new HashMap<>();
		bizContent.put("orderNo", "A0001");
		bizContent.put("remark", "张三的订单，请尽快发货");
		return bizContent;
	}

	@Test
	public void md5SignedXmlVerifiesUntilTheBodyIsAltered() throws Exception {
		String signed = client.signXml(DES_KEY, XML, ShieClient.MD5_SIGNATURE);
		assertTrue(client.verifyXml(DES_KEY, signed, ShieClient.MD5_SIGNATURE));
		assertFalse(client.verifyXml(DES_KEY, signed.replace("12.50", "12.51"), ShieClient.MD5_SIGNATURE));
	}

	@Test
	public void rsaSignedXmlVerifiesUntilTheBodyIsAltered() throws Exception {
		String signed = client.signXml(privateKey, XML, ShieClient.RSA_SIGNATURE);
		assertTrue(client.verifyXml(publicKey, signed, ShieClient.RSA_SIGNATURE));
		assertFalse(client.verifyXml(publicKey, signed.replace("张三", "李四"), ShieClient.RSA_SIGNATURE));
	}

	@Test
	public void unknownEnvironmentAnswers5001() throws Exception {
		assertEquals("5001", client.send(new RequestDto(), Collections.emptyMap(), "nosuch", "key").getResponseCode());
	}

	@Test
	public void jsonSendAnswersTheBusinessBack() throws Exception {
		startGateway(StandInGateway.privateKey(), publicKey, 18080);
		for (ResponseDto answer : new ResponseDto[] { client.send(new RequestDto(), bizContent(), ShieEnv.TEST, privateKey),
				client.send(new RequestDto(), bizContent(), "test", privateKey) }) {
			assertEquals("0000", answer.getResponseCode());
			assertEquals(bizContent(), JSON.parseObject(answer.getBizContent()));
		}
	}

	@Test
	public void xmlSendAnswersTheBodyBack() throws Exception {
		startGateway(StandInGateway.privateKey(), publicKey, 18080);
		for (String answer : new String[] { client.send(XML, "test_tcp", DES_KEY, ShieClient.MD5_SIGNATURE),
				client.send(XML, ShieEnv.TEST_WBS, privateKey, ShieClient.RSA_SIGNATURE),
				client.send(XML, "test_wbs", privateKey, ShieClient.RSA_SIGNATURE) }) {
			assertTrue(answer, answer.contains("<resultCode>0000</resultCode>") && answer.contains("<body>" + BODY + "</body>"));
		}
	}

	@Test
	public void anotherGatewayKeyFailsTheAnswersSignature() throws Exception {
		startGateway(privateKey, publicKey, 18080);
		assertEquals("2007", client.send(new RequestDto(), bizContent(), ShieEnv.TEST, privateKey).getResponseCode());
		assertTrue(client.send(XML, ShieEnv.TEST_WBS, privateKey, ShieClient.RSA_SIGNATURE).contains("<resultCode>2007</resultCode>"));
	}

	@Test
	public void anotherClientKeyFailsTheAnswersDecryption() throws Exception {
		startGateway(StandInGateway.privateKey(), ShieEnv.TEST.getPublicKey(), 18080);
		assertEquals("2006", client.send(new RequestDto(), bizContent(), ShieEnv.TEST, privateKey).getResponseCode());
	}

	@Test
	public void jsonSendGoesThroughTheProxy() throws Exception {
		startGateway(StandInGateway.privateKey(), publicKey, 18090);
		Map<String, Object> proxyMap = new HashMap<>();
		proxyMap.put(ShieClient.PROXY_HOST, "127.0.0.1");
		proxyMap.put(ShieClient.PROXY_PORT, 18090);
		ResponseDto answer = new ShieClient(5000, 5000, proxyMap).send(new RequestDto(), bizContent(), ShieEnv.TEST, privateKey);
		assertEquals("0000", answer.getResponseCode());
	}
}
