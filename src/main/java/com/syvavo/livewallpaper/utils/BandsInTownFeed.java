/*
 * Downloads an XML feed in the background and turns each item element into an Event holding its
 * title, description and link. The constructor starts the request only when the network check
 * passes. On a non-empty success response, parseFeed fills the events list through a SAX handler,
 * and only then is ready set. The requesting flag is set while the request is outstanding and
 * cleared on either success or failure.
 */
package com.syvavo.livewallpaper.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BandsInTownFeed {
	private Context context;
	private NetworkStatus networkStatus;

	public class Event {
		private String title;
		private String description;
		private String link;

		public Event() {

		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setLink(String link) {
			this.link = link;
		}
	}

	/**
	 * These fields are shared with the SAX handler. currentEvent is the item being built, events
	 * collects finished items, and ready becomes true only after a non-empty response has been
	 * parsed.
	 */
	Event currentEvent;
	boolean ready = false;
	boolean requesting;
	ArrayList<Event> events = new ArrayList<Event>();

	public BandsInTownFeed(String url, Context context) {
		this.context = context;
		if (!requesting) {
			networkStatus = new NetworkStatus();
			if (networkStatus.isNetworkAvailable(this.context)) {
				requesting = true;
				AsyncHTTPClient.get(url, null, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable e, String responseBody) {
						super.onFailure(e, responseBody);
						requesting = false;
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						// A null or empty body leaves events empty and ready false.
						if (response != null && response.length() > 0) {
							parseFeed(response);
							setReady(true);
						}
						requesting = false;
					}
				});
			}
		}
	}
        public void setReady(boolean v) {
            ready = v;
        }

	/**
	 * Parse errors are only printed, and items completed before the error stay in events.
	 */
	private void parseFeed(String xmlString) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();

			SAXParser parser;

			parser = factory.newSAXParser();

			DefaultHandler dh = new DefaultHandler() {

				// outsideItem stays true until the first item start tag, so text of elements
				// before it is ignored. s collects the text of the element currently open.
				private boolean outsideItem = true;
				private String s = "";

				// external entities of the downloaded feed are never loaded
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			
				@Override
				public void startElement(String uri, String localName,
						String qName, Attributes attributes) {
					if (qName.equalsIgnoreCase("ITEM")) {
						outsideItem = false;
						currentEvent = new Event();
					}
				}

				@Override
				public void endElement(String uri, String localName,
						String qName) {
					// s is cleared at every end tag, so each field receives only the text gathered
					// since the previous end tag, trimmed of surrounding whitespace.
					if (!outsideItem) {
						if (qName.equalsIgnoreCase("DESCRIPTION")) {
							s = s.trim();
							currentEvent.setDescription(s);
						} else if (qName.equalsIgnoreCase("LINK")) {
							s = s.trim();
							currentEvent.setLink(s);
						} else if (qName.equalsIgnoreCase("TITLE")) {
							s = s.trim();
							currentEvent.setTitle(s);
						} else if (qName.equalsIgnoreCase("ITEM")) {
							// An item is added only at its own end tag, after its title,
							// description and link have been set.
							events.add(currentEvent);
						}
						s = "";
					}

				}
			
				@Override
				public void characters(char[] ch, int start, int length) {
					if (!outsideItem) {
						String chunk = new String(ch, start, length);
						// The parser may deliver one element's text in several chunks, so each
						// chunk is appended rather than assigned.
						s += chunk;
					}
				}
			};
			parser.parse(new InputSource(new StringReader(xmlString)), dh);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
