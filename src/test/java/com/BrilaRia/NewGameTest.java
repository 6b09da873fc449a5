/*
 * Drives the three ways to start a game from the games list and checks both the screens and the
 * server's records. A random-opponent game first joins another user's waiting game, then creates
 * new waiting games until three are open. A game by username rejects bad names with fixed texts
 * and later offers the opponent as a friend. An email invite goes through a contact pick, answered
 * by ContactsApp, and the app's intents to other apps are read from host.outsideIntents.
 */
package com.BrilaRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class NewGameTest extends HostedTest {
	/**
	 * The pass= value for bob in direct server calls, in the same MD5.hash form the app keeps as
	 * its password setting.
	 */
	private static final String BOB = MD5.hash("other");

	/**
	 * The confirmation panel must be visible before its button is clicked; waitUntil then settles
	 * and polls for up to 20 seconds until a GameView is on top.
	 */
	private void startRandomGame() {
		click(R.id.addGameButton);
		click(R.id.createRandomOpponentGameButton);
		assertEquals(View.VISIBLE, host.top().findViewById(R.id.createRandomGameConfirmationView).getVisibility());
		click(R.id.createRandomGameConfirmationButton);
		host.waitUntil(() -> host.top() instanceof GameView);
	}

	/**
	 * ann's first random game must join bob's prepared one as black; her next three are new games
	 * she holds as white, after which the add-game screen refuses another.
	 */
	@Test
	public void aRandomOpponentGameIsJoinedOrCreatedUpToThreeWaiting() {
		createAccount("bob", "other");
		String created = serverCall("createrandomopponentgame.php?user=bob&whiteStartRack=CATSXYZ&blackStartRack=DOGSABE&cache=1");
		// Keeps every digit of the answer and joins them, so this needs an answer whose only
		// digits are the ID: "id='7'" gives 7, but "7 of 12" would give 712.
		int bobsGame = Integer.parseInt(created.replaceAll("\\D", ""));
		// One move by bob as white; the test later expects it as a white score of 10 on ann's
		// screen.
		serverCall("submitmove.php?user=bob&pass=" + BOB + "&gameID=" + bobsGame + "&m=CAT,7,7,CAT,EEE,0,10");
		serverCall("submitmessage.php?user=bob&pass=" + BOB + "&gameID=" + bobsGame + "&message=hello");
		signUp("ann", "secret");

		startRandomGame();
		// Joining makes ann black, so her rack is the black start rack DOGSABE, tile for tile in
		// order.
		assertEquals(bobsGame, gameView().game.ID);
		assertFalse(gameView().game.PlayerIsWhite);
		assertEquals(List.of("D", "O", "G", "S", "A", "B", "E"), rack());
		assertEquals("10", text(R.id.whitePlayerScoreTextView));
		assertEquals("hello", savedGame(bobsGame).Messages.get(0).Text);
		// Finishing and settling lets the host drop the GameView and resume the games list below
		// it.
		gameView().finish();
		host.settle();
		assertTrue(host.top() instanceof BrilaRiaStartup);

		// Each of these three games is new: ann is white and no black player is set, so all three
		// wait for a challenger.
		for (int i = 0; i < 3; i++) {
			startRandomGame();
			assertTrue(gameView().game.PlayerIsWhite);
			assertEquals("", gameView().game.BlackPlayer);
			gameView().finish();
			host.settle();
		}
		// Opening the add-game screen is enough: with three games waiting, the confirm button is
		// gone and the instructions hold the limit text.
		click(R.id.addGameButton);
		assertEquals(View.GONE, host.top().findViewById(R.id.createRandomGameConfirmationButton).getVisibility());
		assertEquals("You can only have 3 ranked games waiting for a challenger at a time.  Please wait until we find an opponent for the games you already have open.",
				text(R.id.createRandomGameInstructions));
	}

	/**
	 * Each wrong name gets its own error text; bob is then found, the game is made and listed on
	 * the server for him, and after it ends bob appears as a friend to pick.
	 */
	@Test
	public void aGameByUsernameChecksTheNameAndOffersFriends() {
		createAccount("bob", "other");
		BrilaRiaStartup list = signUp("ann", "secret");
		click(R.id.addGameButton);
		click(R.id.createUsernameGameButton);
		assertTrue(host.top() instanceof CreateNewUsernameGameView);
		assertEquals(View.GONE, host.top().findViewById(R.id.friendsUsernamesListContainer).getVisibility());
		// Pairs of typed name and exact error: empty, a non-alphanumeric character, one's own
		// username, and a name with no account.
		String[][] wrong = { { "", "Oops, you need to first enter a username." }, { "bob!", "Oops, a username can only contain letters and numbers." },
				{ "ann", "The username you have entered matches your own.  To play yourself, simply create a Hand-Off game instead." },
				{ "carl", "The username you have entered could not be found.  Please check with your friend to be sure that you have the correct username entered." } };
		for (String[] entry : wrong) {
			type(R.id.enteredUsernameEditText, entry[0]);
			click(R.id.usernameSearchButton);
			// The error view is shared by all four cases, so each text is read only after its own
			// search has shown it.
			host.waitUntil(() -> host.top().findViewById(R.id.findUsernameErrorTextView).isShown());
			assertEquals(entry[1], text(R.id.findUsernameErrorTextView));
		}
		type(R.id.enteredUsernameEditText, "bob");
		click(R.id.usernameSearchButton);
		host.waitUntil(() -> host.top().findViewById(R.id.foundUsernameButton).isShown());
		click(R.id.foundUsernameButton);
		host.waitUntil(() -> host.top() instanceof GameView);
		int gameID = gameView().game.ID;
		assertEquals("bob", gameView().game.BlackPlayer);
		// The game is also in bob's game list on the server, so the invite is stored on his side.
		assertTrue(serverCall("getusergames.php?user=bob&pass=" + BOB + "&cache=1&all=1").contains("<Game id='" + gameID + "'"));

		click(R.id.endGameButton);
		click(R.id.endGameConfirmationResignButton);
		host.waitUntil(() -> gameView().game.GameOver);
		gameView().finish();
		host.settle();
		assertTrue(host.top() instanceof BrilaRiaStartup);
		click(R.id.addGameButton);
		click(R.id.createUsernameGameButton);
		// The static FriendsUsernamesList holds exactly bob, the one opponent played so far.
		assertEquals(List.of("bob"), BrilaRiaStartup.FriendsUsernamesList);
		android.widget.ListView friends = host.top().findViewById(R.id.friendsUsernamesListView);
		// Clicking row 0 of the friends list fills the found-username button with bob, as a
		// successful search does.
		friends.performItemClick(null, 0, 0);
		assertEquals("bob", text(R.id.foundUsernameButton));
	}

	/**
	 * The phone's contacts app: one contact with one email address.
	 */
	public static class ContactsApp extends ContentProvider {
		/**
		 * Returning true tells Android the provider started.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { Email.CONTACT_ID, Email.DATA });
			if (selectionArgs[0].equals("42")) {
				cursor.addRow(new Object[] { 42, "dan@example.com" });
			}
			return cursor;
		}

		/**
		 * The remaining operations do nothing: no type, no inserted row, nothing deleted or
		 * updated.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void aFriendIsInvitedByEmail() {
		// Registers ContactsApp under the contacts authority, so the app's query for the picked
		// contact reaches it.
		Robolectric.setupContentProvider(ContactsApp.class, "com.android.contacts");
		signUp("ann", "secret");
		click(R.id.addGameButton);
		click(R.id.contactsButton);
		// The pick intent is for another app, so the host only keeps it; the last entry is the one
		// just sent.
		Intent pick = host.outsideIntents.get(host.outsideIntents.size() - 1);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick as the contacts app would, with a contact URI ending in 42, the ID
		// ContactsApp matches; settle then runs the app's handling of the result.
		shadowOf(host.top()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/42")));
		host.settle();
		Intent mail = host.outsideIntents.get(host.outsideIntents.size() - 1);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		assertEquals("dan@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("My username is: ann"));
	}
}
