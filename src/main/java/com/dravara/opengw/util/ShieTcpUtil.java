/*
 * Sends one UTF-8 message over a plain socket and reads the reply until the peer closes.
 */
package com.dravara.opengw.util;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class ShieTcpUtil {
	// url 格式为 host:port
	public static String sendTcp(String url, String message) throws Exception {
		int colon = url.lastIndexOf(':');
		try (Socket socket = new Socket(url.substring(0, colon), Integer.parseInt(url.substring(colon + 1)))) {
			OutputStream out = socket.getOutputStream();
			out.write(message.getBytes(StandardCharsets.UTF_8));
			out.flush();
			// Half-closing tells the peer the request is complete, so a server that reads to end
			// of stream can answer.
			socket.shutdownOutput();
			return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
