/*
 * Parses the resource at a URI into a namespace-aware DOM, which the topic namespace reader needs
 * for its root namespace check; any failure becomes an IllegalStateException naming the URI.
 */
package com.sellefen.wsstar.notification.service.test;

import java.net.URI;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Test helper: reads an XML resource into a namespace-aware DOM document.
 */
public final class Util {

	private Util() {
	}

	public static Document convertFromUriToDocument(URI uri) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(uri.toString());
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read " + uri, e);
		}
	}
}
