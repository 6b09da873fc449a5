/*
 * Turns the games feed XML into Game objects, each with its moves and chat messages, and also
 * reads the user's rank, wins, draws and losses. It is driven as a SAX handler. startDocument
 * creates the text buffer. startElement reads attributes into a new Game, Move or Message, while
 * characters collects element text into the shared builder. endElement finishes chat messages and
 * games. endDocument hands either the error text or the collected games and stats to the SyncGames
 * callback. Move and chat elements are attached to currentGame, so a Game element must be opened
 * before any of them.
 */
package com.BrilaRia;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetGamesFeedHandler extends DefaultHandler
{
	/**
	 * Games in document order, each appended when its closing Game tag is seen. The same list is
	 * passed to OnCompletedGettingGames.
	 */
	public ArrayList<Game> gamesFound = new ArrayList<Game>();
	
	// Tags used in the user portion of the RestFul feed
	final static String USER = "user";
	/**
	 * All tag and attribute names here are compared with equalsIgnoreCase, so "R" and "r" both
	 * match.
	 */
	final static String RANK = "r";
	final static String DRAWS = "d";
	final static String LOSSES = "l";
	final static String WINS = "w";

	// Tags used in the Game portion of the RestFul feed
	final static String GAME = "Game";
	final static String GAMEID = "id";
	final static String PLAYERWHITE = "playerwhite";
	final static String PLAYERBLACK = "playerblack";
	final static String WHITESCORE = "whitescore";
	final static String BLACKSCORE = "blackscore";
	final static String OPPONENTRANK = "opponentrank";
	final static String GAMEOVER = "gameover";
	final static String PLAYERPOSTRANK = "playerpostrank";
	final static String REJECTED = "rejected";
	final static String ISRANKED = "isranked";
	final static String STARTDATE = "startdate";
	final static String LASTMOVEDATE = "lastmovedate";
	final static String WHITESTARTRACK = "whitestartrack";
	final static String BLACKSTARTRACK = "blackstartrack";
	
	// Tags used in Move portion of the RestFul feed within the Game portion
    final static String MOVE = "e";
    /**
     * The value of this attribute is one comma-delimited string of seven fields, parsed in
     * startElement.
     */
    final static String MOVEINFO = "m";
    final static String SWAPPEDTILES = "swappedtiles";
    /**
     * For the move flag attributes from here down only presence matters: the value is never read,
     * so isSkip='0' still marks the move as a skip.
     */
    final static String ISSKIP = "isSkip";
    final static String OFFERDRAW = "offerDraw";
    final static String DRAWDENIED = "drawDenied";
    final static String DRAWACCEPTED = "drawAccepted";
    final static String RESIGN = "resign";
    final static String ISENDGAME = "isEndGame";

	// Tags used in the Chat portion of the RestFul feed within the Game portion
	final static String CHAT = "c";
	/**
	 * The sender name is compared, ignoring case, with Username to decide who sent a chat line.
	 */
	final static String NAME = "n";
	final static String ADUNIT = "a";
	
	// used to decode date and time format
	static SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",  Locale.US);
	// variables used for parsing the RestFul elements
	private StringBuilder builder;
	/**
	 * Text of the ErrorMessage element, taken from builder at its closing tag.
	 */
	private String ErrorMessage;
	/**
	 * Once set, endDocument reports the error instead of the games.
	 */
	private boolean ErrorMessageDetected;
	/**
	 * The most recently opened game. It is never cleared, so once any Game has been opened every
	 * later closing tag takes the game branch of endElement.
	 */
	private Game currentGame;
	private Message currentMessage;
	// variables used to store the user information flowing in from rest call
	private int rank;
	private int wins;
	private int draws;
	private int losses;
	
	public GetGamesFeedHandler() { }

	// callback object used to notify caller of data loaded
	public SyncGames syncGamesService;
	// used to indicate whether messages in chat came from opponent or you
	String Username;
	
	/**
	 * The callback receives the final result in endDocument; the username decides player colour
	 * and chat direction.
	 */
	public GetGamesFeedHandler(SyncGames syncGamesService, String username) {
	    this.syncGamesService = syncGamesService;
	    this.Username = username;
	    this.ErrorMessageDetected = false;
	}
	
	/**
	 * Text is gathered into builder until a closing tag reads it. Only a chunk made of exactly
	 * one newline is skipped; whitespace inside other chunks is kept.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
	    super.characters(ch, start, length);
	    if (length == 1 && ch[start] == '\n') {
	        return;
	    }
	    // builder is first created in startDocument, so text can only arrive after that.
	    builder.append(ch, start, length);
	}


	@Override
	public void startElement(String namespace, String localName, String name, Attributes attributes) throws SAXException {
	    super.startElement(namespace, localName, name, attributes);
	    // Every stats attribute goes through Integer.parseInt; a non-numeric value throws
	    // NumberFormatException out of the parse.
	    if (localName.equalsIgnoreCase(USER)) {
	    	int size = attributes.getLength();
	        for (int i = 0; i < size; i++)
	        {
	        	String attrName = attributes.getLocalName(i);
	        	if (attrName.equalsIgnoreCase(RANK))
	        	{
	        		rank = Integer.parseInt(attributes.getValue(i));
	        	}
	        	else if (attrName.equalsIgnoreCase(DRAWS))
	        	{
	        		draws = Integer.parseInt(attributes.getValue(i));
	        	}
	        	else if (attrName.equalsIgnoreCase(LOSSES))
	        	{
	        		losses = Integer.parseInt(attributes.getValue(i));
	        	}
	        	else if (attrName.equalsIgnoreCase(WINS))
	        	{
	        		wins = Integer.parseInt(attributes.getValue(i));
	        	}
	        }
	    }
	    else if (localName.equalsIgnoreCase(GAME)) {
	    	// A fresh Game per Game element; the previous one was already added to gamesFound at
	    	// its closing tag.
	    	this.currentGame = new Game();
	    	this.currentGame.Type = GameType.Online;
	    	int size = attributes.getLength();
	        for (int i = 0; i < size; i++)
	        {
	        	String attrName = attributes.getLocalName(i);
	        	if (attrName.equalsIgnoreCase(GAMEID))
	        	{
	        		this.currentGame.ID = Integer.parseInt(attributes.getValue(i));
	        	}
	        	else if (attrName.equalsIgnoreCase(this.PLAYERWHITE))
	        	{
	        		this.currentGame.WhitePlayer = attributes.getValue(i);
	        	}
	        	else if (attrName.equalsIgnoreCase(this.PLAYERBLACK))
	        	{
	        		this.currentGame.BlackPlayer = attributes.getValue(i);
	        	}
	        	else if (attrName.equalsIgnoreCase(this.WHITESTARTRACK))
	        	{
	        		this.currentGame.WhiteStartRack = attributes.getValue(i);
	        	}
	        	else if (attrName.equalsIgnoreCase(this.BLACKSTARTRACK))
	        	{
	        		this.currentGame.BlackStartRack = attributes.getValue(i);
	        	}
	        	else if (attrName.equalsIgnoreCase(this.WHITESCORE))
	        	{
	        		this.currentGame.WhiteScore = Integer.parseInt(attributes.getValue(i));
	        	}
	        	else if (attrName.equalsIgnoreCase(this.BLACKSCORE))
	        	{
	        		this.currentGame.BlackScore = Integer.parseInt(attributes.getValue(i));
	        	}
	        	else if (attrName.equalsIgnoreCase(this.OPPONENTRANK))
	        	{
	        		this.currentGame.OpponentRank = Integer.parseInt(attributes.getValue(i));
	        	}
	        	else if (attrName.equalsIgnoreCase(this.GAMEOVER))
	        	{
	        		// Only the value 1 counts as true, so "0" or "2" both give false; the same
	        		// holds for rejected and isranked.
	        		this.currentGame.GameOver = Integer.parseInt(attributes.getValue(i)) == 1;
	        	}
	        	else if (attrName.equalsIgnoreCase(this.PLAYERPOSTRANK))
	        	{
	        		this.currentGame.PlayerRank = Integer.parseInt(attributes.getValue(i));
	        	}
	        	else if (attrName.equalsIgnoreCase(this.REJECTED))
	        	{
	        		this.currentGame.Rejected = Integer.parseInt(attributes.getValue(i)) == 1;
	        	}
	        	else if (attrName.equalsIgnoreCase(this.ISRANKED))
	        	{
	        		this.currentGame.IsRanked = Integer.parseInt(attributes.getValue(i)) == 1;
	        	}
	        	else if (attrName.equalsIgnoreCase(this.STARTDATE))
	        	{
	        		// A date that does not match the yyyy-MM-dd HH:mm:ss pattern falls back to the
	        		// current time instead of failing the parse.
	        		try {
						this.currentGame.FirstMoveDate = FORMATTER.parse(attributes.getValue(i));
					} catch (ParseException e) {
						this.currentGame.FirstMoveDate = new Date();
					}
	        	}
	        	else if (attrName.equalsIgnoreCase(this.LASTMOVEDATE))
	        	{
	        		try {
						this.currentGame.LastMoveDate = FORMATTER.parse(attributes.getValue(i));
					} catch (ParseException e) {
						this.currentGame.LastMoveDate = new Date();
					}
	        	}
	        }
	    } 
	    else if (localName.equalsIgnoreCase(MOVE)) {
	    	Move move = new Move();
	    	int size = attributes.getLength();
	        for (int i = 0; i < size; i++)
	        {
	        	String attrName = attributes.getLocalName(i);
	        	if (attrName.equalsIgnoreCase(MOVEINFO))
	        	{
	        		// For example "CAT,7,5,CAT,QRS,1,10" gives word CAT, row 7, column 5, played
	        		// tiles CAT, drawn tiles QRS, vertical true and score 10. A value with fewer
	        		// than seven fields throws ArrayIndexOutOfBoundsException.
	        		String[] moveElements = attributes.getValue(i).split(",");
	        		
	        		// "m" tag in RESTful service has this delimited format:
	        		// word, row, col, playedTiles, drawnTiles, isvertical, score
	        		move.PlayedWord = moveElements[0];
	        		move.StartRow = Integer.parseInt(moveElements[1]);
	        		move.StartCol = Integer.parseInt(moveElements[2]);
	        		move.PlayedTiles = moveElements[3];
	        		move.DrawnTiles = moveElements[4];
	        		move.IsVertical = Integer.parseInt(moveElements[5]) == 1;
	        		move.Score = Integer.parseInt(moveElements[6]);
	        	}
	        	else if (attrName.equalsIgnoreCase(SWAPPEDTILES))
	        	{
	        		// A swappedtiles attribute marks the move as a swap as well as storing the
	        		// tiles.
	        		move.IsSwapMove = true;
	        		move.SwappedTiles = attributes.getValue(i);
	        	}
	        	else if (attrName.equalsIgnoreCase(ISSKIP))
	        	{
	        		move.IsSkip = true;
	        	}
	        	else if (attrName.equalsIgnoreCase(OFFERDRAW))
	        	{
	        		move.OfferDraw = true;
	        	}
	        	else if (attrName.equalsIgnoreCase(DRAWDENIED))
	        	{
	        		move.DrawDenied = true;
	        	}
	        	else if (attrName.equalsIgnoreCase(DRAWACCEPTED))
	        	{
	        		move.DrawAccepted = true;
	        	}
	        	else if (attrName.equalsIgnoreCase(RESIGN))
	        	{
	        		move.Resign = true;
	        	}
	        	else if (attrName.equalsIgnoreCase(ISENDGAME))
	        	{
	        		move.IsEndGame = true;
	        	}
	        }
	        // The colour is read from the game before this move is appended to AllMoves.
	        move.IsBlack = !this.currentGame.IsWhiteMove();
	        this.currentGame.AllMoves.add(move);

	    }
	    else if (localName.equalsIgnoreCase(CHAT)) {
	    	// The message text is filled in at the closing chat tag from the characters gathered
	    	// in builder.
	    	this.currentMessage = new Message();
	    	int size = attributes.getLength();
	        for (int i = 0; i < size; i++)
	        {
	        	String attrName = attributes.getLocalName(i);
	        	if (attrName.equalsIgnoreCase(NAME))
	        	{
	        		// used to determine whether message was from opponent or user
	        		this.currentMessage.IsSentByOpponent = !attributes.getValue(i).equalsIgnoreCase(Username);
	        	}
	        }
	    }
	    else if (localName.equalsIgnoreCase("ErrorMessage")) {
	    	// Starting a fresh buffer here keeps earlier text out of the error message.
	    	this.builder = new StringBuilder();
	    }
	}


	@Override
	public void endElement(String namespace, String localName, String name) throws SAXException { 
	    super.endElement(namespace, localName, name);

	    // Closing tags are handled differently once a game has been opened; before that only
	    // ErrorMessage is acted on.
	    if (this.currentGame != null)
	    {
		    if (localName.equalsIgnoreCase(GAME)) {
		    	// The user is treated as black only when BlackPlayer equals Username ignoring
		    	// case; any other name, including a game where neither side matches, makes the
		    	// user white.
		    	if (this.currentGame.BlackPlayer.compareToIgnoreCase(Username) == 0)
		    	{
		    		this.currentGame.PlayerIsWhite = false;
		    	}
		    	else
		    	{
		    		this.currentGame.PlayerIsWhite = true;
		    	}
		    	this.gamesFound.add(this.currentGame);
		    }
		    else if (localName.equalsIgnoreCase(CHAT)) {
		    	// builder holds only the text since the previous closing tag, because it is reset
		    	// at the end of every endElement here. For that reason each chat gets its own
		    	// text.
		    	this.currentMessage.Text = builder.toString();
		    	if (this.currentMessage == null) 
		    		this.currentMessage = new Message();
		    	this.currentGame.Messages.add(this.currentMessage);
		    }
		    // This reset runs after every closing tag while a game is current, so text never
		    // carries over from one element to the next.
		    builder = new StringBuilder();
	    }
	    else if (localName.equalsIgnoreCase("ErrorMessage")) {
	    	// This branch is reached only while currentGame is still null, that is, before any
	    	// Game element.
	    	this.ErrorMessageDetected = true;
	    	this.ErrorMessage = builder.toString();
	    }
	}

	@Override
	public void startDocument() throws SAXException {
	    super.startDocument();
	    // Created here so characters and endElement always have a buffer.
	    builder = new StringBuilder();
	}

	@Override
	public void endDocument() throws SAXException { 
	    super.endDocument();
	    // The error path takes precedence: the games and stats gathered so far are not reported
	    // when an ErrorMessage was seen.
	    if (this.ErrorMessageDetected) {
	    	this.syncGamesService.IndicateServerErrorMessage(this.ErrorMessage);
	    }
	    else {
	    	this.syncGamesService.OnCompletedGettingGames(this.rank, this.wins, this.draws, this.losses, this.gamesFound);
	    }
	}
}
