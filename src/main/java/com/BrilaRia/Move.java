/*
 * Records one turn: which side played, the word and where it starts, the tiles played, drawn or
 * swapped, the rack, the scores, and flags for skips, draw offers and answers, resignation and
 * game end. toString writes all nineteen fields in a fixed order, each followed by a comma.
 * GenerateMoveFromValues reads them back by index once that text is split, so both methods must
 * keep the same order.
 */
package com.BrilaRia;

import android.util.Log;

public class Move
{
	public Move() { }
	
	/**
	 * Every field is copied. The String fields are shared, which is harmless because Java strings
	 * are immutable.
	 */
	public Move(Move copyMove)
	{
		IsBlack = copyMove.IsBlack;
		PlayedWord = copyMove.PlayedWord;
		StartRow = copyMove.StartRow;
		StartCol = copyMove.StartCol;
		PlayedTiles = copyMove.PlayedTiles;
		DrawnTiles = copyMove.DrawnTiles;
		IsVertical = copyMove.IsVertical;
		CurrentRack = copyMove.CurrentRack;
		Score = copyMove.Score;
		WhiteTotalScore = copyMove.WhiteTotalScore;
		BlackTotalScore = copyMove.BlackTotalScore;
		IsSwapMove = copyMove.IsSwapMove;
		SwappedTiles = copyMove.SwappedTiles;
		IsSkip = copyMove.IsSkip;
		OfferDraw = copyMove.OfferDraw;
		DrawDenied = copyMove.DrawDenied;
		DrawAccepted = copyMove.DrawAccepted;
		Resign = copyMove.Resign;
		IsEndGame = copyMove.IsEndGame;
	}
	
    public boolean IsBlack;
    public String PlayedWord = "";
    public int StartRow;
    public int StartCol;
    public String PlayedTiles = "";
    public String DrawnTiles = "";
    public boolean IsVertical;
    public String CurrentRack = "";
    public int Score;
    public int WhiteTotalScore;
    public int BlackTotalScore;
    public boolean IsSwapMove;
    public String SwappedTiles = "";
    public boolean IsSkip;
    public boolean OfferDraw;
    public boolean DrawDenied;
    public boolean DrawAccepted;
    public boolean Resign;
    public boolean IsEndGame;
    
    @Override
	public String toString()
	{
		String returnString = "";
		// The order here matches the indexes in GenerateMoveFromValues, from IsBlack at 0 to
		// IsEndGame at 18. String fields must contain no comma, since one would shift every later
		// value and break the count of 19.
		returnString += IsBlack + ",";
		returnString += PlayedWord + ",";
		returnString += StartRow + ",";
		returnString += StartCol + ",";
		returnString += PlayedTiles + ",";
		returnString += DrawnTiles + ",";
		returnString += IsVertical + ",";
		returnString += CurrentRack + ",";
		returnString += Score + ",";
		returnString += WhiteTotalScore + ",";
		returnString += BlackTotalScore + ",";
		returnString += IsSwapMove + ",";
		returnString += SwappedTiles + ",";
		returnString += IsSkip + ",";
		returnString += OfferDraw + ",";
		returnString += DrawDenied + ",";
		returnString += DrawAccepted + ",";
		returnString += Resign + ",";
		returnString += IsEndGame + ",";
		
		return returnString;
	}
    
    public static Move GenerateMoveFromValues(String[] values)
	{
		//Return null if the values can't be parsed into a move
		if(values == null || values.length != 19)
		{
			// Unlike Message, a bad count returns null, so callers must check for null before
			// using the result.
			return null;
		}
		
		Move move = new Move();
		
		try
		{
			// Each flag is true only for "true" in any letter case; any other text, such as "1",
			// reads as false.
			move.IsBlack = (values[0].compareToIgnoreCase("true") == 0);
			move.PlayedWord = values[1];
			// Integer.parseInt throws NumberFormatException on empty or non-numeric text, for
			// example "" or "a5".
			move.StartRow = Integer.parseInt(values[2]);
			move.StartCol = Integer.parseInt(values[3]);
			move.PlayedTiles = values[4];
			move.DrawnTiles = values[5];
			move.IsVertical = (values[6].compareToIgnoreCase("true") == 0);
			move.CurrentRack = values[7];
			move.Score = Integer.parseInt(values[8]);
			move.WhiteTotalScore = Integer.parseInt(values[9]);
			move.BlackTotalScore = Integer.parseInt(values[10]);
			move.IsSwapMove = (values[11].compareToIgnoreCase("true") == 0);
			move.SwappedTiles = values[12];
			move.IsSkip = (values[13].compareToIgnoreCase("true") == 0);
			move.OfferDraw = (values[14].compareToIgnoreCase("true") == 0);
			move.DrawDenied = (values[15].compareToIgnoreCase("true") == 0);
			move.DrawAccepted = (values[16].compareToIgnoreCase("true") == 0);
			move.Resign = (values[17].compareToIgnoreCase("true") == 0);
			move.IsEndGame = (values[18].compareToIgnoreCase("true") == 0);
		}
		catch(Exception ex)
		{
			// Any parse failure is logged and gives null, so a caller never receives a half-filled
			// move.
			Log.e("BrilaRia",ex.toString());
			return null;
		}
		return move;
	}
}
