/*
 * Checks the rating screens after one rated game that ann wins when bob resigns, set up by direct
 * server calls before ann's phone signs in. The stats screen, the leaderboard and the head-to-head
 * screen each load from the server behind a progress view, so each test waits for that view to
 * hide before reading lists. The asserted ratings, 1516 for ann and 1484 for bob, lie 16 either
 * side of 1500. The leaderboard is also checked with the server stopped.
 */
package com.BrilaRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class RecordsTest extends HostedTest {
	private static final String BOB = MD5.hash("other");

	/**
	 * bob's rated game, joined by ann and resigned by bob.
	 */
	private BrilaRiaStartup annWinsARatedGame() {
		createAccount("bob", "other");
		createAccount("ann", "secret");
		// bob creates and moves first; ann's own random-game call is expected to join his game,
		// since her skip and his resign below use his game ID.
		String created = serverCall("createrandomopponentgame.php?user=bob&whiteStartRack=CATSXYZ&blackStartRack=DOGSABE&cache=1");
		// Every digit of the answer is kept, so the ID is only right if the answer holds no other
		// digits.
		String gameID = created.replaceAll("\\D", "");
		serverCall("submitmove.php?user=bob&pass=" + BOB + "&gameID=" + gameID + "&m=CAT,7,7,CAT,EEE,0,10");
		serverCall("createrandomopponentgame.php?user=ann&whiteStartRack=AAAAAAA&blackStartRack=BBBBBBB&cache=1");
		serverCall("submitmove.php?user=ann&pass=" + MD5.hash("secret") + "&gameID=" + gameID + "&m=,0,0,,,0,0&isSkip=1");
		serverCall("submitmove.php?user=bob&pass=" + BOB + "&gameID=" + gameID + "&m=,0,0,,,0,0&resign=1");
		return usePhone("ann's phone", "ann", "secret");
	}

	/**
	 * Builds a fresh row view for the position, with no view to reuse, and reads one TextView's
	 * text; an id missing from the row gives a NullPointerException.
	 */
	private String cell(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView)row.findViewById(id)).getText().toString();
	}

	@Test
	public void statsShowTheRatedRecordAndGames() {
		annWinsARatedGame();
		click(R.id.yourRatingButton);
		assertTrue(host.top() instanceof StatsView);
		assertEquals("1516", text(R.id.statsRatedRatingTextView));
		assertEquals("1", text(R.id.statsRatedWinsTextView));
		assertEquals("0", text(R.id.statsRatedLossesTextView));
		// The list fills only after the server answers, so it is read once the progress view is
		// hidden.
		host.waitUntil(() -> !host.top().findViewById(R.id.statsViewListProgress).isShown());
		ListView games = host.top().findViewById(R.id.statsListView);
		assertEquals(1, games.getAdapter().getCount());
		assertEquals("bob", cell(games, 0, R.id.statsrowOpponent));
		assertEquals("Win", cell(games, 0, R.id.statsrowResult));
		// One rated game gives exactly one child in the graph panel.
		assertEquals(1, ((ViewGroup)host.top().findViewById(R.id.statsGraphPanel)).getChildCount());
	}

	/**
	 * Rows are ordered by rating, ann's 1516 before bob's 1484; the record reads wins first and
	 * losses last, 1-0-0 for ann. Only the own row's highlight is visible, the other's is
	 * INVISIBLE rather than GONE.
	 */
	@Test
	public void theLeaderboardListsEveryoneAndMarksTheOwnRow() {
		annWinsARatedGame();
		click(R.id.leaderboardButton);
		host.waitUntil(() -> !host.top().findViewById(R.id.leaderboardViewProgress).isShown());
		ListView leaders = host.top().findViewById(R.id.leaderboardListView);
		assertEquals(2, leaders.getAdapter().getCount());
		assertEquals("ann", cell(leaders, 0, R.id.leaderboardrowUsername));
		assertEquals("1516", cell(leaders, 0, R.id.leaderboardrowRating));
		assertEquals("1-0-0", cell(leaders, 0, R.id.leaderboardrowRecord));
		assertEquals(View.VISIBLE, leaders.getAdapter().getView(0, null, leaders).findViewById(R.id.leaderboardrowHighlightedUsername).getVisibility());
		assertEquals("bob", cell(leaders, 1, R.id.leaderboardrowUsername));
		assertEquals(View.INVISIBLE, leaders.getAdapter().getView(1, null, leaders).findViewById(R.id.leaderboardrowHighlightedUsername).getVisibility());

		// Closing the leaderboard and stopping the server makes the second load fail with the
		// error text.
		host.top().finish();
		host.settle();
		server.stop();
		click(R.id.leaderboardButton);
		host.waitUntil(() -> !host.top().findViewById(R.id.leaderboardViewProgress).isShown());
		assertEquals("Internet error.  Failed to load.", text(R.id.leaderboardViewLoadingTextView));
	}

	@Test
	public void aFinishedGameShowsTheHeadToHeadRecord() {
		BrilaRiaStartup list = annWinsARatedGame();
		// Game ID 1 is expected to be bob's game, the first one created on the server.
		openGame(list, 1);
		assertEquals("You beat bob!", text(R.id.gameOverTextView));
		click(R.id.finishedGameOptionsHeadToHeadStatsButton);
		assertTrue(host.top() instanceof HeadToHeadView);
		host.waitUntil(() -> !host.top().findViewById(R.id.headToHeadViewProgress).isShown());
		// The opponent's name is shown in upper case.
		assertEquals("vs BOB", text(R.id.headToHeadOpponentNameTextView));
		assertEquals("1", text(R.id.headToHeadWinsTextView));
		assertEquals("0", text(R.id.headToHeadLossesTextView));
		// bob's record 0-0-1 mirrors ann's 1-0-0: one loss.
		assertEquals("(rating: 1484   record: 0-0-1)", text(R.id.headToHeadOpponentRankTextView));
		ListView games = host.top().findViewById(R.id.headtoheadListView);
		assertEquals("Win", cell(games, 0, R.id.headtoheadrowResult));
		assertEquals(1, ((ViewGroup)host.top().findViewById(R.id.pointDifferentialGraphPanel)).getChildCount());
	}
}
