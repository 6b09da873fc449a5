/*
 * Drives the sign-up and log-in form the way a user would and checks each error message it shows.
 * A successful entry must store the username and the hash of the password in the settings. Each
 * read of an error first waits for the error line to show or for the app to leave the login
 * screen.
 */
package com.BrilaRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends HostedTest {
	private void enter(String username, String password, String passwordAgain) {
		type(R.id.username, username);
		type(R.id.password, password);
		type(R.id.passwordagain, passwordAgain);
		click(R.id.enterButton);
	}

	/**
	 * The message can appear only after the click has settled. The wait also ends once LoginScreen
	 * is no longer on top, so an unexpected success does not stall the test.
	 */
	private String errorShown() {
		host.waitUntil(() -> host.top().findViewById(R.id.errorfeedback).isShown() || !(host.top() instanceof LoginScreen));
		return text(R.id.errorfeedback);
	}

	@Test
	public void aNewUserCreatesAnAccountAndLandsOnTheGamesList() {
		signUp("ann", "secret");
		assertEquals("ann", setting("username"));
		assertEquals(MD5.hash("secret"), setting("password"));
	}

	@Test
	public void accountCreationChecksTheFormAndTakenNames() {
		createAccount("bob", "other");
		launch();
		enter("", "secret", "secret");
		assertEquals("Oops, you need to first enter a username.", errorShown());
		enter("ann!", "secret", "secret");
		assertEquals("Oops, your username can only contain letters and numbers.", errorShown());
		enter("ann", "", "");
		assertEquals("Oops, your password can not be empty.", errorShown());
		enter("ann", "secret", "secrets");
		assertEquals("Oops, your desired password needs to be identically entered twice.", errorShown());
		enter("bob", "secret", "secret");
		assertEquals("Sorry, that username is already taken.  Try another.", errorShown());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(host.top() instanceof LoginScreen);
	}

	/**
	 * bob exists only on the server, so this phone must use the already-have-an-account link
	 * rather than sign up.
	 */
	@Test
	public void anExistingUserLogsInAfterAWrongPasswordAndAnUnknownName() {
		createAccount("bob", "other");
		launch();
		click(R.id.alreadyAccount);
		type(R.id.username, "bob");
		type(R.id.password, "wrong");
		click(R.id.enterButton);
		assertEquals("Oops, your password did not match your username. Please try again.", errorShown());
		// Only the name is retyped, and the password field still holds "wrong".
		type(R.id.username, "carl");
		click(R.id.enterButton);
		assertEquals("Sorry, that username has not yet been registered.  If you need to create an account, tap the link at the bottom of this page.", errorShown());
		type(R.id.username, "bob");
		type(R.id.password, "other");
		click(R.id.enterButton);
		host.waitUntil(() -> host.top() instanceof BrilaRiaStartup);
		assertEquals(MD5.hash("other"), setting("password"));
	}
}
