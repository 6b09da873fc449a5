/*
 * Pulls the user's games from a web endpoint on a background thread and merges them into the game
 * files kept in app storage. A start command or an in-package SYNCGAMES_UPDATEREQUEST broadcast
 * calls PerformUpdate, which is guarded by isSyncing, broadcasts SYNCGAMES_STARTED and runs
 * LoadGames on a new thread. LoadGames reads the credentials and the last sync date from
 * SettingsDatabase, builds the request URL and hands it to GetGamesFeedParser along with this
 * service. OnCompletedGettingGames merges a server game list with the stored games, writes the
 * statistics and today's date back to settings, and broadcasts SYNCGAMES_COMPLETED. The Indicate
 * methods broadcast SYNCGAMES_ERROR, and every broadcast here is limited to the app's own package.
 */
package com.BrilaRia;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Date;

public class SyncGames extends Service {
	/**
	 * Volatile because PerformUpdate sets it on the calling thread and the worker's finally block
	 * clears it; while it is true, further update requests are dropped.
	 */
	volatile boolean isSyncing = false;
	
	/**
	 * The placeholders are filled in order with the username, the password and the current time in
	 * milliseconds, so every request URL differs.
	 */
	static String GetUsersGamesRestFormat = "http://www.wordgames.example/brilaria/methods/getusergames.php?user=%s&pass=%s&cache=%s"; 
	
	/**
	 * Rebuilt on each merge: it is cleared, filled from storage, and then has newly seen server
	 * games appended.
	 */
	ArrayList<Game> allGames = new ArrayList<Game>();
	
	/**
	 * UPDATEREQUEST is the only action this service listens for; the others are sent out, and
	 * STARTEDALL is sent only before a full sync.
	 */
	public static final String SYNCGAMES_STARTED = "RenvaNo.custom.intent.SYNCGAMES_STARTED";
	public static final String SYNCGAMES_COMPLETED = "RenvaNo.custom.intent.SYNCGAMES_COMPLETED";
	public static final String SYNCGAMES_ERROR = "RenvaNo.custom.intent.SYNCGAMES_ERROR";
	public static final String SYNCGAMES_UPDATEREQUEST = "RenvaNo.custom.intent.SYNCGAMES_UPDATEREQUEST"; 
	public static final String SYNCGAMES_STARTEDALL = "RenvaNo.custom.intent.SYNCGAMES_STARTEDALL";
	
	
	

	/**
	 * Extra keys on the COMPLETED broadcast; each value is a string of entries, each followed by
	 * '@', such as "12@37@" for two games with new moves, or empty when nothing changed.
	 */
	public static String SYNC_GAMESWITHCHANGEDMOVES = "Sync_changedmoves";
	public static String SYNC_GAMESWITHCHANGEDCHATS = "Sync_changedchats";
	public static String SYNC_GAMEOVER_MESSAGES = "Sync_Gameover_Messages";
	
	/**
	 * Extra keys on SYNCGAMES_ERROR: the network and parsing keys carry true, and the message key
	 * carries the server's text.
	 */
	public static String ERROR_NETWORK = "Error_NETWORK";
	public static String ERROR_PARSING = "Error_Parsing";
	public static String ERROR_MESSAGE = "Error_Message";
	
	Runnable loadGamesRunnable;
	
	/**
	 * Set by LoadGames; it chooses between the all=1 query and the query by last sync date.
	 */
	boolean pullAllGamesFromServer;
	String Username;
	String Password;
	@Override
	public void onCreate(){
		super.onCreate();
		isSyncing = false;
        
        IntentFilter syncfilter = new IntentFilter();
        syncfilter.addAction(SYNCGAMES_UPDATEREQUEST);
        // Not exported, so only broadcasts from inside the app reach the receiver; it is removed
        // again in onDestroy.
        ContextCompat.registerReceiver(this ,syncGamesReceiver, syncfilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}
	
	
    private BroadcastReceiver syncGamesReceiver = new BroadcastReceiver() {
    	   @Override
    	   public void onReceive(Context context, Intent intent) {
    	       String action = intent.getAction();
    	       if (action.equals(SyncGames.SYNCGAMES_UPDATEREQUEST)){
    	    	   //start pulling the games from server...
    	    	   PerformUpdate();
    	       }
    	       
    	   }
    	};
	
    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // this is swallowed so the service still finishes its destroy.
        try { unregisterReceiver(syncGamesReceiver); } 
        catch (IllegalArgumentException e) { /* Already unregistered. */ }
        super.onDestroy();
    }
    
	@Override
	public IBinder onBind(Intent intent) {	
		// Returning null means the service cannot be bound, only started.
		return null;
	}
	
	@Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
          // The system can pass a null intent when it restarts the service; in that case no sync
          // is started.
          if (startIntent == null)
                return super.onStartCommand(startIntent, flags, startId);

          PerformUpdate();
          return super.onStartCommand(startIntent, flags, startId);
    }
	
	private void PerformUpdate(){
		// The check and the set below are two steps, so the guard relies on requests arriving on
		// one thread, as the receiver and onStartCommand do.
		if (isSyncing)
			return;
		
		isSyncing = true;
		Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(SYNCGAMES_STARTED);
        broadcastIntent.setPackage(this.getPackageName());
        this.sendBroadcast(broadcastIntent);
		
		
		loadGamesRunnable = new Runnable() {
	        public void run() {
	              // The finally block clears the flag even if LoadGames throws; without it, no
	              // later sync could ever start.
	              try { LoadGames(); }
	              finally { isSyncing = false; }
	        }
	    };
	    Thread thread =  new Thread(null, loadGamesRunnable, "LoadGamesBackground");
	    thread.start();
	}
	
	
	 public void LoadGames() {
		
		 SettingsDatabase settings = new SettingsDatabase(this);
		 settings.open();
		 Username = settings.getSetting("username");
		 Password = settings.getSetting("password");
		 
		 //determine if we will do a full sync...
		 pullAllGamesFromServer = true;
		 // Any nonzero value skips the full pull; OnCompletedGettingGames writes "1" after each
		 // merge, so only a run before the first completed merge asks for all games.
		 if (Integer.parseInt(settings.getSetting("fullsynccompleted")) != 0)
			 pullAllGamesFromServer = false;
		 
		 
		 String yearVal = settings.getSetting("lastgetyear");
		 String monthVal = settings.getSetting("lastgetmonth");
		 String dayVal = settings.getSetting("lastgetday");
		 
		 // The database is closed before any network work starts.
		 settings.close();
		 
		 if (pullAllGamesFromServer){
			 Intent broadcastIntent = new Intent();
		     broadcastIntent.setAction(SYNCGAMES_STARTEDALL);
		     broadcastIntent.setPackage(this.getPackageName());
		     this.sendBroadcast(broadcastIntent); 
		 }
		 
		 final String url = String.format(GetUsersGamesRestFormat, Username, Password, new Date().getTime());
		 
		 // A full sync appends "&all=1"; otherwise the year, the month (1 to 12) and the day saved
		 // at the end of the last merge are appended, so the server can limit its reply.
		 final String urlFull = pullAllGamesFromServer ? url + "&all=1" : ( url + "&year="+yearVal + "&month="+monthVal  + "&day="+dayVal  );
		 
		 GetGamesFeedParser gameloader = new GetGamesFeedParser(urlFull);
		 
		 // LoadGames itself returns after this call and sends no completion or error broadcast of
		 // its own.
		 gameloader.getGames(this, Username);
		 		 
	 }
    
	/**
	 * Takes the server's game list and statistics, updates or adds each game in storage, then
	 * records the statistics and today's date as the next sync point.
	 */
	public void OnCompletedGettingGames(int ranking, int wins, int draws, int losses, ArrayList<Game> gamesLoaded ){
		
		//now that all of our games are loaded, merge them into the games on our device.
		
		
		allGames.clear();
		//to increase performance, we will load all of the games that we have on the device into the allGames list.
		//that way, for each game that we retrieve from the server, we only need to search the allGames list.
		try {
			
			
			//look for files that start with string 'game'
			
			String[] files = getApplicationContext().fileList();
			
			// Only files whose names start with "game" are loaded, and null results are skipped;
			// an exception stops the scan, and merging goes on with the games loaded so far.
			for(int i=0;i<files.length;i++)
			{ 
			    //if file name starts with 'game'
			    String fileName = files[i];
			    if (fileName.startsWith("game"))
			    {
			    	Game g = BrilaRiaStartup.LoadGameFromStorage(this, fileName);
			    	if (g!=null)
			    		allGames.add(g);
			    }
			}
		} catch (Exception e) { 
	    	Log.e("BrilaRia", e.toString()) ;
	    } 
		
		
		StringBuilder gamesInfoMoves  = new StringBuilder();

		StringBuilder gamesInfoChatMessages  = new StringBuilder();
		StringBuilder gamesInfoGameOverMessages = new StringBuilder();
		
		
		
		// Each server game is matched against the stored games by a linear search on ID.
		for (int gamesRetrieved = 0; gamesRetrieved < gamesLoaded.size(); gamesRetrieved++){
			
			
			Game g = gamesLoaded.get(gamesRetrieved);
			
			//search the list of stored games for the current retrieved game id.
			boolean gameStored = false;
			
			for  (int currentGames = 0; currentGames < allGames.size(); currentGames++){
				Game existingGame = allGames.get(currentGames);
				
				if (existingGame.ID == g.ID){
					gameStored = true;
					
					//check to see if we have new moves
					if (existingGame.AllMoves.size() != g.AllMoves.size()){
						gamesInfoMoves.append(existingGame.ID);
						gamesInfoMoves.append("@");
					}
					
					boolean chatadded = (existingGame.Messages.size()!= g.Messages.size());
					if (chatadded){
						gamesInfoChatMessages.append(existingGame.ID);
						gamesInfoChatMessages.append("@");
					}
						
							
					
					// Matched games take the server's values, so local changes to these fields are
					// overwritten.
					existingGame.AllMoves = g.AllMoves;
					existingGame.Messages = g.Messages;
					
					existingGame.BlackPlayer = g.BlackPlayer;
					existingGame.WhitePlayer = g.WhitePlayer;
					existingGame.WhiteStartRack = g.WhiteStartRack;
					existingGame.BlackStartRack = g.BlackStartRack;
					
					
					existingGame.WhiteScore = g.WhiteScore;
					existingGame.BlackScore = g.BlackScore;
					
					existingGame.OpponentRank = g.OpponentRank;
					existingGame.PlayerRank = g.PlayerRank ;
					existingGame.Rejected = g.Rejected;
					existingGame.IsRanked = g.IsRanked;
					existingGame.FirstMoveDate = g.FirstMoveDate;
					existingGame.LastMoveDate = g.LastMoveDate;
					existingGame.PlayerIsWhite = g.PlayerIsWhite;
					
					// A message is produced only on the change from not over to over; since
					// GameOver is saved afterwards, a finished game is reported once.
					if (existingGame.GameOver == false && g.GameOver == true ){
						//the game has just ended: record a game over message
						Move last = existingGame.GetLastMove();
						// Rejection is checked first, so a rejected challenge never reports a
						// score result.
						if (g.Rejected){
							gamesInfoGameOverMessages.append("Your challenge to " + existingGame.GetOpponentName() + " was rejected.");
							gamesInfoGameOverMessages.append("@");
						}
						else if (last != null && last.Resign){
							// Only the opponent's resignation is news: a last move by the colour the player does not play.
							if (last.IsBlack == g.PlayerIsWhite) {
								gamesInfoGameOverMessages.append(existingGame.GetOpponentName() + " has resigned.  You won!");
								gamesInfoGameOverMessages.append("@");
							}
						}
						
						
						else if (g.WhiteScore == g.BlackScore) {
							gamesInfoGameOverMessages.append("Draw game with " + existingGame.GetOpponentName() + "!");
							gamesInfoGameOverMessages.append("@");
						}
						else if (g.WhiteScore > g.BlackScore){
							if (g.PlayerIsWhite == true) {
								gamesInfoGameOverMessages.append("You beat " + existingGame.GetOpponentName() + "! Game over.");
								gamesInfoGameOverMessages.append("@");
							}
							else {
								gamesInfoGameOverMessages.append("You lost to " + existingGame.GetOpponentName());
								gamesInfoGameOverMessages.append("@");
							}
						}
						else{
							if (g.PlayerIsWhite == false) {
								gamesInfoGameOverMessages.append("You beat " + existingGame.GetOpponentName() + "! Game over.");
								gamesInfoGameOverMessages.append("@");
							}
							else {
								gamesInfoGameOverMessages.append("You lost to " + existingGame.GetOpponentName());
								gamesInfoGameOverMessages.append("@");
							}
						}
					}
					// Copied only after the check above, so that check compares the old local
					// state with the server's.
					existingGame.GameOver = g.GameOver;
					//now that we have adjusted our game items, save it to storage.
					BrilaRiaStartup.SaveGameToStorage(this.getApplicationContext(), existingGame);
					// Stops at the first stored game with this ID.
					break;
				}
				
				
			}
			
			// A game that is not found locally is added to the list and saved as it came from the
			// server.
			if (gameStored == false){
				//add game to the list and save it to storage
				allGames.add(g);
				BrilaRiaStartup.SaveGameToStorage(this.getApplicationContext(), g);
				
			}
			
		}
		
		
		//Finally, update  the statistics in the Settings database
		Date rightNow = new Date();
		// getYear counts years since 1900 and getMonth counts from 0, hence the offsets; the
		// stored month is then 1 to 12.
		int year = rightNow.getYear()+1900;
		int month = rightNow.getMonth()+1;
		int day = rightNow.getDate();
		
		SettingsDatabase settings = new SettingsDatabase(this);
		settings.open();
		settings.putSetting("wins", String.format("%s", wins));
		settings.putSetting("draws", String.format("%s", draws));
		settings.putSetting("losses", String.format("%s", losses));
		settings.putSetting("ranking", String.format("%s", ranking));
		
		// Marks the full pull as done, so later runs use the date query.
		settings.putSetting("fullsynccompleted", "1");
		
		settings.putSetting("lastgetyear", String.format("%s", year));
		settings.putSetting("lastgetmonth", String.format("%s", month));
		settings.putSetting("lastgetday", String.format("%s", day));
		settings.close();
		
		//WE HAVE FINISHED SYNCING.  NOTIFY ACTIVITIES THAT THE DATABASE FEED IS READY TO USE.
		Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(SYNCGAMES_COMPLETED);
        broadcastIntent.setPackage(this.getPackageName());
        // Each extra is always present, and it is an empty string when nothing applies.
        broadcastIntent.putExtra(SYNC_GAMEOVER_MESSAGES, gamesInfoGameOverMessages.toString());
        broadcastIntent.putExtra(SYNC_GAMESWITHCHANGEDMOVES, gamesInfoMoves.toString());
        broadcastIntent.putExtra(SYNC_GAMESWITHCHANGEDCHATS, gamesInfoChatMessages.toString());
        this.sendBroadcast(broadcastIntent);
		
	}
	
	 

	    public void IndicateInternetError(){
		   Intent broadcastIntent = new Intent();
	       broadcastIntent.setAction(SYNCGAMES_ERROR);
	       broadcastIntent.setPackage(this.getPackageName());
	       // Only the ERROR_NETWORK extra is set, so receivers can tell the error type by which
	       // key is present.
	       broadcastIntent.putExtra(ERROR_NETWORK, true);
	       this.sendBroadcast(broadcastIntent);
    }
    
	    public void IndicateGameParsingError(){
	    
		    Intent broadcastIntent = new Intent();
	        broadcastIntent.setAction(SYNCGAMES_ERROR);
	        broadcastIntent.setPackage(this.getPackageName());
	        broadcastIntent.putExtra(ERROR_PARSING, true);
	        this.sendBroadcast(broadcastIntent);
	    
	     
    }
	    
	    public void IndicateServerErrorMessage(String errorMessage){
		    
		    Intent broadcastIntent = new Intent();
	        broadcastIntent.setAction(SYNCGAMES_ERROR);
	        broadcastIntent.setPackage(this.getPackageName());
	        broadcastIntent.putExtra(ERROR_MESSAGE, errorMessage);
	        this.sendBroadcast(broadcastIntent);
	       
	     
    }
	
}
