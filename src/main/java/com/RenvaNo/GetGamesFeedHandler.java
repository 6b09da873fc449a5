/*
 * A SAX handler that turns a games XML feed into Game objects with their moves and chat messages,
 * plus the user's rank, wins, draws and losses. startDocument creates the text buffer and
 * startElement reads the attribute-only user, Game, move and chat tags. characters collects text,
 * and endElement finishes a game or chat message and resets the buffer. endDocument passes
 * everything to the SyncGames service given to the constructor. currentGame and currentMessage
 * carry state between callbacks, so move and chat tags must follow the start tag of their Game.
 * Names are matched by local name with case ignored.
 */
package com.RenvaNo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetGamesFeedHandler extends DefaultHandler 
{
	/**
	 * Receives the results in endDocument, which calls it without a null check, so it must be set
	 * before parsing ends.
	 */
	public SyncGames syncGamesService;
	/**
	 * Every Game whose end tag has been seen, in feed order.
	 */
	public ArrayList<Game> gamesFound = new ArrayList<Game>();
	/**
	 * Compared, ignoring case, with the black player's name and each chat sender's name to decide
	 * the user's side and who sent a message.
	 */
	String Username;
	
	/**
	 * Game being built from its start tag onward; move and chat tags attach to it.
	 */
	private Game currentGame;
	private Message currentMessage;
	/**
	 * Totals read from the user tag; they stay 0 if that tag or an attribute is absent.
	 */
	private int rank, draws, wins, losses;
	//STRING BUILDER grabs the string within tags like <w>string here</w>
	private StringBuilder builder;
	static final String USER = "user";
	static final String RANK = "r";
	static final String DRAWS = "d";
	static final String WINS = "w";
	static final String LOSSES = "l";
	
	static final String GAME = "Game";
	static final String GAMEID = "id";
	
	static final String PLAYERWHITE = "playerwhite";
	static final String PLAYERBLACK = "playerblack";
	static final String PLAYERPOSTRANK = "playerpostrank";
	static final String WHITESTARTRACK = "whitestartrack";
	static final String BLACKSTARTRACK = "blackstartrack";
	static final String WHITESCORE = "whitescore";
	static final String BLACKSCORE = "blackscore";
	static final String OPPONENTRANK = "opponentrank";
	static final String ISRANKED = "isranked";
	static final String STARTDATE = "startdate";
	static final String LASTMOVEDATE = "lastmovedate";
	static final String GAMEOVER = "gameover";
	static final String CHAT = "c";
	static final String NAME = "n";
	static final String REJECTED = "rejected";
	/**
	 * Tag name for one move; its "m" attribute carries the comma-separated move details.
	 */
	static final String MOVE = "e";
	static final String SWAPPEDTILES = "swappedtiles";
	static final String MOVEINFO = "m";
	static final String ADUNIT = "a";
	
	static final String RESIGN = "resign";
	static final String ISENDGAME = "isEndGame";
	static final String OFFERDRAW = "offerDraw";
	static final String ISSKIP = "isSkip";
	static final String DRAWDENIED = "drawDenied";
	static final String DRAWACCEPTED = "drawAccepted";
	

	public GetGamesFeedHandler()
	{
		
	}
	public GetGamesFeedHandler(SyncGames syncService, String username)
	{
		syncGamesService = syncService;
		Username = username;
	}
	
    /**
     * Shared by all handler instances for the start and last-move dates; it parses in the device's
     * default time zone.
     */
    static SimpleDateFormat FORMATTER =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException 
    {
       super.characters(ch, start, length);
       
       //White space between tags arrives as a single newline char.
       //Let's filter those out.
       if(length == 1 && ch[start] == '\n')
    	   return;
       
       //Let's deal with mult-part strings
       builder.append(ch, start, length);
    }
    
    @Override
    public void startElement(String uri, String localName, String name,Attributes attributes) throws SAXException 
    {
       super.startElement(uri, localName, name, attributes);
       
       //Let's figure out what type of tag we're starting
       if(localName.equalsIgnoreCase(USER))
       {
    	   //"user" tag only has attributes, handled here...

    	   int length = attributes.getLength();
           
           //loop through all the attributes looking for what we want
           for (int i = 0; i < length; i++) 
           {
        	  String attName = attributes.getLocalName(i);
        	  if(attName.equalsIgnoreCase(RANK))
        		  rank = Integer.parseInt(attributes.getValue(i));
        	  else
        	  if(attName.equalsIgnoreCase(DRAWS))
        		  draws = Integer.parseInt(attributes.getValue(i));
        	  else
        	  if(attName.equalsIgnoreCase(LOSSES))
        		  losses = Integer.parseInt(attributes.getValue(i));
        	  else
        	  if(attName.equalsIgnoreCase(WINS))
        		  wins = Integer.parseInt(attributes.getValue(i));
           }
       }
       else
       if(localName.equalsIgnoreCase(GAME))
       {
    	  //"game" tag is only attributes, handled here...
    	  currentGame = new Game();
    	  // Every game from this feed is marked online, so local-game wording elsewhere never
    	  // applies to it.
    	  currentGame.GameType = GameType.Online;
    	  
    	  int length = attributes.getLength();
          
          //loop through all the attributes looking for what we want
          for (int i = 0; i < length; i++) 
          {
       	      String attName = attributes.getLocalName(i);
	     	  if(attName.equalsIgnoreCase(GAMEID))
	     		  currentGame.ID = Integer.parseInt(attributes.getValue(i));
	     	  else
	     	  if(attName.equalsIgnoreCase(PLAYERWHITE))
	     	  {
	     		  currentGame.WhitePlayer = attributes.getValue(i);
	     	  }
	     	  else
	     	  if(attName.equalsIgnoreCase(PLAYERBLACK))
	     	  {
	     		  currentGame.BlackPlayer = attributes.getValue(i);
	     	  }
	     	  else
	     	  if(attName.equalsIgnoreCase(WHITESTARTRACK))
	     		  currentGame.WhiteStartRack = attributes.getValue(i);
	     	  else
	     	  if(attName.equalsIgnoreCase(BLACKSTARTRACK))
	     		  currentGame.BlackStartRack = attributes.getValue(i);
	     	  else
	     	  if(attName.equalsIgnoreCase(WHITESCORE))
	     		  currentGame.WhiteScore = Integer.parseInt(attributes.getValue(i));
	     	  else
	     	  if(attName.equalsIgnoreCase(BLACKSCORE))
	     		  currentGame.BlackScore = Integer.parseInt(attributes.getValue(i));
	     	  else
	     	  if(attName.equalsIgnoreCase(OPPONENTRANK))
	     		  currentGame.OpponentRank = Integer.parseInt(attributes.getValue(i));
	     	  else
	     	  if(attName.equalsIgnoreCase(GAMEOVER))
	     	  {
	     		  // Only the value 1 sets the flag; any other integer clears it, and a non-integer
	     		  // throws.
	     		  if(Integer.parseInt(attributes.getValue(i)) == 1)
	     			  currentGame.GameOver = true;
	     		  else
	     			  currentGame.GameOver = false;
	     	  }
	     	  else
	     	  if(attName.equalsIgnoreCase(PLAYERPOSTRANK))
	     		  currentGame.PlayerRank = Integer.parseInt(attributes.getValue(i));
	     	  else
	     	  if(attName.equalsIgnoreCase(REJECTED))
	     	  {
	     		  if(Integer.parseInt(attributes.getValue(i)) == 1)
	     			  currentGame.Rejected = true;
	     		  else
	     			  currentGame.Rejected = false;
	     	  }
	     	  else
	     	  if(attName.equalsIgnoreCase(ISRANKED))
	     	  {
	     		  if(Integer.parseInt(attributes.getValue(i)) == 1)
	     			  currentGame.IsRanked = true;
	     		  else
	     			  currentGame.IsRanked = false;
	     	  }
	     	  else
	     	  if(attName.equalsIgnoreCase(STARTDATE))
	     	  {
	     		  // An unreadable start date falls back to the current time.
	     		  try
	     		  {
	     			 String dateStr = attributes.getValue(i);
		     		  currentGame.FirstMoveDate = FORMATTER.parse(dateStr);
	     		  }
	     		  catch(ParseException exc)
	     		  {
	     			currentGame.FirstMoveDate = new Date(); 
	     		  }
	     	  }
	     	  else
		      if(attName.equalsIgnoreCase(LASTMOVEDATE))
		      {
	     		  // An unreadable last-move date also becomes the current time, so the game looks
	     		  // as if it was just played.
	     		  try
	     		  {
		     		  currentGame.LastMoveDate = FORMATTER.parse(attributes.getValue(i));
	     		  }
	     		  catch(ParseException exc)
	     		  {
	     			currentGame.LastMoveDate = new Date(); 
	     		  }
		      }
          }
       }
       else
       if(localName.equalsIgnoreCase(MOVE))
       {
     	  //"MOVE" tag is only attributes, handled here...
     	  Move currentMove = new Move();
    	  
     	  int length = attributes.getLength();
           
           //loop through all the attributes looking for what we want
           for (int i = 0; i < length; i++) 
           {
        	   String attName = attributes.getLocalName(i);
	     	   if(attName.equalsIgnoreCase(MOVEINFO))
	     	   {
	     		   String moveInfo = attributes.getValue(i);
	     		   // Splits into seven fields: word, row, column, played tiles, drawn tiles,
	     		   // vertical flag (1 means vertical) and score; e.g. "CAT,7,7,CAT,QRS,0,10" is a
	     		   // horizontal word at row 7, column 7 scoring 10, and fewer fields throw.
	     		   String[] info = moveInfo.split(",");
	     		   currentMove.PlayedWord = info[0];
	     		   currentMove.StartRow = Integer.parseInt(info[1]);
	     		   currentMove.StartCol = Integer.parseInt(info[2]);
	     		   currentMove.PlayedTiles = info[3];	     		   
	     		   currentMove.DrawnTiles = info[4];
	     		   
	     		   if(Integer.parseInt(info[5]) == 1)
	     			   currentMove.IsVertical = true;
	     		   else
	     			   currentMove.IsVertical = false;
	     		   
	     		   currentMove.Score = Integer.parseInt(info[6]);
	     	   }
	     	  else
	     	   if(attName.equalsIgnoreCase(SWAPPEDTILES))
	     	   {
	     		   currentMove.IsSwapMove = true;
	     		   currentMove.SwappedTiles = attributes.getValue(i);
	     	   }
	     	  else
	     	   if(attName.equalsIgnoreCase(ISSKIP))
	     	   {
	     		   // For these flags only the attribute's presence counts; its value is never
	     		   // read.
	     		   currentMove.IsSkip = true;
	     	   }
	     	  else
	     	   if(attName.equalsIgnoreCase(OFFERDRAW))
	     	   {
	     		   currentMove.OfferDraw = true;
	     	   }
	     	  else
	     	   if(attName.equalsIgnoreCase(DRAWDENIED))
	     	   {
	     		   currentMove.DrawDenied = true;
	     	   }
	     	  else
	     	   if(attName.equalsIgnoreCase(DRAWACCEPTED))
	     	   {
	     		   currentMove.DrawAccepted = true;
	     	   }
	     	  else
	     	   if(attName.equalsIgnoreCase(RESIGN))
	     	   {
	     		   currentMove.Resign = true;
	     	   }
	     	  else
	     	   if(attName.equalsIgnoreCase(ISENDGAME))
	     	   {
	     		   currentMove.IsEndGame = true;
	     	   }
           }  
           
           // The colour comes from the game's move state before this move is added, so moves must
           // appear in the feed in play order.
           currentMove.IsBlack = !currentGame.IsWhiteMove();
           
     	   currentGame.AllMoves.add(currentMove);
       }
       else
       if(localName.equalsIgnoreCase(CHAT))
       {
          //Get the message info (sender's name)
     	  //"CHAT" tag is only attributes, handled here...
     	  currentMessage = new Message();
           
     	  int length = attributes.getLength();
           
           //loop through all the attributes looking for what we want
           for (int i = 0; i < length; i++) 
           {
        	   String attName = attributes.getLocalName(i);
	     	   if(attName.equalsIgnoreCase(NAME))
	     	   {
	     		   // A sender name that differs from the user's, ignoring case, marks the message
	     		   // as the opponent's.
	     		   currentMessage.IsSentByOpponent = !attributes.getValue(i).equalsIgnoreCase(Username);
	     	   }
           }     	     	   
       }
    }
    
    @Override
    public void endElement(String uri, String localName, String name) throws SAXException 
    {
      super.endElement(uri, localName, name);
      // End tags that come before any Game start tag are ignored entirely.
      if(currentGame != null)
      {
	      //Deal with end of Game tags
    	  if (localName.equalsIgnoreCase(GAME)) 
          {
    		  // A black player name equal to the user's, ignoring case, makes the user black; any
    		  // other name, including one matching neither player, makes the user white.
    		  if(currentGame.BlackPlayer.compareToIgnoreCase(Username) == 0)
    		  {
    			  currentGame.PlayerIsWhite = false;
    		  }
    		  else
    		  {
    			  currentGame.PlayerIsWhite = true;    			  
    		  }
    		  
        	 gamesFound.add(currentGame);
          } 
          else
	      //Deal with end of Chat tags
    	  if (localName.equalsIgnoreCase(CHAT)) 
          {
        	 // The buffer is reset after every end tag once a game has started, so it holds only
        	 // this chat tag's own text.
        	 currentMessage.Text = builder.toString();
        	 if(currentMessage == null)
        		 currentMessage = new Message();
        	 
        	 currentGame.Messages.add(currentMessage);
          } 
          
          //Clear the builder...
          builder=new StringBuilder();
      }
    }
    
    @Override
    public void startDocument() throws SAXException 
    {
      // characters appends to the buffer, so it has to exist before any text arrives, and
      // startDocument is the first callback.
      super.startDocument();
      
      //Initialize the builder
      builder = new StringBuilder();
    }
    
    @Override
    public void endDocument() throws SAXException 
    {
      super.endDocument();
      
      //Hand the parsed results to the sync service
      syncGamesService.OnCompletedGettingGames(rank, wins, draws, losses, gamesFound);
    }

}
