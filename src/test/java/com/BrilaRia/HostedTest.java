package com.BrilaRia;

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
