/*
 * Shows the player's games in three tabs: games where it is the player's turn (plus every local
 * game), games waiting on the opponent, and finished games. Each game is stored as its own private
 * file, named "game" plus its ID, with negative IDs written as "a" plus the absolute value. Static
 * helpers save, load, delete and count these files under one shared lock, so other components can
 * call them with any Context. The SyncGames service reports its progress through broadcasts:
 * STARTED shows the loading spinners, ERROR shows a toast, and COMPLETED reloads every game from
 * storage and refreshes the lists on the UI thread. A word dictionary is loaded once, on a
 * background thread, from two asset files; static flags guard the load.
 */
package com.RenvaNo;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.c2dm.C2DMessaging;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BrilaRiaStartup extends TabActivity {
	/**
	 * Dictionary filled by LoadAllWords. Read it only when AllWordsIsLoaded is true, because each
	 * load replaces it with a new, empty instance before any words are added.
	 */
	public static WordDictionary AllWords;
	public static boolean AllWordsIsLoaded;
	/**
	 * Set before the background thread starts and cleared when the load ends, whether it succeeded
	 * or failed, so TryToLoadAllWords never starts a second load while one is running.
	 */
	public static boolean IsLoadingAllWords;
	private static Runnable loadAllWordsRunnable;
	
	public static final long AUTOEXPIRE_RANKED = 5;
	public static final long AUTOEXPIRE_UNRANKED = 30;
	
	/**
	 * Request codes passed to startActivityForResult. Each value is distinct, so a result can be
	 * matched to the screen that produced it.
	 */
	public static final int CHAT_VIEW = 2;
	public static final int SHOW_SETTINGS = 5; 
	public static final int SHOW_LEADERBOARD = 7;
	public static final int SHOW_STATS = 8;
	public static final int GAME_CHANGE = 1;
	public static final int ADD_GAME = 3;
	public static final int CREATE_USERNAME_GAME = 4;
	public static final int SHOW_CONTACTVIEW = 6;

	/**
	 * Cap on finished games kept as files. LoadAllGamesFromStorage deletes finished games from the
	 * end of the GameOverComparer order until this many remain.
	 */
	public static final int MaxGameOverGamesStoredOnPhone = 300;
	
	/**
	 * Private file read by GetDeletedGameEntries. Each line holds one stats entry, with its fields
	 * separated by '@'.
	 */
	private static String DeletedGameEntriesFile = "deletedGameEntries";
	/**
	 * Context used by the static storage helpers. onCreate and onStart set it, and any static
	 * helper sets it from its argument if it is still null.
	 */
	static Context mainContext;
	/**
	 * The latest created or started instance. LoadAllWords uses it to post its failure toast on
	 * the UI thread.
	 */
	static BrilaRiaStartup mainInstance;
	/**
	 * Serializes game file access in the static helpers. It must be reentrant:
	 * GetCurrentMovesCount holds it while it calls LoadGameFromStorage, which locks it again.
	 */
	private static Lock lock = new ReentrantLock();
	/**
	 * Negative IDs of the local games stored on this device. CreateHandoffGame picks the first ID
	 * not in this list, so the list must be current, or a new game can reuse an ID and overwrite
	 * an existing file.
	 */
	static ArrayList<Integer> localHandoffGameIDs = new ArrayList<Integer>();
	/**
	 * Games read from storage: unfinished games come first, then finished ones.
	 * LoadAllGamesFromStorage rebuilds it, and RefreshGamesListViews splits it across the three
	 * adapters.
	 */
	ArrayList<Game> allGames = new ArrayList<Game>();
	/**
	 * Tells the first onStart, which starts a full sync, apart from later onStarts, which send a
	 * throttled update request.
	 */
	boolean firstStartCompleted = false;
	TranslateAnimation menuSlideDownAnimation; 
	TranslateAnimation menuSlideUpAnimation; 
	/**
	 * True while the navigation bars are in their resting position. The menu key flips it after it
	 * starts the matching slide animation.
	 */
	boolean menuIsDown;
	boolean InternetErrorDetected;
	/**
	 * Game-over texts from the last completed sync, shown one dialog at a time. Each dialog's OK
	 * button removes and shows the next text.
	 */
	ArrayList<String> gameOverDetectedMessages = new ArrayList<String>();
	TabHost.TabSpec YourMovesTabSpec;
	TabHost.TabSpec TheirMovesTabSpec;
	View loadingGames_YourMoves;
	View loadingGames_TheirMoves;
	View loadingGames_Finished;
	View navigationBarYourMoves;
	View navigationBarTheirMoves;
	View navigationBarFinished;
	View firstGameHint_YourMoves;
	View firstGameHint_TheirMoves;
	View firstGameHint_Finished;
	
	GamesListAdapter yourMovesListAdapter; 
	GamesListAdapterTheirMoves theirMovesListAdapter;
	GamesListAdapterFinished finishedListAdapter;
	/**
	 * Time of the last sync request. onStart compares the current time against it so that update
	 * broadcasts go out at most once per 15 minutes.
	 */
	Time lastGameSyncRequest = new Time();
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the three tabs, wires the list clicks and every navigation-bar button, then
		// starts push registration if needed. Each list click sends only the tapped game's ID,
		// under the extra "com.RenvaNo.Game", to GameView with request code GAME_CHANGE.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// The statics are set first so the static helpers and the word loader have a context as
		// soon as possible.
		mainInstance = this;
		mainContext = getApplicationContext();
	    TabHost mTabHost = getTabHost();

	    // Tab for Your Moves
	    YourMovesTabSpec = mTabHost.newTabSpec("tab_YourMove")
	         .setIndicator("Your Move", getResources().getDrawable(R.drawable.ic_tab_yourmove0))
	         .setContent(R.id.yourmove_tabcontent);
	    mTabHost.addTab(YourMovesTabSpec);

	    // Tab for Their Moves
	    TheirMovesTabSpec = mTabHost.newTabSpec("tab_TheirMove")
	         .setIndicator("Their Move", getResources().getDrawable(R.drawable.ic_tab_theirmove0))
	         .setContent(R.id.theirmove_tabcontent);
	    mTabHost.addTab(TheirMovesTabSpec);

	    
	    // Tab for Finished
	    TabHost.TabSpec finishedMovesTabSpec = mTabHost.newTabSpec("tab_Finished")
	         .setIndicator("Finished", getResources().getDrawable(R.drawable.ic_tab_finished))
	         .setContent(R.id.finished_tabcontent);
	    mTabHost.addTab(finishedMovesTabSpec);
	    
	    
	    // Tab order matters: the icon updaters look up child tab views 0 and 1 and expect them to
	    // be Your Move and Their Move, as added above.
	    mTabHost.setCurrentTab(0);
		
		loadingGames_YourMoves = findViewById(R.id.loadingprogress_YourMoves);
		loadingGames_TheirMoves = findViewById(R.id.loadingprogress_TheirMoves);
		loadingGames_Finished = findViewById(R.id.loadingprogress_Finished);
		
		firstGameHint_YourMoves = findViewById(R.id.firstgamehint_YourMoves);
		firstGameHint_TheirMoves = findViewById(R.id.firstgamehint_TheirMoves);
		firstGameHint_Finished = findViewById(R.id.firstgamehint_Finished);
		
		// The hints stay hidden until a refresh finds that no games are stored.
		firstGameHint_YourMoves.setVisibility(View.GONE);
		firstGameHint_TheirMoves.setVisibility(View.GONE);
		firstGameHint_Finished.setVisibility(View.GONE);

		// The adapters start empty. RefreshGamesListViews fills them after onResume loads the
		// games.
		yourMovesListAdapter = new GamesListAdapter(this, R.layout.gamerow, new ArrayList<Game>());
	    ListView yourMovesListView = (ListView) findViewById(R.id.listview_YourMoves);
        yourMovesListView.setAdapter(yourMovesListAdapter);
        yourMovesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,	int position, long id) {
				Intent intent = new Intent(BrilaRiaStartup.this, GameView.class);
				intent.putExtra("com.RenvaNo.Game", ((Game)parent.getItemAtPosition(position)).ID);
				startActivityForResult(intent, GAME_CHANGE);
			}
        });

	    theirMovesListAdapter = new GamesListAdapterTheirMoves(this, R.layout.gamerow, new ArrayList<Game>());
	    
        ListView theirMovesListView = (ListView) findViewById(R.id.listview_TheirMoves);
        theirMovesListView.setAdapter(theirMovesListAdapter);
        theirMovesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,	int position, long id) {
				Intent intent = new Intent(BrilaRiaStartup.this, GameView.class);
				intent.putExtra("com.RenvaNo.Game", ((Game)parent.getItemAtPosition(position)).ID);
				startActivityForResult(intent, GAME_CHANGE);
			}
        });

	    finishedListAdapter = new GamesListAdapterFinished(this, R.layout.gamerow, new ArrayList<Game>());
	    
        ListView finishedMovesListView = (ListView) findViewById(R.id.listview_Finished);
        finishedMovesListView.setAdapter(finishedListAdapter);
        finishedMovesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,	int position, long id) {
				Intent intent = new Intent(BrilaRiaStartup.this, GameView.class);
				intent.putExtra("com.RenvaNo.Game", ((Game)parent.getItemAtPosition(position)).ID);
				startActivityForResult(intent, GAME_CHANGE);
			}
        });
	    
        ImageButton statisticsButton = (ImageButton)findViewById(R.id.statisticsButton);
        statisticsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BrilaRiaStartup.this, StatsView.class);
				startActivityForResult(intent, SHOW_STATS);
			}
		});
        
        // The rating icon opens the same StatsView screen, with the same request code, as the
        // statistics button.
        ImageView ratingicon = (ImageView)findViewById(R.id.statsRatingIcon);
        ratingicon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BrilaRiaStartup.this, StatsView.class);
				startActivityForResult(intent, SHOW_STATS);
			}
		});
        
	    // All three tabs have their own navigation bar, and every bar uses the same child IDs. The
	    // button lookups below therefore search inside one bar at a time to get that tab's copy.
	    navigationBarYourMoves = (View)findViewById(R.id.navigationBar_YourMoves);
	    navigationBarTheirMoves = (View)findViewById(R.id.navigationBar_TheirMoves);
	    navigationBarFinished = (View)findViewById(R.id.navigationBar_Finished);
	    
	    // Slides 30 pixels up over 600 ms. setFillAfter keeps the view at the end position once
	    // the animation finishes. The down animation runs from -30 back to 0, so the two
	    // animations undo each other.
	    menuSlideUpAnimation = new TranslateAnimation(0, 0, 0, -30);
		menuSlideUpAnimation.setDuration(600);
		menuSlideUpAnimation.setFillAfter(true);
		menuSlideUpAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

	    menuSlideDownAnimation = new TranslateAnimation(0, 0, -30, 0);
		menuSlideDownAnimation.setDuration(600);
		menuSlideDownAnimation.setFillAfter(true);
		menuSlideDownAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		// The bars start at rest, so the first menu key press slides them up.
		menuIsDown = true;
     
		ImageButton addGameButton_YourMove = (ImageButton)((View)findViewById(R.id.navigationBar_YourMoves)).findViewById(R.id.addGameButton);
		addGameButton_YourMove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BrilaRiaStartup.this, CreateNewGameView.class);
				// The flag is computed at click time from allGames. It is true when three or more
				// ranked games have no second player yet.
				boolean maxdetected = IsMaxUnansweredRandomGamesDetected();
				intent.putExtra("com.RenvaNo.MaxRandomGamesDetected", maxdetected);
				startActivityForResult(intent, ADD_GAME);
			}
		});

		ImageButton addGameButton_TheirMove = (ImageButton)((View)findViewById(R.id.navigationBar_TheirMoves)).findViewById(R.id.addGameButton);
		addGameButton_TheirMove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BrilaRiaStartup.this, CreateNewGameView.class);
				boolean maxdetected = IsMaxUnansweredRandomGamesDetected();
				intent.putExtra("com.RenvaNo.MaxRandomGamesDetected", maxdetected);
				startActivityForResult(intent, ADD_GAME);
			}
		});

		ImageButton addGameButton_Finished = (ImageButton)((View)findViewById(R.id.navigationBar_Finished)).findViewById(R.id.addGameButton);
		addGameButton_Finished.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BrilaRiaStartup.this, CreateNewGameView.class);
				boolean maxdetected = IsMaxUnansweredRandomGamesDetected();
				intent.putExtra("com.RenvaNo.MaxRandomGamesDetected", maxdetected);
				startActivityForResult(intent, ADD_GAME);
			}
		});

		ImageButton statsButton_YourMove = (ImageButton)((View)findViewById(R.id.navigationBar_YourMoves)).findViewById(R.id.yourRatingButton);
		statsButton_YourMove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BrilaRiaStartup.this, StatsView.class);
				startActivityForResult(intent, SHOW_STATS);
			}
		});

		ImageButton statsButton_TheirMove = (ImageButton)((View)findViewById(R.id.navigationBar_TheirMoves)).findViewById(R.id.yourRatingButton);
		statsButton_TheirMove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BrilaRiaStartup.this, StatsView.class);
				startActivityForResult(intent, SHOW_STATS);
			}
		});
		
		ImageButton statsButton_Finished = (ImageButton)((View)findViewById(R.id.navigationBar_Finished)).findViewById(R.id.yourRatingButton);
		statsButton_Finished.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BrilaRiaStartup.this, StatsView.class);
				startActivityForResult(intent, SHOW_STATS);
			}
		});

		ImageButton leaderboardButton_YourMove = (ImageButton)((View)findViewById(R.id.navigationBar_YourMoves)).findViewById(R.id.leaderboardButton);
		leaderboardButton_YourMove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BrilaRiaStartup.this, LeaderboardView.class);
				startActivityForResult(intent, SHOW_LEADERBOARD);
			}
		});

		ImageButton leaderboardButton_TheirMove = (ImageButton)((View)findViewById(R.id.navigationBar_TheirMoves)).findViewById(R.id.leaderboardButton);
		leaderboardButton_TheirMove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BrilaRiaStartup.this, LeaderboardView.class);
				startActivityForResult(intent, SHOW_LEADERBOARD);
			}
		});
		
		ImageButton leaderboardButton_Finished = (ImageButton)((View)findViewById(R.id.navigationBar_Finished)).findViewById(R.id.leaderboardButton);
		leaderboardButton_Finished.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BrilaRiaStartup.this, LeaderboardView.class);
				startActivityForResult(intent, SHOW_LEADERBOARD);
			}
		});

		ImageButton settingsButton_YourMove = (ImageButton)((View)findViewById(R.id.navigationBar_YourMoves)).findViewById(R.id.settingsButton);
		settingsButton_YourMove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BrilaRiaStartup.this, SettingsView.class);
				startActivityForResult(intent, SHOW_SETTINGS);
			}
		});
		
		ImageButton settingsButton_TheirMove = (ImageButton)((View)findViewById(R.id.navigationBar_TheirMoves)).findViewById(R.id.settingsButton);
		settingsButton_TheirMove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BrilaRiaStartup.this, SettingsView.class);
				startActivityForResult(intent, SHOW_SETTINGS);
			}
		});

		ImageButton settingsButton_Finished = (ImageButton)((View)findViewById(R.id.navigationBar_Finished)).findViewById(R.id.settingsButton);
		settingsButton_Finished.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BrilaRiaStartup.this, SettingsView.class);
				startActivityForResult(intent, SHOW_SETTINGS);
			}
		});
		
		// Settings are stored as strings and parsed as integers, where 1 means on. parseInt throws
		// on a value that is not numeric.
		boolean isPushEnabled = false;
		boolean isPushRegistered = false;
		SettingsDatabase m_settingsDatabase = new SettingsDatabase(this);
		m_settingsDatabase.open();
        if (Integer.parseInt(m_settingsDatabase.getSetting("ispushenabled")) == 1) isPushEnabled = true;
        if (Integer.parseInt(m_settingsDatabase.getSetting("ispushregistrationcomplete")) == 1) isPushRegistered = true;
		m_settingsDatabase.close();
		
		// Registers only when push is enabled and registration has not yet been recorded as
		// complete, so a completed registration is not repeated on each launch.
		if (isPushEnabled && !isPushRegistered)
		{
	         C2DMessaging.register(this, "contact@mail.example");
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		
		// The spinners stay hidden until the receiver gets SYNCGAMES_STARTED.
		HideGamesLoadingIndicators();

		// The first start launches the SyncGames service. Later starts only broadcast an update
		// request, and only after more than 900000 ms (15 minutes). Example: last request at 10:00
		// and a return at 10:10 gives 600000 ms, so nothing is sent; a return at 10:16 gives
		// 960000 ms, so the broadcast is sent and the timestamp reset.
		if (firstStartCompleted == false)
		{
			//this is the first tick getting the games.  get all games
			firstStartCompleted = true;
			startService(new Intent(this, SyncGames.class));
			lastGameSyncRequest.setToNow();
		}
		else
		{
			//this is a return from another activity.  only get the "recent" changes
			Time timeNow = new Time();
			timeNow.setToNow();
			if (timeNow.toMillis(false) - lastGameSyncRequest.toMillis(false) > (1000 * 60 * 15))
			{
				//it has been more than 15 minutes, get recent changes
				Intent startingIntent = new Intent();
				startingIntent.setAction("RenvaNo.custom.intent.SYNCGAMES_UPDATEREQUEST");
				sendBroadcast(startingIntent);				
				
				lastGameSyncRequest.setToNow();
			}
		}
		
		// The statics are refreshed here because another instance may have replaced them while
		// this one was stopped.
		mainContext = getApplicationContext();
		mainInstance = this;

		//try load the all words dictionary
		TryToLoadAllWords(mainContext);
		
	}
	
	/**
	 * Starts at most one background dictionary load and returns at once. The loading thread sets
	 * the flags. After a failed load both flags are false, so the next call tries again.
	 */
	public static void TryToLoadAllWords(Context context)
	{
		if (mainContext == null) mainContext = context;
		
		if (AllWordsIsLoaded == false && IsLoadingAllWords == false)
		{
			// The flag is set before the thread starts so that a call arriving in the meantime
			// sees a load in progress and does not start another one.
			IsLoadingAllWords = true;
			loadAllWordsRunnable = new Runnable() {
				public void run() {
					LoadAllWords();
				}
			};

			Thread thread = new Thread(null, loadAllWordsRunnable, "LoadAllWordsBackground");
			thread.start();
		}
	}
    
    
	/**
	 * Registers for sync broadcasts, then reloads every game from its file and refreshes the
	 * lists, so changes made while paused show up on return. The registration here pairs with the
	 * unregistration in onPause.
	 */
	@Override
	protected void onResume()
	{
		//register for notifications about games syncing with the cloud
		IntentFilter filter = new IntentFilter();
		filter.addAction("RenvaNo.custom.intent.SYNCGAMES_STARTED");
		filter.addAction("RenvaNo.custom.intent.SYNCGAMES_ERROR");
		filter.addAction("RenvaNo.custom.intent.SYNCGAMES_COMPLETED");
		registerReceiver(syncGamesReceiver, filter);
		
		// Must run before RefreshGamesListViews, which splits whatever allGames holds at that
		// moment.
		LoadAllGamesFromStorage(getApplicationContext());
		RefreshGamesListViews();
		super.onResume();
	}
	
	/**
	 * Stops receiving sync broadcasts while the activity is not in front. The reload in onResume
	 * picks up any games synced in the meantime.
	 */
	@Override
	protected void onPause()
	{
		//unregister for notifications about games syncing with the cloud
		unregisterReceiver(syncGamesReceiver);
		
		super.onPause();
	}
	
	/**
	 * Turns the SyncGames broadcasts into UI changes: STARTED shows the spinners, ERROR hides them
	 * and shows a toast, and COMPLETED queues game-over messages, reloads the games and posts the
	 * refresh.
	 */
	private BroadcastReceiver syncGamesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	//show the games loading indicators
        	if (intent.getAction().equals("RenvaNo.custom.intent.SYNCGAMES_STARTED"))
        	{
        		ShowGamesLoadingIndicators();
        	}
        	else if (intent.getAction().equals("RenvaNo.custom.intent.SYNCGAMES_ERROR"))
        	{
        		//hide the loading indicators
        		HideGamesLoadingIndicators();
        		
        		//display toast about error getting games from server
        		Bundle extras = intent.getExtras();
				// Only the presence of the ERROR_NETWORK key matters here; its value is never
				// read. That key decides which of the two toasts is shown.
				boolean networkErrorDetected = extras.containsKey(SyncGames.ERROR_NETWORK);
				
				if (networkErrorDetected)
				{
					Toast.makeText(getApplicationContext(), 
				    		"Oops.  We were unable to connect to the server. Please check your network connection and try restarting the app.", Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(getApplicationContext(), 
				    		"Unable to refresh your games.  Please restart.", Toast.LENGTH_LONG).show();
				}
        	}
        	else if (intent.getAction().equals("RenvaNo.custom.intent.SYNCGAMES_COMPLETED"))
        	{
        		//get any parameters passed on
        		Bundle extras = intent.getExtras();

        		//get any game over messages
        		if (extras.containsKey(SyncGames.SYNC_GAMEOVER_MESSAGES))
				{
	    			// Messages arrive joined by '@'. Example: "You won@You lost" becomes two
	    			// queued entries. An empty string leaves the queue empty. The queue is cleared
	    			// only when the key is present.
	    			String allGameOverMessages = extras.getString(SyncGames.SYNC_GAMEOVER_MESSAGES);
	    			gameOverDetectedMessages.clear();
	    			if (allGameOverMessages.length() > 0)
	    			{
	        			String[] gameOverMessages = allGameOverMessages.split("@");
	    				for (int ii = 0; ii < gameOverMessages.length; ii++)
	    				{
	    					gameOverDetectedMessages.add(gameOverMessages[ii]);
	    				}        			
	    			}
				}
        		
        		//reload the games from storage
        		LoadAllGamesFromStorage(mainContext);
        		// The refresh runs through runOnUiThread because it changes views and may open
        		// dialogs.
        		runOnUiThread(RefreshGamesListViewsRunnable);
        	}
        }
    };
    
    
    /**
     * Shows the first queued game-over dialog, if any; the rest follow through that dialog's OK
     * button. It then rebuilds the lists, toggles the empty-state hints, updates the tab icons and
     * hides the spinners.
     */
    private Runnable RefreshGamesListViewsRunnable = new Runnable() {
		public void run() {
			if (gameOverDetectedMessages.size() > 0)
			{
				String nextMessage = gameOverDetectedMessages.remove(0);
				DisplayGameOverMessageBox(nextMessage);
			}

			RefreshGamesListViews();

			// allGames includes finished games, so any stored game, even a finished one, hides the
			// hints.
			if (allGames.size() == 0)
			{
				//there are no games, show the "create the first game" instruction message
				firstGameHint_YourMoves.setVisibility(View.VISIBLE);
				firstGameHint_TheirMoves.setVisibility(View.VISIBLE);
				firstGameHint_Finished.setVisibility(View.VISIBLE);
			}
			else
			{
				firstGameHint_YourMoves.setVisibility(View.GONE);
				firstGameHint_TheirMoves.setVisibility(View.GONE);
				firstGameHint_Finished.setVisibility(View.GONE);
			}

			UpdateYourMovesTabIcon();
			UpdateTheirMovesTabIcon();
			
			//hide the games loading indicator
			HideGamesLoadingIndicators();
		}
    };

    
	/**
	 * The menu key slides all three navigation bars and hints up by 30 pixels, or back down, based
	 * on menuIsDown. All six views share one animation object for each direction.
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		if (keycode == KeyEvent.KEYCODE_MENU)
		{
			if (menuIsDown)
			{
				navigationBarYourMoves.startAnimation(menuSlideUpAnimation);
				firstGameHint_YourMoves.startAnimation(menuSlideUpAnimation);
				navigationBarTheirMoves.startAnimation(menuSlideUpAnimation);
				firstGameHint_TheirMoves.startAnimation(menuSlideUpAnimation);
				navigationBarFinished.startAnimation(menuSlideUpAnimation);
				firstGameHint_Finished.startAnimation(menuSlideUpAnimation);
			}
			else
			{
				navigationBarYourMoves.startAnimation(menuSlideDownAnimation);
				firstGameHint_YourMoves.startAnimation(menuSlideDownAnimation);
				navigationBarTheirMoves.startAnimation(menuSlideDownAnimation);
				firstGameHint_TheirMoves.startAnimation(menuSlideDownAnimation);
				navigationBarFinished.startAnimation(menuSlideDownAnimation);
				firstGameHint_Finished.startAnimation(menuSlideDownAnimation);
			}
			
			menuIsDown = !menuIsDown;
		}

		// Every key, including the menu key, is also passed to the default handling.
		return (super.onKeyDown(keycode, event));
	}

	
	/**
	 * Counts ranked games whose BlackPlayer is null, the literal text "null", or empty, and
	 * reports whether there are at least 3. Example: two such games give false; a third gives
	 * true.
	 */
	private boolean IsMaxUnansweredRandomGamesDetected() {
		//count number of unanswered random games
		int unansweredRandomGameCount = 0;
		for (Game game : allGames)
		{
			if (game.IsRanked && (game.BlackPlayer == null || game.BlackPlayer.equals("null") || game.BlackPlayer.length() == 0))
			{
				unansweredRandomGameCount++;
			}
		}
		
		return (unansweredRandomGameCount >= 3);
	}
	
	/**
	 * Vibrates for 250 ms and shows one game-over message. Its OK button removes and shows the
	 * next queued message, so several messages appear one after another rather than stacked.
	 */
	private void DisplayGameOverMessageBox(String message)
	{
		AlertDialog.Builder  alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle("Game over!");
        alertbox.setMessage(message);
 
        alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface arg0, int arg1) {
        		if (gameOverDetectedMessages.size() > 0) {
					String nextMessage = gameOverDetectedMessages.remove(0);
					DisplayGameOverMessageBox(nextMessage);
				}
        	}
        });
        
     // Get the system service.
        Vibrator mVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE); // get the VIBRATOR_SERVICE
        mVibrator.vibrate(250); 
        
        alertbox.show();
	}

	/**
	 * Chooses the Your Move tab icon from the adapter's current count, which includes local games.
	 * Counts 0 to 9 have their own drawables, and anything above 9 uses the "many" icon. Example:
	 * 4 gives ic_tab_yourmove4 and 12 gives ic_tab_yourmovemany.
	 */
	private void UpdateYourMovesTabIcon()
	{
		int yourMovesCount = yourMovesListAdapter.getCount();
		
		ImageView icon = (ImageView) getTabHost().getTabWidget().getChildTabViewAt(0).findViewById(android.R.id.icon);
		
		switch (yourMovesCount) {
		case 0:
			icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_yourmove0));
			break;
		case 1:
			icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_yourmove1));
			break;
		case 2:
			icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_yourmove2));
			break;
		case 3:
			icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_yourmove3));
			break;
		case 4:
			icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_yourmove4));
			break;
		case 5:
			icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_yourmove5));
			break;
		case 6:
			icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_yourmove6));
			break;
		case 7:
			icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_yourmove7));
			break;
		case 8:
			icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_yourmove8));
			break;
		case 9:
			icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_yourmove9));
			break;
		default:
			icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_yourmovemany));
			break;
		}
	}

	/**
	 * Same scheme for tab 1, based on the Their Move adapter count.
	 */
	private void UpdateTheirMovesTabIcon()
	{
		int theirMovesCount = theirMovesListAdapter.getCount();
		
		ImageView icon = (ImageView) getTabHost().getTabWidget().getChildTabViewAt(1).findViewById(android.R.id.icon);

		switch (theirMovesCount) {
		case 0:
			icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_theirmove0));
			break;
		case 1:
			icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_theirmove1));
			break;
		case 2:
			icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_theirmove2));
			break;
		case 3:
			icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_theirmove3));
			break;
		case 4:
			icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_theirmove4));
			break;
		case 5:
			icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_theirmove5));
			break;
		case 6:
			icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_theirmove6));
			break;
		case 7:
			icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_theirmove7));
			break;
		case 8:
			icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_theirmove8));
			break;
		case 9:
			icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_theirmove9));
			break;
		default:
			icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_theirmovemany));
			break;
		}
	}
	
	/**
	 * Posts or clears the status bar notification that counts waiting moves. It uses
	 * C2DMReceiver.NOTIFICATION_ID, so it replaces or cancels the notification posted under that
	 * ID. Tapping the notification opens this activity.
	 */
	private void UpdateMovesWaitingNotification(int moveCount) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.notification_icon;        // icon from resources
		CharSequence tickerText = "";			//ticker-text
		long when = System.currentTimeMillis();         // notification time
		Notification notification = new Notification(icon, tickerText, when);
		notification.defaults |= 8;
		CharSequence contentTitle = "BrilaRia: " + moveCount + " moves waiting...";		// message title
		
		// A count of zero removes the notification. It must use the same ID that notify uses
		// below.
		if (moveCount == 0)
		{
			//hide the notification
			mNotificationManager.cancel(C2DMReceiver.NOTIFICATION_ID);
		}
		else
		{
			// The singular form replaces the default title when exactly one move is waiting.
			if (moveCount == 1) contentTitle = "BrilaRia: 1 move waiting...";
			
			CharSequence contentText = "";
			
			Intent notificationIntent = new Intent(this, BrilaRiaStartup.class);	// explicit intent
			// Request code 0 with no flags. The PendingIntent reopens this activity with a plain
			// explicit intent that carries no extras.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			
			notification.setLatestEventInfo(getApplicationContext(), contentTitle, contentText, contentIntent);
			mNotificationManager.notify(C2DMReceiver.NOTIFICATION_ID, notification);			
		}
	}

	/**
	 * Refresh the games lists and the stats on the games tab
	 * 
	 * This will reload the stats from the settings database (since they may have been changed by another activity)
	 * And then display them.
	 */
	private void RefreshGamesListViews()
	{
		// Empties all three adapters and redistributes allGames. Finished games go to Finished.
		// Unfinished games go to Your Move if they are local or it is the player's turn, and to
		// Their Move otherwise.
		finishedListAdapter.clear();
		yourMovesListAdapter.clear();
		theirMovesListAdapter.clear();
		
		//move any games to the proper list
		int yourMovesCount = 0;
		for (int ii = 0; ii < allGames.size(); ii++)
		{
			Game game = allGames.get(ii);
			if (game.GameOver)
			{
				finishedListAdapter.add(game);
			}
			else
			{
				if (game.Type == GameType.Local || game.IsPlayersMove())
				{
					yourMovesListAdapter.add(game);
					// Only online games count toward the notification, so local games never raise
					// it.
					if (game.Type == GameType.Online) yourMovesCount++;
				}
				else
				{
					theirMovesListAdapter.add(game);
				}
			}
		}
		// Your Move is sorted oldest LastMoveDate first. Their Move and Finished use the reversed
		// comparison, so they show newest first. A null LastMoveDate would throw here.
		yourMovesListAdapter.sort(new Comparator<Game>() {
			public int compare(Game object1, Game object2) {	
				return object1.LastMoveDate.compareTo(object2.LastMoveDate);
			}
		});
		yourMovesListAdapter.notifyDataSetChanged();
		theirMovesListAdapter.sort(new Comparator<Game>() {
			public int compare(Game object1, Game object2) {	
				return object2.LastMoveDate.compareTo(object1.LastMoveDate);
			}
		});
		theirMovesListAdapter.notifyDataSetChanged();
		finishedListAdapter.sort(new Comparator<Game>() {
			public int compare(Game object1, Game object2) {	
				return object2.LastMoveDate.compareTo(object1.LastMoveDate);
			}
		});
		finishedListAdapter.notifyDataSetChanged();
		
        // Stats are reread from the settings database on every refresh because other screens may
        // have changed them. Each numeric setting must parse as an integer.
        SettingsDatabase m_settingsDatabase = new SettingsDatabase(this);
		m_settingsDatabase.open();
        String username = m_settingsDatabase.getSetting("username");
        int wins = Integer.parseInt(m_settingsDatabase.getSetting("wins"));
        int draws = Integer.parseInt(m_settingsDatabase.getSetting("draws"));
        int losses = Integer.parseInt(m_settingsDatabase.getSetting("losses"));
        int rating = Integer.parseInt(m_settingsDatabase.getSetting("ranking"));
        boolean isPushEnabled = false;
        if (Integer.parseInt(m_settingsDatabase.getSetting("ispushenabled")) == 1) isPushEnabled = true;
		m_settingsDatabase.close();
		
		TextView statisticsUsername = (TextView)findViewById(R.id.statisticsUsername);
		statisticsUsername.setText(username);
	
		TextView statisticsWins = (TextView)findViewById(R.id.statisticsWinsTextView);
		statisticsWins.setText(String.format("Wins: %s", wins));

		TextView statisticsDraws = (TextView)findViewById(R.id.statisticsDrawsTextView);
		statisticsDraws.setText(String.format("Draws: %s", draws));

		TextView statisticsLosses = (TextView)findViewById(R.id.statisticsLossesTextView);
		statisticsLosses.setText(String.format("Losses: %s", losses));

		TextView statisticsRating = (TextView)findViewById(R.id.statisticsRatingTextView);
		statisticsRating.setText(String.format("Rating: %s", rating));
		
		UpdateYourMovesTabIcon();
		UpdateTheirMovesTabIcon();
		
		// With push disabled the notification is neither posted nor cleared, so any earlier
		// notification stays as it was.
		if (isPushEnabled) UpdateMovesWaitingNotification(yourMovesCount);
	}

	private void ShowGamesLoadingIndicators()
	{
		 loadingGames_YourMoves.setVisibility(View.VISIBLE);
		 loadingGames_TheirMoves.setVisibility(View.VISIBLE);
		 loadingGames_Finished.setVisibility(View.VISIBLE);
	}

	private void HideGamesLoadingIndicators()
	{
		loadingGames_YourMoves.setVisibility(View.GONE);
		loadingGames_TheirMoves.setVisibility(View.GONE);
		loadingGames_Finished.setVisibility(View.GONE);
	}

	/**
	 * Deletes a game's file and forgets its local ID. The file name is built the same way as in
	 * SaveGameToStorage. Example: ID 42 gives "game42" and ID -3 gives "gamea3". Any failure is
	 * only logged.
	 */
	public static void DeleteAGame(Context context, Game game)
	{
		if (mainContext == null) mainContext = context;
		
		lock.lock(); 
		try {
			String curFileName;
			StringBuilder fileName = new StringBuilder();
			fileName.append("game");
			if (game.ID < 0) {
				fileName.append("a");
				fileName.append(Math.abs(game.ID));
			}
			else
			{
				fileName.append(game.ID);
			}
			curFileName = fileName.toString();
			
			mainContext.deleteFile(curFileName);
			// Boxing the ID selects remove(Object), which removes by value. Passing the plain int
			// would select remove(int), which removes by index.
			if (game.ID < 0 && localHandoffGameIDs.contains(game.ID)) localHandoffGameIDs.remove(new Integer(game.ID));
			
		} catch (Exception e) {
			Log.e("BrilaRia", e.toString());
		}
		lock.unlock();		
	}
	
	/**
	 * Writes game.toString() as the whole content of the game's file, replacing any earlier
	 * content; the file is created if missing. LoadGameFromStorage reads the text back, so the two
	 * formats must match. Errors are logged and otherwise ignored.
	 */
	public static void SaveGameToStorage(Context context, Game game)
	{
		if (mainContext == null) mainContext = context;
		
		lock.lock(); 
		try {
			String curFileName;
			StringBuilder fileName = new StringBuilder();
			fileName.append("game");
			if (game.ID < 0) {
				fileName.append("a");
				fileName.append(Math.abs(game.ID));
			}
			else
			{
				fileName.append(game.ID);
			}
			curFileName = fileName.toString();
			
			FileOutputStream fout = mainContext.openFileOutput(curFileName, Context.MODE_PRIVATE); // if file doesn't already exist, it creates the file
			
			BufferedOutputStream buffer = new BufferedOutputStream(fout);
			// getBytes uses the platform default charset, and LoadGameFromStorage reads with the
			// default charset too, so both sides must keep the same encoding.
			buffer.write(game.toString().getBytes());
			buffer.close();
		    
			fout.close();
		}
		catch (FileNotFoundException exception) {
			Log.e("BrilaRia", exception.toString());
		}
		catch (IOException exception) {
			Log.e("BrilaRia", exception.toString());
		}
		catch (Exception exception) {
			Log.e("BrilaRia", exception.toString());
		}
		lock.unlock();		
	}
	
	/**
	 * Counts waiting moves by reading every "game" file from disk, without using allGames, so it
	 * works without a running activity. A game counts only if it is unfinished, online and the
	 * player's turn. Files that fail to load are skipped.
	 */
	public static int GetCurrentMovesCount(Context context) {
		if (mainContext == null) mainContext = context;

		int count = 0;
		
		lock.lock();
		try {
			String[] gameFiles = mainContext.fileList();

			for (int ii = 0; ii < gameFiles.length; ii++) {
				String curGameFile = gameFiles[ii];
				
				if (curGameFile.startsWith("game")) {
					Game game = LoadGameFromStorage(mainContext, curGameFile);
					if (game != null)
					{
						if (game.GameOver == false && 
								game.Type == GameType.Online &&
								game.IsPlayersMove()) 
						{
							count++;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("BrilaRia", e.toString());
		}
		lock.unlock();
		
		return (count);
	}

	
	/**
	 * Rebuilds allGames and localHandoffGameIDs from every file whose name starts with "game",
	 * skipping files that fail to load. Unfinished games are added first and finished ones after.
	 * Finished games above the cap are deleted from disk. The method takes no lock itself; each
	 * file load locks separately.
	 */
	public void LoadAllGamesFromStorage(Context context) {
		if (mainContext == null) mainContext = context;
		
		localHandoffGameIDs.clear();
		allGames.clear();
		

		try {
			String[] gameFiles = mainContext.fileList();

			ArrayList<Game> gameOverGames = new ArrayList<Game>();
			for (int ii = 0; ii < gameFiles.length; ii++) {
				String curGameFile = gameFiles[ii];
				
				if (curGameFile.startsWith("game")) {
					Game game = LoadGameFromStorage(this, curGameFile);
					if (game != null)
					{
						if (game.GameOver)
						{
							gameOverGames.add(game);
						}
						else
						{
							allGames.add(game);
						}
					}
					// Records every negative ID, finished or not, so CreateHandoffGame will not
					// reuse the ID of a stored game.
					if (game != null && game.ID < 0) localHandoffGameIDs.add(game.ID);
				}
			}
			//check on the number of fully-complete games we have saved.  if it is over some max number, delete some
			if (gameOverGames.size() > MaxGameOverGamesStoredOnPhone)
			{
				//sort the "game over" games list
				Collections.sort(gameOverGames, new GameOverComparer());
				// Example: with 305 finished games, the last 5 in GameOverComparer order are
				// deleted from disk and dropped from the list, leaving 300.
				while (gameOverGames.size() > MaxGameOverGamesStoredOnPhone)
				{
					Game delGame = gameOverGames.get(gameOverGames.size() - 1);
					DeleteAGame(mainContext, delGame);
					gameOverGames.remove(gameOverGames.size() - 1);
				}
			}
			
			//add the game over games to the main list obj
			for (Game gameOverGame : gameOverGames)
			{
				allGames.add(gameOverGame);
			}
		} catch (Exception e) {
			Log.e("BrilaRia", e.toString());
		}
	}

	/**
	 * Runs on the background thread started by TryToLoadAllWords. Adds each line of allwords1.txt,
	 * then each line of allwords2.txt, to a new dictionary, reading both as UTF-8. The loaded flag
	 * is set only after both files are read completely.
	 */
	private static void LoadAllWords() {
		AllWords = new WordDictionary();

		try {
			InputStream raw = mainContext.getAssets().open("allwords1.txt");
			BufferedReader cin = new BufferedReader(new InputStreamReader(raw, "UTF8"));
			String curWord;

			while ((curWord = cin.readLine()) != null) {
				AllWords.AddWord(curWord);
			}
			cin.close();
			raw.close();

			raw = mainContext.getAssets().open("allwords2.txt");
			cin = new BufferedReader(new InputStreamReader(raw, "UTF8"));

			while ((curWord = cin.readLine()) != null) {
				AllWords.AddWord(curWord);
			}
			cin.close();
			raw.close();

			AllWordsIsLoaded = true;
			IsLoadingAllWords = false;
		} catch (Exception e) {			
			// Both flags drop to false, so a later TryToLoadAllWords call can retry the load.
			AllWordsIsLoaded = false;
			IsLoadingAllWords = false;
			
			//display a message box saying to contact me.  something is wrong that needs to be fixed!
			if (mainInstance != null)
			{
				// The toast is posted to the UI thread because this code runs on the loader
				// thread.
				mainInstance.runOnUiThread(new Runnable () {
					public void run() {
						Toast.makeText(mainInstance.getApplicationContext(), 
								"Oops!  We were unable to load the dictionary.  Please contact me to let me know: contact@mail.example", Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}
	
	/**
	 * Creates and saves a two-player local game and returns its ID. The ID is the first negative
	 * number not in localHandoffGameIDs, counting down from -1. Example: {-1, -2} gives -3, and
	 * {-2} gives -1.
	 */
	public static int CreateHandoffGame(Context context) {
		if (mainContext == null) mainContext = context;

		int nextLocalGameID = -1;
		while (localHandoffGameIDs.contains(nextLocalGameID)) {
			nextLocalGameID--;
		}
		
		Time timeNow = new Time();
		timeNow.setToNow();
		timeNow.switchTimezone("GMT");

		Date dateNow = new Date();
		// Copies the current GMT year, month, day, hour and minute into the Date fields. setYear
		// takes years since 1900, hence the subtraction. Seconds stay as the new Date had them.
		dateNow.setYear(timeNow.year - 1900);
		dateNow.setMonth(timeNow.month);
		dateNow.setDate(timeNow.monthDay);
		dateNow.setHours(timeNow.hour);
		dateNow.setMinutes(timeNow.minute);
		
		// The first rack goes to White and the second to Black. The player is set as White, and
		// the game is unranked.
		String[] initialRacks = TilesBag.GenerateInitialRacks();

		Game game = new Game();
		game.ID = nextLocalGameID;
		game.Type = GameType.Local;
		game.WhitePlayer = "Player1";
		game.BlackPlayer = "Player2";
		game.WhiteStartRack = initialRacks[0];
		game.BlackStartRack = initialRacks[1];
		game.PlayerIsWhite = true;
		game.IsRanked = false;
		game.FirstMoveDate = dateNow;
		game.LastMoveDate = dateNow;
		
		// The ID is recorded only after the save, so the next CreateHandoffGame call skips it.
		SaveGameToStorage(mainContext, game);
		localHandoffGameIDs.add(game.ID);
		
		return (game.ID);
	}
	
	public static Game LoadGameFromStorage(Context context, String curGameFile) {
		lock.lock();
		Game game;

		try {
			FileInputStream fin = context.openFileInput(curGameFile);
			BufferedReader cin = new BufferedReader(new InputStreamReader(fin));
			String nextLine;

			String[] gameValues = cin.readLine().split(",");
			game = Game.GenerateGameFromValues(gameValues);
			
			if (game != null)
			{
				//skip the line after the game values
				nextLine = cin.readLine(); 
				
				//load all moves
				nextLine = cin.readLine();
				// If the file ends before the marker, readLine returns null and the next
				// comparison throws. The catch block then turns the whole game into null rather
				// than a partial game.
				while (nextLine.compareToIgnoreCase("ENDMOVES") != 0) {
					String[] moveValues = nextLine.split(",");
					Move move = Move.GenerateMoveFromValues(moveValues);
					game.AllMoves.add(move);
					
					nextLine = cin.readLine();
				}

				//load all messages
				nextLine = cin.readLine();
				while (nextLine.compareToIgnoreCase("ENDMESSAGES") != 0) {
					String[] messageValues = nextLine.split("&");
					Message message = Message.GenerateMessageFromValues(messageValues);
					game.Messages.add(message);
					
					nextLine = cin.readLine();
				}
			}

			cin.close();

			fin.close();
		} catch (Exception e) {
			Log.e("BrilaRia", e.toString());
			game = null;
		}
		lock.unlock();
		
		return (game);
	}

	/**
	 * Reads stats entries for deleted games, one per line, as
	 * gameID@epochMillis@opponent@result@rating. Reading stops at the end of the file or at the
	 * first empty line. A missing file or a bad line ends reading silently, and the entries parsed
	 * so far are returned.
	 */
	public static ArrayList<StatsEntry> GetDeletedGameEntries(Context context) {
		ArrayList<StatsEntry> deletedGameEntries = new ArrayList<StatsEntry>();
		
		try {
			FileInputStream fin = context.openFileInput(DeletedGameEntriesFile);
			BufferedReader cin = new BufferedReader(new InputStreamReader(fin));
			
			String statsEntryString = cin.readLine();
			while (statsEntryString != null && statsEntryString.length() != 0)
			{
				String[] statsParts = statsEntryString.split("@");
				// Example: "12@86400000@Opponent@Win@1510" gives game 12, a date 86400000 ms after
				// the epoch, opponent "Opponent", result "Win" and rating 1510.
				int gameID = Integer.parseInt(statsParts[0]);
        		Date date = new Date();
        		date.setTime(Long.parseLong(statsParts[1]));
        		String opponent = statsParts[2];
        		String result = statsParts[3];
        		int rating = Integer.parseInt(statsParts[4]);
				StatsEntry entry = new StatsEntry(gameID, date, opponent, result, rating);
				
				deletedGameEntries.add(entry);
				
				statsEntryString = cin.readLine();
			}
			cin.close();
			
		} catch (Exception e) {
		}

		return (deletedGameEntries);
	}
}
