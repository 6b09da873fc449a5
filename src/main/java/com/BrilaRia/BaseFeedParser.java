package com.BrilaRia;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Holds a feed's URL for the parsers that read it.
 */
public abstract class BaseFeedParser {
	private final URL feedUrl;

	protected BaseFeedParser(String feedUrl) {
		try {
			this.feedUrl = new URL(feedUrl);
		} catch (java.net.MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	protected InputStream getInputStream() throws IOException {
		return feedUrl.openConnection().getInputStream();
	}
}
