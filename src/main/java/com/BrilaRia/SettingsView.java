/*
 * Binds three notification check boxes to numeric settings, saving "1" or "0" on every change.
 * Four buttons open the account, contact, rules and promo code screens for a result.
 */
package com.BrilaRia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

/**
 * The notification settings, saved as "1" or "0", and the way to the account and help screens.
 */
public class SettingsView extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingsview);

		BindCheckBox(R.id.settingsViewPushEnabledCheckBox, "ispushenabled");
		BindCheckBox(R.id.settingsViewPlaySoundOnNotificationCheckBox, "playsoundonnotification");
		BindCheckBox(R.id.settingsViewVibrateOnNotificationCheckBox, "vibrateonnotification");

		BindButton(R.id.settingsChangePasswordButton, ChangePasswordView.class, BrilaRiaStartup.SHOW_CHANGEPASSWORDVIEW);
		BindButton(R.id.settingsContactButton, ContactView.class, BrilaRiaStartup.SHOW_CONTACTVIEW);
		BindButton(R.id.settingsRulesButton, RulesView.class, BrilaRiaStartup.SHOW_RULESVIEW);
		BindButton(R.id.settingsEnterPromoCodeButton, EnterPromoCodeView.class, BrilaRiaStartup.SHOW_ENTERPROMOCODEVIEW);
	}

	public void OnCloseButtonPressed(View view) {
		onBackPressed();
	}

	/**
	 * The box starts checked only when the stored value parses as 1; each change is saved at once
	 * with its own database handle.
	 */
	private void BindCheckBox(int checkBoxId, final String setting) {
		SettingsDatabase db = new SettingsDatabase(this);
		db.open();
		CheckBox checkBox = (CheckBox)findViewById(checkBoxId);
		// The key must hold a number; the settings table seeds these keys with "0".
		checkBox.setChecked(Integer.parseInt(db.getSetting(setting)) == 1);
		db.close();
		checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
			SettingsDatabase settings = new SettingsDatabase(SettingsView.this);
			settings.open();
			settings.putSetting(setting, isChecked ? "1" : "0");
			settings.close();
		});
	}

	private void BindButton(int buttonId, final Class<?> screen, final int requestCode) {
		// Each button opens its screen with its own request code.
		findViewById(buttonId).setOnClickListener(v -> startActivityForResult(new Intent(SettingsView.this, screen), requestCode));
	}
}
