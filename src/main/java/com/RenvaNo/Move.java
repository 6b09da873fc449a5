/*
 * Holds one game turn: the word and tiles placed, the position and direction, the score totals,
 * and flags for swap, skip, draw offers, resignation and end of game. toString writes the 19
 * fields joined with commas, and GenerateMoveFromValues reads 19 values back in the same index
 * order. The copy constructor duplicates a move field by field.
 */
package com.RenvaNo;

import android.util.Log;

public class Move {
	public String PlayedWord;
	public boolean IsBlack;
	public int StartRow;
	public int StartCol;
	public String PlayedTiles;
	public String DrawnTiles;
	public boolean IsVertical;
	public String CurrentRack;
	public int Score;
	public int WhiteTotalScore;
	public int BlackTotalScore;
	public boolean IsSwapMove;
	public String SwappedTiles;
	public boolean IsSkip;
	public boolean OfferDraw;
	public boolean DrawDenied;
	public boolean DrawAccepted;
	public boolean Resign;
	public boolean IsEndGame;
	
	/**
	 * The string fields start as "" rather than null, so toString writes empty slots instead of
	 * "null".
	 */
	public Move()
	{
		PlayedWord = "";
		PlayedTiles = "";
		DrawnTiles = "";
		CurrentRack = "";
		SwappedTiles = "";
	}
	
	/**
	 * Copies every field. The string fields share references with the source move.
	 */
	public Move(Move existingMove)
	{
		IsBlack = existingMove.IsBlack;
		PlayedWord = existingMove.PlayedWord;
		StartRow = existingMove.StartRow;
		StartCol = existingMove.StartCol;
		PlayedTiles = existingMove.PlayedTiles;
		DrawnTiles = existingMove.DrawnTiles;
		IsVertical = existingMove.IsVertical;
		CurrentRack = existingMove.CurrentRack;
		Score = existingMove.Score;
		WhiteTotalScore = existingMove.WhiteTotalScore;
		BlackTotalScore = existingMove.BlackTotalScore;
		IsSwapMove = existingMove.IsSwapMove;
		SwappedTiles = existingMove.SwappedTiles;
		IsSkip = existingMove.IsSkip;
		OfferDraw = existingMove.OfferDraw;
		DrawDenied = existingMove.DrawDenied;
		DrawAccepted = existingMove.DrawAccepted;
		Resign = existingMove.Resign;
		IsEndGame = existingMove.IsEndGame;
	}
	
	/**
	 * The field order here must match the indexes in GenerateMoveFromValues. Every value, the last
	 * one included, is followed by a comma, so the result always ends with ",".
	 */
	public String toString()
	{
		String result = "";
		result = result + IsBlack + ",";
		result = result + PlayedWord + ",";
		result = result + StartRow + ",";
		result = result + StartCol + ",";
		result = result + PlayedTiles + ",";
		result = result + DrawnTiles + ",";
		result = result + IsVertical + ",";
		result = result + CurrentRack + ",";
		result = result + Score + ",";
		result = result + WhiteTotalScore + ",";
		result = result + BlackTotalScore + ",";
		result = result + IsSwapMove + ",";
		result = result + SwappedTiles + ",";
		result = result + IsSkip + ",";
		result = result + OfferDraw + ",";
		result = result + DrawDenied + ",";
		result = result + DrawAccepted + ",";
		result = result + Resign + ",";
		result = result + IsEndGame + ",";
		return result;
	}
	
	public static Move GenerateMoveFromValues(String[] moveValues)
	{
		Move move = null;
		
		// Any count other than 19, or a null array, returns null without logging.
		if (moveValues != null && moveValues.length == 19)
		{
			move = new Move();
			try
			{
				// A flag is true only for "true" in any letter case; any other text reads as
				// false, not as an error.
				move.IsBlack = (moveValues[0].compareToIgnoreCase("true") == 0);
				move.PlayedWord = moveValues[1];
				move.StartRow = Integer.parseInt(moveValues[2]);
				move.StartCol = Integer.parseInt(moveValues[3]);
				move.PlayedTiles = moveValues[4];
				move.DrawnTiles = moveValues[5];
				move.IsVertical = (moveValues[6].compareToIgnoreCase("true") == 0);
				move.CurrentRack = moveValues[7];
				move.Score = Integer.parseInt(moveValues[8]);
				move.WhiteTotalScore = Integer.parseInt(moveValues[9]);
				move.BlackTotalScore = Integer.parseInt(moveValues[10]);
				move.IsSwapMove = (moveValues[11].compareToIgnoreCase("true") == 0);
				move.SwappedTiles = moveValues[12];
				move.IsSkip = (moveValues[13].compareToIgnoreCase("true") == 0);
				move.OfferDraw = (moveValues[14].compareToIgnoreCase("true") == 0);
				move.DrawDenied = (moveValues[15].compareToIgnoreCase("true") == 0);
				move.DrawAccepted = (moveValues[16].compareToIgnoreCase("true") == 0);
				move.Resign = (moveValues[17].compareToIgnoreCase("true") == 0);
				move.IsEndGame = (moveValues[18].compareToIgnoreCase("true") == 0);
			}
			catch (Exception e)
			{
				Log.e("BrilaRia", e.toString());
				// A number that fails to parse, or a null element, discards the whole move instead
				// of returning it half-filled.
				move = null;
			}
		}
		
		return move;
	}
}
