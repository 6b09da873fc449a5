/*
 * Turns push messages into a status-bar notification and then broadcasts a sync request so game
 * data can be refreshed. When a new registration ID arrives, onRegistered stores it in a field.
 * UpdateServerWithRegistrationID then reads the stored credentials, resets the
 * "ispushregistrationcomplete" flag to "0" and starts a background thread. That thread sends the
 * ID to the server, and the flag becomes "1" only if the reply starts with "<Success". GetUrl
 * reads the whole response body and signals a network failure by returning an empty string and
 * setting InternetErrorDetected.
 */
package com.RenvaNo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import org.apache.http.util.ByteArrayBuffer;

public class C2DMReceiver extends C2DMBaseReceiver {
	
	public C2DMReceiver() {		
		super("dummy@google.com");
	}
	/**
	 * The ID is fixed, so each new push replaces the notification already showing instead of
	 * adding another one.
	 */
	public static final int NOTIFICATION_ID = 1;
	
	/**
	 * Set before the worker thread starts, so AsyncSubmitRegistration formats the ID that just
	 * arrived.
	 */
	String registrationId;
	
	@Override
	public void onRegistered(Context context, String registration) throws IOException 
	{		
		registrationId = registration;
		UpdateServerWithRegistrationID();
	}	
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras!=null)
		{
			// Payload format: "<moveCount>@<message>"
			String datamessage = extras.getString("message");
			
			// A payload like "3@Your turn" splits into ["3", "Your turn"]. A message text that
			// itself contains '@' gives more than two parts and is rejected below.
			String[] messageParts = datamessage.split("@");
			
			if (messageParts.length != 2)
			{
				Log.e("BrilaRia", "C2DM message payload did not have 2 fields!");
			}
			else
			{
				String message = messageParts[1];
				// The first field must parse as an int, because it picks the title wording below.
				int moveCount = Integer.parseInt(messageParts[0]);
			
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				int icon = R.drawable.notification_icon;
				CharSequence tickerText = message;
				long when = System.currentTimeMillis();
	
				Notification notification = new Notification(icon, tickerText, when);
				// The title follows the count: 3 gives "BrilaRia: 3 moves waiting...", 1 gives the
				// singular form, and 0 drops the count entirely.
				CharSequence contentTitle = "BrilaRia: " + moveCount + " moves waiting...";		
				if (moveCount == 0) {
					contentTitle = "BrilaRia:";
				} else if (moveCount == 1) {
					contentTitle = "BrilaRia: 1 move waiting...";
				}
				SettingsDatabase m_settingsDatabase = new SettingsDatabase(this);
				m_settingsDatabase.open();
				// The setting is stored as a string, and only the value 1 turns vibration on.
				boolean vibrateOnNotification = Integer.parseInt(m_settingsDatabase.getSetting("vibrateonnotification")) == 1;
				m_settingsDatabase.close();
				
			    if (vibrateOnNotification)
			    {
			    	// OR-ing adds vibration to the default flags without clearing any flags
			    	// already set.
			    	notification.defaults |= Notification.DEFAULT_VIBRATE;    
			    }
				    
				CharSequence contentText = message;
				Intent notificationIntent = new Intent(this, BrilaRiaStartup.class);
				// Tapping the notification opens the startup activity.
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			
				notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
			
				mNotificationManager.notify(NOTIFICATION_ID, notification);
									
				 // The broadcast is sent after notifying so listeners fetch the new moves; it
				 // carries no extras.
				 Intent startingIntent = new Intent();
				 startingIntent.setAction("RenvaNo.custom.intent.SYNCGAMES_UPDATEREQUEST");
				 sendBroadcast(startingIntent);
			}
		}
	}
	
	@Override
	public void onError(Context context, String errorId) {
		Log.e("C2DM", "Error occured!!!");
	}
	
	/**
	 * The credentials are copied into fields for the worker thread. The completion flag is cleared
	 * before the network call, so a failed or unfinished submit leaves it at "0".
	 */
	private void UpdateServerWithRegistrationID() {
		SettingsDatabase m_settingsDatabase = new SettingsDatabase(this);
		m_settingsDatabase.open();
		Username = m_settingsDatabase.getSetting("username");
		Password = m_settingsDatabase.getSetting("password");
		m_settingsDatabase.putSetting("ispushregistrationcomplete", "0");
		m_settingsDatabase.close();
		
		asyncSubmitRegistrationRunnable = new Runnable(){
			public void run() {
				 AsyncSubmitRegistration();
			}
		};
		Thread thread = new Thread(null, asyncSubmitRegistrationRunnable, "SubmitRegistrationBackground");
        thread.start();
	}
	
	Runnable asyncSubmitRegistrationRunnable;
	/**
	 * The placeholders are filled in order with user, password, registration ID and the current
	 * time in milliseconds. The time value makes each URL differ, so a cached reply is not reused.
	 */
	static String SubmitRegistrationRestFormat = "http://www.wordgame.example/brilaria/methods/registerandroidpushchannel.php?user=%s&pass=%s&channel=%s&cache=%s";
	String Username;
	String Password;
	/**
	 * Written by GetUrl: true after any exception, false after a complete read.
	 */
	boolean InternetErrorDetected;
	private void AsyncSubmitRegistration() {
		long submitTime = (new Date()).getTime();
		String submitFilled = String.format(SubmitRegistrationRestFormat, Username, Password, registrationId, submitTime);
		String getResult = GetUrl(submitFilled);
		// Only the prefix of the reply is checked, so any text after "<Success" is accepted.
		if (getResult.startsWith("<Success")) {	// Success element verified
			SettingsDatabase m_settingsDatabase = new SettingsDatabase(this);
			m_settingsDatabase.open();		
			m_settingsDatabase.putSetting("ispushregistrationcomplete", "1");
			m_settingsDatabase.close();			
		} 
		else 
		{
			Log.e("BrilaRia", "Push registration failed to query the server with the new ID");
		}
		
	}
	
	/**
	 * Reads the response one byte at a time into a buffer that starts at 50 bytes and grows, then
	 * decodes it with the platform default charset. Any exception yields "".
	 */
	private String GetUrl(String myurl)
	{
		try
		{
	        URL updateURL = new URL(myurl);
	        URLConnection conn;
	        conn= updateURL.openConnection();
	        
	        InputStream is = conn.getInputStream();
	        BufferedInputStream bis = new BufferedInputStream(is);
	  
	        ByteArrayBuffer baf = new ByteArrayBuffer(50);
	        int current = 0;
	        while ((current = bis.read()) != -1)
	        {
	            baf.append((byte) current);
	        }
	         
	        bis.close();
	        InternetErrorDetected = false;
	        return new String(baf.toByteArray());
		}
		catch(Exception e)
		{	
			InternetErrorDetected = true;
			return "";
		}
	}
}
