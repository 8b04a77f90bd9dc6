/*
 * Lists the gateway environments, each found by code through get; the TCP entry's address is
 * host:port with no scheme, the form ShieTcpUtil splits.
 */
package com.dravara.opengw.enmu;

// gateway 环境：编码、地址和gateway 公钥，均指向本机的替身gateway（stubs/gateway）
public enum ShieEnv {
	/**
	 * Qualified name needed: a constant may not name a later static field by simple name, and as a
	 * compile-time constant the key is already set here.
	 */
	TEST("test", "http://127.0.0.1:18080/opengw", ShieEnv.TEST_PUBLIC_KEY),
	TEST_WBS("test_wbs", "http://127.0.0.1:18080/opengw/wbs", ShieEnv.TEST_PUBLIC_KEY),
	TEST_TCP("test_tcp", "127.0.0.1:18081", ShieEnv.TEST_PUBLIC_KEY);

	private static final String TEST_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDfFXJGn7XG0C7yXc3j92ROTSamClF3/9r/llV3KdUolrueAloSkTHPvjasgqkJRy8flhWRqNjtiptuTYr4dRxTHuiW+KG21wwwlfgk8Xa3BwhQLjrGdho6rozt5w3ZMNtLxhOeW9pZfe0HZvDsBl+IS1QwBICnCOR/3UcdX+w0fwIDAQAB";

	private final String envCode;
	private final String url;
	private final String publicKey;

	ShieEnv(String envCode, String url, String publicKey) {
		this.envCode = envCode;
		this.url = url;
		this.publicKey = publicKey;
	}

	public String getEnvCode() {
		return envCode;
	}

	public String getUrl() {
		return url;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public static ShieEnv get(String envCode) {
		for (ShieEnv env : values()) {
			// Exact, case-sensitive match; an unknown or null code returns null, since equals is
			// called on the stored code.
			if (env.envCode.equals(envCode)) {
				return env;
			}
		}
		return null;
	}
}
