/*
 * Goes through the settings screen and the screens its buttons open. Checkbox clicks are stored as
 * "1" or "0" settings at once and survive leaving and reopening the screen. Password change is
 * refused for an empty password, a mismatch and a stale current password, then succeeds and stores
 * the new MD5.hash. The contact, rules and promo screens are checked by their texts and by the
 * intents they send to other apps.
 */
package com.BrilaRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends HostedTest {
	@Test
	public void theNotificationSettingsAreSavedAndTheButtonsOpenTheirScreens() {
		signUp("ann", "secret");
		click(R.id.settingsButton);
		assertTrue(host.top() instanceof SettingsView);
		CheckBox push = host.top().findViewById(R.id.settingsViewPushEnabledCheckBox);
		assertFalse(push.isChecked());
		push.performClick();
		host.top().findViewById(R.id.settingsViewPlaySoundOnNotificationCheckBox).performClick();
		// Two clicks leave vibration at its first state, which the test expects to be "0".
		host.top().findViewById(R.id.settingsViewVibrateOnNotificationCheckBox).performClick();
		host.top().findViewById(R.id.settingsViewVibrateOnNotificationCheckBox).performClick();
		assertEquals("1", setting("ispushenabled"));
		assertEquals("1", setting("playsoundonnotification"));
		assertEquals("0", setting("vibrateonnotification"));

		// The two arrays pair by index: each button and the screen it must open.
		int[] buttons = { R.id.settingsChangePasswordButton, R.id.settingsContactButton, R.id.settingsRulesButton, R.id.settingsEnterPromoCodeButton };
		Class<?>[] screens = { ChangePasswordView.class, ContactView.class, RulesView.class, EnterPromoCodeView.class };
		for (int i = 0; i < buttons.length; i++) {
			click(buttons[i]);
			assertEquals(screens[i], host.top().getClass());
			// After back, settle lets the host close the finished screen and resume SettingsView.
			host.top().onBackPressed();
			host.settle();
		}
		close();
		assertTrue(host.top() instanceof BrilaRiaStartup);
		click(R.id.settingsButton);
		// A fresh SettingsView shows push still on, so the value was saved.
		assertTrue(((CheckBox)host.top().findViewById(R.id.settingsViewPushEnabledCheckBox)).isChecked());
	}

	/**
	 * Waiting for the button to be enabled covers a server request, during which it is expected to
	 * be disabled; if it never was, the wait ends at once.
	 */
	private void changePassword(String password, String again) {
		type(R.id.password, password);
		type(R.id.passwordagain, again);
		click(R.id.changePasswordButton);
		host.waitUntil(() -> host.top().findViewById(R.id.changePasswordButton).isEnabled());
	}

	@Test
	public void thePasswordIsChangedAfterTheChecks() {
		signUp("ann", "secret");
		click(R.id.settingsButton);
		click(R.id.settingsChangePasswordButton);
		changePassword("", "");
		assertEquals("Oops, your password can not be empty.", text(R.id.errorfeedback));
		changePassword("newer", "newest");
		assertEquals("Oops, your desired password needs to be identically entered twice.", text(R.id.errorfeedback));
		// Changes ann's password on the server directly, so the app's stored hash no longer
		// matches and the next change is refused.
		serverCall("setnewpassword.php?user=ann&pass=" + MD5.hash("secret") + "&newpass=" + MD5.hash("elsewhere") + "&cache=1");
		changePassword("newer", "newer");
		assertEquals("Oops, your current password did not match your username", text(R.id.errorfeedback));
		// Restores the old password, so the next change can succeed.
		serverCall("setnewpassword.php?user=ann&pass=" + MD5.hash("elsewhere") + "&newpass=" + MD5.hash("secret") + "&cache=1");
		changePassword("newer", "newer");
		assertEquals("Your password has been updated", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The password setting now holds the new MD5.hash, and a second phone signs in with it.
		assertEquals(MD5.hash("newer"), setting("password"));
		assertTrue(usePhone("second phone", "ann", "newer") instanceof BrilaRiaStartup);
	}

	@Test
	public void theContactScreenShowsTheVersionAndOffersTheFaqAndEmail() {
		signUp("ann", "secret");
		click(R.id.settingsButton);
		click(R.id.settingsContactButton);
		assertEquals("Words By Post Version 1.0", text(R.id.contactVersionTextView));
		click(R.id.contactViewFAQ);
		// The FAQ and email intents are for other apps, so each is read as the newest entry in
		// outsideIntents.
		Intent faq = host.outsideIntents.get(host.outsideIntents.size() - 1);
		assertEquals(Intent.ACTION_VIEW, faq.getAction());
		assertEquals("http://www.wordgame-server.example/brilaria/faq.html", faq.getDataString());
		click(R.id.contactSendEmail);
		Intent mail = host.outsideIntents.get(host.outsideIntents.size() - 1);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		assertEquals("support@wordgame-server.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("username: ann"));
	}

	@Test
	public void theRulesScreenTellsTheRules() {
		signUp("ann", "secret");
		click(R.id.settingsButton);
		click(R.id.settingsRulesButton);
		assertTrue(host.top() instanceof RulesView);
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		// findViewsWithText matches any view whose text contains the phrase, ignoring case;
		// exactly one such view is expected.
		host.top().getWindow().getDecorView().findViewsWithText(found, "40 points", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		// Closing the rules screen returns to SettingsView, the screen that opened it.
		close();
		assertTrue(host.top() instanceof SettingsView);
	}

	@Test
	public void everyPromoCodeIsRefusedNowThatItsWindowIsOver() {
		signUp("ann", "secret");
		click(R.id.settingsButton);
		click(R.id.settingsEnterPromoCodeButton);
		type(R.id.promoCode, "appoftheday");
		click(R.id.enterPromoCodeButton);
		assertEquals("Sorry, that promo code is not valid.", text(R.id.enterPromoCodeErrorfeedback));
		// After a refusal the success message stays INVISIBLE and the promo setting stays "0".
		assertEquals(View.INVISIBLE, host.top().findViewById(R.id.enterPromoCodeSuccessMessage).getVisibility());
		assertEquals("0", setting("appofthedaypromo"));
	}
}
