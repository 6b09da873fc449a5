/*
 * Shows a ranked leaderboard. onCreate reads the stored username, attaches an empty list adapter
 * and starts a background thread that downloads the leaderboard text. The thread pulls the user
 * values out of the text by searching for quote positions and builds LeaderboardEntry objects. It
 * then posts a runnable to the UI thread that either fills the adapter or shows an error message.
 * InternetErrorDetected and leaderboardEntries are written on the background thread and read after
 * the hand-off.
 */
package com.RenvaNo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.util.ByteArrayBuffer;

public class LeaderboardView extends Activity {
	
	/**
	 * The %s is filled with the current time in milliseconds, so each request URL differs from the
	 * previous one.
	 */
	static String GetLeaderboardRestFormat = "http://www.brilaria.example/brilaria/methods/leaderboard.php?cache=%s";
	
	/**
	 * Set by GetUrl on every call: true if the fetch threw, false if it completed.
	 */
	boolean InternetErrorDetected;
	
	ProgressBar progressBar;
	TextView loadingTextView;
	
	/**
	 * Built on the background thread by LoadLeaderboard. It is read on the UI thread only after
	 * ShowLeaderboardResult is posted.
	 */
	ArrayList<LeaderboardEntry> leaderboardEntries;
	ListView leaderboardListView;
	LeaderboardListAdapter leaderboardListAdapter;
	
	Runnable loadLeaderboardRunnable;
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.leaderboardview);
        
        progressBar = (ProgressBar) findViewById(R.id.leaderboardViewProgress);
        loadingTextView = (TextView) findViewById(R.id.leaderboardViewLoadingTextView);
        
        // The username is read before the adapter is built because it is a constructor argument of
        // LeaderboardListAdapter.
        SettingsDatabase m_settingsDatabase = new SettingsDatabase(LeaderboardView.this);
		m_settingsDatabase.open();
        String username = m_settingsDatabase.getSetting("username");
        m_settingsDatabase.close();

		// The adapter starts with an empty list; rows appear only when OnShowLeaderboardEntries
		// runs.
		leaderboardListAdapter = new LeaderboardListAdapter(LeaderboardView.this, R.layout.leaderboardrow, new ArrayList<LeaderboardEntry>(), username);
		leaderboardListView = (ListView) findViewById (R.id.leaderboardListView);
		leaderboardListView.setAdapter(leaderboardListAdapter);
		
		loadLeaderboardRunnable = new Runnable() {
			public void run() {
				LoadLeaderboard();
			}
		};
		// The download runs on its own thread, so onCreate returns at once and the progress bar
		// stays visible meanwhile.
		Thread thread = new Thread(null, loadLeaderboardRunnable, "LoadLeaderboardBackground");
		thread.start();
    }
    
    private void LoadLeaderboard()
    {
    	long cacheDate = new Date().getTime();
    	String restQuery = String.format(GetLeaderboardRestFormat, cacheDate);
    	
    	String result = GetUrl(restQuery);
        // An empty body or a thrown exception in GetUrl both lead to the error message.
        if (!result.equals("") && InternetErrorDetected == false)
        {
        	//Each <user .../> element holds five quoted values: username, rating, wins, losses and draws
        	if (result.startsWith("<Leaderboard>"))
        	{
        		// A fresh list is built on each load; the UI reads it only after this loop ends.
        		leaderboardEntries = new ArrayList<LeaderboardEntry>();
        		
        		// Rank is the position of the element in the response, starting at 1.
        		int rank = 1;
        		int curStart = result.indexOf("<user");
        		while (curStart != -1)
        		{
        			//Skip the element start up to the first value
        			curStart += 9;
        			
        			// The prefix skipped above has a fixed length of 9 characters after the start
        			// of "<user"; the first value runs up to the next single quote.
        			int curEnd = result.indexOf("'", curStart);
        			String username = result.substring(curStart, curEnd);
        			
        			//Skip from the closing quote to the next value
        			curStart = curEnd;
        			// This moves 5 characters past the closing quote to reach the next value, so
        			// every gap between values must be exactly that long.
        			curStart += 5;
        			
        			curEnd = result.indexOf("'", curStart);
        			String rating = result.substring(curStart, curEnd);
        			
        			curStart = curEnd;
        			curStart += 5;
        			
        			curEnd = result.indexOf("'", curStart);
        			String wins = result.substring(curStart, curEnd);
        			
        			curStart = curEnd;
        			curStart += 5;
        			
        			curEnd = result.indexOf("'", curStart);
        			String losses = result.substring(curStart, curEnd);
        			
        			curStart = curEnd;
        			curStart += 5;
        			
        			curEnd = result.indexOf("'", curStart);
        			String draws = result.substring(curStart, curEnd);
        			
        			// The record string is ordered wins, draws, losses: wins "10", draws "2" and
        			// losses "3" give "10-2-3".
        			LeaderboardEntry entry = new LeaderboardEntry(String.format("%s", rank), username, rating, wins + "-" + draws + "-" + losses);
        			leaderboardEntries.add(entry);
        			
        			// The next search starts at the end of the draws value. A result of -1 ends
        			// the loop.
        			curStart = result.indexOf("<user", curEnd);
        			rank++;
        		}
        		
        		// Views may only be touched on the UI thread, so the result is posted there.
        		runOnUiThread(ShowLeaderboardResult);
        	}
        	else
    		{
        		// A reply that does not start with the leaderboard tag is reported the same way as
        		// a network failure.
        		runOnUiThread(IndicateInternetError);
        	}
        }
        else
        {
        	runOnUiThread(IndicateInternetError);
        }
    }
    
    /**
     * This hides only the spinner and replaces the loading text; the list stays empty.
     */
    private Runnable IndicateInternetError = new Runnable() {
        public void run() {
        	progressBar.setVisibility(View.INVISIBLE);
        	loadingTextView.setText("Internet error.  Failed to load.");
        }
    };
    
    private Runnable ShowLeaderboardResult = new Runnable() {
        public void run() {
        	OnShowLeaderboardEntries();
        }
    };
    
    private void OnShowLeaderboardEntries()
    {
    	// The loading indicators are hidden before the rows are added.
    	progressBar.setVisibility(View.INVISIBLE);
    	loadingTextView.setVisibility(View.INVISIBLE);
    	
    	// The adapter is cleared first, so a second load replaces the rows instead of appending to
    	// them.
    	leaderboardListAdapter.clear();
    	for ( LeaderboardEntry entry : leaderboardEntries ) {
    		leaderboardListAdapter.add(entry);
    	}
    }
    
    /**
     * Reads the whole response body one byte at a time into a growable buffer that starts at 50
     * bytes. It decodes the bytes with the platform default charset. Any exception returns "" with
     * InternetErrorDetected set to true.
     */
    private String GetUrl(String url)
	{
		String result = "";
		try
		{
			/* Open a connection to that URL. */
			URL updateURL = new URL(url);
			URLConnection conn = updateURL.openConnection();
			
			/*
			 * Define InputStreams to read from the URLConnection.
			 */
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			
			/*
			 * Read bytes to the Buffer until there is nothing more to read(-1).
			 */
			int current = 0;
			while ((current = bis.read()) != -1) {
				
				baf.append((byte) current);
			}
			
			bis.close();
			// The flag is cleared here so that an earlier failure does not stick after a
			// successful read.
			InternetErrorDetected = false;
			result = new String(baf.toByteArray());
		}
		catch (Exception e) {
			InternetErrorDetected = true;
		}
		return result;
	}
}
