package com.BrilaRia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.AndroidHost;
import standin.GameServer;

/**
 * Each test gets a fresh game server stand-in and a fresh device, and starts the app as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {
	protected GameServer server;
	protected AndroidHost host;
	private final Map<String, Map<String, byte[]>> phones = new HashMap<String, Map<String, byte[]>>();
	private String currentPhone = "first";

	@Before
	public void startDevice() throws IOException {
		server = new GameServer();
		GameServer.useAsProxy(server.start(0));
		// The app's static context belongs to the process, which is new for every test.
		BrilaRiaStartup.mainContext = null;
		BrilaRiaStartup.mainInstance = null;
		BoardView.boardImage = null;
		host = new AndroidHost();
	}

	@After
	public void stopDevice() {
		// A sync still running would answer into the next test.
		syncsDone();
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

	/**
	 * Puts this phone down and picks up another one: the app's data of each phone is kept apart.
	 * A phone used for the first time logs in as the given user.
	 */
	protected BrilaRiaStartup usePhone(String phone, String username, String password) {
		syncsDone();
		host.closeAll();
		Map<String, byte[]> data = new HashMap<String, byte[]>();
		for (File dir : new File[] { AndroidHost.app().getFilesDir(), AndroidHost.app().getDatabasePath("settings.db").getParentFile() }) {
			File[] files = dir.listFiles();
			for (File file : files == null ? new File[0] : files) {
				try {
					data.put(file.getPath(), Files.readAllBytes(file.toPath()));
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
				file.delete();
			}
		}
		phones.put(currentPhone, data);
		currentPhone = phone;
		boolean known = phones.containsKey(phone);
		for (Map.Entry<String, byte[]> file : phones.getOrDefault(phone, new HashMap<String, byte[]>()).entrySet()) {
			try {
				Files.write(new File(file.getKey()).toPath(), file.getValue());
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		BrilaRiaStartup.mainContext = null;
		launch();
		if (!known) {
			click(R.id.alreadyAccount);
			type(R.id.username, username);
			type(R.id.password, password);
			click(R.id.enterButton);
		}
		host.waitUntil(() -> host.top() instanceof BrilaRiaStartup);
		syncsDone();
		return (BrilaRiaStartup)host.top();
	}

	/**
	 * Taps the moves-waiting notification, which brings the list back and syncs it.
	 */
	protected void sync(BrilaRiaStartup list) {
		host.newIntent(new Intent(list, BrilaRiaStartup.class));
		syncsDone();
	}

	/**
	 * Waits until every sync the app started has sent its result (SyncGames names its thread).
	 */
	protected void syncsDone() {
		host.waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("LoadGamesBackground")));
	}

	protected long syncsStarted() {
		return shadowOf(AndroidHost.app()).getBroadcastIntents().stream().filter(i -> SyncGames.SYNCGAMES_STARTED.equals(i.getAction())).count();
	}

	/**
	 * A push message from the server, as the push host hands it to the app.
	 */
	protected void push(String message) {
		host.push(message);
		host.settle();
		syncsDone();
	}

	/**
	 * A game that bob starts against ann, ann playing white, with known racks.
	 */
	protected static int bobStartsGameWithAnn(boolean ranked) {
		String reply = serverCall("creategame.php?player=bob&opponent=ann&playerIsWhite=false&isRanked=" + ranked
				+ "&whiteStartRack=CATSXYZ&blackStartRack=DOGSABE&cache=1");
		return Integer.parseInt(reply.substring(reply.indexOf('>') + 1, reply.indexOf("</")));
	}

	/**
	 * Opens the game in the list's row, as a tap does.
	 */
	protected GameView openGame(BrilaRiaStartup list, int gameID) {
		for (int i = 0; i < list.allGamesListAdapter.getCount(); i++) {
			Game game = (Game)list.allGamesListAdapter.getItem(i);
			if (game != null && game.ID == gameID) {
				ListView games = list.findViewById(R.id.gamesListView);
				games.performItemClick(null, i, i);
				host.settle();
				return gameView();
			}
		}
		throw new AssertionError("game " + gameID + " is not in the list");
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

	protected static String setting(String key) {
		SettingsDatabase db = new SettingsDatabase(AndroidHost.app());
		db.open();
		String value = db.getSetting(key);
		db.close();
		return value;
	}

	protected static void putSetting(String key, String value) {
		SettingsDatabase db = new SettingsDatabase(AndroidHost.app());
		db.open();
		db.putSetting(key, value);
		db.close();
	}

	/**
	 * A hand-off game with the given start racks, as CreateHandoffGame makes it.
	 */
	protected static Game handoffGame(String whiteRack, String blackRack) {
		Game game = new Game();
		game.ID = -1;
		game.Type = GameType.Local;
		game.WhitePlayer = "Player1";
		game.BlackPlayer = "Player2";
		game.WhiteStartRack = whiteRack;
		game.BlackStartRack = blackRack;
		game.PlayerIsWhite = true;
		game.FirstMoveDate = game.LastMoveDate = new Date();
		return game;
	}

	/**
	 * A new user whose phone holds this game opens it from the list, once the dictionary is loaded.
	 */
	protected GameView openFromList(Game game) {
		BrilaRiaStartup.SaveGameToStorage(signUp("ann", "secret"), game);
		host.closeAll();
		launch();
		openGame((BrilaRiaStartup)host.top(), game.ID);
		dictionaryLoaded();
		return gameView();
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

	/**
	 * Taps the screen's Close control.
	 */
	protected void close() {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		host.top().getWindow().getDecorView().findViewsWithText(found, "Close", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		host.settle();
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
		syncsDone();
		return (BrilaRiaStartup)host.top();
	}
}
