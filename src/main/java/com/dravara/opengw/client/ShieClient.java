/*
 * Sends requests to a gateway and checks the replies, in either JSON or XML form. On the JSON
 * path, the business map is turned into JSON, URL-encoded and encrypted with the environment's
 * public key. The request fields are then sorted and signed with the caller's private key and
 * posted over HTTP. The reply's signature is checked against the environment's public key before
 * its bizContent is decrypted. On the XML path, signXml signs /data/body into /data/head/sign, and
 * the message is sent as SOAP over HTTP or as raw XML over TCP; verifyXml then checks the reply.
 * All send methods share the timeouts and proxy map set at construction. A failed check is
 * reported as a result code, and every other exception reaches the caller.
 */
package com.dravara.opengw.client;

import com.alibaba.fastjson.JSON;
import com.dravara.opengw.dto.RequestDto;
import com.dravara.opengw.dto.ResponseDto;
import com.dravara.opengw.encrypt.DESedeUtil;
import com.dravara.opengw.encrypt.EncryptUtil;
import com.dravara.opengw.encrypt.RSAUtils;
import com.dravara.opengw.enmu.ShieEnv;
import com.dravara.opengw.util.DomUtils;
import com.dravara.opengw.util.ShieHttpUtil;
import com.dravara.opengw.util.ShieTcpUtil;
import com.dravara.opengw.util.SoapXmlConcatUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Map;

import org.dom4j.Document;

public class ShieClient {
	/**
	 * These are the values for signType. Only MD5_SIGNATURE is ever compared, so any other value,
	 * null included, takes the RSA branch in signXml and verifyXml.
	 */
	public static final String RSA_SIGNATURE = "RSA";
	public static final String MD5_SIGNATURE = "MD5";

	public static final String PROXY_HOST = "host";
	public static final String PROXY_PORT = "port";
	public static final String PROXY_USER = "user";
	public static final String PROXY_PASSWORD = "password";

	/**
	 * The same charset URL-encodes bizContent before encryption and URL-decodes it after
	 * decryption, so both directions agree.
	 */
	private static  final  String  encodeing = "utf-8";

	// 连接超时默认为50秒
	private int connectTimeout = 50000;

	// 读超时时间默认为50秒
	private int readTimeout = 50000;

	// 代理设置
	private Map<String, Object> proxyMap;

	/**
	 * Keeps the 50-second defaults, and proxyMap stays null.
	 */
	public ShieClient() {
	}

	/**
	 * These timeouts go only to ShieHttpUtil.doPost; the TCP branch of the XML send methods never
	 * receives them.
	 */
	public ShieClient(int connectTimeout, int readTimeout) {
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	/**
	 * The map is kept by reference, so the caller's later changes to it apply to later sends.
	 */
	public ShieClient(int connectTimeout, int readTimeout, Map<String, Object> proxyMap) {
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
		this.proxyMap = proxyMap;
	}

	/**
	 * 发送json格式消息
	 * 
	 * @param bizContent
	 *            业务参数字段
	 * @param env
	 *            请求gateway 环境
	 * @param requestDto
	 *            请求gateway 系统信息（不包含密钥信息）
	 * @param privatekey
	 *            请求方私钥 用于签名和解密
	 * @return 返回结果序列化出来的Dto 类对象
	 * @throws Exception
	 */
	public ResponseDto send(RequestDto requestDto, Map<String, Object> bizContent, ShieEnv env, String privatekey)
			throws Exception {
		// The order matters. bizContent is encrypted and set before the DTO is serialized for
		// signing, so the signature covers the ciphertext. sortParm drops any "sign" key, so a
		// sign left on a reused requestDto never enters the signed text.
		try {

			// 获取gateway 环境的公钥和地址
			String publicKey = env.getPublicKey();
			// env must be non-null, because its key and URL are read here.
			String url = env.getUrl();
			//业务报文进行url encode
			String bizBeforEnc = JSON.toJSONString(bizContent);
			// URL-encoding makes the JSON plain ASCII before encryption. For example, {"a":"b"}
			// becomes %7B%22a%22%3A%22b%22%7D.
			bizBeforEnc = URLEncoder.encode(bizBeforEnc,encodeing);
			// 得到被加密过后的生成的业务报文
			String encryptBiz = RSAUtils.publicEncrypt(publicKey, bizBeforEnc );
			// 设置到构造好的request 的bizContent 字段
			requestDto.setBizContent(encryptBiz);
			// 请求Dto 对象转成为JsonString 然后在转成Map 的数据类型
			String outStr = JSON.toJSON(requestDto).toString();
			// The DTO is round-tripped into a Map so sortParm can reorder its keys, so only the
			// fields this serialization emits are covered by the signature.
			Map<String, Object> msgMap = JSON.parseObject(outStr, Map.class);
			// 对Map 按照其中的key 值进行排序 然后按照json 格式进行拼接
			String outString = EncryptUtil.sortParm(msgMap);
			// 使用请求方私钥进行RSA签名
			String sign = RSAUtils.privateKeySign(privatekey, outString);
			// 设置签名字段
			requestDto.setSign(sign);
			// 重新拼接请求只要的json格式的字符串
			String requestMsg = JSON.toJSONString(requestDto);
			// 打印请求报文
			System.out.println(requestMsg);
			// 通过http发送请求报文
			String responseMsg = ShieHttpUtil.doPost(url, requestMsg, connectTimeout, readTimeout, "json", proxyMap);
			// 对响应的数据进行解析成对应的接口 Dto 对象
			ResponseDto responseDto = JSON.parseObject(responseMsg, ResponseDto.class);
			// 获取响应的签名字段
			String responseSign = responseDto.getSign();
			// 对响应的数据进行排序后重新拼接成json 字符串
			responseMsg = EncryptUtil.sortParm(JSON.parseObject(responseMsg, Map.class));
			// 使用环境公钥进行验签
			boolean verifyResult = RSAUtils.publicKeyVerify(publicKey, responseSign, responseMsg);
			// 验签结果判断
			if (true == verifyResult) {
				// 验签通过 后进行对相应类中的业务报文 进行解密 业务报文是通过私钥进行解密
				String responseBiz = responseDto.getBizContent();
				// Verification covers the reply while bizContent is still encrypted, and
				// decryption runs only after it passes. If decryption or decoding fails, the DTO
				// is returned with code 2006 instead of an exception, and its bizContent still
				// holds the ciphertext.
				try {
					// 私钥解密，失败时返回2006
					responseBiz = RSAUtils.privateDecrypt(privatekey, responseBiz);
					//进行url decode
					responseBiz = URLDecoder.decode(responseBiz,encodeing);
				} catch (Exception e) {
					// 解密失败
					responseDto.setResponseCode("2006");
					responseDto.setResponseDesc("报文解密失败!");
					return responseDto;
				}
				// 设置业务报文到 对应的返回的Dto 类中的bizContent 字段
				responseDto.setBizContent(responseBiz);
				// The gateway's own response code and description are kept; only bizContent is
				// replaced with the plaintext.
				return responseDto;
			} else {
				// 验签结果失败
				responseDto.setResponseCode("2007");
				// Code 2007 overwrites whatever code the gateway returned, and bizContent stays
				// encrypted.
				responseDto.setResponseDesc("签名认证失败!");
				return responseDto;
			}
		} catch (Exception e) {
			// Exceptions from any other step pass to the caller unchanged.
			throw e;
		}
	}

	/**
	 * 发送json格式消息
	 * 
	 * @param requestDto
	 *            请求gateway 系统信息（不包含密钥信息）
	 * @param bizContent
	 *            业务参数字段
	 * @param evn
	 *            请求gateway 环境
	 * @param privatekey
	 *            请求方私钥 用于签名和解密
	 * @return 返回结果序列化出来的Dto 类对象
	 * @throws Exception
	 */
	public ResponseDto send(RequestDto requestDto, Map<String, Object> bizContent, String evn, String privatekey)
			throws Exception {
		// Works like the ShieEnv overload, but first looks up the environment by its code. The DTO
		// made here is only returned when the lookup finds nothing; otherwise the parsed reply
		// replaces it.
		try {
			// 这里细节和前面的方法基本一致
			ResponseDto responseDto = new ResponseDto();
			ShieEnv sdkServerEnv = ShieEnv.get(evn);
			// 是否找到对应的环境如果没有直接返回信息
			if (sdkServerEnv == null) {
				responseDto.setResponseCode("5001");
				// For evn "test", the description reads 没有找到test环境对应的信息, and no request is sent.
				responseDto.setResponseDesc(MessageFormat.format("没有找到{0}环境对应的信息", evn));
				return responseDto;
			}
			//业务报文进行url encode
			String bizBeforEnc = JSON.toJSONString(bizContent);
			bizBeforEnc = URLEncoder.encode(bizBeforEnc,encodeing);
			// 通过公钥加密
			String encryptBiz = RSAUtils.publicEncrypt(sdkServerEnv.getPublicKey(),bizBeforEnc);
			requestDto.setBizContent(encryptBiz);
			String outStr = JSON.toJSON(requestDto).toString();
			Map<String, Object> msgMap = JSON.parseObject(outStr, Map.class);
			String outString = EncryptUtil.sortParm(msgMap);
			// 请求方私钥进行签名
			String sign = RSAUtils.privateKeySign(privatekey, outString);
			requestDto.setSign(sign);
			String requestMsg = JSON.toJSONString(requestDto);
			// 获取响应结果
			String responseMsg = ShieHttpUtil.doPost(sdkServerEnv.getUrl(), requestMsg, connectTimeout, readTimeout,
					"json", proxyMap);
			//通过fastjson 将字符串格式化成对应的dto 类对象
			responseDto = JSON.parseObject(responseMsg, ResponseDto.class);
			// 获取响应的签名字段
			String responseSign = responseDto.getSign();
			// The reply is re-sorted without its "sign" key, so this text matches what the gateway
			// signed.
			responseMsg = EncryptUtil.sortParm(JSON.parseObject(responseMsg, Map.class));
			// 进行公钥验签
			boolean verifyResult = RSAUtils.publicKeyVerify(sdkServerEnv.getPublicKey(), responseSign, responseMsg);
			if (true == verifyResult) {
				String responseBiz = responseDto.getBizContent();
				try {
					// 进行私钥的解密
					responseBiz = RSAUtils.privateDecrypt(privatekey, responseBiz);
					//进行url decode
					responseBiz = URLDecoder.decode(responseBiz,encodeing);
				} catch (Exception e) {
					responseDto.setResponseCode("2006");
					responseDto.setResponseDesc("报文解密失败!");
					return responseDto;
				}
				// 设置解密后的返回参数设置到对于的Dto 的bizContent 中
				responseDto.setBizContent(responseBiz);
				return responseDto;
			} else {
				responseDto.setResponseCode("2007");
				responseDto.setResponseDesc("签名认证失败!");
				return responseDto;
			}
		} catch (Exception e) {
			throw e;
		}
	}

	public String send(String requestXml, String evn, String privatekey, String signType) throws Exception {
		try {
			// An unknown environment code returns a fixed XML reply with resultCode 5001 and evn
			// in the description, instead of throwing.
			if (ShieEnv.get(evn) == null) {
				return MessageFormat.format("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
						+ "<data> <head>     <sign></sign> <resultCode>5001</resultCode>"
						+ "<resultInfoDesc>没有找到{0}环境对应的信息</resultInfoDesc></head> <body></body> </data> ", evn);
			}
			String url = ShieEnv.get(evn).getUrl();
			String requestMsg = null;
			String responseMsg = null;

			// 先签名
			requestMsg = signXml(privatekey, requestXml, signType);

			// 环境编码含有wbs的使用soap格式
			if (ShieEnv.get(evn).getEnvCode().contains("wbs")) {
				// For environment codes containing "wbs", the XML is wrapped for SOAP and posted
				// over HTTP, and the inner payload is read back from /soap:Envelope/soap:Body.
				// Otherwise the signed XML goes over TCP to the same URL.
				requestMsg = SoapXmlConcatUtil.concat(requestMsg);
				responseMsg = ShieHttpUtil.doPost(url, requestMsg, connectTimeout, readTimeout, "xml", proxyMap);
				responseMsg = DomUtils.getLeafString(responseMsg, "/soap:Envelope/soap:Body");
				// The extracted SOAP body still holds escaped markup; unescaping &gt; and &lt;
				// restores the XML so verifyXml can parse it.
				responseMsg = responseMsg.replace("&gt;", ">");
				responseMsg = responseMsg.replace("&lt;", "<");
			} else {
				responseMsg = ShieTcpUtil.sendTcp(url, requestMsg);
			}

			// 验签
			boolean verifyResult = verifyXml(MD5_SIGNATURE.equals(signType) ? privatekey : ShieEnv.get(evn).getPublicKey(), responseMsg, signType);
			if (true == verifyResult) {
				// Only a verified reply is returned; a failed check falls through to the fixed
				// 2007 reply below.
				return responseMsg;
			}
		} catch (Exception e) {
			throw e;
		}
		// This is the fixed reply for a failed signature check, in the same head/body layout as
		// the 5001 reply.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
				+ "<data> <head>     <sign></sign> <resultCode>2007</resultCode>"
				+ "<resultInfoDesc>签名认证失败!</resultInfoDesc></head> <body></body> </data> ";
	}

	/**
	 * Works like the overload above but takes the environment directly, so there is no 5001 reply;
	 * a null env throws.
	 */
	public String send(String requestXml, ShieEnv env, String privatekey, String signType) throws Exception {
		try {
			String url = env.getUrl();
			String requestMsg = null;
			String responseMsg = null;

			// 先签名
			requestMsg = signXml(privatekey, requestXml, signType);

			// 环境编码含有wbs的使用soap格式
			if (env.getEnvCode().contains("wbs")) {
				requestMsg = SoapXmlConcatUtil.concat(requestMsg);
				responseMsg = ShieHttpUtil.doPost(url, requestMsg, connectTimeout, readTimeout, "xml", proxyMap);
				responseMsg = DomUtils.getLeafString(responseMsg, "/soap:Envelope/soap:Body");
				responseMsg = responseMsg.replace("&gt;", ">");
				responseMsg = responseMsg.replace("&lt;", "<");
			} else {
				responseMsg = ShieTcpUtil.sendTcp(url, requestMsg);
			}

			// 验签
			boolean verifyResult = verifyXml(MD5_SIGNATURE.equals(signType) ? privatekey : env.getPublicKey(), responseMsg, signType);
			if (true == verifyResult) {
				return responseMsg;
			}
		} catch (Exception e) {
			throw e;
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
				+ "<data> <head>     <sign></sign> <resultCode>2007</resultCode>"
				+ "<resultInfoDesc>签名认证失败!</resultInfoDesc></head> <body></body> </data> ";
	}

	/**
	 * Signs only the text at /data/body, then parses the whole XML, writes the signature into
	 * /data/head/sign and returns the re-serialized document. verifyXml must read the same paths.
	 */
	public String signXml(String strPrivateKey, String requestXml, String signType) throws Exception {
		try {
			if (MD5_SIGNATURE.equals(signType)) {
				// MD5签名
				String strPlainVal = DomUtils.getLeafString(requestXml, "/data/body");
				// DESedeUtil.privateKeySign takes the MD5 of the body and encrypts it with the
				// shared key; it returns null if that fails.
				String strSign = DESedeUtil.privateKeySign(strPrivateKey, strPlainVal);
				Document requestDom = DomUtils.getDocument(requestXml);
				DomUtils.setSingleElementText(requestDom, "/data/head/sign", strSign);
				return requestDom.asXML();
			} else {
				// RSA签名
				String strPlainVal = DomUtils.getLeafString(requestXml, "/data/body");
				String strSign = RSAUtils.privateKeySign(strPrivateKey, strPlainVal);
				Document requestDom = DomUtils.getDocument(requestXml);
				DomUtils.setSingleElementText(requestDom, "/data/head/sign", strSign);
				return requestDom.asXML();
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Reads the sign from /data/head/sign and checks it against the body text at /data/body,
	 * mirroring signXml.
	 */
	public boolean verifyXml(String strKey, String responseXml, String signType) throws Exception {
		try {
			if (MD5_SIGNATURE.equals(signType)) {
				// MD5验签
				Document responseDom = DomUtils.getDocument(responseXml);
				String strSignVal = DomUtils.getSingleElementText(responseDom, "/data/head/sign");
				String strVerifyVal = DomUtils.getLeafString(responseXml, "/data/body");
				// The MD5 check re-signs the body with strKey and compares strings, so strKey must
				// equal the key that produced the signature.
				return DESedeUtil.privateKeyVerify(strKey, strSignVal, strVerifyVal);
			} else {
				// RSA验签
				Document responseDom = DomUtils.getDocument(responseXml);
				String strSignVal = DomUtils.getSingleElementText(responseDom, "/data/head/sign");
				String strVerifyVal = DomUtils.getLeafString(responseXml, "/data/body");
				return RSAUtils.publicKeyVerify(strKey, strSignVal, strVerifyVal);
			}
		} catch (Exception e) {
			throw e;
		}
	}

}
