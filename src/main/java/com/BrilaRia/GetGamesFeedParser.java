/*
 * Fetches the games feed from the URL held by BaseFeedParser and runs it through a namespace-aware
 * SAX parser with a GetGamesFeedHandler, which reports results itself. A SAXException becomes a
 * parsing error; any other exception, such as a stream failure or a number format error, becomes
 * an internet error.
 */
package com.BrilaRia;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class GetGamesFeedParser extends BaseFeedParser {
	protected GetGamesFeedParser(String feedUrl) {
		super(feedUrl);
	}

	public void getGames(SyncGames syncGamesService, String username) {
		
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// GetGamesFeedHandler matches on localName, which SAX fills only for a namespace-aware parser.
		spf.setNamespaceAware(true);
		SAXParser sp;
		
		try {
			sp = spf.newSAXParser();
			
			GetGamesFeedHandler handler = new GetGamesFeedHandler(syncGamesService, username);
		    sp.parse(this.getInputStream(), handler);
		}
		catch (SAXException e) {
			syncGamesService.IndicateGameParsingError();
		}
		catch (Exception e) {
			syncGamesService.IndicateInternetError();
		}
	}
}
