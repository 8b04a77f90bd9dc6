/*
 * Carries one gateway answer: a result code and description, the business content, and the
 * signature over the answer.
 */
package com.dravara.opengw.dto;

public class ResponseDto {
	/**
	 * The tests expect 0000 for success and 2006, 2007 or 5001 for failures.
	 */
	private String responseCode;

	private String responseDesc;

	// 业务报文，验签解密后为明文
	private String bizContent;

	private String sign;

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseDesc() {
		return responseDesc;
	}

	public void setResponseDesc(String responseDesc) {
		this.responseDesc = responseDesc;
	}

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
