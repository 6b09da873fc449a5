/*
 * Lets the user start a new game in one of four ways: a ranked random-opponent game requested from
 * a web service, a game against a named user in another screen, an emailed invitation to a picked
 * contact, or a local hand-off game. onCreate wires the buttons. The random-opponent path shows a
 * confirmation panel, then CreateNewRandomGame hands the work to a background thread running
 * AsyncCreateNewGame. That method fetches the service's reply through GetUrl and parses it with
 * string searches. Results return to the UI thread through one of three Runnable fields, which
 * save the game and open the game view, reading values such as Username, the start racks,
 * createdGameId and existingGameFound that the background thread wrote before posting.
 */
package com.BrilaRia;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CreateNewGameView extends Activity {

	String Username;
	View createUsernameGameButton;
	View contactsButton;
	View createHandoffGameButton;
	View createRandomOpponentGameButton;
	View createNewGameConfirmationView;
	View createRandomGameProgressView;
	View createRandomGameErrorView;
	Button createRandomGameConfirmButton;
	Button createRandomGameCancelButton;
	private String createdRandomGameWhiteStartRack;
	private String createdRandomGameBlackStartRack;
	String createNewRandomGameError;
	Runnable createNewGameRunnable;
	/**
	 * Written by GetUrl and read by AsyncCreateNewGame straight after each call, both on the
	 * background thread.
	 */
	boolean InternetErrorDetected;
	/**
	 * Set on the background thread just before the matching success Runnable is posted, and read
	 * by that Runnable on the UI thread.
	 */
	int createdGameId;
	Game existingGameFound;
	TextView instructions;
	int unansweredRandomGamesCount;
	/**
	 * Format arguments in order: the URL-encoded user name, the white and black start racks, and
	 * the current time in milliseconds, which changes from call to call.
	 */
	private static String CreateRandomGameRestFormat = "http://www.wordgames.example/brilaria/methods/createrandomopponentgame.php?user=%s&whiteStartRack=%s&blackStartRack=%s&cache=%s";
	/**
	 * Shared by every instance; it parses the startdate and lastmovedate attributes of a matched
	 * game, with the US locale fixed so parsing does not depend on the device locale.
	 */
	static SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Request code for the contact picker, which onActivityResult tells apart from the request
     * codes taken from BrilaRiaStartup.
     */
    private static final int CONTACT_PICKER_RESULT = 1001;

	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.createnewgameview);
        // Snapshot of the startup count of ranked games still waiting for an opponent; this
        // activity keeps its own copy and increments it after each game it creates.
        unansweredRandomGamesCount = BrilaRiaStartup.unansweredRankedGamesCount;        
        
        createNewGameConfirmationView = this.findViewById(R.id.createRandomGameConfirmationView);
        createRandomGameProgressView = this.findViewById(R.id.createRandomGameProgressView);
        createRandomGameErrorView = this.findViewById(R.id.createRandomGameErrorView);
        createRandomGameConfirmButton = ((Button)findViewById(R.id.createRandomGameConfirmationButton));
        createRandomGameConfirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CreateNewRandomGame();
			}
		});
        // Dismissing the error hides the error panel and then re-enables the main buttons; the
        // confirmation panel is already hidden at that point.
        Button OKErrorButton = (Button)findViewById(R.id.createRandomGameErrorOKButton);
        OKErrorButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				createRandomGameErrorView.setVisibility(View.INVISIBLE);
				HideCreateNewRandomGameView();
			}
		});
        createRandomGameCancelButton = ((Button)findViewById(R.id.createRandomGameConfirmationCancelButton));
        createRandomGameCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HideCreateNewRandomGameView();
			}
		});
        instructions = (TextView)findViewById(R.id.createRandomGameInstructions);
        // At three or more waiting games the confirm button is removed and the cancel button
        // becomes a plain acknowledgement, so the panel offers no way to send another request.
        if (unansweredRandomGamesCount >= 3) {
        	createRandomGameConfirmButton.setVisibility(View.GONE);
        	instructions.setText("You can only have 3 ranked games waiting for a challenger at a time.  Please wait until we find an opponent for the games you already have open.");
        	createRandomGameCancelButton.setText("OK");
        }
        else {
        	createRandomGameConfirmButton.setVisibility(View.VISIBLE);
        	instructions.setText("For random opponent games we will try to match you with an opponent with a similar skill rating.  Your opponent will be auto-resigned if they don't make a move within 5 days.  Click the button below to start the game.");
        	createRandomGameCancelButton.setText("Cancel");
        }
        
        createRandomOpponentGameButton = this.findViewById(R.id.createRandomOpponentGameButton);
        createRandomOpponentGameButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowCreateNewRandomGameView();
			}
		});
        
        
        createUsernameGameButton = this.findViewById(R.id.createUsernameGameButton);
        createUsernameGameButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent goToPlayView = new Intent(CreateNewGameView.this, CreateNewUsernameGameView.class);
				startActivityForResult(goToPlayView, BrilaRiaStartup.CREATE_USERNAME_GAME);
			}
		});
        
        contactsButton = this.findViewById(R.id.contactsButton);
        contactsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Show the contact list to let the user pick a contact
				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
			}
		});
        
        createHandoffGameButton = this.findViewById(R.id.createHandoffGameButton);
        createHandoffGameButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The hand-off game is created synchronously on the UI thread and its id is passed
				// to the game view; the GAME_CHANGE request code makes this activity finish when
				// that view returns without RESULT_OK.
				int gameID = BrilaRiaStartup.CreateHandoffGame(getApplicationContext());
				Intent playGameIntent = new Intent(CreateNewGameView.this, GameView.class);
				playGameIntent.putExtra("com.BrilaRia.Game", gameID);
				startActivityForResult(playGameIntent, BrilaRiaStartup.GAME_CHANGE);
			}
		});
        
	}
	
	/**
	 * Has the public signature with a View parameter that Android requires for a click handler
	 * named in a layout, and behaves like the back key.
	 */
	public void OnCloseButtonPressed(View view) { 
		onBackPressed();
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
    	// While the random-game confirmation panel is showing, back closes the panel and
    	// re-enables the buttons instead of leaving the activity; returning true stops the default
    	// handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK && createNewGameConfirmationView.getVisibility() == View.VISIBLE) {
    		HideCreateNewRandomGameView();
    		return true;
    	}
        return super.onKeyDown(keyCode, msg);        
    }

    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only RESULT_OK results from the username screen or the contact picker are acted on; a
	    // GAME_CHANGE result finishes this activity only when it is not RESULT_OK, and any other
	    // combination is ignored.
	    if (resultCode == RESULT_OK)
	    {
	    	if (requestCode == BrilaRiaStartup.CREATE_USERNAME_GAME)
		    {
		    	// finish the create new game view
		    	finish();
		    }
	    	else if (requestCode == CONTACT_PICKER_RESULT)
		    {
		    	String EmailAddress = "";
		    	Cursor cursor = null;
		    	// Any failure while reading the contact, including a null data intent, drops to
		    	// the catch and leaves the recipient empty; the cursor is closed in finally in
		    	// every case.
		    	try {
		    		// getData() method will have the Content Uri of the selected contact
		    		Uri result = data.getData();
		    		// Get the contact id
		    		String contactId = result.getLastPathSegment();
		    		// Perform the query
		    		cursor = getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID + "=?", new String[]{contactId}, null);
		    		// Pull data
		    		int emailIdx = cursor.getColumnIndex(Email.DATA);
		    		// let's just get the first email
		    		if (cursor.moveToFirst())
				    {
		    			EmailAddress = cursor.getString(emailIdx);
				    }
				}
		    	catch (Exception ex){
		    		// no e-mail address; send the invitation without a recipient
		    		EmailAddress = "";
		    	}
		    	finally{
		    		// clean up cursor
		    		if (cursor != null)
				    {
		    			cursor.close();
				    }
		    	}

		    	// invite the picked contact to play
		    	SettingsDatabase settingsDb = new SettingsDatabase(this);
		        settingsDb.open();
		        String userName = settingsDb.getSetting("username");
		        settingsDb.close();
		        
		        // ACTION_SEND with a text/plain type lets the user pick any app that can send the
		        // message; EXTRA_EMAIL takes an array even for a single address.
		        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
	
		        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { EmailAddress });
		        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Let's play a words game on our phones!");
		        sendIntent.setType("text/plain");
		        sendIntent.putExtra(Intent.EXTRA_TEXT, 	"Hi\r\n\r\n" +
        											"I have a new application on my phone called BrilaRia that lets me play a word game with my friends.  Let's play a game!"  +
        											" It's free! My username is: " + userName + "\r\n\r\n" + 
        											"Click here for iPhones: http://www.wordgames.example/brilaria/iphoneredirect.php\r\n\r\n" +
        											"Click here for Android phones: http://www.wordgames.example/brilaria/androidredirect.php\r\n\r\n" +
        											"Click here for Windows phones: http://www.wordgames.example/brilaria/marketplaceredirect.php\r\n\r\n" +
        											"Click here for Windows 8 devices: http://www.wordgames.example/brilaria/windowsredirect.php\r\n\r\n");
        
				startActivity(sendIntent);
		    }
	    }
	    else if (requestCode == BrilaRiaStartup.GAME_CHANGE)
	    {
	    	finish();
	    	return;
	    	
	    }
    }
    
    /**
     * Downloads the whole body of the URL into memory, reading 50 bytes at a time until read
     * returns -1, and decodes it with the platform default charset. Any exception sets
     * InternetErrorDetected and returns an empty string, while success clears the flag; because
     * the flag is a field, the caller must check it straight after this call.
     */
    private String GetUrl(String URL) {
        URL url = null;
        InputStream input = null;
        ByteArrayOutputStream content = null;
        try {
                url = new URL(URL);
                            
                URLConnection urlConn = url.openConnection();

                input = urlConn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(input);
                 
                content = new ByteArrayOutputStream();
                byte [] byteArray = new byte [50];
                int len = 0;
                while ((len = bis.read(byteArray, 0, byteArray.length)) != -1)
                {
                   content.write(byteArray, 0, len);
                }
                
                bis.close();
                InternetErrorDetected = false;
                return new String(content.toByteArray());
        } catch (Exception e) {
                InternetErrorDetected = true;
        } 
 
        return "";
}
    
    /**
     * Disables the four game-type buttons while the confirmation panel is shown so they cannot be
     * pressed behind it; HideCreateNewRandomGameView undoes exactly these steps.
     */
    private void ShowCreateNewRandomGameView() {
    	createRandomOpponentGameButton.setEnabled(false);
        createUsernameGameButton.setEnabled(false);
        contactsButton.setEnabled(false);
        createHandoffGameButton.setEnabled(false);
    	createNewGameConfirmationView.setVisibility(View.VISIBLE);    	
    }

    private void HideCreateNewRandomGameView() {
    	createRandomOpponentGameButton.setEnabled(true);
        createUsernameGameButton.setEnabled(true);
        contactsButton.setEnabled(true);
        createHandoffGameButton.setEnabled(true);
    	createNewGameConfirmationView.setVisibility(View.INVISIBLE);    	
    }
    
    /**
     * Swaps the confirmation panel for the progress panel, then runs the network work on a new
     * thread so the UI thread is not blocked; each outcome comes back through runOnUiThread.
     */
    private void CreateNewRandomGame() {
    	createNewGameConfirmationView.setVisibility(View.INVISIBLE);
    	createRandomGameProgressView.setVisibility(View.VISIBLE);
    	createNewGameRunnable = new Runnable() {
            public void run() {
      	      AsyncCreateNewGame();
            }
        };
        Thread createNewGameThread = new Thread(null, createNewGameRunnable, "CreatingGameBackground");
        createNewGameThread.start();
    }    
    
	/**
	 * Runs on the background thread. It generates both start racks locally and sends them to the
	 * service, which answers either with a new game waiting for an opponent or with an existing
	 * game already opened by another player. An empty reply, a network error or any other reply
	 * shows the error panel.
	 */
	private void AsyncCreateNewGame()
	{
		SettingsDatabase settingsDb;
		settingsDb = new SettingsDatabase(this);
        settingsDb.open();
        this.Username = settingsDb.getSetting("username");
        settingsDb.close();
		// Millisecond timestamp used only as the last query value.
		Long now = (new Date()).getTime();
		String[] RandRacks = TilesBag.GenerateInitialRacks();
		createdRandomGameWhiteStartRack = RandRacks[0];
		createdRandomGameBlackStartRack = RandRacks[1];
		// Only the user name is URL-encoded; the racks are inserted exactly as generated.
		String url = String.format(CreateRandomGameRestFormat, encodeQueryValue(Username), createdRandomGameWhiteStartRack, createdRandomGameBlackStartRack, now);
 
	    String XmlGame = GetUrl(url);
	    if (XmlGame.equals("") || InternetErrorDetected == true)
	    {
	    	runOnUiThread(ShowAsyncCreateNewRandomGameError); 
	    	return;
	    }
	    
	    // New game case: the id is the text between the first '>' found from position 5 and the
	    // next '<'. For "<CreatedGame>42</CreatedGame>" the '>' is at 12 and the next '<' at 15,
	    // giving "42".
	    if (XmlGame.startsWith("<CreatedGame"))
	    {
			// Counted before the UI update so ShowAsyncCreateNewGameSuccess sees the new total.
			unansweredRandomGamesCount++;
	    	int currIndex = 0;
    		currIndex = XmlGame.indexOf(">", currIndex + 5);
    		int newGameId = Integer.parseInt(XmlGame.substring(currIndex + 1, XmlGame.indexOf("<", currIndex + 2)));
    		createdGameId = newGameId;
    		runOnUiThread(ShowAsyncCreateNewGameSuccess);  	
    		return;
	    }
	    else if (XmlGame.startsWith("<ExistingGame"))
	    {
	    	// each attribute is looked up from the start of the response
	    	Game newMatchedGame = new Game();
	    	// Each offset added below is the length of the searched prefix, for example 5 for "
	    	// id='" and 17 for " whitestartrack='", so currIndex lands on the value's first
	    	// character and the value runs up to the next single quote.
	    	int currIndex = 0;
    		currIndex = XmlGame.indexOf(" id='") + 5;
    		newMatchedGame.ID = Integer.parseInt(XmlGame.substring(currIndex, XmlGame.indexOf("'", currIndex)));
        	
    		currIndex = XmlGame.indexOf(" opponentrank='") + 15;
        	newMatchedGame.OpponentRank = Integer.parseInt(XmlGame.substring(currIndex, XmlGame.indexOf("'", currIndex)));
        	
        	currIndex = XmlGame.indexOf(" playerwhite='") + 14;
        	newMatchedGame.WhitePlayer = XmlGame.substring(currIndex, XmlGame.indexOf("'", currIndex));
        	currIndex = XmlGame.indexOf(" playerblack='") + 14;
        	newMatchedGame.BlackPlayer = XmlGame.substring(currIndex, XmlGame.indexOf("'", currIndex));

        	currIndex = XmlGame.indexOf(" whitestartrack='") + 17;
        	newMatchedGame.WhiteStartRack = XmlGame.substring(currIndex, XmlGame.indexOf("'", currIndex));
        	currIndex = XmlGame.indexOf(" blackstartrack='") + 17;
        	newMatchedGame.BlackStartRack = XmlGame.substring(currIndex, XmlGame.indexOf("'", currIndex));

    		currIndex = XmlGame.indexOf(" whitescore='") + 13;
        	newMatchedGame.WhiteScore = Integer.parseInt(XmlGame.substring(currIndex, XmlGame.indexOf("'", currIndex)));
        	currIndex = XmlGame.indexOf(" blackscore='") + 13;
        	newMatchedGame.BlackScore = Integer.parseInt(XmlGame.substring(currIndex, XmlGame.indexOf("'", currIndex)));

	    	currIndex = XmlGame.indexOf(" startdate='") + 12;
	    	String firstMoveDate = XmlGame.substring(currIndex, XmlGame.indexOf("'", currIndex));
	    	// A date that does not match FORMATTER is ignored, and the field keeps whatever value
	    	// Game gave it.
	    	try {
	    		newMatchedGame.FirstMoveDate = FORMATTER.parse(firstMoveDate);
	    	}
	    	catch (Exception ex) {		    		
	    	}

	    	currIndex = XmlGame.indexOf(" lastmovedate='") + 15;
	    	String lastMoveDate = XmlGame.substring(currIndex, XmlGame.indexOf("'", currIndex));
	    	try {
	    		newMatchedGame.LastMoveDate = FORMATTER.parse(lastMoveDate);
	    	}
	    	catch (Exception ex) {		    		
	    	}
	    	
	        Move move = new Move();
	        // Only the first " m='" after "<Moves>" is read. Its comma-separated fields are word,
	        // start row, start column, played tiles, drawn tiles, a vertical flag where 1 means
	        // vertical, and score; a value such as "CAT,7,7,CAT,XYZ,0,10" gives a horizontal move
	        // at row 7, column 7 scoring 10.
	        currIndex = XmlGame.indexOf(" m='", XmlGame.indexOf("<Moves>")) + 4;
	        int moveEnd = XmlGame.indexOf("'", currIndex);
	        String rawMove = XmlGame.substring(currIndex, moveEnd);
	        String[] moveFields = rawMove.split(",");
	        move.PlayedWord = moveFields[0];
	        move.StartRow = Integer.parseInt(moveFields[1]);
	        move.StartCol = Integer.parseInt(moveFields[2]);
	        move.PlayedTiles = moveFields[3];
	        move.DrawnTiles = moveFields[4];
	        move.IsVertical = (Integer.parseInt(moveFields[5]) == 1)?true:false;
	        move.Score = Integer.parseInt(moveFields[6]);
	        
	        // These two attributes are searched in the whole reply, not only within the move, and
	        // their presence alone sets the flags.
	        if (XmlGame.indexOf(" swappedtiles='") != -1)
	        {
	        	move.IsSwapMove = true;
		        currIndex = XmlGame.indexOf(" swappedtiles='") + 15;
		        moveEnd = XmlGame.indexOf("'", currIndex);
		        move.SwappedTiles = XmlGame.substring(currIndex, moveEnd);
	        }
	        
	        if (XmlGame.indexOf(" isSkip='") != -1)
	        {
	        	move.IsSkip = true;
	        }
	        
	        newMatchedGame.AllMoves.add(move);

	        // get each message sent by the "opponent"
	        currIndex = moveEnd;
	        // The search starts after the move's closing quote. Each message text is what lies
	        // between the '>' that closes its opening tag and the following "</c>", and currIndex
	        // moves to that end tag so the same message is not found again.
	        for (int indexOfMessage = XmlGame.indexOf("<c n='", currIndex); indexOfMessage != -1; indexOfMessage = XmlGame.indexOf("<c n='", currIndex))
	        {
	        	Message message = new Message();
	        	message.IsSentByOpponent = true;
	        	currIndex = indexOfMessage + "<c n='".length();
	        	int realStart = XmlGame.indexOf(">", currIndex) + 1;
	        	int realEnd = XmlGame.indexOf("</c>", realStart);
	        	String cutString = XmlGame.substring(realStart, realEnd);
        		message.Text = cutString; 
        		newMatchedGame.Messages.add(message);
        		currIndex = realEnd;
	        }
	        
	        // A matched game already has both players, so it is stored as accepted, ranked and
	        // online.
	        newMatchedGame.GameWasAccepted = true;
	        newMatchedGame.IsRanked = true;
	        newMatchedGame.Type = GameType.Online;
	        
       		this.existingGameFound = newMatchedGame;
       		runOnUiThread(ShowAsyncFoundExistingGameSuccess);  	
       		return;
    	}
	    else
	    {
	    	runOnUiThread(ShowAsyncCreateNewRandomGameError); 
	    }
    }
    
    /**
     * String.valueOf turns a null name into the text "null" instead of throwing, and if UTF-8 were
     * unsupported the raw value would be sent unencoded.
     */
    private static String encodeQueryValue(String value) {
    	try {
    		return URLEncoder.encode(String.valueOf(value), "UTF-8");
    	}
    	catch (UnsupportedEncodingException e) {
    		return String.valueOf(value);
    	}
    }
    
    /**
     * Posted from the background thread for every failure; the error panel's OK button later
     * restores the main buttons.
     */
    private Runnable ShowAsyncCreateNewRandomGameError = new Runnable()
    {
        public void run()
        {
			createRandomGameProgressView.setVisibility(View.INVISIBLE);
			createRandomGameErrorView.setVisibility(View.VISIBLE);
        }
    };

    private Runnable ShowAsyncFoundExistingGameSuccess = new Runnable()
    {
        public void run()
        {
        	OnFoundExistingGameSuccess();
        }
    };
    
    /**
     * Saves the matched game before opening it, since the game view receives only its id; the same
     * GAME_CHANGE handling applies when it returns.
     */
    private void OnFoundExistingGameSuccess() {
	    BrilaRiaStartup.SaveGameToStorage(this.getApplicationContext(), existingGameFound);
	    
	    createRandomGameProgressView.setVisibility(View.INVISIBLE);
    	HideCreateNewRandomGameView();
    	
        Intent playGameIntent = new Intent(CreateNewGameView.this, GameView.class);
        playGameIntent.putExtra("com.BrilaRia.Game", existingGameFound.ID);
    	startActivityForResult(playGameIntent, BrilaRiaStartup.GAME_CHANGE);
    }
	
    private Runnable ShowAsyncCreateNewGameSuccess = new Runnable()
    {
        public void run()
        {
        	// Repeats onCreate's limit check with the incremented count, so the panel is already
        	// in the right state if the user comes back; for example, going from 2 to 3 waiting
        	// games hides the confirm button.
        	if (unansweredRandomGamesCount >= 3)
        	{
            	createRandomGameConfirmButton.setVisibility(View.GONE);
            	instructions.setText("You can only have 3 ranked games waiting for a challenger at a time.  Please wait until we find an opponent for the games you already have open.");
            	createRandomGameCancelButton.setText("OK");
        	}
        	else
        	{
            	createRandomGameConfirmButton.setVisibility(View.VISIBLE);
            	instructions.setText("For random opponent games we will try to match you with an opponent with a similar skill rating.  Your opponent will be auto-resigned if they don't make a move within 5 days.  Click the button below to start the game.");
            	createRandomGameCancelButton.setText("Cancel");
        	}
        	OnCreateNewUsernameGameSuccess();
        }
    };
    
    
    /**
     * Builds the local record of the game just created: this user plays white, and black stays
     * empty until an opponent joins. The id and racks are the values stored by the background
     * thread, and the game is saved under the server's id and then opened in the game view.
     */
    private void OnCreateNewUsernameGameSuccess() {
    	// The Date is filled field by field from the current GMT wall-clock time, with the year
    	// offset by 1900 as Date requires, while seconds and milliseconds stay as new Date() set
    	// them. Because Date reads these fields in the device's zone, a device at UTC+2 at 14:30
    	// GMT gets a Date whose local fields show 14:30.
    	Time timeNow = new Time();
	    timeNow.setToNow();
	    timeNow.switchTimezone("GMT");
	    Date dateNow = new Date();
	    dateNow.setYear(timeNow.year - 1900);
	    dateNow.setMonth(timeNow.month);
	    dateNow.setDate(timeNow.monthDay);
	    dateNow.setHours(timeNow.hour);
	    dateNow.setMinutes(timeNow.minute);
		Game createdGame = new Game();
		createdGame.ID = createdGameId;
		createdGame.WhitePlayer = Username;
		createdGame.BlackPlayer = "";
		createdGame.IsRanked = true;
		createdGame.FirstMoveDate = dateNow;
		createdGame.LastMoveDate = dateNow;
		createdGame.PlayerIsWhite = true;
		createdGame.WhiteStartRack = this.createdRandomGameWhiteStartRack;
		createdGame.BlackStartRack = this.createdRandomGameBlackStartRack;
		createdGame.Type = GameType.Online;
        BrilaRiaStartup.SaveGameToStorage(this.getApplicationContext(), createdGame);


		createRandomGameProgressView.setVisibility(View.INVISIBLE);
    	HideCreateNewRandomGameView();
    	
        Intent playGameIntent = new Intent(CreateNewGameView.this, GameView.class);
        playGameIntent.putExtra("com.BrilaRia.Game", createdGame.ID);
    	startActivityForResult(playGameIntent, BrilaRiaStartup.GAME_CHANGE);
    }
}
