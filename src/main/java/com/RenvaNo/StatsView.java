package com.RenvaNo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StatsView extends Activity {
	ArrayList<StatsEntry> entries;
	StatsListAdapter statsListAdapter;
	int ScreenWidth;
	float PixelDensity;
	RelativeLayout graphPanel;
	ProgressBar graphProgress;
	ProgressBar listProgress;
	Runnable loadGameHistoryRunnable;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.statsview); 

		statsListAdapter = new StatsListAdapter(this, R.layout.statsrow, new ArrayList<StatsEntry>());
		ListView statsListView = (ListView)findViewById(R.id.statsListView);
		statsListView.setAdapter(statsListAdapter);		
		graphPanel = (RelativeLayout)findViewById(R.id.statsGraphPanel);

		graphProgress = (ProgressBar)findViewById(R.id.statsViewGraphProgress);
		listProgress = (ProgressBar)findViewById(R.id.statsViewListProgress);

		loadGameHistoryRunnable = new Runnable() { public void run() { LoadGameHistory(); } };
		Thread thread = new Thread(null, loadGameHistoryRunnable, "LoadGameHistoryBackground");
		thread.start(); 		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		Display display = getWindowManager().getDefaultDisplay(); 
		ScreenWidth = display.getWidth(); 
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		PixelDensity = metrics.density;
	}

	private void LoadGameHistory() {
		entries = new ArrayList<StatsEntry>();
		
		try {
			 Context context = getApplicationContext(); 			 
			 String[] gameFiles = context.fileList();
			 
			 for(int ii=0; ii<gameFiles.length; ii++) {
				 // Determine next file in list..
				 String curGameFile = gameFiles[ii];
				 
				 // Open the next game (if it is a game and not some other file...)
				 if (curGameFile.startsWith("game")) {
					 Game game = BrilaRiaStartup.LoadGameFromStorage(this, curGameFile);					 
					 
					 // Save the game if we loaded it
					 if (game != null) { 
						 // Only count real games
						 if (game.GameOver && (!game.Rejected) && game.IsRanked) {
							 // Figure out result
							 Move lastMove = game.GetLastMove();
							 String resultString;
							 if (lastMove != null && lastMove.Resign) {
								 if (lastMove.IsBlack == game.PlayerIsWhite)
									 resultString = "Win";
								 else
									 resultString = "Loss";
							 } else {
								 if (game.WhiteScore == game.BlackScore)
									 resultString = "Draw";
								 else if (game.WhiteScore > game.BlackScore) {
									 if (game.PlayerIsWhite)
										 resultString = "Win";
									 else
										 resultString = "Loss";
								 }
								 else {
									 // Black won
									 if (game.PlayerIsWhite == false)
										 resultString = "Win";
									 else
										 resultString = "Loss";										 
								 }
							 }
							 
							 // Store result
							 StatsEntry entry = new StatsEntry(game.ID, game.LastMoveDate, game.GetOpponentName(), resultString, game.PlayerRank);
							 entries.add(entry);
						 }
					 }
				}
			 }
		 } catch (Exception ex) {
			 Log.e("BrilaRia", ex.toString());
		 }
		
		// Add all the deleted games
		ArrayList<StatsEntry> deletedEntries = BrilaRiaStartup.GetDeletedGameEntries(this);
		for (StatsEntry delEntry : deletedEntries) {
			entries.add(delEntry);
		}
		
		// Duplicates are only possible with more than one entry
		if (entries.size() > 1) {
			// Now, we may have found multiple copies of the same game.  Let's sort by gameId, and remove any duplicates		
			Comparator<StatsEntry> comparator = new Comparator<StatsEntry>() {
				public int compare(StatsEntry object1, StatsEntry object2) {
					return (object1.GameID > object2.GameID ? 1 : (object1.GameID == object2.GameID ? 0 : -1));
				}
			};
			Collections.sort(entries, comparator); 		
			
			// Now, check for duplicates
			StatsEntry prev = entries.get(0);
			for (int ii=1; ii<entries.size(); ii++) {
				StatsEntry cur = entries.get(ii);
				// Duplicate?
				if (cur.GameID == prev.GameID) {
					// Remove and adjust index
					entries.remove(ii);
					ii--;
				} else {
					// Otherwise, update the previous entry
					prev = cur;
				}
			}									
		}
		
		// Sort by date
        Collections.sort(entries, new StatsEntryComparator()); 

		// Run our function to show the stats on the UI thread
		runOnUiThread(ShowStatsResult);		
	}
	
	private Runnable ShowStatsResult = new Runnable() {
		public void run() {
			OnShowStatsEntries();
		}
	};
	
	private void OnShowStatsEntries() {
		// Hide progress indicator
		listProgress.setVisibility(View.INVISIBLE);
		graphProgress.setVisibility(View.INVISIBLE);
		
		// Add stats to UI list
		for (StatsEntry entry : entries) {
			statsListAdapter.add(entry);
		}
		
		// Add graph
        StatsGraphView graph = new StatsGraphView(this, entries, ScreenWidth, PixelDensity);
        graphPanel.addView(graph);
        
        // Show prompt for graph when we don't have data
    	if (entries == null || entries.size() == 0) {
    		TextView graphPrompt = (TextView)findViewById(R.id.statsViewGraphPrompt); 
    		graphPrompt.setVisibility(View.VISIBLE);
    	}        
	}
	
}
