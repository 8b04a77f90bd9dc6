/*
 * Posts one UTF-8 message over HTTP and returns the response body as UTF-8 text, optionally
 * through an HTTP proxy with Basic credentials. Proxy settings come from a map keyed by
 * ShieClient's PROXY_ constants.
 */
package com.dravara.opengw.util;

import com.dravara.opengw.client.ShieClient;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

public class ShieHttpUtil {
	// type 为 json 或 xml；proxyMap 为空时直连
	public static String doPost(String url, String message, int connectTimeout, int readTimeout, String type,
			Map<String, Object> proxyMap) throws Exception {
		Proxy proxy = Proxy.NO_PROXY;
		if (proxyMap != null) {
			// Host and port go through String.valueOf, so the port may be an Integer or a String;
			// a missing port becomes "null" and fails to parse.
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(String.valueOf(proxyMap.get(ShieClient.PROXY_HOST)),
					Integer.parseInt(String.valueOf(proxyMap.get(ShieClient.PROXY_PORT)))));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
		if (proxyMap != null && proxyMap.get(ShieClient.PROXY_USER) != null) {
			// A null password is joined as the text null.
			String user = proxyMap.get(ShieClient.PROXY_USER) + ":" + proxyMap.get(ShieClient.PROXY_PASSWORD);
			connection.setRequestProperty("Proxy-Authorization",
					"Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
		}
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		// Any type other than json is sent as text/xml.
		connection.setRequestProperty("Content-Type",
				("json".equals(type) ? "application/json" : "text/xml") + ";charset=utf-8");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(message.getBytes(StandardCharsets.UTF_8));
		}
		// A non-2xx status makes getInputStream throw, so callers get an exception rather than the
		// error body.
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
