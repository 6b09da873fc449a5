package com.RenvaNo;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

public class SyncGames extends Service {
	
	// Intents
	public static final String SYNCGAMES_UPDATEREQUEST = "RenvaNo.custom.intent.SYNCGAMES_UPDATEREQUEST";	
	public static final String SYNCGAMES_COMPLETED = "RenvaNo.custom.intent.SYNCGAMES_COMPLETED";
	public static final String SYNCGAMES_STARTED = "RenvaNo.custom.intent.SYNCGAMES_STARTED";
	public static final String SYNCGAMES_ERROR = "RenvaNo.custom.intent.SYNCGAMES_ERROR";	
	
	// Extra parameters on SYNCGAMES_ERROR
	public static String ERROR_NETWORK = "Error_NETWORK";
	public static String ERROR_PARSING = "Error_Parsing";

	// Extra string on SYNCGAMES_COMPLETED, delimeted by "@" when there are multiple entries
	public static String SYNC_GAMEOVER_MESSAGES = "Sync_Gameover_Messages";
	public static String SYNC_GAMESWITHCHANGEDMOVES = "Sync_changedmoves";
	public static String SYNC_GAMESWITHCHANGEDCHATS = "Sync_changedchats";
	
	BroadcastReceiver syncGamesReceiver;
	Runnable loadGamesRunnable;
	volatile boolean isSyncing = false;
	ArrayList<Game> allGames = new ArrayList<Game>();
		
	String Password;
	String Username;	
	static String GetUsersGamesRestFormat = "http://www.wordgames.example/brilaria/methods/getusergames.php?user=%s&pass=%s&cache=%s";
	boolean pullAllGamesFromServer;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Start up in not syncing state
		isSyncing = false;	

		// Create our receiver for this class
		syncGamesReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(SYNCGAMES_UPDATEREQUEST)) {				
					// Start a sync
					PerformUpdate();
				}				
			}
		};
		
		// Add receivers
		IntentFilter filter = new IntentFilter();
		filter.addAction(SYNCGAMES_UPDATEREQUEST);		
		registerReceiver(syncGamesReceiver, filter);		
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(syncGamesReceiver);
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// We don't bind to this service..
		return null;
	}
	
	@Override
    public void onStart(Intent intent, int startId) {
		// Doesn't matter what the parameters were, we're going to perform an update 
		PerformUpdate();		
	}

	private void PerformUpdate() {
		// Only update if we aren't already updating
		if (!isSyncing) {
			isSyncing = true;
			
			// Fire off one started intent
			Intent startingIntent = new Intent();
			startingIntent.setAction(SYNCGAMES_STARTED);
			sendBroadcast(startingIntent);
			
			// Start a new thread to load the games
			loadGamesRunnable = new Runnable() { public void run() { try { LoadGames(); } finally { isSyncing = false; } } };
			Thread thread = new Thread(null, loadGamesRunnable, "LoadGamesBackground");
			thread.start(); 				
		}
	}
	
	public void LoadGames() {		
		// Open the settings database
		SettingsDatabase m_settingsDatabase= new SettingsDatabase(this);
		m_settingsDatabase.open();				
				
		// Get our username and password out if possible
		Username = m_settingsDatabase.getSetting("username");
		Password = m_settingsDatabase.getSetting("password");
		pullAllGamesFromServer = Integer.parseInt(m_settingsDatabase.getSetting("fullsynccompleted")) == 0;
	
		m_settingsDatabase.close();	
				
		// Get our login specific url
		long cacheDate = (new Date()).getTime();							
		String loginUrl = String.format(GetUsersGamesRestFormat,Username,Password,cacheDate);
		if (pullAllGamesFromServer)
			loginUrl += "&all=1";
										
		// Now get the games
		GetGamesFeedParser getGamesFeedParser = new GetGamesFeedParser(loginUrl);		
		getGamesFeedParser.getGames(this, Username);		
	}
	

	public void OnCompletedGettingGames(int rank, int wins, int draws, int losses, ArrayList<Game> gamesFound) {
		allGames.clear();
		
		try {
			Context context = getApplicationContext(); 			 
			String[] gameFiles = context.fileList();

			// Load the games files one at a time
			for(int ii=0; ii<gameFiles.length; ii++) {
				// Determine next file in list..
				String curGameFile = gameFiles[ii];

				// Open the next game (if it is a game and not some other file...)
				if (curGameFile.startsWith("game")) {
					Game game = BrilaRiaStartup.LoadGameFromStorage(this, curGameFile);

					// Save the game if we loaded it
					if (game != null) { 
						allGames.add(game);
					} 
				}
			}
		} catch (Exception ex) {
			Log.e("BrilaRia", ex.toString());
		}		

		// We will need to determine whether any of the games on the server face are actually changes in the local version
		StringBuilder gameOverDetectedMessages = new StringBuilder();
		StringBuilder gamesWithChangedMoves = new StringBuilder();
		StringBuilder gamesWithChangedChats = new StringBuilder();
		
		// Any games which are in the server which aren't here should be added... the rest should be replaced
		for (int foundGameIdx=0; foundGameIdx<gamesFound.size(); foundGameIdx++) {						
			Game foundGame = gamesFound.get(foundGameIdx);
			
			boolean gameAlreadyExists = false;
			for (int ii=0; ii<allGames.size(); ii++) {
				Game alreadyGame = allGames.get(ii);
				
				if (alreadyGame.ID == foundGame.ID) {
					// If the local version has a different number of moves / chats, then we need a refresh
					gameAlreadyExists = true;

					// Create a move changed list
					if (alreadyGame.AllMoves.size() != foundGame.AllMoves.size()) {
						gamesWithChangedMoves.append(alreadyGame.ID);
						gamesWithChangedMoves.append("@");
					}

					// Create a chat changed list
					if (alreadyGame.Messages.size() != foundGame.Messages.size()) {
						gamesWithChangedChats.append(alreadyGame.ID);						
						gamesWithChangedChats.append("@");						
					}
														
					// We found an existing game, we have to update all details
					alreadyGame.AllMoves = foundGame.AllMoves;
					alreadyGame.Messages = foundGame.Messages;
					alreadyGame.BlackPlayer = foundGame.BlackPlayer;
					alreadyGame.WhitePlayer = foundGame.WhitePlayer;
					alreadyGame.WhiteStartRack = foundGame.WhiteStartRack;
					alreadyGame.BlackStartRack = foundGame.BlackStartRack;
					alreadyGame.WhiteScore = foundGame.WhiteScore;
					alreadyGame.BlackScore = foundGame.BlackScore;
					alreadyGame.OpponentRank = foundGame.OpponentRank;
					alreadyGame.PlayerRank = foundGame.PlayerRank;
					alreadyGame.Rejected = foundGame.Rejected;
					alreadyGame.IsRanked = foundGame.IsRanked;
					alreadyGame.FirstMoveDate = foundGame.FirstMoveDate;
					alreadyGame.LastMoveDate = foundGame.LastMoveDate;
					alreadyGame.PlayerIsWhite = foundGame.PlayerIsWhite;
	
					// Check for GameOver state changes on this game
					if (alreadyGame.GameOver == false && foundGame.GameOver) {
						// We have a new gameover detected..
						Move lastMove = alreadyGame.GetLastMove();					
						
						// Look at reason for gameover, and create a friendly gameover message
						StringBuilder gameOverMessage;
						if (foundGame.Rejected) {
							// The game was rejected.  
							gameOverMessage = new StringBuilder("Your challenge to ").append(alreadyGame.GetOpponentName()).append(" was rejected.");
							gameOverDetectedMessages.append(gameOverMessage);
							gameOverDetectedMessages.append("@");							
						} else if (lastMove != null && lastMove.Resign) { 
							// A player has resigned; only the opponent's resignation is news
							if (lastMove.IsBlack == foundGame.PlayerIsWhite) {
								gameOverMessage = new StringBuilder(String.valueOf(alreadyGame.GetOpponentName())).append(" has resigned.  You won!");
								gameOverDetectedMessages.append(gameOverMessage);
								gameOverDetectedMessages.append("@");
							}
						} else {
							// The game ended on the booard
							if (foundGame.WhiteScore == foundGame.BlackScore) {
								// Draw game
								gameOverMessage = new StringBuilder("Draw game with ").append(alreadyGame.GetOpponentName()).append("!");
								gameOverDetectedMessages.append(gameOverMessage);
								gameOverDetectedMessages.append("@");															
							} else if (foundGame.WhiteScore > foundGame.BlackScore) {
								if (foundGame.PlayerIsWhite) {
									// The player won the game
									gameOverMessage = new StringBuilder("You beat ").append(alreadyGame.GetOpponentName()).append("! Game over.");
									gameOverDetectedMessages.append(gameOverMessage);
									gameOverDetectedMessages.append("@");															
								} else {
									// The player lost the game
									gameOverMessage = new StringBuilder("You lost to ").append(alreadyGame.GetOpponentName());
									gameOverDetectedMessages.append(gameOverMessage);
									gameOverDetectedMessages.append("@");															
								}
							} else { // WhiteScore < BlackScore
								if (!foundGame.PlayerIsWhite) {
									// The player won the game
									gameOverMessage = new StringBuilder("You beat ").append(alreadyGame.GetOpponentName()).append("! Game over.");
									gameOverDetectedMessages.append(gameOverMessage);
									gameOverDetectedMessages.append("@");															
								} else {
									// The player lost
									gameOverMessage = new StringBuilder("You lost to ").append(alreadyGame.GetOpponentName());
									gameOverDetectedMessages.append(gameOverMessage);
									gameOverDetectedMessages.append("@");								
								}
							}
						}
					}

					// Take over the server's game over state
					alreadyGame.GameOver = foundGame.GameOver;
					
					// Save this game to flash
					BrilaRiaStartup.SaveGameToStorage(getApplicationContext(), alreadyGame);
					
					// The game was found, so don't allow the code below to save it as well
					break;
				}
			}
			
			// If we couldn't find this existing game, then we have to add it ourselves, and save it
			if (!gameAlreadyExists) {
				// The game wan't found for updating, it was a new game, 
				allGames.add(foundGame);
								
				// Save this game.. it's a brand new game
				BrilaRiaStartup.SaveGameToStorage(getApplicationContext(), foundGame);				
			}
		}	
		
		// Save basic player stats
		SettingsDatabase m_settingsDatabase= new SettingsDatabase(this);
		m_settingsDatabase.open();	
        m_settingsDatabase.putSetting("wins", String.format("%s", wins));
        m_settingsDatabase.putSetting("draws", String.format("%s", draws));
        m_settingsDatabase.putSetting("losses", String.format("%s", losses));
        m_settingsDatabase.putSetting("ranking", String.format("%s", rank));
        m_settingsDatabase.putSetting("fullsynccompleted", "1");
        m_settingsDatabase.close();				
		
		// Fire off a message that we're done
		Intent syncCompletedIntent = new Intent();
		syncCompletedIntent.setAction(SYNCGAMES_COMPLETED);
		syncCompletedIntent.putExtra(SYNC_GAMEOVER_MESSAGES, gameOverDetectedMessages.toString());
		syncCompletedIntent.putExtra(SYNC_GAMESWITHCHANGEDMOVES, gamesWithChangedMoves.toString());
		syncCompletedIntent.putExtra(SYNC_GAMESWITHCHANGEDCHATS, gamesWithChangedChats.toString());
		sendBroadcast(syncCompletedIntent);
	}	
	
	public void IndicateInternetError() {
		// Fire off a message that we got an error
		Intent errorIntent = new Intent();
		errorIntent.setAction(SYNCGAMES_ERROR);
		errorIntent.putExtra(ERROR_NETWORK, true);		
		sendBroadcast(errorIntent);		
	}
	
	public void IndicateGameParsingError() {
		// Fire off a message that we got an error
		Intent errorIntent = new Intent();
		errorIntent.setAction(SYNCGAMES_ERROR);
		errorIntent.putExtra(ERROR_PARSING, true);		
		sendBroadcast(errorIntent);			
	}
}
