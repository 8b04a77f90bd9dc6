/*
 * Starts a local StandInGateway with the key from its key file, the client's fresh public key and
 * a random DESede key shared by both sides. It then makes one JSON send and two XML sends. Each
 * result is printed, and the finally block stops the gateway even if a send throws.
 */
package com.dravara.opengw.client;

import com.alibaba.fastjson.JSON;
import com.dravara.opengw.dto.RequestDto;
import com.dravara.opengw.encrypt.DESedeUtil;
import com.dravara.opengw.enmu.ShieEnv;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import stub.StandInGateway;

// Example: sends the key=value arguments three ways to the stand-in gateway on ShieEnv's ports
public class ShieClientExample {
	public static void main(String[] args) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keyPair = generator.generateKeyPair();
		String privateKey = Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded());
		String desKey = DESedeUtil.randomString();
		StandInGateway gateway = new StandInGateway(StandInGateway.privateKey(),
				Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()), desKey);
		gateway.start(18080, 18081);
		try {
			Map<String, Object> bizContent = new LinkedHashMap<>();
			Document requestXml = DocumentHelper.parseText("<data><head><sign/></head><body/></data>");
			Element body = requestXml.getRootElement().element("body");
			for (String arg : args) {
				// Limit 2 keeps any later = in the value; an argument with no = throws
				// ArrayIndexOutOfBoundsException.
				String[] pair = arg.split("=", 2);
				bizContent.put(pair[0], pair[1]);
				// Each pair goes into the JSON map in argument order and becomes a child element
				// of the XML body.
				body.addElement(pair[0]).setText(pair[1]);
			}
			ShieClient client = new ShieClient();
			System.out.println(JSON.toJSONString(client.send(new RequestDto(), bizContent, ShieEnv.TEST, privateKey)));
			System.out.println(client.send(requestXml.asXML(), ShieEnv.TEST_TCP, desKey, ShieClient.MD5_SIGNATURE));
			System.out.println(client.send(requestXml.asXML(), ShieEnv.TEST_WBS, privateKey, ShieClient.RSA_SIGNATURE));
		} finally {
			gateway.stop();
		}
	}
}
