// Stand-in for the open gateway, for the tests and the example only: no real gateway can be reached from here.
// It verifies, decrypts and answers as a gateway does, on 127.0.0.1; the business behind it echoes what it gets.
package stub;

import com.alibaba.fastjson.JSON;
import com.dravara.opengw.client.ShieClient;
import com.dravara.opengw.dto.ResponseDto;
import com.dravara.opengw.encrypt.EncryptUtil;
import com.dravara.opengw.encrypt.RSAUtils;
import com.dravara.opengw.util.DomUtils;
import com.dravara.opengw.util.SoapXmlConcatUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public class StandInGateway {
	private final String privateKey;
	private final String clientPublicKey;
	private final String desKey;
	private final ShieClient xmlSigner = new ShieClient();
	private HttpServer http;
	private ServerSocket tcp;
	private Thread tcpServer;

	public StandInGateway(String privateKey, String clientPublicKey, String desKey) {
		this.privateKey = privateKey;
		this.clientPublicKey = clientPublicKey;
		this.desKey = desKey;
	}

	// the private key matching ShieEnv's public key
	public static String privateKey() throws IOException {
		return Files.readString(Path.of("stubs/gateway/gateway-private.key")).trim();
	}

	// tcpPort 0: HTTP only. Requests in proxy form are served too, so it can stand in for a proxy.
	public void start(int httpPort, int tcpPort) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
		http.createContext("/", exchange -> {
			try {
				String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				byte[] answer = (exchange.getRequestURI().getPath().endsWith("/wbs")
						? SoapXmlConcatUtil.concat(answerXml(DomUtils.getLeafString(request, "/soap:Envelope/soap:Body")))
						: answerJson(request)).getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, answer.length);
				exchange.getResponseBody().write(answer);
			} catch (Exception e) {
				exchange.sendResponseHeaders(500, -1);
			} finally {
				exchange.close();
			}
		});
		http.start();
		if (tcpPort > 0) {
			tcp = new ServerSocket(tcpPort, 50, InetAddress.getLoopbackAddress());
			tcpServer = new Thread(this::serveTcp);
			tcpServer.start();
		}
	}

	public void stop() throws IOException, InterruptedException {
		http.stop(0);
		if (tcp != null) {
			tcp.close();
			// the port is freed only once the accepting thread has left accept()
			tcpServer.join();
		}
	}

	private void serveTcp() {
		while (!tcp.isClosed()) {
			try (Socket socket = tcp.accept()) {
				String request = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				socket.getOutputStream().write(answerXml(request).getBytes(StandardCharsets.UTF_8));
			} catch (Exception e) {
				// closed by stop(), or the answer could not be signed
			}
		}
	}

	private String answerJson(String request) throws Exception {
		Map<String, Object> message = JSON.parseObject(request, Map.class);
		ResponseDto response = new ResponseDto();
		try {
			if (!RSAUtils.publicKeyVerify(clientPublicKey, (String) message.get("sign"), EncryptUtil.sortParm(message))) {
				throw new SecurityException("签名认证失败!");
			}
			String biz = URLDecoder.decode(RSAUtils.privateDecrypt(privateKey, (String) message.get("bizContent")), "utf-8");
			biz = JSON.toJSONString(JSON.parseObject(biz));
			response.setBizContent(RSAUtils.publicEncrypt(clientPublicKey, URLEncoder.encode(biz, "utf-8")));
			response.setResponseCode("0000");
			response.setResponseDesc("成功");
		} catch (Exception e) {
			response.setResponseCode("2007");
			response.setResponseDesc(e.getMessage());
		}
		response.setSign(RSAUtils.privateKeySign(privateKey, EncryptUtil.sortParm((Map<String, Object>) JSON.toJSON(response))));
		return JSON.toJSONString(response);
	}

	// MD5 signed with the DESede key, else RSA signed with the client's key; answered the same way
	private String answerXml(String request) throws Exception {
		String signType = ShieClient.MD5_SIGNATURE;
		String signKey = desKey;
		String result = "<resultCode>0000</resultCode><resultInfoDesc>成功</resultInfoDesc>";
		String body = "";
		try {
			if (!xmlSigner.verifyXml(desKey, request, signType)) {
				signType = ShieClient.RSA_SIGNATURE;
				signKey = privateKey;
				if (!xmlSigner.verifyXml(clientPublicKey, request, signType)) {
					throw new SecurityException();
				}
			}
			body = DomUtils.getLeafString(request, "/data/body");
		} catch (Exception e) {
			result = "<resultCode>2007</resultCode><resultInfoDesc>签名认证失败!</resultInfoDesc>";
		}
		return xmlSigner.signXml(signKey, "<data><head><sign/>" + result + "</head><body>" + body + "</body></data>", signType);
	}
}
