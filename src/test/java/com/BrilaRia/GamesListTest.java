/*
 * Exercises the games list's sync. Games that bob creates and moves on the server are sorted into
 * the list's sections, and the number of moves waiting goes into a notification. A game that ends
 * by the opponent's resignation is announced in a dialog. Other tests cover a log-in the server
 * rejects, a server that cannot be reached, a feed that cannot be parsed, and the rule that skips
 * a sync on the resume right after a notification tap.
 */
package com.BrilaRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.AndroidHost;

public class GamesListTest extends HostedTest {
	private String bob = MD5.hash("other");

	/**
	 * Asks the server for a game with fixed racks. Returns the text between the reply's first '>'
	 * and its first "</", which is the new game's ID.
	 */
	private String newGame(String white, String black) {
		String reply = serverCall("creategame.php?player=" + white + "&opponent=" + black
				+ "&playerIsWhite=true&isRanked=false&whiteStartRack=CATSXYZ&blackStartRack=DOGSABE&cache=1");
		return reply.substring(reply.indexOf('>') + 1, reply.indexOf("</"));
	}

	private List<String> rows(BrilaRiaStartup list) {
		ListView listView = list.findViewById(R.id.gamesListView);
		List<String> rows = new ArrayList<String>();
		// Renders each adapter row. A row with a toptext view gives that text, a row that is
		// itself a TextView gives its own text, and any other row gives "-".
		for (int i = 0; i < list.allGamesListAdapter.getCount(); i++) {
			View row = list.allGamesListAdapter.getView(i, null, listView);
			TextView top = row.findViewById(R.id.toptext);
			rows.add(top != null ? top.getText().toString() : row instanceof TextView ? ((TextView)row).getText().toString() : "-");
		}
		return rows;
	}

	@Test
	public void theSyncFillsEachSectionAndTellsOfAGameThatEnded() {
		createAccount("bob", "other");
		putSetting("ispushenabled", "1");
		BrilaRiaStartup list = signUp("ann", "secret");
		// bob plays white. He moves in the first game, so it waits on ann. The second stays with
		// bob, and he resigns the third, so ann has won it.
		String yourMove = newGame("bob", "ann");
		serverCall("submitmove.php?user=bob&pass=" + bob + "&gameID=" + yourMove + "&m=CAT,7,7,CAT,EEE,0,10");
		String theirMove = newGame("bob", "ann");
		String finished = newGame("bob", "ann");
		serverCall("submitmove.php?user=bob&pass=" + bob + "&gameID=" + finished + "&m=,0,0,,,0,0&resign=1");

		sync(list);
		assertEquals(List.of("-", "Your move", "vs. bob", "-", "Their move", "vs. bob", "-", "Finished games", "You beat bob", "-"), rows(list));
		NotificationManager notifications = (NotificationManager)AndroidHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// One game waits on ann, so the notification counts one move.
		assertEquals("1 move waiting", shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText());

		serverCall("submitmove.php?user=bob&pass=" + bob + "&gameID=" + theirMove + "&m=,0,0,,,0,0&resign=1");
		sync(list);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("bob has resigned.  You won!", shadowOf(dialog).getMessage().toString());

		// The game that waited on ann ends, so no move waits and the sync clears the notification.
		serverCall("submitmove.php?user=ann&pass=" + MD5.hash("secret") + "&gameID=" + yourMove + "&m=,0,0,,,0,0&resign=1");
		sync(list);
		assertEquals(0, notifications.getActiveNotifications().length);
		// ann's own resignation from another phone tells her nothing new.
		assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aServerNoticeShowsInADialogAndANetworkFailureInAToast() {
		BrilaRiaStartup list = signUp("ann", "secret");
		// The server now expects a new password, so the hash stored on this phone is rejected at
		// the next sync.
		serverCall("setnewpassword.php?user=ann&pass=" + MD5.hash("secret") + "&newpass=" + MD5.hash("changed") + "&cache=1");
		sync(list);
		assertEquals("Your username or password is not correct.  Please log in again.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		server.stop();
		sync(list);
		// The failure reaches the list as a broadcast from the sync's own thread.
		host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Oops.  We were unable to connect to the server. Please check your network connection and try restarting the app.",
				ShadowToast.getTextOfLatestToast());
		// The failed sync leaves the adapter with a single row.
		assertTrue(list.allGamesListAdapter.getCount() == 1);
	}

	@Test
	public void aNotificationTapSyncsAndOnlyTheResumeRightAfterItIsSkipped() {
		BrilaRiaStartup list = signUp("ann", "secret");
		// Counts the SYNCGAMES_STARTED broadcasts sent so far.
		long before = syncsStarted();
		sync(list);
		assertEquals(before + 1, syncsStarted());
		// The first resume after the tap adds no sync, but the second does, so the count rises
		// only to before + 2.
		list.onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_RESUME);
		host.settle();
		assertEquals(before + 1, syncsStarted());
		list.onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_RESUME);
		host.settle();
		syncsDone();
		assertEquals(before + 2, syncsStarted());

		// Back out of the app and start it again: only the new list observes the process.
		LifecycleRegistry process = (LifecycleRegistry)ProcessLifecycleOwner.get().getLifecycle();
		int observers = process.getObserverCount();
		list.finish();
		host.settle();
		launch();
		assertEquals(observers, process.getObserverCount());
	}

	@Test
	public void aFeedThatCannotBeReadIsReported() throws Exception {
		signUp("ann", "secret");
		File feed = File.createTempFile("feed", ".xml");
		// The XML ends inside a start tag, so parsing fails and the toast appears once the host
		// settles.
		Files.writeString(feed.toPath(), "<Games><Game id='1'");
		new GetGamesFeedParser(feed.toURI().toString()).getGames(host.service(SyncGames.class), "ann");
		host.settle();
		assertEquals("Unable to refresh your games.  Please restart.", ShadowToast.getTextOfLatestToast());
	}
}
