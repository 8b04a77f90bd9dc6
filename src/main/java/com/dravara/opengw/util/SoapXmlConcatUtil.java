/*
 * Wraps a message in a SOAP 1.1 Envelope and Body; a message <a/> is written out as &lt;a/&gt;.
 */
package com.dravara.opengw.util;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;

public class SoapXmlConcatUtil {
	private static final String SOAP_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";

	// 报文转义后作为文本放入 soap:Body
	public static String concat(String xml) {
		Document document = DocumentHelper.createDocument();
		document.addElement("soap:Envelope", SOAP_NAMESPACE).addElement("soap:Body", SOAP_NAMESPACE).addText(xml);
		return document.asXML();
	}
}
