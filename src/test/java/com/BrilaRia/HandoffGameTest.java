package com.BrilaRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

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
		assertEquals(86 + " tiles left in the bag", text(R.id.remainingTilesCountTextView));
		assertEquals("Player1's move", text(R.id.gameTitleTextView));
		Game saved = savedGame(-1);
		assertEquals(GameType.Local, saved.GameType_2);
	}

	@Test
	public void twoPlayersPlayOnOnePhone() {
		openFromList(handoffGame("CATSR_E", "DOGEXIN"));

		drop("C", 7, 7);
		drop("T", 8, 7);
		click(R.id.recallTilesButton);
		assertEquals(7, rack().size());
		assertEquals("", text(R.id.potentialScoreTextView));
		click(R.id.shuffleTilesButton);
		assertEquals(String.join("", rack()), savedGame(-1).PreviousRackOrder);

		drop("C", 7, 7);
		drop("T", 8, 7);
		drop("A", 9, 7);
		assertEquals("CTA is not a valid word.", text(R.id.potentialScoreTextView).replaceFirst("^\\d+ points: ", ""));
		click(R.id.submitMoveButton);
		assertEquals("CTA is not a valid word.", text(R.id.invalidMoveViewReasonTextView));
		click(R.id.invalidMoveOKButton);
		tapBoard(8, 7);
		tapBoard(9, 7);
		drop("A", 8, 7);
		drop("T", 9, 7);
		assertEquals("10 points", text(R.id.potentialScoreTextView));
		click(R.id.submitMoveButton);
		assertEquals(3, savedGame(-1).GetLastMove().DrawnTiles.length());
		assertEquals("83 tiles left in the bag", text(R.id.remainingTilesCountTextView));
		assertEquals(View.VISIBLE, gameView().findViewById(R.id.curtainsLayout).getVisibility());
		click(R.id.revealTilesButton);
		assertEquals("Player2's move", text(R.id.gameTitleTextView));
		assertEquals(List.of("D", "O", "G", "E", "X", "I", "N"), rack());

		click(R.id.swapTilesButton);
		gameView().findViewById(R.id.swapTilesPosition4ImageView).performClick();
		click(R.id.swapTilesSubmitButton);
		click(R.id.revealTilesButton);
		Move swap = savedGame(-1).GetLastMove();
		assertTrue(swap.IsBlack && swap.IsSwapMove);
		assertEquals("X", swap.SwappedTiles);
		assertEquals(1, swap.DrawnTiles.length());

		drop("_", 10, 7);
		assertEquals(View.VISIBLE, gameView().findViewById(R.id.blankTileSelectView).getVisibility());
		click(R.id.blankileSelectS);
		assertEquals("5 points", text(R.id.potentialScoreTextView));
		click(R.id.submitMoveButton);
		click(R.id.revealTilesButton);

		click(R.id.decrementMoveButton);
		assertEquals("10", text(R.id.whitePlayerScoreTextView));
		click(R.id.incrementMoveButton);
		assertEquals("15", text(R.id.whitePlayerScoreTextView));
		assertTrue(!gameView().findViewById(R.id.incrementMoveButton).isEnabled());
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
		assertEquals("CAT,SWAP,CATs,PASS,RESIGN", describe(saved));
		assertEquals(15, saved.WhiteScore);
		assertEquals("Player2 won!", text(R.id.gameOverTextView));
		assertFalse(gameView().findViewById(R.id.submitMoveButton).isEnabled());
	}

	private static String describe(Game game) {
		StringBuilder moves = new StringBuilder();
		for (Move m : game.AllMoves) {
			moves.append(moves.length() == 0 ? "" : ",").append(m.IsSwapMove ? "SWAP" : m.IsSkip ? "PASS" : m.Resign ? "RESIGN" : m.PlayedWord);
		}
		return moves.toString();
	}
}
