package com.RenvaNo;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class GetGamesFeedParser extends BaseFeedParser
{

    protected GetGamesFeedParser(String feedUrl)
    {
        super(feedUrl);
    }

    /**
     * Downloads and parses the games feed. Results and errors both go to syncGamesService: a
     * SAXException means a parse error; any other exception, including a bad number in the feed,
     * is reported as an internet error.
     */
    public void getGames(SyncGames syncGamesService, String username)
    {
        // Create a new instance of the SAX parser
        SAXParserFactory saxPF = SAXParserFactory.newInstance();
        SAXParser saxP;
		
		try
		{
			saxP = saxPF.newSAXParser();
			
			// Don't resolve external entities in the downloaded feed
			try
			{
				XMLReader xmlR = saxP.getXMLReader();
				// Turns off fetching of external entities referenced in the feed; parsers without
				// these features keep their defaults.
				xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (SAXException featureExc)
			{
				// Parser doesn't offer these features; keep its defaults
			}
			
			// Create the Handler to handle each of the XML tags.
			GetGamesFeedHandler gameHandler = new GetGamesFeedHandler(syncGamesService, username);
			saxP.parse(this.getInputStream(), gameHandler);
		} 
		catch (org.xml.sax.SAXException parseExc)
		{
			syncGamesService.IndicateGameParsingError();
		}
		catch (Exception e)
		{
			syncGamesService.IndicateInternetError();
		}
    }
}
