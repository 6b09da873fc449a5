/*
 * Runs the main games-list screen and holds shared static storage for saved games, friend
 * usernames and the word dictionary. Each game is kept in its own private file, and static methods
 * read, write and delete those files under one shared lock. LoadAllGamesFromStorage rebuilds
 * allGames from the files. Syncing happens in the SyncGames service, which this activity starts on
 * process resume or on a new intent; it then follows the sync through broadcasts that toggle
 * progress views, queue error or game-over dialogs and reload the list. The static mainContext and
 * mainInstance are filled by whichever entry point runs first, so other screens can call the
 * static helpers.
 */
package com.BrilaRia;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.FirebaseApp;
import com.galvovio.RegistrationIntentService;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BrilaRiaStartup extends AppCompatActivity
		implements LifecycleEventObserver {

	/**
	 * Guards the game files and is taken by DeleteAGame, SaveGameToStorage, GetCurrentMovesCount
	 * and LoadGameFromStorage. It is reentrant, so GetCurrentMovesCount can keep holding it while
	 * each LoadGameFromStorage call takes it again on the same thread.
	 */
	private static Lock lock = new ReentrantLock();

	/**
	 * Request codes for startActivityForResult; each screen launched from here gets its own code.
	 */
	public static final int CREATE_USERNAME_GAME = 4;
	public static final int ADD_GAME = 3;
	public static final int CHAT_VIEW = 2;
	public static final int GAME_CHANGE = 1;
	public static final int CREATE_FACEBOOK_GAME = 11;
	public static final int SHOW_SETTINGS = 5;
	public static final int SHOW_CONTACTVIEW = 6;
	public static final int SHOW_LEADERBOARD = 7;
	public static final int SHOW_STATS = 8;
	public static final int SHOW_HEADTOHEAD = 10;
	public static final int SHOW_RULESVIEW = 9;
	public static final int SHOW_CHANGEPASSWORDVIEW = 12;
	public static final int SHOW_ENTERPROMOCODEVIEW = 13;
	public static final int RESULT_REFRESHNEEDED = 14;

	public static final long AUTOEXPIRE_RANKED = 5;
	public static final long AUTOEXPIRE_UNRANKED = 30;
	/**
	 * Cap on finished games kept as files; LoadAllGamesFromStorage deletes any surplus on every
	 * load.
	 */
	public static final int MaxGameOverGamesStoredOnPhone = 50;

	/**
	 * Private file of finished-game stats, one "@"-separated record per line, read by
	 * GetDeletedGameEntries.
	 */
	private static String DeletedGameEntriesFile = "deletedGameEntries";
	/**
	 * Private file of opponent usernames, one per line.
	 */
	private static String FriendsUsernamesFile = "friendsUsernames";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	ArrayList<Game> allGames = new ArrayList<Game>();

	GamesListAdapterAll allGamesListAdapter;

	/**
	 * Registered while the activity is constructed, because the launcher must be registered before
	 * the activity starts; the grant result is ignored.
	 */
	private final ActivityResultLauncher<String> requestPermissionLauncher =
			registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {});

	/**
	 * Filled by whichever static helper or lifecycle method runs first; onCreate and onStart
	 * replace it with the application context.
	 */
	static Context mainContext;
	static BrilaRiaStartup mainInstance;
	
	/**
	 * Negative IDs of local handoff games found on the last full load or created since then.
	 * CreateHandoffGame picks the first negative number not in this list.
	 */
	static ArrayList<Integer> localHandoffGameIDs = new ArrayList<Integer>();
	public static WordDictionary AllWords;
	/**
	 * Together with IsLoadingAllWords, this keeps TryToLoadAllWords from starting another loader
	 * thread while one runs or after a load has succeeded.
	 */
	public static boolean AllWordsIsLoaded = false;
	public static boolean IsLoadingAllWords = false;
	/** The load all words runnable. */
	private static Runnable loadAllWordsRunnable;
	public static ArrayList<String> FriendsUsernamesList;
	
	/**
	 * Set by UpdateUnansweredRandomGamesCount just before the new-game screen opens.
	 */
	public static int unansweredRankedGamesCount = 0;
	
	View loadingGamesProgressView;
	View refreshingallgamesview;

	boolean InternetErrorDetected;

	String serverErrorMessage;
	/**
	 * Queue of game-over texts from the last completed sync. RefreshGamesListViewsRunnable shows
	 * the first one, and each OK press pops the next.
	 */
	ArrayList<String> gameOverDetectedMessages = new ArrayList<String>();
	boolean serverErrorMessageDetected = false;
	/**
	 * Set when onNewIntent has already started a sync, so the next process resume does not start a
	 * second one.
	 */
	private boolean newIntentTriggeredGameSync = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		FirebaseApp.initializeApp(this);
		String packageName = getPackageName();
		// getIdentifier returns 0 when no string resource named is_paid_app exists, so the consent
		// flow below runs only in builds without that resource.
		int isPaidApp = getResources().getIdentifier("is_paid_app", "string", packageName);
		if (isPaidApp == 0) {
			// Set tag for under age of consent. false means users are not under
			// age of consent.
			ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this)
					.build();
			ConsentRequestParameters params = new ConsentRequestParameters.Builder()
					.setConsentDebugSettings(debugSettings)
					.setTagForUnderAgeOfConsent(false)
					.build();
			// If the consent-info update succeeds, the form is loaded and shown only when the
			// library says it is required. Both failure paths only log, and startup continues.
			UserMessagingPlatform.getConsentInformation(this)
					.requestConsentInfoUpdate(
							this,
							params,
							() -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
									this, formError -> {
								if (formError != null) {
									// Consent gathering failed.
									Log.w(
											"GamesByPost",
											String.format(
													"%s: %s",
													formError.getErrorCode(),
													formError.getMessage()));
								}
							}),
							formError -> {
								// Handle the error.
								Log.w(
										"GamesByPost",
										String.format(
												"%s: %s",
												formError.getErrorCode(),
												formError.getMessage()));
							});
		}

		// Published before the list and receiver are set up, so static helpers called from here on
		// use this instance and context.
		BrilaRiaStartup.mainInstance = this;
		BrilaRiaStartup.mainContext = this.getApplicationContext();

		allGamesListAdapter = new GamesListAdapterAll(this);

		ListView lv = findViewById(R.id.gamesListView);
		lv.setAdapter(allGamesListAdapter);
		// Opens the tapped game by its ID and waits for a result under GAME_CHANGE; the adapter's
		// item at that position must be a Game.
		lv.setOnItemClickListener((parent, view, position, id) -> {
			Intent intent = new Intent(getApplicationContext(), GameView.class);
			Game game = (Game)(parent.getItemAtPosition(position));
            intent.putExtra("com.BrilaRia.Game", game.ID);
            startActivityForResult(intent,GAME_CHANGE);
			BrilaRiaStartup.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		});

		ImageButton addGameButton = findViewById(R.id.addGameButton);
		addGameButton.setOnClickListener(v -> BrilaRiaStartup.this.OnStartNewGameClicked());

		ImageButton statsButton = findViewById(R.id.yourRatingButton);
		statsButton.setOnClickListener(v -> startActivityForResult(new Intent(BrilaRiaStartup.this, StatsView.class),SHOW_STATS));

		ImageButton leaderboardButton = findViewById(R.id.leaderboardButton);
		leaderboardButton.setOnClickListener(v -> startActivityForResult(new Intent(BrilaRiaStartup.this, LeaderboardView.class),SHOW_LEADERBOARD));

		ImageButton settingsButton = findViewById(R.id.settingsButton);
		settingsButton.setOnClickListener(v -> startActivityForResult(new Intent(BrilaRiaStartup.this, SettingsView.class),SHOW_SETTINGS));

		loadingGamesProgressView = findViewById(R.id.loadingprogress);
		refreshingallgamesview = findViewById(R.id.refreshingallgamesview);

		// Fills FriendsUsernamesList before onResume's game load calls
		// TryToAddSingleFriendUsername, which needs the list to be non-null.
		LoadAllFriendsUsernames(this);

		// Sync progress and results arrive as these broadcasts. The receiver is not exported, so
		// only this app's own broadcasts reach it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("RenvaNo.custom.intent.SYNCGAMES_STARTED");
		filter.addAction("RenvaNo.custom.intent.SYNCGAMES_STARTEDALL");
		filter.addAction("RenvaNo.custom.intent.SYNCGAMES_ERROR");
		filter.addAction("RenvaNo.custom.intent.SYNCGAMES_COMPLETED");

		ContextCompat.registerReceiver(this, syncGamesReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		//Check if registration for GCM is needed
		SettingsDatabase db = new SettingsDatabase(this);
		db.open();
		String username = db.getSetting("username");
		// These settings are stored as text and parsed as integers, where 1 means on; a null or
		// non-numeric value makes parseInt throw.
		int IsPushEnabled = Integer.parseInt(db.getSetting("ispushenabled"));
		boolean isPushDisabled = IsPushEnabled != 1;
		boolean GCMRegistrationComplete = Integer.parseInt(db.getSetting("isfcmtokenregistrationcomplete")) == 1;
		int updatedToGcm = Integer.parseInt(db.getSetting("isupdatedtogcm"));
		db.close();

		if (!isPushDisabled){
			askNotificationPermission();
		}

		// Token registration starts only when a username is set, push is on, registration has not
		// finished, and Play services are usable.
		if (username != null && username.length()>0 && !isPushDisabled && !GCMRegistrationComplete){
			if (checkPlayServices()) {
				Intent firebaseTokenIntent = new Intent(BrilaRiaStartup.this, RegistrationIntentService.class);
				BrilaRiaStartup.this.startService(firebaseTokenIntent);
			}
		}

		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
	}

	/**
	 * Called from onCreate only when push is enabled. It launches the runtime request only if the
	 * permission is missing, and the launcher's callback discards the answer.
	 */
	private void askNotificationPermission() {
		// This is only necessary for API level >= 33 (TIRAMISU)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
					PackageManager.PERMISSION_GRANTED){
				// FCM SDK (and your app) can post notifications.
			} else {
				// Directly ask for the permission
				requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
			}
		}
	}

	/**
	 * Returns true only when Play services report SUCCESS. A problem the user can fix shows the
	 * library's error dialog and returns false; any other problem finishes this activity and also
	 * returns false.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);

		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
						.show();
			} else {
				Log.i("BrilaRia", "This device is not supported for play services.");
				this.finish();
			}

			return false;
		}

		return true;
	}

	@Override
	protected void onNewIntent(Intent newintent) {
		super.onNewIntent(newintent);
		try {
			Intent alarmIntent = new Intent(this, SyncGames.class);
			this.startService(alarmIntent);
			newIntentTriggeredGameSync = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStateChanged(@NonNull LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
		if (event == Lifecycle.Event.ON_RESUME){
			try {
				if (!newIntentTriggeredGameSync) {
					Intent alarmIntent = new Intent(this, SyncGames.class);
					this.startService(alarmIntent);
				}
				// Only the one resume that follows onNewIntent is skipped.
				newIntentTriggeredGameSync = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Hides the small progress view on every start; a later SYNCGAMES_STARTED broadcast shows
		// it again.
		HideGamesLoadingIndicators();

		BrilaRiaStartup.mainContext = this.getApplicationContext();
		BrilaRiaStartup.mainInstance = this;
		// Runs on every start, but does nothing once the words are loaded or while a load is
		// running.
		TryToLoadAllWords(BrilaRiaStartup.mainContext);
	}

	/**
	 * Starts LoadAllWords on a background thread named LoadAllWordsBackground. After a failed load
	 * both flags are false again, so the next call retries.
	 */
	public static void TryToLoadAllWords(Context context){

		if (BrilaRiaStartup.mainContext == null){
			BrilaRiaStartup.mainContext = context;
		}

		if (!BrilaRiaStartup.AllWordsIsLoaded && !BrilaRiaStartup.IsLoadingAllWords){
			BrilaRiaStartup.IsLoadingAllWords = true;
			BrilaRiaStartup.loadAllWordsRunnable = new Runnable() {
			    public void run() {
			    	BrilaRiaStartup.LoadAllWords();
			    }
			};
			Thread loadWordsThread = new Thread(null, BrilaRiaStartup.loadAllWordsRunnable, "LoadAllWordsBackground");
			loadWordsThread.start();
		}
	}

	@Override
	protected void onResume()
	{
		// Rebuilds allGames from files before refreshing. onResume runs on the UI thread, so
		// runOnUiThread executes the refresh immediately rather than posting it.
		LoadAllGamesFromStorage(this.getApplicationContext());

		//RefreshGamesListViews will display any message box if necessary:
		runOnUiThread(RefreshGamesListViewsRunnable);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(syncGamesReceiver);
		// Matches the addObserver call in onCreate.
		ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
		super.onDestroy();
	}

	public void OnStartNewGameClicked() {
		Intent intent = new Intent(this, CreateNewGameView.class);
		// Updates the static count from allGames as last loaded, before the new-game screen opens.
		UpdateUnansweredRandomGamesCount();
        startActivityForResult(intent,ADD_GAME);
	}

	/**
	 * Counts games that are ranked, not over and have no second player yet; BlackPlayer counts as
	 * absent when it is null, empty or the literal text "null". For example, two open ranked games
	 * where one has BlackPlayer "null", plus one finished ranked game, give a count of 1.
	 */
	private void UpdateUnansweredRandomGamesCount()
	{
		int count = 0;
		for (Game game : allGames){
			if (!game.GameOver && game.IsRanked){
				if (game.BlackPlayer == null || game.BlackPlayer.equals("null") || game.BlackPlayer.length() == 0){
					count = count + 1;
				}
			}
		}
		BrilaRiaStartup.unansweredRankedGamesCount = count;
	}

    /**
     * Shows the message stored by the receiver's error branch and vibrates for 250 ms; OK only
     * closes the dialog.
     */
    private void DisplayServerErrorMessageBox(){
		AlertDialog.Builder builder = new AlertDialog.Builder(BrilaRiaStartup.this);
		builder.setTitle("Notice from Words By Post");
		builder.setMessage(serverErrorMessage);
		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		Vibrator vibrator  = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(250);  // 1/4 second.
		builder.show();
	}

	/**
	 * Shows one game-over message. Its OK handler removes the next queued message and calls this
	 * method again, so three queued messages appear one after another until the queue is empty.
	 */
	private void DisplayGameOverMessageBox(String GameOverMessage){
		AlertDialog.Builder builder = new AlertDialog.Builder(BrilaRiaStartup.this);
		builder.setTitle("Game over!");
		builder.setMessage(GameOverMessage);
		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//If there are multiple game over messages, show another.
				String nextGameOverDetectedMessage = "";
				if (gameOverDetectedMessages.size() > 0){
					nextGameOverDetectedMessage = gameOverDetectedMessages.remove(0);
					DisplayGameOverMessageBox(nextGameOverDetectedMessage);
				}
			}
		});
		Vibrator vibrator  = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(250);  // 1/4 second.
		builder.show();
	}

	/**
	 * Called on the main thread for each sync broadcast. The error flag is cleared first, so it
	 * stays set only after an ERROR broadcast that carries a server message.
	 */
	private BroadcastReceiver syncGamesReceiver = new BroadcastReceiver () {
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        BrilaRiaStartup.this.serverErrorMessageDetected = false;
	        if (action.equals("RenvaNo.custom.intent.SYNCGAMES_STARTED")){
	        	loadingGamesProgressView.setVisibility(View.VISIBLE);
			}
	        else if (action.equals("RenvaNo.custom.intent.SYNCGAMES_STARTEDALL")){
	        	refreshingallgamesview.setVisibility(View.VISIBLE);
			}
	        else if (action.equals("RenvaNo.custom.intent.SYNCGAMES_ERROR")){
		        HideGamesLoadingIndicators();
	        	Bundle extrasBundle = intent.getExtras();
				// Exactly one path is taken: a server message becomes a dialog through the refresh
				// runnable, while a network error or any other error becomes a long toast.
				// getExtras must not be null for an ERROR broadcast.
				if (extrasBundle.containsKey(SyncGames.ERROR_MESSAGE)){
	        		//Show the server error message
					serverErrorMessage = extrasBundle.getString(SyncGames.ERROR_MESSAGE);
					BrilaRiaStartup.this.serverErrorMessageDetected = true;
					runOnUiThread(RefreshGamesListViewsRunnable);
				}
				else if (extrasBundle.containsKey(SyncGames.ERROR_NETWORK)) {
	        		Toast.makeText(BrilaRiaStartup.this.getApplicationContext(), "Oops.  We were unable to connect to the server. Please check your network connection and try restarting the app.", Toast.LENGTH_LONG).show();
				}
				else {
					Toast.makeText(BrilaRiaStartup.this.getApplicationContext(), "Unable to refresh your games.  Please restart.", Toast.LENGTH_LONG).show();
				}
	        }
	        else if (action.equals("RenvaNo.custom.intent.SYNCGAMES_COMPLETED")){
	        	Bundle extrasBundle = intent.getExtras();

				//Check to see if gameover messages are included:
				if (extrasBundle.containsKey(SyncGames.SYNC_GAMEOVER_MESSAGES)) {
					String gameOverMessages = extrasBundle.getString(SyncGames.SYNC_GAMEOVER_MESSAGES);
					gameOverDetectedMessages.clear();
					if (gameOverMessages.length() > 0) {
						String[] messages = gameOverMessages.split("@");
						for (int i = 0; i < messages.length; i++) {
							// add each message to the list of gameover messages
							gameOverDetectedMessages.add(messages[i]);
						}
					}
				}
	        	// Rebuilds allGames from the game files, then refreshes the list and hides the
	        	// full-refresh view.
	        	LoadAllGamesFromStorage(BrilaRiaStartup.mainContext);
				runOnUiThread(RefreshGamesListViewsRunnable);
				refreshingallgamesview.setVisibility(View.GONE);
	        }
	    }
	};

	/**
	 * A pending server error takes priority: its dialog is shown and the list is not refreshed.
	 * Otherwise at most one game-over dialog opens here, with the rest chained from its OK button,
	 * and then the list and notification are refreshed.
	 */
	private Runnable RefreshGamesListViewsRunnable = new Runnable() {
		public void run() {
			if (serverErrorMessageDetected){
				DisplayServerErrorMessageBox();
				HideGamesLoadingIndicators();
				return;
			}

			if (gameOverDetectedMessages.size() > 0){
				String nextGameOverDetectedMessage = gameOverDetectedMessages.remove(0);
				DisplayGameOverMessageBox(nextGameOverDetectedMessage);
			}
			RefreshGamesListViews();
			HideGamesLoadingIndicators();
		}
	};

	/**
	 * Keeps one ongoing notification showing the moves waiting, using the channel and ID shared
	 * with RegistrationIntentService. Re-creating a channel with an existing ID does not add a
	 * duplicate, so this is called every time. A count of 0 cancels the notification, 1 shows "1
	 * move waiting" and 4 shows "4 moves waiting...".
	 */
	private void UpdateMovesWaitingNotification(int movesWaiting){
		NotificationManager notificationManager = (NotificationManager)
				getSystemService(Context.NOTIFICATION_SERVICE);

		String channelID = RegistrationIntentService.NOTIFICATION_CHANNEL_ID;

		NotificationChannel channel = new NotificationChannel(
				channelID,
				"Words Notifications",
				NotificationManager.IMPORTANCE_DEFAULT);

		channel.setDescription("Words By Post Notifications Channel");

		notificationManager.createNotificationChannel(channel);

		String movesWaiting_str = String.format("%d moves waiting...", movesWaiting);

		// Zero moves removes the notification. Its ID must match the one passed to notify below.
		if (movesWaiting == 0){
			notificationManager.cancel(RegistrationIntentService.NOTIFICATION_ID);
			return;
		} else if (movesWaiting == 1){
			movesWaiting_str = "1 move waiting";
		}

		// Tapping the notification opens this activity; the pending intent is immutable and uses
		// request code 0.
		Intent intent1 = new Intent(this, BrilaRiaStartup.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(
				this,
				0,
				intent1,
				PendingIntent.FLAG_IMMUTABLE
		);

		Notification.Builder builder = new Notification.Builder(this, channelID);

		builder.setAutoCancel(false);
		builder.setTicker(this.getResources().getString(R.string.app_name) + ": " + movesWaiting_str);
		builder.setContentTitle(this.getResources().getString(R.string.app_name));
		builder.setContentText(movesWaiting_str);
		builder.setSmallIcon(R.drawable.ic_notification_icon);
		builder.setContentIntent(pendingIntent);
		// Ongoing keeps the notification from being swiped away, and alert-once lets later count
		// updates replace it silently.
		builder.setOngoing(true);
		builder.setOnlyAlertOnce(true);

		notificationManager.notify(RegistrationIntentService.NOTIFICATION_ID, builder.build());
	}

	/**
	 * The adapter's UpdateGames returns the moves count that drives the notification. The
	 * notification is touched only when push is enabled, so otherwise any existing one is left as
	 * it is.
	 */
	private void RefreshGamesListViews(){
		int moveCount = allGamesListAdapter.UpdateGames(allGames);
		SettingsDatabase db = new SettingsDatabase(BrilaRiaStartup.this);
		db.open();
		int IsPushEnabled = Integer.parseInt(db.getSetting("ispushenabled"));
		db.close();

		if (IsPushEnabled == 1){
			UpdateMovesWaitingNotification(moveCount);
		}
	}

	/**
	 * Only the small progress view is hidden here; the full-refresh view is hidden by the
	 * receiver's COMPLETED branch.
	 */
	private void HideGamesLoadingIndicators() {
		loadingGamesProgressView.setVisibility(View.GONE);
	}
	
	/**
	 * Deletes a game's file and, for a local game, drops its ID from localHandoffGameIDs. Any
	 * exception is logged and the lock is still released.
	 */
	public static void DeleteAGame(Context context, Game game){
		if (BrilaRiaStartup.mainContext == null){
			BrilaRiaStartup.mainContext = context;
		}

		lock.lock();
		try {
			// A file name is "game" plus the ID, with "a" in place of a minus sign: ID 42 gives
			// "game42" and ID -3 gives "gamea3". SaveGameToStorage builds the same name.
			StringBuilder str = new StringBuilder();
			str.append("game");
			if (game.ID < 0){
				str.append("a");
				str.append(Math.abs(game.ID));
			}
			else {
				str.append(game.ID);
			}
			String filename = str.toString();
			BrilaRiaStartup.mainContext.deleteFile(filename);
			if (game.ID < 0 && localHandoffGameIDs.contains(game.ID)){
				localHandoffGameIDs.remove(Integer.valueOf(game.ID));
			}
		} catch (Exception ex){
			Log.e("BrilaRia", ex.toString());
		}
		lock.unlock();
	}
	
	/**
	 * Overwrites the game's file with game.toString(), whose text must follow the layout
	 * LoadGameFromStorage parses. Failures are logged and never thrown.
	 */
	public static void SaveGameToStorage(Context context, Game game){
		if (BrilaRiaStartup.mainContext == null){
			BrilaRiaStartup.mainContext = context;
		}

		lock.lock();
		try {
			StringBuilder str = new StringBuilder();
			str.append("game");
			if (game.ID < 0){
				str.append("a");
				str.append(Math.abs(game.ID));
			}
			else {
				str.append(game.ID);
			}
			String filename = str.toString();
			FileOutputStream fos = BrilaRiaStartup.mainContext.openFileOutput(filename, Context.MODE_PRIVATE);
			BufferedOutputStream out = new BufferedOutputStream(fos);
			out.write(game.toString().getBytes());
			out.close();
			fos.close();
		} catch (FileNotFoundException ex) {
			Log.e("BrilaRia", ex.toString());
		} catch (IOException ex) {
			Log.e("BrilaRia", ex.toString());
		} catch (Exception ex) {
			Log.e("BrilaRia", ex.toString());
		}
		lock.unlock();
	}
	
	/**
	 * Counts online games that are not over and where it is the player's move, by reading every
	 * "game" file rather than allGames. The lock is held for the whole scan.
	 */
	public static int GetCurrentMovesCount(Context context){
		if (BrilaRiaStartup.mainContext == null){
			BrilaRiaStartup.mainContext = context;
		}
		int movesCount = 0;
		lock.lock();
		try {
			String[] files = BrilaRiaStartup.mainContext.fileList();
			for (int i = 0; i< files.length; i++){
				String filename = files[i];
				if (filename.startsWith("game")){
					Game g = LoadGameFromStorage(BrilaRiaStartup.mainContext, filename);
					if (g != null){
						if (!g.GameOver && g.Type == GameType.Online && g.IsPlayersMove()){
							movesCount++;
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e("BrilaRia", ex.toString());
		}
		lock.unlock();
		return movesCount;
	}
	
	/**
	 * Clears and rebuilds allGames and localHandoffGameIDs from every file whose name starts with
	 * "game". Unfinished games come first, in file-list order, followed by the finished games that
	 * are kept.
	 */
	public void LoadAllGamesFromStorage(Context context){
		if (BrilaRiaStartup.mainContext == null){
			BrilaRiaStartup.mainContext = context;
		}

		localHandoffGameIDs.clear();
		allGames.clear();
		try {
			String[] files = BrilaRiaStartup.mainContext.fileList();

			ArrayList<Game> gameoverGames = new ArrayList<Game>();

			for (int i = 0; i< files.length; i++){
				String filename = files[i];
				if (filename.startsWith("game")){
					// A file that cannot be parsed yields null and is skipped.
					Game g = LoadGameFromStorage(this, filename);
					if (g != null) {
						//Don't add game over games to allGames, but make another list to remove some if we're storing too much.
						if (g.GameOver) {
							gameoverGames.add(g);
						} else {
							allGames.add(g);
						}
					}
					// Finished local games also register their IDs, so new handoff IDs avoid them.
					if (g != null && g.ID < 0){
						localHandoffGameIDs.add(g.ID);
					}
				}
			}

			//make sure friends usernames are added:
			for (Game g : gameoverGames){
				// Each opponent of a finished, unranked, not-rejected online game is offered to
				// the friends list; TryToAddSingleFriendUsername skips names already present.
				if (!g.IsRanked && !g.Rejected && g.Type == GameType.Online){
					//try to add each unranked opponent to friend list.
					TryToAddSingleFriendUsername(g.GetOpponentName(), BrilaRiaStartup.mainContext);
				}
			}

			//If there are too many gameover games on the phone, delete the oldest:
			if (gameoverGames.size() > MaxGameOverGamesStoredOnPhone){
				Collections.sort(gameoverGames, new GameOverComparer());
				while (gameoverGames.size() > MaxGameOverGamesStoredOnPhone){
					Game oldestgame = gameoverGames.get(gameoverGames.size()-1);
					DeleteAGame(BrilaRiaStartup.mainContext, oldestgame);
					gameoverGames.remove(gameoverGames.size() - 1);
				}
			}

			//add the remaining gameover games to allGames
			for (Game g : gameoverGames){
				allGames.add(g);
			}

		} catch (Exception ex) {
			Log.e("BrilaRia", ex.toString());
		}
	}
	
	/**
	 * Builds the dictionary index on the loader thread. Success sets AllWordsIsLoaded; a false
	 * result or an exception leaves it false and, if an activity instance exists, shows a toast on
	 * its UI thread. IsLoadingAllWords is cleared on every path.
	 */
	private static void LoadAllWords() {
		AllWords = new WordDictionary();
		try {
			if (AllWords.CreateIndex(BrilaRiaStartup.mainContext)) {
				BrilaRiaStartup.AllWordsIsLoaded = true;
			}
			else {
				if (BrilaRiaStartup.mainInstance != null){
					BrilaRiaStartup.mainInstance.runOnUiThread(new Runnable(){
						public void run() {
							Toast.makeText(mainInstance.getApplicationContext(), "Oops!  We were unable to load the dictionary.  Please contact me to let me know: support@letters-app.example", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
			BrilaRiaStartup.IsLoadingAllWords = false;
		}
		catch (Exception e){
			BrilaRiaStartup.AllWordsIsLoaded = false;
			BrilaRiaStartup.IsLoadingAllWords = false;
			if (BrilaRiaStartup.mainInstance != null){
				BrilaRiaStartup.mainInstance.runOnUiThread(new Runnable(){
					public void run() {
						Toast.makeText(mainInstance.getApplicationContext(), "Oops!  We were unable to load the dictionary.  Please contact me to let me know: support@letters-app.example", Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}
	
	/**
	 * Creates and saves a two-player game played on this device, with a negative ID. If -1 and -2
	 * are already taken, the loop steps to -3 and returns it.
	 */
	public static int CreateHandoffGame(Context context){
		if (BrilaRiaStartup.mainContext == null){
			BrilaRiaStartup.mainContext = context;
		}

		int newGameId = -1;
		while (localHandoffGameIDs.contains(newGameId)) {newGameId--;}
		
		// The date is built by copying GMT clock fields into a Date through its field setters.
		// Those setters read the fields in the default time zone, and seconds and milliseconds
		// keep the values from when new Date() was called.
		Time currentTime = new Time();
		currentTime.setToNow();
		currentTime.switchTimezone("GMT");
		
		Date currentDate = new Date();
		currentDate.setYear(currentTime.year - 1900);
		currentDate.setMonth(currentTime.month);
		currentDate.setDate(currentTime.monthDay);
		currentDate.setHours(currentTime.hour);
		currentDate.setMinutes(currentTime.minute);
		// GenerateInitialRacks must return at least two racks. Index 0 goes to the white player,
		// who is this device's player.
		String[] racks = TilesBag.GenerateInitialRacks();
		Game game = new Game();
		game.ID = newGameId;
		game.Type = GameType.Local;
		game.WhitePlayer = "Player1";
		game.BlackPlayer = "Player2";
		game.WhiteStartRack = racks[0];
		game.BlackStartRack = racks[1];
		game.PlayerIsWhite = true;
		game.IsRanked = false;
		game.FirstMoveDate = currentDate;
		game.LastMoveDate = currentDate;
		
		BrilaRiaStartup.SaveGameToStorage(BrilaRiaStartup.mainContext, game);
		
		// Recorded so a second call before the next full load picks a different ID.
		localHandoffGameIDs.add(newGameId);
		
		return game.ID;
	}

	
	/**
	 * Parses one game file: a line of comma-separated game values, a skipped line, move lines up
	 * to ENDMOVES, another skipped line, then "&"-separated message lines up to ENDMESSAGES. It
	 * returns null when the first line does not give a Game, or on any exception, including a file
	 * that ends before a terminator. The lock is released on every path.
	 */
	public static Game LoadGameFromStorage(Context context, String filename){
		if (BrilaRiaStartup.mainContext == null){
			BrilaRiaStartup.mainContext = context;
		}
		lock.lock();
		try {
			FileInputStream fis = BrilaRiaStartup.mainContext.openFileInput(filename);
			BufferedReader r = new BufferedReader(new InputStreamReader(fis));
			String line;
			Game g = null;
			line = r.readLine();
			String[] tokens = line.split(",");
			g = Game.GenerateGameFromValues(tokens);
			if (g != null){
				// Skips the line between the game values and the first move.
				r.readLine();
				line = r.readLine();
				// The terminator is matched ignoring case, and each line before it becomes one
				// Move.
				while (line.compareToIgnoreCase("ENDMOVES") != 0){
					Move m = Move.GenerateMoveFromValues(line.split(","));
					g.AllMoves.add(m);
					line = r.readLine();
				}
				//Read messages:
				r.readLine(); //Discards "MESSAGES" token
				line = r.readLine();
				while (line.compareToIgnoreCase("ENDMESSAGES") != 0){
					Message msgObj = Message.GenerateMessageFromValues(line.split("&"));
					g.Messages.add(msgObj);
					line = r.readLine();
				}
			}
			r.close();
			fis.close();
			lock.unlock();
			return g;
		} catch (Exception ex) {
			Log.e("BrilaRia", ex.toString());
		}
		lock.unlock();
		return null;
	}
	
	/**
	 * Reads stats records of the form rating@millis@white@black@result, such as
	 * "1500@86400000@Player1@Player2@1", until end of file or an empty line. A missing file or a
	 * bad record ends reading silently, and the entries read so far are returned.
	 */
	public static ArrayList<StatsEntry> GetDeletedGameEntries(Context context)
	{
		if (BrilaRiaStartup.mainContext == null){
			BrilaRiaStartup.mainContext = context;
		}

		ArrayList<StatsEntry> loadedEntries = new ArrayList<StatsEntry>();
		try {
			FileInputStream fis = BrilaRiaStartup.mainContext.openFileInput(DeletedGameEntriesFile);
			BufferedReader r = new BufferedReader(new InputStreamReader(fis));
			String line;
			String[] tokens;
			StatsEntry newEntry;
			line = r.readLine();
			while (line != null && line.length() != 0) {
				tokens = line.split("@");
				int gameRating = Integer.parseInt(tokens[0]);
				Date endDate = new Date();
				endDate.setTime(Long.parseLong(tokens[1]));
				String whiteName = tokens[2];
				String blackName = tokens[3];
				int result = Integer.parseInt(tokens[4]);
				newEntry = new StatsEntry(gameRating, endDate, whiteName, blackName, result);
				loadedEntries.add(newEntry);
				line = r.readLine();
			}
			r.close();
		} catch (Exception e){
		}
		return loadedEntries;
	}
	
	/**
	 * Replaces FriendsUsernamesList with the file's distinct, non-empty lines in sorted order; a
	 * missing file leaves an empty list.
	 */
	private static void LoadAllFriendsUsernames(Context context){
		FriendsUsernamesList = new ArrayList<String>();
		try {
			FileInputStream fis = context.openFileInput(FriendsUsernamesFile);
			BufferedReader r = new BufferedReader(new InputStreamReader(fis));
			String line;
			line = r.readLine();
			while (line != null) {
				if (!FriendsUsernamesList.contains(line) && line.length()>0){
					FriendsUsernamesList.add(line);
				}
				line = r.readLine();
			}
			r.close();
		} catch (Exception ex) {
		}
		Collections.sort(FriendsUsernamesList);
	}
	
	/**
	 * Appends a new name, then rewrites the whole friends file from the list before sorting, so
	 * the file holds the new name last while loading sorts again. It needs FriendsUsernamesList
	 * and mainInstance to be set, which onCreate does.
	 */
	public static void TryToAddSingleFriendUsername(String newName, Context context){
		if (FriendsUsernamesList.contains(newName)){
			return;
		}
		FriendsUsernamesList.add(newName);

		try {
			FileOutputStream fos = mainInstance.openFileOutput(FriendsUsernamesFile, Context.MODE_PRIVATE);
			BufferedOutputStream out = new BufferedOutputStream(fos);
			Iterator<String> allnamesIterator = FriendsUsernamesList.iterator();
			while (allnamesIterator.hasNext()) {
				out.write((allnamesIterator.next()+"\n").getBytes());
			}
			out.close();
			fos.close();
		} catch (FileNotFoundException ex) {
			Log.e("BrilaRia", ex.toString());
		} catch (IOException ex) {
			Log.e("BrilaRia", ex.toString());
		} catch (Exception ex) {
			Log.e("BrilaRia", ex.toString());
		}
		Collections.sort(FriendsUsernamesList);
	}
}
