/*
 * Static helpers for fetching text over HTTP and parsing XML into a DOM Document. Parsing goes
 * through parseSource, which parseString wraps around a StringReader. Both print any exception and
 * return null instead of throwing, so callers must check for a null Document. fetchUrl likewise
 * returns null on any failure or non-200 status.
 */
package com.valneno.reader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Usage:
 * 
 * Document document = Utilities.parseString(someString, true);
 * 
 * ...or:
 * 
 * org.xml.sax.InputSource input = new org.xml.sax.InputSource(myStream);
 * Document document = Utilities.parseSource(input, true);
 */
public class Utilities {

	private Utilities() { // can't be instantiated.
	}

	public static Document parseString(String xmlString, boolean namespaceAware) {
		Document doc = null;
		try {
			InputSource inputSource = new InputSource(new StringReader(xmlString));
			doc = parseSource(inputSource, namespaceAware);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return doc;
	}

	public static Document parseSource(InputSource xmlSource, boolean namespaceAware) {
		Document doc = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(namespaceAware);
			// Turns off external entities and external DTD loading; disableFeature ignores a
			// parser that rejects a feature, so parsing still goes ahead with that feature left as
			// it was.
			disableFeature(dbf, "http://xml.org/sax/features/external-general-entities");
			disableFeature(dbf, "http://xml.org/sax/features/external-parameter-entities");
			disableFeature(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(xmlSource);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * GETs the url and returns its body as UTF-8 text, or null when the request fails or does not
	 * answer 200.
	 */
	public static String fetchUrl(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url.replaceFirst("^https?://[^/]+", System.getProperty("app.server", "$0"))).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at end of stream, which ends the loop. Bytes are collected raw and
			// decoded as UTF-8 only once at the end, so a multi-byte character split across two
			// buffers stays intact.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	private static void disableFeature(DocumentBuilderFactory dbf, String feature) {
		try {
			dbf.setFeature(feature, false);
		}
		catch (ParserConfigurationException e) {
			// feature not supported by this parser implementation
		}
	}
	
	
	
}
