package com.BrilaRia;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.AndroidHost;
import standin.GameServer;

/**
 * Each test gets a fresh game server stand-in and a fresh device, and starts the app as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {
	protected GameServer server;
	protected AndroidHost host;

	@Before
	public void startDevice() throws IOException {
		server = new GameServer();
		GameServer.useAsProxy(server.start(0));
		// The app's static context belongs to the process, which is new for every test.
		BrilaRiaStartup.mainContext = null;
		BrilaRiaStartup.mainInstance = null;
		host = new AndroidHost();
	}

	@After
	public void stopDevice() {
		host.closeAll();
		server.stop();
	}

	/**
	 * From the launcher: waits out the splash screen.
	 */
	protected void launch() {
		host.start(Splash.class, null);
		host.idleFor(Duration.ofMillis(1000));
	}

	/**
	 * What another player's phone asks of the server, e.g. "createaccount.php?user=bob&pass=..".
	 */
	protected static String serverCall(String methodAndQuery) {
		try (InputStream in = new URL("http://www.brilaria.example/brilaria/methods/" + methodAndQuery).openStream()) {
			return new String(in.readAllBytes());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	protected static void createAccount(String username, String password) {
		serverCall("createaccount.php?user=" + username + "&pass=" + MD5.hash(password));
	}

	protected String text(int id) {
		return ((TextView)host.top().findViewById(id)).getText().toString();
	}

	protected GameView gameView() {
		return (GameView)host.top();
	}

	protected List<String> rack() {
		List<String> letters = new ArrayList<String>();
		ViewGroup rack = gameView().findViewById(R.id.rackLayout);
		for (int i = 0; i < rack.getChildCount(); i++) {
			letters.add(((TileView)rack.getChildAt(i)).tile.Letter);
		}
		return letters;
	}

	private static void touch(View view, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Drags the rack tile with this letter onto the board's cell.
	 */
	protected void drop(String letter, int column, int row) {
		ViewGroup rack = gameView().findViewById(R.id.rackLayout);
		int[] board = new int[2];
		gameView().boardView.getLocationOnScreen(board);
		float cell = gameView().boardWidth / 15f;
		for (int i = 0; i < rack.getChildCount(); i++) {
			TileView tile = (TileView)rack.getChildAt(i);
			if (tile.tile.Letter.equals(letter)) {
				touch(tile, MotionEvent.ACTION_DOWN, 0, 0);
				touch(tile, MotionEvent.ACTION_UP, board[0] + (column + 0.5f) * cell, board[1] + (row + 0.5f) * cell);
				host.settle();
				return;
			}
		}
		throw new AssertionError(letter + " is not on the rack " + rack());
	}

	/**
	 * Touches the board's cell, as a finger does: a tile placed this turn goes back to the rack.
	 */
	protected void tapBoard(int column, int row) {
		float cell = gameView().boardWidth / 15f;
		touch(gameView().boardView, MotionEvent.ACTION_DOWN, (column + 0.5f) * cell, (row + 0.5f) * cell);
		touch(gameView().boardView, MotionEvent.ACTION_UP, (column + 0.5f) * cell, (row + 0.5f) * cell);
		host.settle();
	}

	protected static Game savedGame(int id) {
		return BrilaRiaStartup.LoadGameFromStorage(AndroidHost.app(), id < 0 ? "gamea" + -id : "game" + id);
	}

	/**
	 * Waits for the dictionary the board checks words with.
	 */
	protected void dictionaryLoaded() {
		host.waitUntil(() -> BrilaRiaStartup.AllWordsIsLoaded);
	}

	protected void type(int id, String text) {
		((EditText)host.top().findViewById(id)).setText(text);
	}

	protected void click(int id) {
		host.top().findViewById(id).performClick();
		host.settle();
	}

	/**
	 * A new user: launch, create the account, and land on the games list.
	 */
	protected BrilaRiaStartup signUp(String username, String password) {
		launch();
		type(R.id.username, username);
		type(R.id.password, password);
		type(R.id.passwordagain, password);
		click(R.id.enterButton);
		host.waitUntil(() -> host.top() instanceof BrilaRiaStartup);
		return (BrilaRiaStartup)host.top();
	}
}
