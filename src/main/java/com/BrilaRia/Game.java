/*
 * Holds the state of one game and converts it to and from a saved text form. Whose turn it is
 * comes from how many moves are in AllMoves. toString writes one header line of 21 comma-joined
 * fields, then MOVES and MESSAGES sections. GenerateGameFromValues rebuilds only the header fields
 * from that line once it has been split. It accepts save format 1 or 2, and Error is what it
 * throws on bad input. The copy constructor builds new move and message lists, so the copy's lists
 * are not shared with the source.
 */
package com.BrilaRia;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * This class represents a single Words by Post game.
 * 
 */
public class Game {
	public Game()
	{
	}
	/**
	 * Each Move goes through its own copy constructor. Each Message is rebuilt from Text and
	 * IsSentByOpponent only, so no other Message state is carried over.
	 */
	public Game(Game otherGame)
	{
		ID = otherGame.ID;
		Type = otherGame.Type;
		PlayerIsWhite = otherGame.PlayerIsWhite;
		WhitePlayer = otherGame.WhitePlayer;
		BlackPlayer = otherGame.BlackPlayer;
		IsRanked = otherGame.IsRanked;
		WhiteStartRack = otherGame.WhiteStartRack;
		BlackStartRack = otherGame.BlackStartRack;
		WhiteScore = otherGame.WhiteScore;
		BlackScore = otherGame.BlackScore;
		OpponentName = otherGame.OpponentName;
		OpponentRank = otherGame.OpponentRank;
		PlayerRank = otherGame.PlayerRank;
		GameOver = otherGame.GameOver;
		Rejected = otherGame.Rejected;
		LastMoveDate = otherGame.LastMoveDate;
		FirstMoveDate = otherGame.FirstMoveDate;
		GameWasAccepted = otherGame.GameWasAccepted;
		AllMoves = new ArrayList<Move>();
		for(Move m : otherGame.AllMoves)
		{
			AllMoves.add(new Move(m));
		}
		Messages = new ArrayList<Message>();
		for(Message m : otherGame.Messages)
		{
			Messages.add(new Message(m.Text, m.IsSentByOpponent));
		}
		LastMessageViewedIndex = otherGame.LastMessageViewedIndex;
		PreviousRackOrder = otherGame.PreviousRackOrder;
	}
	
	public int ID;
	public GameType Type;
	public boolean PlayerIsWhite;
	public boolean IsRanked;
	public String WhitePlayer;
	public String WhiteStartRack;
	public int WhiteScore;
	public String BlackPlayer;
	public String BlackStartRack;
	public int BlackScore;
	/**
	 * Only serialized and parsed. GetOpponentName works it out from PlayerIsWhite and the two
	 * player names instead.
	 */
	private String OpponentName;
	public int OpponentRank;
	public int PlayerRank;
	public boolean GameOver;
	public boolean Rejected;
	public Date FirstMoveDate;
	public Date LastMoveDate;
	public boolean GameWasAccepted;
	public ArrayList<Move> AllMoves = new ArrayList<Move>();
	public ArrayList<Message> Messages = new ArrayList<Message>();
	/**
	 * -1 means no message viewed yet. GamesListAdapter compares it with the last message index to
	 * decide whether to show the chat indicator.
	 */
	public int LastMessageViewedIndex = -1;
	public String PreviousRackOrder = "";
	
	public Move GetLastMove()
	{
		if(AllMoves.size() == 0)return null;
		return AllMoves.get(AllMoves.size()-1);
	}
	
	public boolean IsWhiteMove()
	{
		// White moves when the move count is even. With 0 moves it is white's turn; with 3 moves
		// it is black's.
		return (AllMoves.size() % 2) == 0;
	}
	
	public boolean IsPlayersMove()
	{
		// True when the side to move matches the player's side. For example, PlayerIsWhite false
		// with 1 move made gives !true && !false, which is true.
		return ((IsWhiteMove() && PlayerIsWhite) || (!IsWhiteMove() && !PlayerIsWhite));
	}
	
	public String GetOpponentName()
	{
		if(PlayerIsWhite)return BlackPlayer;
		else return WhitePlayer;
	}

	/**
	 * Written as the first header field. On load, version 1 is also accepted but is read with the
	 * older date format.
	 */
	private static int SaveGameFormatVersion = 2;

	/**
	 * Has no time-zone token, and Locale.US keeps the day and month names in English whatever the
	 * device locale is.
	 */
	private static SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.US);

	/**
	 * The header line is 21 comma-joined fields with no escaping, and their order must match the
	 * indexes read in GenerateGameFromValues. A null Type or date makes this throw.
	 */
	public String toString()
	{
		StringBuilder val = new StringBuilder();
		val.append(SaveGameFormatVersion + ",");
		val.append(ID + ",");
		val.append(Type.toString() + ",");
		val.append(PlayerIsWhite + ",");
		val.append(WhitePlayer + ",");
		val.append(BlackPlayer + ",");
		val.append(WhiteStartRack + ",");
		val.append(BlackStartRack + ",");
		val.append(WhiteScore + ",");
		val.append(BlackScore + ",");
		val.append(OpponentName + ",");
		val.append(OpponentRank + ",");
		val.append(PlayerRank + ",");
		val.append(GameOver + ",");
		val.append(Rejected + ",");
		val.append(IsRanked + ",");
		val.append(df.format(FirstMoveDate) + ",");
		val.append(df.format(LastMoveDate) + ",");
		
		val.append(GameWasAccepted + ",");
		val.append(PreviousRackOrder + ",");
		val.append(LastMessageViewedIndex);
		val.append("\n");
		// Each move and each message takes one line from its own toString. The ENDMOVES and
		// ENDMESSAGES lines close the sections.
		val.append("MOVES:" + "\n");
		for(int i=0;i<AllMoves.size();i++)
		{
			val.append(AllMoves.get(i).toString() + "\n");
		}
		val.append("ENDMOVES" + "\n");
		val.append("MESSAGES:" + "\n");
		for(int i=0;i<Messages.size();i++)
		{
			val.append(Messages.get(i).toString() + "\n");
		}
		val.append("ENDMESSAGES" + "\n");
		
		return val.toString();
	}
	
	public static Game GenerateGameFromValues(String[] gameValues)
	{
		// Throws Error, not Exception, so a caller's catch(Exception) will not stop it.
		if(gameValues == null)throw new Error("gameValues was null.");
		// The count must equal the 21 header fields that toString writes.
		if(gameValues.length != 21)throw new Error("gameValues length (" + gameValues.length + ") was not correct.");
		Game val = new Game();
		try
		{
			boolean useOldDateParser = false;
			// Format 1 switches to the old date parser, format 2 uses df, and any other version
			// throws. That Error is not an Exception, so it skips the catch below and is never
			// logged.
			if(Integer.parseInt(gameValues[0]) != 1)
			{
				if(Integer.parseInt(gameValues[0]) == SaveGameFormatVersion)
				{
					//saved games are the current version!
				}
				else
				{
					throw new Error("SaveGameFormat was not correct.");
				}
			}
			else
			{
				//an older save game version stores dates with the time zone
				useOldDateParser = true;
			}
			val.ID = Integer.parseInt(gameValues[1]);
			// Any text other than "Local", in any case, becomes Online.
			if(gameValues[2].compareToIgnoreCase("Local") == 0)val.Type = GameType.Local;
			else val.Type = GameType.Online;
			// Only "true", ignoring case, gives true; anything else, including "null", gives
			// false.
			val.PlayerIsWhite = (gameValues[3].compareToIgnoreCase("true") == 0);
			val.WhitePlayer = gameValues[4];
			val.BlackPlayer = gameValues[5];
			val.WhiteStartRack = gameValues[6];
			val.BlackStartRack = gameValues[7];
			val.WhiteScore = Integer.parseInt(gameValues[8]);
			val.BlackScore = Integer.parseInt(gameValues[9]);
			val.OpponentName = gameValues[10];
			val.OpponentRank = Integer.parseInt(gameValues[11]);
			val.PlayerRank = Integer.parseInt(gameValues[12]);
			val.GameOver = (gameValues[13].compareToIgnoreCase("true") == 0);
			val.Rejected = (gameValues[14].compareToIgnoreCase("true") == 0);
			val.IsRanked = (gameValues[15].compareToIgnoreCase("true") == 0);
			
	        try 
	        {
	        	if(useOldDateParser)
	        	{
	        		// Format 1 dates include a zone name and are parsed in the default locale.
	        		SimpleDateFormat oldDF = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
	    			val.FirstMoveDate = oldDF.parse(gameValues[16]);
	    			val.LastMoveDate = oldDF.parse(gameValues[17]);
	        	}
	        	else
	        	{
	    			val.FirstMoveDate = df.parse(gameValues[16]);
	    			val.LastMoveDate = df.parse(gameValues[17]);
	        	}
			} 
	        catch (Exception e1) 
	        {
				try
				{
					// Fallback through the deprecated Date(String) parser. If that also throws,
					// both dates become the current time, so a bad date never stops the load.
					val.FirstMoveDate = new Date(gameValues[16]);
					val.LastMoveDate = new Date(gameValues[17]);
				}
				catch(Exception e2)
				{
					//don't let date parse failure break the load...just set it to now.
					val.FirstMoveDate = new Date();
					val.LastMoveDate = new Date();
				}
			}

			val.GameWasAccepted = (gameValues[18].compareToIgnoreCase("true") == 0);
			val.PreviousRackOrder = gameValues[19];
			val.LastMessageViewedIndex  = Integer.parseInt(gameValues[20]);
		}
		catch(Exception ex)
		{
			Log.e("BrilaRia","Failure to load game from values.");
			// Any failed integer parse, or other Exception in the fields above, is logged and
			// rethrown as an Error.
			throw new Error("Error reading a gameValue: " + ex.toString());
		}
		return val;
	}
}
