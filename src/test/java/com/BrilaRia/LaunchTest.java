/*
 * Checks the first screen after launch: LoginScreen with no saved login, BrilaRiaStartup once a
 * username and its MD5.hash password are stored.
 */
package com.BrilaRia;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaunchTest extends HostedTest {
	@Test
	public void newUserGetsTheLoginScreenAndAKnownUserTheGamesList() {
		launch();
		assertTrue(host.top() instanceof LoginScreen);

		host.closeAll();
		putSetting("username", "ann");
		putSetting("password", MD5.hash("secret"));
		launch();
		assertTrue(host.top() instanceof BrilaRiaStartup);
	}
}
