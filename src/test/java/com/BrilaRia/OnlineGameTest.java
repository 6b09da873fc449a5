/*
 * Plays an online game between two accounts, switching phones with usePhone and checking what each
 * side sees. A first move by ann must reach the server and bob's board, and bob's resignation must
 * end the game for both. With the game left open, a move bob sends to the server arrives through a
 * push, and a submit with the server stopped shows its error and keeps the rack.
 */
package com.BrilaRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class OnlineGameTest extends HostedTest {
	/**
	 * ann opens the game bob started and plays CAT on the centre.
	 */
	private int annPlaysTheFirstMove() {
		createAccount("bob", "other");
		BrilaRiaStartup list = signUp("ann", "secret");
		int gameID = bobStartsGameWithAnn(false);
		sync(list);
		openGame(list, gameID);
		dictionaryLoaded();
		assertEquals("Your move", text(R.id.gameTitleTextView));
		// The first index steps by one per letter, so C, A, T fill [7][7] to [9][7]; bob's later S
		// lands at [10][7].
		drop("C", 7, 7);
		drop("A", 8, 7);
		drop("T", 9, 7);
		click(R.id.submitMoveButton);
		// The move counts as sent once the saved game holds it.
		host.waitUntil(() -> savedGame(gameID).AllMoves.size() == 1);
		return gameID;
	}

	@Test
	public void aMoveReachesTheOtherPlayerAndAResignEndsTheGameForBoth() {
		int gameID = annPlaysTheFirstMove();
		assertEquals("Waiting for bob", text(R.id.gameTitleTextView));
		// Only the first four rack tiles are compared, the ones left after C, A and T were played.
		assertEquals(List.of("S", "X", "Y", "Z"), rack().subList(0, 4));
		assertTrue(serverCall("getusergames.php?user=bob&pass=" + MD5.hash("other") + "&cache=1&all=1").contains("<e m='CAT,7,7,CAT,"));

		// bob signs in on another phone and opens the same game ID, seeing ann's C on [7][7] and
		// her 10 points.
		BrilaRiaStartup list = usePhone("bob's phone", "bob", "other");
		GameView game = openGame(list, gameID);
		assertEquals("C", game.boardView.boardTiles[7][7].tile.Letter);
		assertEquals("10", text(R.id.whitePlayerScoreTextView));
		assertEquals(List.of("D", "O", "G", "S", "A", "B", "E"), rack());
		click(R.id.endGameButton);
		click(R.id.endGameConfirmationResignButton);
		host.waitUntil(() -> savedGame(gameID).GameOver);
		assertEquals("You lost to ann", text(R.id.gameOverTextView));
		assertEquals(View.VISIBLE, gameView().findViewById(R.id.gameOverView).getVisibility());

		list = usePhone("first", "ann", "secret");
		// Back on ann's phone, the games list reports the resignation in an alert.
		assertEquals("bob has resigned.  You won!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		openGame(list, gameID);
		assertEquals("You beat bob!", text(R.id.gameOverTextView));
	}

	@Test
	public void anOpenGameTakesTheOpponentsMoveFromTheSyncAndShowsASubmitFailure() {
		int gameID = annPlaysTheFirstMove();
		// Earlier syncs finish before bob's move is put on the server.
		syncsDone();

		serverCall("submitmove.php?user=bob&pass=" + MD5.hash("other") + "&gameID=" + gameID + "&m=CATS,7,7,S,X,0,6");
		// The push alone brings bob's move into the open GameView: his S, a black score of 6, and
		// the turn back to ann.
		push("1@bob has moved");
		assertEquals("S", gameView().boardView.boardTiles[10][7].tile.Letter);
		assertEquals("6", text(R.id.blackPlayerScoreTextView));
		assertEquals("Your move", text(R.id.gameTitleTextView));

		// With the server stopped the submit fails: the error view shows, the saved game keeps its
		// 2 moves, and all 7 tiles are back in the rack.
		server.stop();
		drop("X", 8, 8);
		click(R.id.submitMoveButton);
		host.waitUntil(() -> gameView().findViewById(R.id.submittingErrorView).isShown());
		assertEquals("Oops, the server seems to be down.  Please check your internet connection and try again.", text(R.id.submittingErrorFeedbackTextView));
		assertEquals(2, savedGame(gameID).AllMoves.size());
		assertEquals(7, rack().size());
	}
}
