/*
 * Builds the text to sign: copies the map into a TreeMap, removes "sign" and writes JSON in sorted
 * key order.
 */
package com.dravara.opengw.encrypt;

import com.alibaba.fastjson.JSON;

import java.util.Map;
import java.util.TreeMap;

public class EncryptUtil {
	public static String sortParm(Map<String, Object> inputMap) {
		TreeMap<String, Object> map = new TreeMap<String, Object>(inputMap);
		if (map.get("sign") != null) {
			map.remove("sign");
		}
		return JSON.toJSONString(map);
	}
}
