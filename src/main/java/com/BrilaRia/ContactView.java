/*
 * Shows an about-and-contact screen. The version line is built from the package version name, plus
 * a "+" when the stored "appofthedaypromo" setting is 1. One button opens the FAQ page through an
 * ACTION_VIEW intent. The other starts a plain-text send intent to support, with the version and
 * stored username prefilled in the body.
 */
package com.BrilaRia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

public class ContactView extends Activity {
	
	String Username;
	String Version;
	
	@Override
	  public void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
	
	    setContentView(R.layout.contactview);

		SettingsDatabase db = new SettingsDatabase(ContactView.this);
		db.open();
		Username = db.getSetting("username");
		// The setting must hold an integer string; parseInt throws otherwise.
		int hasRatedAppOfTheDay = Integer.parseInt(db.getSetting("appofthedaypromo"));
		db.close();
		
		// Kept as the fallback text if the package lookup throws.
		Version = "unreadable";
	    try {
	    	Version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	    } catch (Exception e) {
	    }
	    if (hasRatedAppOfTheDay == 1)
	    {
	    	Version += "+";
	    }
	    
	    TextView versionTextView = (TextView)findViewById(R.id.contactVersionTextView);
	    versionTextView.setText("Words By Post Version " + Version);
	    
	    Button contactViewFAQ = (Button)findViewById(R.id.contactViewFAQ);
	    contactViewFAQ.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(Intent.ACTION_VIEW);
				intent1.setData(Uri.parse("http://www.wordgame-server.example/brilaria/faq.html"));
				startActivity(intent1); 
			}});
	    
	    Button contactSendEmail = (Button)findViewById(R.id.contactSendEmail);
	    contactSendEmail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Email
	            String emailS = "support@wordgame-server.example";
	            Intent i = new Intent(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { emailS });
				i.setType("text/plain");
	            // The leading CRLF leaves a blank first line for the user's own text above the
	            // version and username line.
	            i.putExtra(Intent.EXTRA_TEXT, "\r\n(Version: android v" + Version + " username: " + Username + ")");
                startActivity(i);			}});
	}
	
	public void OnCloseButtonPressed(View v) {
		super.onBackPressed();
	}
	
}
