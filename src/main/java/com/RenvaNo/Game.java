package com.RenvaNo;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

// This class represents a game that two players are playing.  Ideally, the moves list contains all moves played
// up to this point in the game.
public class Game
{
    // Version of the save format written by toString().
    private static int SaveGameFormatVersion = 1;

	// This list contains all moves made so far in the game.
	public ArrayList<Move> AllMoves;
	
    // This list contains all messages that this user has had with his/her opponent.
	public ArrayList<Message> Messages;
	
    // This tracks the index of the last message that was viewed so we know when we need to show a new
	// message icon.
	public int LastMessageViewedIndex;
	
	// This holds the letters that were in the player's rack before he/she moved
	// the tiles into the "correct" order.
	public String PreviousRackOrder;
	
	public int ID;
    public GameType Type;
	public boolean PlayerIsWhite;
	public String WhitePlayer;
	public String BlackPlayer;
	public boolean IsRanked;
	public String WhiteStartRack;
	public String BlackStartRack;
	public int WhiteScore;
	public int BlackScore;
	private String OpponentName;
	public int OpponentRank;
	public int PlayerRank;
	
	public boolean GameOver;
    public boolean Rejected;
	
	// The dates of the most recent and the first move.
	public Date LastMoveDate;
	public Date FirstMoveDate;
	
	// This variable denotes if the game was ever accepted by the opponent or if it's just
	// been showing up as a new game.
	public boolean GameWasAccepted;

	public Game()
	{
		AllMoves = new ArrayList<Move>();
        Messages = new ArrayList<Message>();
        LastMessageViewedIndex = -1;
        PreviousRackOrder = "";
	}
	
	// Copy constructor.
	public Game(Game val)
	{
		ID = val.ID;
		Type = val.Type;
		PlayerIsWhite = val.PlayerIsWhite;
		WhitePlayer = val.WhitePlayer;
		BlackPlayer = val.BlackPlayer;
		IsRanked = val.IsRanked;
		WhiteStartRack = val.WhiteStartRack;
		BlackStartRack = val.BlackStartRack;
		WhiteScore = val.WhiteScore;
		BlackScore = val.BlackScore;
		OpponentName = val.OpponentName;
		OpponentRank = val.OpponentRank;
		PlayerRank = val.PlayerRank;
		GameOver = val.GameOver;
        Rejected = val.Rejected;
		LastMoveDate = val.LastMoveDate;
		FirstMoveDate = val.FirstMoveDate;
		GameWasAccepted = val.GameWasAccepted;
		
		AllMoves = new ArrayList<Move>();
		for(Move curMove : val.AllMoves)
			AllMoves.add(new Move(curMove));

        Messages = new ArrayList<Message>();
        for(Message curMessage : val.Messages)
            Messages.add(new Message(curMessage.Text, curMessage.IsSentByOpponent));

        LastMessageViewedIndex = val.LastMessageViewedIndex;
        
        PreviousRackOrder = val.PreviousRackOrder;
	}
	
	public Move GetLastMove()
	{
		return AllMoves.size() == 0 ? null : AllMoves.get(AllMoves.size() - 1);
	}
	
	// This returns true if it's white's move.
	public boolean IsWhiteMove()
	{
		return AllMoves.size() % 2 == 0;
	}
	
	// This returns true if it's currently this player's move in the game.
	public boolean IsPlayersMove()
	{
		return(IsWhiteMove() && PlayerIsWhite) ||
				(!IsWhiteMove() && !PlayerIsWhite);
	}
	
	// Returns the name of this Game's opponent's name.
	public String GetOpponentName()
	{
		return PlayerIsWhite ? BlackPlayer : WhitePlayer;
	}
	
    public String toString()
    {
        String str = "";
        
        // This string is written at the beginning of the file so that we can support 
        // future save file formats.
        str += SaveGameFormatVersion + ",";
        
        // ID
        str += ID + ",";
        
        // gameType
        str += Type.toString() + ",";
        
        // playerIsWhite
        str += PlayerIsWhite + ",";
        
        // whitePlayer
        str += WhitePlayer + ",";
        
        // blackPlayer
        str += BlackPlayer + ",";
        
        // whiteStartRack
        str += WhiteStartRack + ",";
        
        // blackStartRack
        str += BlackStartRack + ",";
        
        // whiteScore
        str += WhiteScore + ",";
        
        // blackScore
        str += BlackScore + ",";
        
        // opponentName
        str += OpponentName + ",";
        
        // opponentRank
        str += OpponentRank + ",";
        
        // playerRank
        str += PlayerRank + ",";
        
        // gameOver
        str += GameOver + ",";
        
        // rejected
        str += Rejected + ",";
        
        // isRanked
        str += IsRanked + ",";
        
        // firstMoveDate
        str += FirstMoveDate.toString() + ",";
        
        // lastMoveDate
        str += LastMoveDate.toString() + ",";
        
        // gameWasAccepted
        str += GameWasAccepted + ",";
        
        // PreviousRackOrder
        str += PreviousRackOrder + ",";
        
        // LastMessageViewedIndex
        str += LastMessageViewedIndex;
        
        // Now that all the basic Game information has been written, we start on the moves.
        str += "\nMOVES:\n";
        for(int ii = 0;ii < AllMoves.size();ii++)
        {
            str += AllMoves.get(ii).toString() + "\n";
        }
        str += "ENDMOVES\n";

        // All the messages between the players are after the moves.
        str += "MESSAGES:\n";
        for(int ii = 0;ii < Messages.size();ii++)
        {
        	str += Messages.get(ii).toString() + "\n";
        }
        str += "ENDMESSAGES\n";
        
        return str;
    }
    
    public static Game GenerateGameFromValues(String[] values)
    {
    	Game game;
    	
    	if(values == null || values.length != 21)
    		return null;
    	
    	game = new Game();
    	// Any failure while parsing the values makes loading this game return null
    	// instead of crashing.
    	try
    	{
	    	// GameSaveFormatVersion
	    	int saveFormatVersion = Integer.parseInt(values[0]);
	    	
	    	// If it's parsing a save game format that isn't the current version, then no
	    	// game is imported and the user is not notified.
	    	if(saveFormatVersion != Game.SaveGameFormatVersion)
	    		return null;
	    	
	    	// ID
	    	game.ID = Integer.parseInt(values[1]);
	    	
	    	// Type
	    	if(values[2].compareToIgnoreCase("Local") == 0)
	    		game.Type = GameType.Local;
	    	else
	    		game.Type = GameType.Online;
	    	
	    	// PlayerIsWhite
	    	game.PlayerIsWhite = values[3].compareToIgnoreCase("true") == 0;
	    	
	    	// WhitePlayer
	    	game.WhitePlayer = values[4];
	    	
	        // BlackPlayer
	    	game.BlackPlayer = values[5];
	        
	        // WhiteStartRack
	    	game.WhiteStartRack = values[6];
	        
	        // BlackStartRack
	    	game.BlackStartRack = values[7];
	        
	        // WhiteScore
	    	game.WhiteScore = Integer.parseInt(values[8]);
	        
	        // BlackScore
	    	game.BlackScore = Integer.parseInt(values[9]);
	        
	        // OpponentName
	    	game.OpponentName = values[10];
	        
	        // OpponentRank
	    	game.OpponentRank = Integer.parseInt(values[11]);
	        
	        // PlayerRank
	    	game.PlayerRank = Integer.parseInt(values[12]);
	        
	        // GameOver
	    	game.GameOver = values[13].compareToIgnoreCase("true") == 0;
	    	
	        // Rejected
	    	game.Rejected = values[14].compareToIgnoreCase("true") == 0;
	    	
	        // IsRanked
	    	game.IsRanked = values[15].compareToIgnoreCase("true") == 0;
	        
	        // FirstMoveDate, as Date.toString wrote it, with any zone name the device knows
	    	SimpleDateFormat savedDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
	    	Date firstMoveDate = savedDateFormat.parse(values[16]);
	    	game.FirstMoveDate = firstMoveDate;
	        
	        // LastMoveDate
	    	Date lastMoveDate = savedDateFormat.parse(values[17]);
	    	game.LastMoveDate = lastMoveDate;
	        
	        // gameWasAccepted
	    	game.GameWasAccepted = values[18].compareToIgnoreCase("true") == 0;
	        
	        // PreviousRackOrder
	    	game.PreviousRackOrder = values[19];
	        
	        // LastMessageViewedIndex
	    	game.LastMessageViewedIndex = Integer.parseInt(values[20]);
    	}
    	catch(Exception e)
    	{
    		Log.e("BrilaRia", "Failure to load game from values.");
    		game = null;
    	}
        
        return game;
    }
}
