package com.BrilaRia;

import java.util.Comparator;

/**
 * Used to order a list of games by the last move of the game, newest first.
 * 
 */
public class GameOverComparer implements Comparator<Game> {

	
	@Override
	public int compare(Game lhs, Game rhs) 
	{
		// Operands are swapped so the newest game comes first. A null LastMoveDate throws.
		return rhs.LastMoveDate.compareTo(lhs.LastMoveDate);
	}
}
