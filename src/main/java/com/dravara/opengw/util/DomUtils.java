/*
 * Parses XML text with dom4j and reads or writes nodes found by XPath; an XPath that matches
 * nothing makes each lookup method throw NullPointerException.
 */
package com.dravara.opengw.util;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class DomUtils {
	public static Document getDocument(String xml) throws Exception {
		return DocumentHelper.parseText(xml);
	}

	// 取节点内的全部内容（XML 文本）
	public static String getLeafString(String xml, String xpath) throws Exception {
		Element element = (Element) getDocument(xml).selectSingleNode(xpath);
		StringBuilder content = new StringBuilder();
		// For <body><a>1</a>x</body> this returns <a>1</a>x: the children without the element's
		// own tags.
		for (Node node : element.content()) {
			content.append(node.asXML());
		}
		return content.toString();
	}

	public static String getSingleElementText(Document document, String xpath) {
		return document.selectSingleNode(xpath).getText();
	}

	public static void setSingleElementText(Document document, String xpath, String text) {
		document.selectSingleNode(xpath).setText(text);
	}
}
