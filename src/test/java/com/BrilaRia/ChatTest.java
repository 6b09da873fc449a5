/*
 * Checks chat between two players by switching the device between phones. Messages from ann reach
 * bob's copy, and the unread marker clears once bob reads them. A push delivers a message that bob
 * submits through the server, and a server that is down shows the error panel while the failed
 * message is not saved. A hand-off game keeps its chat in local storage.
 */
package com.BrilaRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ChatTest extends HostedTest {
	/**
	 * Reads each row's chatmessage text, top to bottom.
	 */
	private List<String> messages() {
		LinearLayout layout = host.top().findViewById(R.id.chatMessagesLayout);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			texts.add(((TextView)layout.getChildAt(i).findViewById(R.id.chatmessage)).getText().toString());
		}
		return texts;
	}

	private void send(String text) {
		type(R.id.enteredMessageEditText, text);
		click(R.id.chatSendButton);
		// Returns once the send button is enabled again or the error panel shows, so the test
		// moves on after either outcome.
		host.waitUntil(() -> host.top().findViewById(R.id.chatSendButton).isEnabled() || host.top().findViewById(R.id.errorMessage).isShown());
	}

	@Test
	public void messagesGoBothWaysAndAFailureShowsItsPanel() {
		createAccount("bob", "other");
		BrilaRiaStartup list = signUp("ann", "secret");
		int gameID = bobStartsGameWithAnn(false);
		sync(list);
		openGame(list, gameID);
		click(R.id.chatButton);
		assertTrue(host.top() instanceof ChatView);
		send("hi bob");
		send("<>");
		assertEquals(List.of("hi bob"), messages());

		// bob's phone is used for the first time, so usePhone logs in as bob and his copy marks
		// ann's message as from the opponent.
		list = usePhone("bob's phone", "bob", "other");
		assertTrue(savedGame(gameID).Messages.get(0).IsSentByOpponent);
		openGame(list, gameID);
		assertEquals(View.VISIBLE, gameView().findViewById(R.id.gameunreadchatindicator).getVisibility());
		click(R.id.chatButton);
		send("hello ann");
		assertEquals(List.of("hi bob", "hello ann"), messages());
		// Closing the chat and settling brings the game view back to the top.
		host.top().finish();
		host.settle();
		assertEquals(View.GONE, gameView().findViewById(R.id.gameunreadchatindicator).getVisibility());

		list = usePhone("first", "ann", "secret");
		openGame(list, gameID);
		click(R.id.chatButton);
		assertEquals(List.of("hi bob", "hello ann"), messages());
		// bob's message goes straight to the server, so only the push makes the open chat sync and
		// list it.
		serverCall("submitmessage.php?user=bob&pass=" + MD5.hash("other") + "&gameID=" + gameID + "&message=ready");
		push("1@bob sent a message");
		assertEquals(List.of("hi bob", "hello ann", "ready"), messages());

		server.stop();
		send("are you there");
		assertEquals(View.VISIBLE, host.top().findViewById(R.id.errorMessage).getVisibility());
		assertEquals("Oops, the server seems to be down.  Please check your internet connection and try again.  If the problem persists, please contact us to let us know!",
				text(R.id.errorFeedbackTextView));
		click(R.id.errorAcceptButton);
		assertFalse(host.top().findViewById(R.id.errorMessage).isShown());
		// Three saved messages means the failed send was not stored.
		assertEquals(3, savedGame(gameID).Messages.size());
	}

	@Test
	public void aHandoffGameKeepsItsChatOnThePhone() {
		signUp("ann", "secret");
		click(R.id.addGameButton);
		click(R.id.createHandoffGameButton);
		click(R.id.chatButton);
		send("your turn");
		assertEquals(List.of("your turn"), messages());
		// savedGame maps ID -1 to the "gamea1" file.
		assertEquals("your turn", savedGame(-1).Messages.get(0).Text);
	}
}
