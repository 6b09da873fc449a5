package com.RenvaNo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import org.apache.http.util.ByteArrayBuffer;

// This activity lets the player search the server for an opponent by username
// and then create a new online game against that opponent.
public class CreateNewUsernameGameView extends Activity
{
	TextView creatingGameProgressTextView;
    TextView createNewUsernameGameErrorTextView;
	TextView findUsernameSuccessTextView;
	TextView findUsernameErrorTextView;
    Button foundUsernameButton;
	Button usernameSearchButton;
	EditText enteredUsernameEditText;
	View findUsernameProgressBar;
	View createNewUsernameGameProgressBar;
    String playerUsername;
	String currentOpponentUsername = "";
	
	// This is the server URL that searches for a user based on a username.
	// There are two placeholders, one for the username and one for the server caching feature.
	static String SearchForUserRestFormat = "http://www.game-host.example/brilaria/methods/searchforuser.php?user=%s&cache=%s";
	String usernameError = "";

	// This is the server URL that creates a new game.  There are several placeholders here where player information goes.
	static String CreateGameRestFormat = "http://www.game-host.example/brilaria/methods/creategame.php?player=%s&opponent=%s&playerIsWhite=%s&isRanked=%s&whiteStartRack=%s&blackStartRack=%s&cache=%s";
	// This is set when contacting the server failed.
	boolean InternetErrorDetected;
	// This is the text specifying if there were any errors while creating.
    String createGameError = "";
	
	// These runnables are executed on background threads when searching for a username and creating a game.
	Runnable createNewUsernameGameRunnable;
	Runnable findUsernameGameRunnable;
	
	// These are values that are grabbed after a new game is created from the server.
	int createdGameID;
	String createdGameWhiteStartRack;
	String createdGameBlackStartRack;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.createnewusernamegameview);
        
        // Setup the callbacks for pressing the search button or hitting return on the keyboard.
        enteredUsernameEditText = (EditText)findViewById(R.id.enteredUsernameEditText);
        enteredUsernameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() 
    	{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				boolean handled = false;
				
				if(actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					SearchForUser();
					handled = true;
				}
				
				return handled;
			}
    	});
		usernameSearchButton = (Button)findViewById(R.id.usernameSearchButton);
		usernameSearchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {
            	SearchForUser();
            }
        });
		// Get a reference to the progress bar and status messages for finding the entered username.
		findUsernameProgressBar = (View)findViewById(R.id.findUsernameProgressBar);
		findUsernameSuccessTextView = (TextView)findViewById(R.id.findUsernameSuccessTextView);
		findUsernameErrorTextView = (TextView)findViewById(R.id.findUsernameErrorTextView);
		// Setup the callback for when they press the button when creating a new game.
		foundUsernameButton = (Button)findViewById(R.id.foundUsernameButton);
		foundUsernameButton.setOnClickListener(new View.OnClickListener() 
    	{
            public void onClick(View arg0) 
            {
            	CreateNewUsernameGame();
            }
        });
		createNewUsernameGameProgressBar = (View)this.findViewById(R.id.createNewUsernameGameProgressBar);
		creatingGameProgressTextView = (TextView)this.findViewById(R.id.creatingGameProgressTextView);
		createNewUsernameGameErrorTextView = (TextView)this.findViewById(R.id.createNewUsernameGameErrorTextView);
		
		// Get this player's username so we can use it when interacting with the server.
    	SettingsDatabase m_settingsDatabase = new SettingsDatabase(this);
        m_settingsDatabase.open();
    	playerUsername = m_settingsDatabase.getSetting("username");
    	m_settingsDatabase.close();
    }
    
    private void SearchForUser()
    {
    	// Hide the soft keyboard now that we're finished typing.
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(enteredUsernameEditText.getWindowToken(), 0);

		// Disable the username field and search button while we're finding that username.
		enteredUsernameEditText.setEnabled(false);
		usernameSearchButton.setEnabled(false);
		findUsernameProgressBar.setVisibility(View.VISIBLE);
		findUsernameSuccessTextView.setVisibility(View.GONE);
		findUsernameErrorTextView.setVisibility(View.GONE);
		foundUsernameButton.setVisibility(View.GONE);
		createNewUsernameGameProgressBar.setVisibility(View.GONE);
		creatingGameProgressTextView.setVisibility(View.GONE);
		createNewUsernameGameErrorTextView.setVisibility(View.GONE);
		
		// Grab the entered username and verify that it only has letters and numbers in it.
		String username = enteredUsernameEditText.getText().toString();
		username = username.toLowerCase();
		enteredUsernameEditText.setText(username);
		if(username == null || username.length() == 0)
		{
			usernameError = "Oops, you need to first enter a username.";
			ShowUsernameError();
			return;
		}
		for(int ii = 0;ii < username.length();ii++)
		{
			char curChar = username.charAt(ii);
			// If the character is not between a and z or between 0 and 9
			if((curChar < 97 || curChar > 122) &&
			   (curChar < 48 || curChar > 57))
			{
				usernameError = "Oops, a username can only contain letters and numbers.";
				ShowUsernameError();
				return;
			}
		}
		
		// Finally if the username matches the player's username, tell them that a hand-off game is what they want.
		if(this.playerUsername.compareTo(username) == 0)
		{
			usernameError = "The username you have entered matches your own.  To play yourself, simply create a Hand-Off game instead.";
			ShowUsernameError();
			return;
		}
		
		// If this method made it here, then the username seems viable, so see if we can find the username online.
    	currentOpponentUsername = username;
        findUsernameGameRunnable = new Runnable()
        {
        	public void run()
        	{
        		AsyncFindUsername();
        	}
        };
        Thread thread = new Thread(null, findUsernameGameRunnable, "CreatingGameBackground");
        thread.start();
    }
    
    private void AsyncFindUsername()
    {
		String sendUrl, result;
		long cacheDate;

		// Ask the server whether the entered username exists.
		cacheDate = new Date().getTime();
		sendUrl = String.format(SearchForUserRestFormat, currentOpponentUsername, cacheDate);
		result = GetUrl(sendUrl);
		if(result.length() != 0 && !InternetErrorDetected)
		{
			if(result.startsWith("<UserExists"))
			{
				runOnUiThread(ShowAsyncFindUsernameSuccess);
			}
			else if(result.startsWith("<UserNotFound"))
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
		else
		{
			usernameError = "Oops, The server seems to be down.  Please check your internet connection and try again later.  If the problem persists, please contact us to let us know!";
			runOnUiThread(ShowAsyncFindUsernameError);
		}
    }
    
	private Runnable ShowAsyncFindUsernameSuccess = new Runnable()
	{
		public void run()
		{
			ShowUsernameFound();
		}
	};
	
	private Runnable ShowAsyncFindUsernameError = new Runnable()
	{
		public void run()
		{
			ShowUsernameError();
		}
	};
	
	private void ShowUsernameError()
	{
		findUsernameProgressBar.setVisibility(View.GONE);
		findUsernameSuccessTextView.setVisibility(View.GONE);
		findUsernameErrorTextView.setText(usernameError);
		findUsernameErrorTextView.setVisibility(View.VISIBLE);
		enteredUsernameEditText.setEnabled(true);
		usernameSearchButton.setEnabled(true);
	}
	
	private void ShowUsernameFound()
	{
		findUsernameProgressBar.setVisibility(View.GONE);
		findUsernameSuccessTextView.setVisibility(View.VISIBLE);
		findUsernameErrorTextView.setVisibility(View.GONE);
		enteredUsernameEditText.setEnabled(true);
		usernameSearchButton.setEnabled(true);
		foundUsernameButton.setText(currentOpponentUsername);
		foundUsernameButton.setVisibility(View.VISIBLE);
	}
	
    private void CreateNewUsernameGame()
    {
    	// Disable the username fields while we're contacting the server to create the game.
    	enteredUsernameEditText.setEnabled(false);
		usernameSearchButton.setEnabled(false);
		foundUsernameButton.setEnabled(false);
    	createNewUsernameGameProgressBar.setVisibility(View.VISIBLE);
    	creatingGameProgressTextView.setVisibility(View.VISIBLE);
    	createNewUsernameGameErrorTextView.setVisibility(View.GONE);
    	
    	// Create the game on the server in the background on another thread.
        createNewUsernameGameRunnable = new Runnable()
        {
        	public void run()
        	{
        		AsyncCreateNewUsernameGame();
        	}
        };
        Thread thread = new Thread(null, createNewUsernameGameRunnable, "CreatingGameBackground");
        thread.start();
    }
    
    // This method is called on the new thread, which means that it can't perform
    // any tasks that modify the UI.  It therefore needs to do as much work as it
    // can without touching the UI, and execute runOnUIThread() on whatever work
    // can be displayed onscreen.
    private void AsyncCreateNewUsernameGame()
    {
		String sendUrl, result;
		long cacheDate;

		// First generate random start racks.
		String[] initialRacks = TilesBag.GenerateInitialRacks();
		cacheDate = new Date().getTime();
		sendUrl = String.format(CreateGameRestFormat, playerUsername, currentOpponentUsername, true, false, initialRacks[0], initialRacks[1], cacheDate);
		result = GetUrl(sendUrl);
		if(!result.equals("") && !InternetErrorDetected)
		{
			if(result.startsWith("<Success"))
			{
				int startIndex, endIndex;
				startIndex = result.indexOf("whiteStartRack");
				startIndex += 16;
				endIndex = result.indexOf("'", startIndex);
				createdGameWhiteStartRack = result.substring(startIndex, endIndex);
				
				startIndex = result.indexOf("blackStartRack");
				startIndex += 16;
				endIndex = result.indexOf("'", startIndex);
				createdGameBlackStartRack = result.substring(startIndex, endIndex);
				
				startIndex = result.indexOf(">", 5);
				startIndex += 1;
				endIndex = result.indexOf("<", startIndex + 1);
				String gameIDString = result.substring(startIndex, endIndex);
				createdGameID = Integer.parseInt(gameIDString);
				
				// The success handler touches the UI, so it has to run on the UI thread.
				runOnUiThread(ShowAsyncCreateNewUsernameGameSuccess);
			}
			else
			{
				createGameError = "Oops, The server seems to be down.  Please check your internet connection and try again later.  If the problem persists, please contact us to let us know!";
		    	runOnUiThread(ShowAsyncCreateNewUsernameGameError);
			}
		}
		else
		{
			createGameError = "Oops, The server seems to be down.  Please check your internet connection and try again later.  If the problem persists, please contact us to let us know!";
	    	runOnUiThread(ShowAsyncCreateNewUsernameGameError);
		}
    }
    
    private Runnable ShowAsyncCreateNewUsernameGameError = new Runnable()
	{
		public void run()
		{
			// Enable the username fields now that we are done sending the game to the server.
			enteredUsernameEditText.setEnabled(true);
			usernameSearchButton.setEnabled(true);
			foundUsernameButton.setEnabled(true);
			createNewUsernameGameProgressBar.setVisibility(View.GONE);
			creatingGameProgressTextView.setVisibility(View.GONE);
			createNewUsernameGameErrorTextView.setText(createGameError);
	    	createNewUsernameGameErrorTextView.setVisibility(View.VISIBLE);
		}
	};
	
	private Runnable ShowAsyncCreateNewUsernameGameSuccess = new Runnable()
	{
		public void run()
		{
			OnCreateNewUsernameGameSuccess();
		}
	};
	
	private void OnCreateNewUsernameGameSuccess()
	{
		// Make a Date object that has today's date and use it to determine the first and most recent move date for the game.
		Time timeNow = new Time();
		timeNow.setToNow();
		timeNow.switchTimezone("GMT");
		Date dateNow = new Date();
		dateNow.setYear(timeNow.year - 1900);
		dateNow.setMonth(timeNow.month);
		dateNow.setDate(timeNow.monthDay);
		dateNow.setHours(timeNow.hour);
		dateNow.setMinutes(timeNow.minute);
		
		// Add a new game to the list of all games that this player is playing.
		Game game = new Game();
		game.ID = createdGameID;
		game.BlackPlayer = currentOpponentUsername;
		game.WhitePlayer = playerUsername;
		game.WhiteStartRack = createdGameWhiteStartRack;
		game.BlackStartRack = createdGameBlackStartRack;
		game.IsRanked = false;
		game.FirstMoveDate = dateNow;
		game.LastMoveDate = dateNow;
    	game.PlayerIsWhite = true;
    	game.Type = GameType.Online;
    	
		BrilaRiaStartup.SaveGameToStorage(getApplicationContext(), game);
		
		// Show the game view for this newly created online game.
		Intent intent = new Intent(this, GameView.class);
		intent.putExtra("com.RenvaNo.Game", game.ID);
		startActivityForResult(intent, BrilaRiaStartup.GAME_CHANGE);
	}
	
	
    private String GetUrl(String siteUrl)
    {
    	String result = "";
    	 
        try
        {
	        URL url = new URL(siteUrl);
	        
		    URLConnection conn = url.openConnection();
		    
		    InputStream is = conn.getInputStream();
		    BufferedInputStream bis = new BufferedInputStream(is);
		    ByteArrayBuffer baf = new ByteArrayBuffer(50);
		    int current = 0;
		    while((current = bis.read()) != -1)
		    {
		    	baf.append((byte)current);
		    }
		    bis.close();
		    InternetErrorDetected = false;
		    result = new String(baf.toByteArray());
        }
        catch(Exception e)
        {
        	InternetErrorDetected = true;
        }
        
	    return result;
    }
}
