package com.BrilaRia;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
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
