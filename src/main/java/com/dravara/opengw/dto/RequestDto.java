/*
 * Carries one outgoing request: encrypted business content plus the signature the gateway checks
 * with the client's public key.
 */
package com.dravara.opengw.dto;

public class RequestDto {
	// 加密后的业务报文
	private String bizContent;

	private String sign;

	public String getBizContent() {
		return bizContent;
	}

	public void setBizContent(String bizContent) {
		this.bizContent = bizContent;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
