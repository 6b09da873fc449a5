/*
 * Exercises the push side of the app through the host's Firebase calls. The token is registered
 * after push is turned on and a fresh launch, and again when the instance ID service reports a new
 * token. A push message must raise a notification built from its "count@text" data and start a
 * sync, with two quick messages adding only one more sync. A last test checks that the consent
 * check lets the games list open and fill.
 */
package com.BrilaRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceIdService;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import standin.AndroidHost;

public class PushTest extends HostedTest {
	@Test
	public void theTokenIsRegisteredAtStartAndAgainWhenItChanges() {
		signUp("ann", "secret");
		click(R.id.settingsButton);
		host.top().findViewById(R.id.settingsViewPushEnabledCheckBox).performClick();
		// closeAll then launch starts the app over, as after a process end, with push now enabled.
		host.closeAll();
		launch();
		host.waitUntil(() -> setting("isfcmtokenregistrationcomplete").equals("1"));

		// Clearing the flag shows that the token refresh alone registers again.
		putSetting("isfcmtokenregistrationcomplete", "0");
		((FirebaseInstanceIdService)host.firebaseService("com.google.firebase.INSTANCE_ID_EVENT")).onTokenRefresh();
		host.waitUntil(() -> setting("isfcmtokenregistrationcomplete").equals("1"));
	}

	/**
	 * The "3@" prefix sets the count in the title; playsoundonnotification "1" gives the default
	 * sound.
	 */
	@Test
	public void aPushMessageNotifiesAndAsksForASync() {
		signUp("ann", "secret");
		putSetting("playsoundonnotification", "1");
		long syncsBefore = syncsStarted();
		push("3@Your opponents have moved");
		NotificationManager notifications = (NotificationManager)AndroidHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = notifications.getActiveNotifications()[0].getNotification();
		assertEquals("BrilaRia:  3 moves waiting...", shadowOf(notification).getContentTitle().toString());
		assertEquals("Your opponents have moved", shadowOf(notification).getContentText().toString());
		assertEquals(Notification.DEFAULT_SOUND, notification.defaults);
		// Counts the broadcasts with the update-request action; exactly one is expected for one
		// push.
		long requests = shadowOf(AndroidHost.app()).getBroadcastIntents().stream()
				.filter(i -> SyncGames.SYNCGAMES_UPDATEREQUEST.equals(i.getAction())).count();
		assertEquals(1, requests);
		assertEquals(syncsBefore + 1, syncsStarted());

		// Two messages at once. The server answers under its own lock, so holding it keeps the first sync waiting while the second request comes.
		synchronized (server) {
			host.push("1@bob has moved");
			host.push("2@bob has moved");
			host.settle();
		}
		// Both messages together add only one sync: the count goes from syncsBefore + 1 to
		// syncsBefore + 2.
		syncsDone();
		assertEquals(syncsBefore + 2, syncsStarted());
	}

	/**
	 * The consent update succeeds at once and no form is needed, so the list stays open, nothing
	 * is logged under GamesByPost, and one game row shows.
	 */
	@Test
	public void theConsentCheckAnswersAndTheAppGoesOn() {
		BrilaRiaStartup list = signUp("ann", "secret");
		// getIdentifier gives 0 when no string resource "is_paid_app" exists in the app.
		assertEquals(0, list.getResources().getIdentifier("is_paid_app", "string", list.getPackageName()));
		assertFalse(list.isFinishing());
		assertTrue(ShadowLog.getLogsForTag("GamesByPost").isEmpty());
		assertEquals(1, list.allGamesListAdapter.getCount());
	}
}
