/*
 * Shows a read-only leaderboard. onCreate reads the saved username, attaches an empty
 * LeaderboardListAdapter and starts a background thread that downloads the leaderboard text.
 * LoadLeaderboard parses that text by character offsets into leaderboardEntries, then posts a
 * runnable to the UI thread that moves the entries into the adapter. A download failure or an
 * unexpected reply posts an error message instead. GetUrl reports failure both by returning an
 * empty string and through the InternetErrorDetected field, which the parser checks.
 */
package com.BrilaRia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;

public class LeaderboardView extends Activity{
	static String GetLeaderboardRestFormat = "http://www.brilaria.example/brilaria/methods/leaderboard.php?cache=%s";
	TextView loadingTextView;
	ProgressBar progressBar;
	Runnable loadLeaderboardRunnable;
	/**
	 * Set by GetUrl on every call: true after an exception, false after a full read.
	 */
	boolean InternetErrorDetected;
	ListView leaderboardListView;
	/**
	 * Filled on the background thread and read only after control passes to the UI thread in
	 * OnShowLeaderboardEntries.
	 */
	ArrayList<LeaderboardEntry> leaderboardEntries;
	LeaderboardListAdapter leaderboardListAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaderboardview);
		
		progressBar = (ProgressBar) findViewById(R.id.leaderboardViewProgress);
		loadingTextView = (TextView) findViewById(R.id.leaderboardViewLoadingTextView);
		
		SettingsDatabase db = new SettingsDatabase(this);
		db.open();
		String username = db.getSetting("username");
		db.close();
		
		// The adapter starts empty and highlights against the saved username; rows arrive later
		// through OnShowLeaderboardEntries.
		leaderboardListAdapter = new LeaderboardListAdapter(this,R.layout.leaderboardrow, new ArrayList<LeaderboardEntry>(), username);
		leaderboardListView = (ListView)findViewById(R.id.leaderboardListView);
		leaderboardListView.setAdapter(leaderboardListAdapter);
		
		loadLeaderboardRunnable = new Runnable(){
			public void run(){
				LoadLeaderboard();
			}
		};
		
		Thread thread =  new Thread(null, loadLeaderboardRunnable,"LoadLeaderboardBackground");
	    thread.start();
	}
	
	public void OnCloseButtonPressed(View closeButton)
	{
		this.onBackPressed();
	}
	
	private void LoadLeaderboard()
	{
		String LeaderboardUrl = null;
		String LeaderboardValueResult = null;

		Date utilDate = new Date();
		long currentMilliseconds = utilDate.getTime();
		// The current time in milliseconds fills the cache parameter, giving each request a
		// distinct URL.
		LeaderboardUrl = String.format(GetLeaderboardRestFormat, currentMilliseconds);
		
		LeaderboardValueResult = GetUrl(LeaderboardUrl);
		
		if(!LeaderboardValueResult.equals("") && !InternetErrorDetected)
        {
			if (LeaderboardValueResult.startsWith("<Leaderboard>"))
			{
				leaderboardEntries = new ArrayList<LeaderboardEntry>();
				int index = LeaderboardValueResult.indexOf("<user");
				int rank = 1;
				while(index != -1)
				{
					// Moves 9 characters past the start of "<user" to reach the first value; each
					// value runs to the next single quote, and the next value starts 5 characters
					// past that quote. For example, with "<user" at 12 the username is read from
					// 21, and if its closing quote is at 24 the rating starts at 29.
					index += 9;
					
					int oldIndex = index;
					index = LeaderboardValueResult.indexOf("'", index);
					String Username = LeaderboardValueResult.substring(oldIndex, index);
					index += 5;
					
					oldIndex = index;
					index = LeaderboardValueResult.indexOf("'", index);
					String Rating = LeaderboardValueResult.substring(oldIndex, index);
					index += 5;
					
					oldIndex = index;
					index = LeaderboardValueResult.indexOf("'", index);
					String Month = LeaderboardValueResult.substring(oldIndex, index);
					index += 5;
					
					oldIndex = index;
					index = LeaderboardValueResult.indexOf("'", index);
					String Day = LeaderboardValueResult.substring(oldIndex, index);
					index += 5;
					
					oldIndex = index;
					index = LeaderboardValueResult.indexOf("'", index);
					String Year = LeaderboardValueResult.substring(oldIndex, index);
					
					// Rank is the 1-based position in the reply, and the record string is
					// assembled as month-year-day.
					LeaderboardEntry entry = new LeaderboardEntry(String.format("%s", rank),
							Username,
							Rating,
							Month + "-" + Year + "-" + Day);
					
					leaderboardEntries.add(entry);

					index = LeaderboardValueResult.indexOf("<user", index);//start the loop by trying to find the User again

					rank += 1;
				}
				runOnUiThread(ShowLeaderboardResult);
			}
			else
			{
				runOnUiThread(IndicateInternetError);
			}
        }
        else
        {
        	runOnUiThread(IndicateInternetError);
        }
	}


	private Runnable IndicateInternetError = new Runnable(){
	    public void run(){
	    	progressBar.setVisibility(View.INVISIBLE);
	    	loadingTextView.setText("Internet error.  Failed to load.");
	    }
	};
	
	private Runnable ShowLeaderboardResult = new Runnable(){
	    public void run(){
	    	OnShowLeaderboardEntries();
	    }
	};
	
	private void OnShowLeaderboardEntries()
	{
    	progressBar.setVisibility(View.INVISIBLE);
    	loadingTextView.setVisibility(View.INVISIBLE);
    	// Clearing first keeps a reload from duplicating rows; each add updates the list on
    	// screen.
    	leaderboardListAdapter.clear();
    	for (LeaderboardEntry entry : leaderboardEntries)
    		leaderboardListAdapter.add(entry);
	}
	
	private String GetUrl(String url)
	{
		try{
			URLConnection urlConnection = new URL(url).openConnection();
			InputStream is = urlConnection.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] byteChunk = new byte[50];
			int n;

			// Copies the body in 50-byte chunks until read returns -1, then decodes it with the
			// platform default charset.
			while ((n = bis.read(byteChunk, 0, byteChunk.length)) != -1) {
			    baos.write(byteChunk, 0, n);
			}
			
			bis.close();
			InternetErrorDetected = false;
			
			return new String(baos.toByteArray());
		}
		catch(Exception e)
        {
        	InternetErrorDetected = true;
        	return "";
        }
	}
}
