package com.BrilaRia;

import java.util.ArrayList;
import java.util.Random;

/**
 * The 100 tiles of a game: the usual English letter counts and two blanks, "_". Letters are upper
 * case, as Tile.GetScoreForLetter scores them.
 */
public class TilesBag {
	private static final String ALL_TILES = "AAAAAAAAABBCCDDDDEEEEEEEEEEEEFFGGGHHIIIIIIIIIJKLLLLMMNNNNNNOOOOOOOOPPQRRRRRRSSSSTTTTTTUUUUVVWWXYYZ__";
	private static final Random random = new Random();

	private final ArrayList<String> tiles = new ArrayList<String>();

	public TilesBag() {
		Reset();
	}

	public void Reset() {
		tiles.clear();
		for (int i = 0; i < ALL_TILES.length(); i++) {
			tiles.add(ALL_TILES.substring(i, i + 1));
		}
	}

	public void RemoveTile(String letter) {
		tiles.remove(letter);
	}

	public void ReturnTile(String letter) {
		tiles.add(letter);
	}

	public String DrawTile() {
		return tiles.remove(random.nextInt(tiles.size()));
	}

	public int GetRemainingCount() {
		return tiles.size();
	}

	/**
	 * Two 7-tile racks, white's first, drawn from one bag.
	 */
	public static String[] GenerateInitialRacks() {
		TilesBag bag = new TilesBag();
		StringBuilder white = new StringBuilder();
		StringBuilder black = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			white.append(bag.DrawTile());
			black.append(bag.DrawTile());
		}
		return new String[] { white.toString(), black.toString() };
	}
}
