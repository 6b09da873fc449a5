/*
 * Plays hand-off games, where both players share one phone and the game is kept locally under ID
 * -1. One long test covers several steps in turn: placing and recalling tiles, an invalid word,
 * the curtain between turns, a swap, a blank, stepping through past moves, a pass and a
 * resignation. Other tests check that the dark board colour persists into a new process. They also
 * check the frame that outlines a played word and the lookup of its definition.
 */
package com.BrilaRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

public class HandoffGameTest extends HostedTest {
	@Test
	public void aHandoffGameIsMadeAndOpened() {
		signUp("ann", "secret");
		click(R.id.addGameButton);
		assertTrue(host.top() instanceof CreateNewGameView);
		click(R.id.createHandoffGameButton);
		assertTrue(host.top() instanceof GameView);
		assertEquals(7, rack().size());
		// A full bag of 100 less two racks of 7.
		assertEquals(86 + " tiles left in the bag", text(R.id.remainingTilesCountTextView));
		assertEquals("Player1's move", text(R.id.gameTitleTextView));
		Game saved = savedGame(-1);
		assertEquals(GameType.Local, saved.Type);
	}

	@Test
	public void twoPlayersPlayOnOnePhone() {
		// Cells are given as column, then row, counted from 0 on a 15 by 15 board.
		openFromList(handoffGame("CATSP_E", "DOGEXIN"));

		drop("C", 7, 7);
		drop("T", 8, 7);
		click(R.id.recallTilesButton);
		drop("P", 7, 7);
		drop("A", 8, 7);
		drop("T", 9, 7);
		assertEquals("10 points", text(R.id.potentialScoreTextView));
		click(R.id.recallTilesButton);
		assertEquals(7, rack().size());
		assertEquals("", text(R.id.potentialScoreTextView));
		click(R.id.shuffleTilesButton);
		// Shuffling stores the new rack order in the saved game.
		assertEquals(String.join("", rack()), savedGame(-1).PreviousRackOrder);

		drop("C", 7, 7);
		drop("T", 8, 7);
		drop("A", 9, 7);
		// The regex strips a leading "N points: " so that only the reason is compared.
		assertEquals("CTA is not a valid word.", text(R.id.potentialScoreTextView).replaceFirst("^\\d+ points: ", ""));
		click(R.id.submitMoveButton);
		assertEquals("CTA is not a valid word.", text(R.id.invalidMoveViewReasonTextView));
		click(R.id.invalidMoveOKButton);
		// T and A go back to the rack, leaving C at (7,7) so that CAT can be laid again.
		tapBoard(8, 7);
		tapBoard(9, 7);
		drop("A", 8, 7);
		drop("T", 9, 7);
		assertEquals("10 points", text(R.id.potentialScoreTextView));
		click(R.id.submitMoveButton);
		// CAT used three tiles, so three are drawn and the bag drops from 86 to 83.
		assertEquals(3, savedGame(-1).GetLastMove().DrawnTiles.length());
		assertEquals("83 tiles left in the bag", text(R.id.remainingTilesCountTextView));
		// The curtain hides the next rack until revealTilesButton is tapped.
		assertEquals(View.VISIBLE, gameView().findViewById(R.id.curtainsLayout).getVisibility());
		click(R.id.revealTilesButton);
		assertEquals("Player2's move", text(R.id.gameTitleTextView));
		assertEquals(List.of("D", "O", "G", "E", "X", "I", "N"), rack());

		click(R.id.swapTilesButton);
		// Rack positions count from 0, so position 4 of DOGEXIN is X.
		gameView().findViewById(R.id.swapTilesPosition4ImageView).performClick();
		click(R.id.swapTilesSubmitButton);
		click(R.id.revealTilesButton);
		Move swap = savedGame(-1).GetLastMove();
		assertTrue(swap.IsBlack && swap.IsSwapMove);
		assertEquals("X", swap.SwappedTiles);
		assertEquals(1, swap.DrawnTiles.length());

		// The blank opens the letter picker. With S chosen the play scores 5: C 3, A 1, T 1, and
		// the blank 0.
		drop("_", 10, 7);
		assertEquals(View.VISIBLE, gameView().findViewById(R.id.blankTileSelectView).getVisibility());
		click(R.id.blankileSelectS);
		assertEquals("5 points", text(R.id.potentialScoreTextView));
		click(R.id.submitMoveButton);
		click(R.id.revealTilesButton);

		click(R.id.decrementMoveButton);
		// Stepping back shows white's 10 from CAT. Stepping forward shows 15 after CATs, and the
		// forward button is disabled at the latest move.
		assertEquals("10", text(R.id.whitePlayerScoreTextView));
		click(R.id.incrementMoveButton);
		assertEquals("15", text(R.id.whitePlayerScoreTextView));
		assertTrue(!gameView().findViewById(R.id.incrementMoveButton).isEnabled());
		// Two taps on an empty cell zoom the board in.
		tapBoard(2, 2);
		tapBoard(2, 2);
		assertTrue(gameView().boardView.IsZoomedIn);

		click(R.id.skipTurnButton);
		click(R.id.skipTurnAcceptButton);
		click(R.id.revealTilesButton);

		click(R.id.endGameButton);
		click(R.id.endGameConfirmationResignButton);
		Game saved = savedGame(-1);
		assertTrue(saved.GameOver);
		// The moves run white, black, white, black, white, so Player1 made the resignation and
		// Player2 wins.
		assertEquals("CAT,SWAP,CATs,PASS,RESIGN", describe(saved));
		assertEquals(15, saved.WhiteScore);
		assertEquals("Player2 won!", text(R.id.gameOverTextView));
		assertFalse(gameView().findViewById(R.id.submitMoveButton).isEnabled());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theBoardTurnsDarkAndStaysDark() {
		openFromList(handoffGame("CATSR_E", "DOGEXIN"));
		int light = boardCorner();
		click(R.id.boardColorToggleButton);
		assertEquals("dark", setting("boardcolor"));
		int dark = boardCorner();
		assertTrue(brightness(dark) < brightness(light));

		// A new process: the board image is static.
		host.closeAll();
		// Clearing the static image makes the board draw again from the stored boardcolor setting.
		BoardView.boardImage = null;
		launch();
		openGame((BrilaRiaStartup)host.top(), -1);
		assertEquals(dark, boardCorner());
		click(R.id.boardColorToggleButton);
		assertEquals(light, boardCorner());
	}

	@Test
	public void definitionsFrameThePlayedWordAndLookItUp() {
		openFromList(handoffGame("CATSR_E", "DOGEXIN"));
		drop("C", 7, 7);
		drop("A", 8, 7);
		drop("T", 9, 7);
		click(R.id.submitMoveButton);
		click(R.id.revealTilesButton);
		drop("O", 9, 8);
		click(R.id.submitMoveButton);
		click(R.id.revealTilesButton);
		WordDefinitionHighlight frame = gameView().boardView.wordDefinitionHighlight;

		tapBoard(7, 7);
		assertFalse(frame.IsVisible);
		click(R.id.wordDefinitionsToggleButton);
		tapBoard(8, 7);
		assertTrue(frame.IsVisible);
		// The fields print as floats: the frame starts at column 7, row 7 and spans 3 columns by 1
		// row, which covers CAT.
		assertEquals("7.0,7.0 3.0x1.0", frame.currentColumn + "," + frame.currentRow + " " + frame.currentColumnCount + "x" + frame.currentRowCount);
		tapBoard(9, 8);
		// Tapping the O frames the down word instead: it starts at the T on (9,7) and spans 1
		// column by 2 rows.
		assertEquals("9.0,7.0 1.0x2.0", frame.currentColumn + "," + frame.currentRow + " " + frame.currentColumnCount + "x" + frame.currentRowCount);
		// The tap just above the framed word opens a view intent to look up "to" outside the app.
		tapBoard(9, 6);
		Intent lookUp = host.outsideIntents.get(host.outsideIntents.size() - 1);
		assertEquals(Intent.ACTION_VIEW, lookUp.getAction());
		assertEquals("http://www.wordgame-server.example/brilaria/define.html?word=to", lookUp.getDataString());
		// A tap away from the words hides the frame.
		tapBoard(2, 2);
		assertFalse(frame.IsVisible);
	}

	/**
	 * The colour at the board's top left corner when the device draws the screen.
	 */
	private int boardCorner() {
		// Draws the whole window into a bitmap and reads the pixel one step inside the board's top
		// left corner.
		View root = gameView().getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		int[] board = new int[2];
		gameView().boardView.getLocationInWindow(board);
		return screen.getPixel(board[0] + 1, board[1] + 1);
	}

	/**
	 * Adds the red, green and blue bytes of an ARGB colour, giving a value from 0 to 765.
	 */
	private static int brightness(int color) {
		return (color >> 16 & 0xFF) + (color >> 8 & 0xFF) + (color & 0xFF);
	}

	private static String describe(Game game) {
		StringBuilder moves = new StringBuilder();
		for (Move m : game.AllMoves) {
			moves.append(moves.length() == 0 ? "" : ",").append(m.IsSwapMove ? "SWAP" : m.IsSkip ? "PASS" : m.Resign ? "RESIGN" : m.PlayedWord);
		}
		return moves.toString();
	}
}
