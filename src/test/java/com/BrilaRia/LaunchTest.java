package com.BrilaRia;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.AndroidHost;

public class LaunchTest extends HostedTest {
	@Test
	public void newUserGetsTheLoginScreenAndAKnownUserTheGamesList() {
		launch();
		assertTrue(host.top() instanceof LoginScreen);

		host.closeAll();
		SettingsDatabase db = new SettingsDatabase(AndroidHost.app());
		db.open();
		db.putSetting("username", "ann");
		db.putSetting("password", MD5.hash("secret"));
		db.close();
		launch();
		assertTrue(host.top() instanceof BrilaRiaStartup);
	}
}
