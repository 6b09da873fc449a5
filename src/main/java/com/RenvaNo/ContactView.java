/*
 * Shows the installed version name and opens an email composer to support. The composer body ends
 * with the version and the stored username, so a message can be matched to an account.
 */
package com.RenvaNo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ContactView extends Activity {
	String Username;
	String Version;
	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);	

		setContentView(R.layout.contactview);				
		
		SettingsDatabase m_settingsDatabase = new SettingsDatabase(this);
		m_settingsDatabase.open();						
		Username = m_settingsDatabase.getSetting("username");
		m_settingsDatabase.close();
		
		// Kept as the displayed version if the package lookup throws.
		Version = "unreadable";
		try {
			PackageInfo pinfo;
			pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
			Version = pinfo.versionName;
		} catch (Exception e) {
			// do nothing
		}  
		
		TextView contactVersionTextView = (TextView) findViewById(R.id.contactVersionTextView);
		contactVersionTextView.setText("(BrilaRia version " + Version + ")");
		
        Button emailButton = (Button) findViewById(R.id.contactSendEmail);
        emailButton.setOnClickListener(new View.OnClickListener()  {
			public void onClick(View arg0) {
			      Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			      String[] aEmailList = { "support@wordgame.example" };

			      emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);

			      emailIntent.setType("text/plain");
			      // The body starts with a line break, leaving space above the appended version
			      // and username line for the user's text.
			      emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\r\n" + "(Version: android v" + Version + " username: " + Username + ")"); 

			      startActivity(emailIntent);
			}
        });
	}

}
