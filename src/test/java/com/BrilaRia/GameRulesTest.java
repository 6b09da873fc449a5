/*
 * Checks rules that sit outside the board's touch handling: the bag's letter counts and dealing,
 * the default settings values, and the end of a game when a player goes out with the bag empty.
 * The last test builds a hand-off game whose stored moves have already drained the bag. It then
 * opens that game and plays white's final tile.
 */
package com.BrilaRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;

import standin.AndroidHost;

public class GameRulesTest extends HostedTest {
	/**
	 * Draws every tile and sorts them, so the random draw order does not matter to the counts or
	 * to the later subList cuts.
	 */
	private static List<String> emptyBag(TilesBag bag) {
		List<String> tiles = new ArrayList<String>();
		while (bag.GetRemainingCount() > 0) {
			tiles.add(bag.DrawTile());
		}
		Collections.sort(tiles);
		return tiles;
	}

	@Test
	public void theBagHoldsTheUsualHundredTilesAndDealsTwoRacksFromOne() {
		Map<String, Integer> counts = new HashMap<String, Integer>();
		for (String tile : emptyBag(new TilesBag())) {
			counts.merge(tile, 1, Integer::sum);
		}
		assertEquals(100, counts.values().stream().mapToInt(Integer::intValue).sum());
		assertEquals(12, (int)counts.get("E"));
		assertEquals(9, (int)counts.get("A"));
		assertEquals(1, (int)counts.get("Z"));
		assertEquals(2, (int)counts.get("_"));
		// 26 letters plus the blank, "_".
		assertEquals(26 + 1, counts.size());

		TilesBag bag = new TilesBag();
		// The bag holds a single Q, so the second removal finds nothing and the count stays at 99.
		bag.RemoveTile("Q");
		bag.RemoveTile("Q");
		assertEquals(99, bag.GetRemainingCount());
		bag.ReturnTile("Q");
		assertTrue(emptyBag(bag).contains("Q"));

		String[] racks = TilesBag.GenerateInitialRacks();
		TilesBag dealt = new TilesBag();
		// Removing the 14 dealt letters from a fresh bag leaves 86 only if every rack letter was a
		// tile in it.
		for (String letter : (racks[0] + racks[1]).split("")) {
			dealt.RemoveTile(letter);
		}
		assertEquals(7, racks[0].length());
		assertEquals(7, racks[1].length());
		assertEquals(86, dealt.GetRemainingCount());
	}

	@Test
	public void settingsStartEmptyWithTheNumericOnesAtZero() {
		SettingsDatabase db = new SettingsDatabase(AndroidHost.app());
		db.open();
		assertEquals("", db.getSetting("username"));
		assertEquals("0", db.getSetting("ispushenabled"));
		assertEquals("0", db.getSetting("ranking"));
		db.putSetting("username", "ann");
		// A second put for the same key replaces the value.
		db.putSetting("username", "bob");
		assertEquals("bob", db.getSetting("username"));
		db.close();
	}

	/**
	 * Player1 has only "A" left, the bag is empty and Player2 holds the other 85 tiles.
	 */
	@Test
	public void goingOutWithTheBagEmptyEndsTheGameAndMovesTheRackValue() {
		List<String> pool = emptyBag(new TilesBag());
		// List.remove(Object) drops one "A" and one "T", leaving 98 sorted tiles: 7 go to white, 6
		// plus "T" go to black, and 85 stay in rest.
		pool.remove("A");
		pool.remove("T");
		String whiteRack = String.join("", pool.subList(0, 7));
		String blackRack = String.join("", pool.subList(7, 13)) + "T";
		String rest = String.join("", pool.subList(13, pool.size()));
		Game game = handoffGame(whiteRack, blackRack);
		// split with limit -1 keeps the trailing empty fields, so the value array has the full
		// length that GenerateMoveFromValues reads.
		game.AllMoves.add(Move.GenerateMoveFromValues(("false," + whiteRack + ",0,0," + whiteRack + ",A,false,,0,0,0,false,,false,false,false,false,false,false").split(",", -1)));
		game.AllMoves.add(Move.GenerateMoveFromValues(("true," + blackRack + ",13,1," + blackRack + "," + rest + ",false,,0,0,0,false,,false,false,false,false,false,false").split(",", -1)));
		openFromList(game);
		assertEquals("0 tiles left in the bag", text(R.id.remainingTilesCountTextView));
		assertEquals(List.of("A"), rack());

		drop("A", 7, 12);
		assertEquals("2 points", text(R.id.potentialScoreTextView));
		click(R.id.submitMoveButton);
		// The loser's rack value is the sum of the letter scores of the 85 tiles in rest. White
		// gains it on top of the 2 points, and black loses it.
		int rackValue = 0;
		for (String letter : rest.split("")) {
			rackValue += Tile.GetScoreForLetter(letter);
		}
		Game saved = savedGame(-1);
		assertTrue(saved.GameOver);
		assertTrue(saved.GetLastMove().IsEndGame);
		assertEquals("", saved.GetLastMove().DrawnTiles);
		assertEquals(2 + rackValue, saved.WhiteScore);
		assertEquals(-rackValue, saved.BlackScore);
		assertEquals(View.VISIBLE, gameView().findViewById(R.id.gameOverView).getVisibility());
		assertEquals("Player1 won!", text(R.id.gameOverTextView));
	}
}
