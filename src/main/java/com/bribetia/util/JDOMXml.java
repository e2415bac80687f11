/*
 * Parses the XML stream into a JDOM document once, at construction. The stream is closed whether
 * parsing works or not, and a parse error becomes an IOException. loadelement then looks only at
 * the root's direct children.
 */
package com.bribetia.util;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 xml 配置（如 assets/config.xml），按名字取根节点下的子节点。
 */
public class JDOMXml {

	private Document doc;

	public JDOMXml(InputStream in) throws IOException {
		try {
			doc = new SAXBuilder().build(in);
		} catch (JDOMException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	/** 根节点下名为 name 的第一个子节点，没有时为 null */
	public Element loadelement(String name) {
		return doc.getRootElement().getChild(name);
	}
}
