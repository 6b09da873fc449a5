/*
 * Holds one score and whose it is, plus its drawing state: current position and alpha, starting at
 * the origin fully opaque, and a destination.
 */
package com.BrilaRia;

public class ScoreBubble
{
	public ScoreBubble(boolean isOpponentScore, int score)
	{
		IsOpponentScore = isOpponentScore;
		Score = score;
	}
	
	public float currentAlpha = 1.0f;
	public float currentX = 0;
	public float currentY = 0;
	
	public float destX;
	public float destY;
	
	public int Score;
	public boolean IsOpponentScore;
}
