/*
 * Lets the player choose an online opponent, either by tapping a friend in a list or by typing a
 * username, and then creates a new game with that opponent on a server and opens it. A typed name
 * is checked locally and then looked up on the server by AsyncFindUsername on a background thread,
 * which posts ShowUsernameFound or ShowUsernameError back to the UI thread. Tapping the found-name
 * button runs AsyncCreateNewUsernameGame on another thread, which parses the server reply into
 * fields. OnCreateNewUsernameGameSuccess then saves the game and launches GameView. The threads
 * pass results to the UI runnables through shared fields (opponent name, error texts, racks and
 * game ID) that are written before each runOnUiThread call.
 */
package com.BrilaRia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

public class CreateNewUsernameGameView extends Activity {

	
	/**
	 * The second placeholder is filled with the current time in milliseconds, so no two lookups
	 * share the same URL.
	 */
	static String SearchForUserRestFormat = "http://www.brilaria.example/brilaria/methods/searchforuser.php?user=%s&cache=%s";
	/**
	 * Filled in order with the player, the opponent, true, false, the two generated racks and a
	 * millisecond timestamp, so the player is always white and the game is never ranked.
	 */
	static String CreateGameRestFormat = "http://www.brilaria.example/brilaria/methods/creategame.php?player=%s&opponent=%s&playerIsWhite=%s&isRanked=%s&whiteStartRack=%s&blackStartRack=%s&cache=%s";
	EditText enteredUsernameEditText;
	TextView findUsernameSuccessTextView, findUsernameErrorTextView, creatingGameProgressTextView, createNewUsernameGameErrorTextView;
	Button usernameSearchButton, foundUsernameButton;
	Runnable findUsernameGameRunnable, createNewUsernameGameRunnable;
	View findUsernameProgressBar, createNewUsernameGameProgressBar;
	String playerUsername;
	/**
	 * Set by a typed search or by a friend tap, then read by both background requests and by the
	 * success handler when it builds the game.
	 */
	String currentOpponentUsername = "";
	/**
	 * Written on the background thread just before the matching error runnable is posted, then
	 * shown by it on the UI thread.
	 */
	String usernameError = "", createGameError = "";
	String createdGameWhiteStartRack, createdGameBlackStartRack;
	int createdGameID;
	FriendListAdapter friendsListAdapter;
	/**
	 * Reset by every GetUrl call: true only when that call threw, so it describes the most recent
	 * request alone.
	 */
	boolean InternetErrorDetected;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.createnewusernamegameview);
		
		enteredUsernameEditText = (EditText) findViewById(R.id.enteredUsernameEditText);
		enteredUsernameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            // Only the keyboard's search action starts a lookup; returning false for other
	            // actions leaves them to the default handling.
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	            	
	            	SearchForUser();
	            	return true;
	            }
	            return false;
	        }
	    });
		usernameSearchButton = (Button) findViewById(R.id.usernameSearchButton);
		
		usernameSearchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
    			SearchForUser();
			}
		});
		findUsernameProgressBar = (View) findViewById(R.id.findUsernameProgressBar);
		findUsernameSuccessTextView = (TextView) findViewById(R.id.findUsernameSuccessTextView);
		findUsernameErrorTextView = (TextView) findViewById(R.id.findUsernameErrorTextView);
		foundUsernameButton = (Button) findViewById(R.id.foundUsernameButton);
		foundUsernameButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			CreateNewUsernameGame();
    		}
    	});
		
		createNewUsernameGameProgressBar = (View) findViewById(R.id.createNewUsernameGameProgressBar);
		creatingGameProgressTextView = (TextView) findViewById(R.id.creatingGameProgressTextView);
		createNewUsernameGameErrorTextView = (TextView) findViewById(R.id.createNewUsernameGameErrorTextView);
		
		//fill in the list of friends
		if (BrilaRiaStartup.FriendsUsernamesList.size() > 0) {
			final ListView friendsListView = (ListView) findViewById(R.id.friendsUsernamesListView);
			
		    friendsListAdapter = new FriendListAdapter(this, R.layout.friendrow, BrilaRiaStartup.FriendsUsernamesList);
		    
			friendsListView.setAdapter(friendsListAdapter);
			
			friendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Adapter items are the username strings themselves, so the item can be used
					// directly as the opponent name.
					String friendUsername = (String) parent.getItemAtPosition(position);
					//select the friend as the opponent
					currentOpponentUsername = friendUsername;
					ShowUsernameFound();						
					return;
				}
			});
			TextView findusernamesearchinstructions = (TextView) findViewById(R.id.findusernamesearchinstructions);
			findusernamesearchinstructions.setText("Or type in the username of a friend:");
		}
		else
		{
			findViewById(R.id.friendsUsernamesListContainer).setVisibility(View.GONE);
		}
		
		// The database is opened only for this single read; playerUsername is later compared in
		// SearchForUser and sent as the white player.
		SettingsDatabase settingsDB = new SettingsDatabase(this);
		settingsDB.open();
        //load the player's username
        playerUsername = settingsDB.getSetting("username");
        
        settingsDB.close();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    
		//close this view once the created game's view returns
	    if(requestCode == BrilaRiaStartup.GAME_CHANGE)
	    {
	    	setResult(Activity.RESULT_OK);
	    	finish();
	    }
	    
	    
	}
	
	//occurs in clicking the little X in the top right of this view
	public void OnCloseButtonPressed(View v) {
		onBackPressed();
	}
		
	
	/*
	 * Triggered by main button or the find username key
	 */
	private void SearchForUser() {
		// Hides the keyboard and disables input so a second search can't start while one runs;
		// ShowUsernameError or ShowUsernameFound re-enables it.
		InputMethodManager inputManager = (InputMethodManager) 
        getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputManager.hideSoftInputFromWindow(enteredUsernameEditText.getWindowToken(), 0);
		enteredUsernameEditText.setEnabled(false);
		usernameSearchButton.setEnabled(false);
		
		findUsernameProgressBar.setVisibility(View.VISIBLE);
		findUsernameSuccessTextView.setVisibility(View.GONE);
		findUsernameErrorTextView.setVisibility(View.GONE);
		foundUsernameButton.setVisibility(View.GONE);
		createNewUsernameGameProgressBar.setVisibility(View.GONE);
		creatingGameProgressTextView.setVisibility(View.GONE);
		createNewUsernameGameErrorTextView.setVisibility(View.GONE);
		
		// The lowercased text is written back so the field shows exactly what is searched, e.g.
		// "Bob7" becomes "bob7".
		String currentSearchUsername = enteredUsernameEditText.getText().toString().toLowerCase();
		enteredUsernameEditText.setText(currentSearchUsername);
		

		if (currentSearchUsername == null || currentSearchUsername.length() == 0)
		{
			usernameError = "Oops, you need to first enter a username.";
			ShowUsernameError();
			return;
		}
		
		// After lowercasing, only a–z and 0–9 pass; "bob_7" fails at '_', and so does any
		// non-ASCII letter.
		for (int i = 0; i < currentSearchUsername.length(); i++)
		{
			char c = currentSearchUsername.charAt(i);
			//if this is not a normal lowercase character or a digit
			if ((c < 'a' || c > 'z') && !(c >= '0' && c <= '9'))
			{
				usernameError = "Oops, a username can only contain letters and numbers.";
				ShowUsernameError();
				return;
			}
		}
		if (playerUsername.compareTo(currentSearchUsername) == 0)
		{
			usernameError = "The username you have entered matches your own.  To play yourself, simply create a Hand-Off game instead.";
			ShowUsernameError();
			return;
		}

		// Stored before the thread starts, because AsyncFindUsername reads the opponent from this
		// field and takes no argument.
		currentOpponentUsername = currentSearchUsername;
		//if it's a valid username
		findUsernameGameRunnable = new Runnable() {
            public void run() {
            	AsyncFindUsername();
            }
        };
        // The network request runs off the UI thread; its result comes back only through
        // runOnUiThread.
        Thread thread =  new Thread(null, findUsernameGameRunnable, "CreatingGameBackground");
		thread.start();
 
		
	}
	private void AsyncFindUsername() {
		Date epochDate = new Date();
		long epoch = epochDate.getTime();
		String url = String.format(SearchForUserRestFormat, currentOpponentUsername, epoch);
		String response =  GetUrl(url);
		// An empty body or an exception in GetUrl is reported as a connection problem.
		if (response.length() == 0 || InternetErrorDetected == true)
		{
			// error connecting to the internet
			usernameError = "Oops, The server seems to be down.  Please check your internet connection and try again later.  If the problem persists, please contact us to let us know!";
			runOnUiThread(ShowAsyncFindUsernameError);
			return;
		}
		// The reply is classified by its prefix alone; anything other than the two known tags
		// falls through to the same server-down message.
		if (response.startsWith("<UserExists"))
			runOnUiThread(ShowAsyncFindUsernameSuccess);
		else if (response.startsWith("<UserNotFound"))
		{
			usernameError = "The username you have entered could not be found.  Please check with your friend to be sure that you have the correct username entered.";
			runOnUiThread(ShowAsyncFindUsernameError);
		}
		else
		{
			usernameError = "Oops, The server seems to be down.  Please check your internet connection and try again later.  If the problem persists, please contact us to let us know!";
			runOnUiThread(ShowAsyncFindUsernameError);
		}
	}
	/**
	 * These wrappers exist so the background thread can post view updates; views must be changed
	 * on the UI thread.
	 */
	private Runnable ShowAsyncFindUsernameSuccess = new Runnable() {
	    public void run() {
	    	ShowUsernameFound();
	    }
	};
	private Runnable ShowAsyncFindUsernameError = new Runnable() {
	    public void run() {
	    	ShowUsernameError();
	    }
	};
	private void ShowUsernameError() {
		findUsernameProgressBar.setVisibility(View.GONE);
		findUsernameSuccessTextView.setVisibility(View.GONE);
		findUsernameErrorTextView.setText(usernameError);
		findUsernameErrorTextView.setVisibility(View.VISIBLE);
		enteredUsernameEditText.setEnabled(true);
		usernameSearchButton.setEnabled(true);
	}
	private void ShowUsernameFound() {
		findUsernameProgressBar.setVisibility(View.GONE);
		findUsernameSuccessTextView.setVisibility(View.VISIBLE);
		findUsernameErrorTextView.setVisibility(View.GONE);
		enteredUsernameEditText.setEnabled(true);
		usernameSearchButton.setEnabled(true);
		// The found name becomes the button's label, and tapping that button starts game creation
		// with currentOpponentUsername.
		foundUsernameButton.setText(currentOpponentUsername);
		foundUsernameButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Re-enables all three controls that CreateNewUsernameGame disabled, so the user can retry or
	 * pick someone else.
	 */
	private Runnable ShowAsyncCreateNewUsernameGameError = new Runnable() {
	    public void run() {
	    	enteredUsernameEditText.setEnabled(true);
			usernameSearchButton.setEnabled(true);
			foundUsernameButton.setEnabled(true);
	    	createNewUsernameGameProgressBar.setVisibility(View.GONE);
	    	creatingGameProgressTextView.setVisibility(View.GONE);
	    	createNewUsernameGameErrorTextView.setText(createGameError);
	    	createNewUsernameGameErrorTextView.setVisibility(View.VISIBLE);
	    }
	};
	private Runnable ShowAsyncCreateNewUsernameGameSuccess = new Runnable() {
	    public void run() {
	    	OnCreateNewUsernameGameSuccess();
	    }
	};
	/**
	 * Disables all inputs so that the opponent can't change and no second game can be requested
	 * while creation runs.
	 */
	private void CreateNewUsernameGame() {
		enteredUsernameEditText.setEnabled(false);
		usernameSearchButton.setEnabled(false);
		foundUsernameButton.setEnabled(false);
		
		createNewUsernameGameProgressBar.setVisibility(View.VISIBLE);
		creatingGameProgressTextView.setVisibility(View.VISIBLE);
		createNewUsernameGameErrorTextView.setVisibility(View.GONE);
		createNewUsernameGameRunnable = new Runnable() {
            public void run() {
            	AsyncCreateNewUsernameGame();
            }
        };
        Thread thread =  new Thread(null, createNewUsernameGameRunnable, "CreatingGameBackground");
		thread.start();
 
	}
	
	private void AsyncCreateNewUsernameGame() {
		//generate the two player racks
		String[] playerRacks = TilesBag.GenerateInitialRacks();
		
		Date epochDate = new Date();
		long epoch = epochDate.getTime();
		// The player always takes white, and racks[0] is sent as white's rack and racks[1] as
		// black's.
		String url = String.format(CreateGameRestFormat, playerUsername, currentOpponentUsername, true, false, playerRacks[0], playerRacks[1], epoch);
		
		String response =  GetUrl(url);
		if (response.length() == 0 || InternetErrorDetected == true)
		{
			// error connecting to the internet
			createGameError = "Oops, The server seems to be down.  Please check your internet connection and try again later.  If the problem persists, please contact us to let us know!";
			runOnUiThread(ShowAsyncCreateNewUsernameGameError);
			return;
		}
		
		// The racks kept for the game are the ones echoed back in the reply, not the locally
		// generated array.
		if (response.startsWith("<Success"))
		{
			//get the starting whiteStartRack, blackStartRack, and identifier
			int whiteRackIndex = response.indexOf("whiteStartRack");
			// The +16 skips the 14-character key and the next two characters; the value runs up to
			// the following single quote.
			createdGameWhiteStartRack = response.substring(whiteRackIndex + 16, response.indexOf("'", whiteRackIndex + 16));

			int blackRackIndex = response.indexOf("blackStartRack");
			createdGameBlackStartRack = response.substring(blackRackIndex + 16, response.indexOf("'", blackRackIndex + 16));
			
			// The game ID is the text between the first '>' found from index 5 onward and the next
			// '<' after it.
			int gameIDIndex = response.indexOf(">", 5);
			createdGameID = Integer.parseInt(response.substring(gameIDIndex + 1, response.indexOf("<", gameIDIndex + 2)));
			
			runOnUiThread(ShowAsyncCreateNewUsernameGameSuccess);
		}
		else
		{
			createGameError = "Oops, The server seems to be down.  Please check your internet connection and try again later.  If the problem persists, please contact us to let us know!";
			runOnUiThread(ShowAsyncCreateNewUsernameGameError);
			return;
		}
	
	}
	private void OnCreateNewUsernameGameSuccess() {
    	//save the game locally
		Time currentTime = new Time();
		currentTime.setToNow();
		currentTime.switchTimezone("GMT");
		Date javaDate = new Date();
		javaDate.setYear(currentTime.year - 1900);
		javaDate.setMonth(currentTime.month);
		javaDate.setDate(currentTime.monthDay);
		javaDate.setHours(currentTime.hour);
		javaDate.setMinutes(currentTime.minute);
		
		// The opponent is black and the player white, matching the request, and both move dates
		// are the creation time.
		Game createdGame = new Game();
		createdGame.ID = createdGameID;
		createdGame.BlackPlayer = currentOpponentUsername;
		createdGame.WhitePlayer = playerUsername;
		
		createdGame.WhiteStartRack = createdGameWhiteStartRack;
		createdGame.BlackStartRack = createdGameBlackStartRack;
		createdGame.IsRanked = false;
		createdGame.FirstMoveDate = javaDate;
		createdGame.LastMoveDate = javaDate;

		createdGame.PlayerIsWhite = true;
		createdGame.Type = GameType.Online;
		
		// The game is saved before GameView starts, because only its ID is passed in the intent.
		BrilaRiaStartup.SaveGameToStorage(this.getApplicationContext(), createdGame);
		
    	Intent gameViewIntent = new Intent(this, GameView.class);
		gameViewIntent.putExtra("com.BrilaRia.Game", createdGame.ID);
		//the result of the game view closes this view as well
		startActivityForResult(gameViewIntent, BrilaRiaStartup.GAME_CHANGE);
	}

	//download the response of the given url as a string
	private String GetUrl(String url) {
		// Reads the whole body in 50-byte chunks and decodes it with the platform default charset;
		// any exception yields "" and sets InternetErrorDetected.
		try {
		    URL httpurl = new URL(url);
	
		    InputStream target = httpurl.openConnection().getInputStream();
		    BufferedInputStream bin = new BufferedInputStream(target);
		    ByteArrayOutputStream bout = new ByteArrayOutputStream();
		    byte[] buffer = new byte[50];
		    int len;
		    while (true) {
		    	len = bin.read(buffer,0,50);
		    	if (len == -1) break;
		        bout.write(buffer,0,len);
		    }
	
		    bin.close();
		    InternetErrorDetected = false;
		    return new String(bout.toByteArray());
		} catch (Exception e) {
			InternetErrorDetected = true;
			return "";
		}
	
	}
}
