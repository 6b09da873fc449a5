package com.RenvaNo;

import java.util.Comparator;

// This class implements a comparator to compare two Game objects that are over
// and orders them by the last move date made, most recent first.
public class GameOverComparer implements Comparator<Game>
{
	@Override
	public int compare(Game game0, Game game1)
	{
		return game1.LastMoveDate.compareTo(game0.LastMoveDate);
	}
}
