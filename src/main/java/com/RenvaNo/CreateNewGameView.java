/*
 * Shows a screen with four ways to start a game: a ranked game against a random opponent made
 * through a web request, a game against a named user in another screen, an email invitation to a
 * picked contact, and a local handoff game. The random-opponent path runs in stages. The opponent
 * button shows a confirmation panel and disables the other buttons. Confirming shows a progress
 * panel and starts a background thread that builds and sends the request. That thread reports its
 * outcome to the UI thread through one of three Runnables, after writing the fields those
 * Runnables read. Both success paths save a Game locally and open GameView on its id.
 */
package com.RenvaNo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.util.ByteArrayBuffer;

public class CreateNewGameView extends Activity {
	/**
	 * Filled by AsyncCreateNewGame from the settings store on the background thread, then read on
	 * the UI thread as the white player of a newly created game.
	 */
	String Username;
	/**
	 * The four %s slots are filled in order with the username, white rack, black rack and the
	 * current time in milliseconds, so each request URL differs.
	 */
	private static String CreateRandomGameRestFormat = "http://www.wordgame.example/brilaria/methods/createrandomopponentgame.php?user=%s&whiteStartRack=%s&blackStartRack=%s" +
	"&cache=%s";
	/**
	 * Parses the start and last-move date attributes of an existing-game reply; a string that does
	 * not match leaves that Game date unset, because parse failures are swallowed.
	 */
	static SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Request code that routes the contact picker's result to the email branch in
     * onActivityResult.
     */
    private static final int CONTACT_PICKER_RESULT = 1001;

	View createNewGameConfirmationView;
	View createRandomGameProgressView;
	View createRandomGameErrorView;
	View createRandomOpponentGameButton;
	View createUsernameGameButton;
	View contactsButton;
	View createHandoffGameButton;
	/**
	 * Written by the background thread from a CreatedGame reply before
	 * ShowAsyncCreateNewGameSuccess is posted, and read by OnCreateNewUsernameGameSuccess.
	 */
	int createdGameId;
	/**
	 * Written by the background thread before ShowAsyncFoundExistingGameSuccess is posted, and
	 * read by OnFoundExistingGameSuccess.
	 */
	Game existingGameFound;
	Runnable createNewGameRunnable;
	String createNewRandomGameError;
	/**
	 * Set by GetUrl on every call: true when the request threw, false when the whole body was
	 * read.
	 */
	boolean InternetErrorDetected;
	boolean maxUnansweredRandomGamesDetected;
	
    /**
     * Kept so the locally saved game holds the same racks that were sent to the server.
     */
    private String createdRandomGameWhiteStartRack;
    private String createdRandomGameBlackStartRack;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.createnewgameview);
        
        Intent theintent = getIntent();
        // The starting intent must carry an extras bundle, otherwise getExtras() returns null
        // here; an absent key reads as false.
        maxUnansweredRandomGamesDetected = theintent.getExtras().getBoolean("com.RenvaNo.MaxRandomGamesDetected");
        
        createNewGameConfirmationView = findViewById(R.id.createRandomGameConfirmationView);
        createRandomGameProgressView = findViewById(R.id.createRandomGameProgressView);
        createRandomGameErrorView = findViewById(R.id.createRandomGameErrorView);

        Button createRandomGameConfirmButton = (Button)findViewById(R.id.createRandomGameConfirmationButton);
        createRandomGameConfirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	CreateNewRandomGame();
			}
		});
        Button createRandomGameErrorOKButton = (Button)findViewById(R.id.createRandomGameErrorOKButton);
        createRandomGameErrorOKButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The error panel is hidden before the start buttons are re-enabled and the
				// confirmation panel is hidden.
				createRandomGameErrorView.setVisibility(View.INVISIBLE);
				HideCreateNewRandomGameView();
			}
		});
        Button createRandomGameCancelButton = (Button)findViewById(R.id.createRandomGameConfirmationCancelButton);
        createRandomGameCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HideCreateNewRandomGameView();
			}
		});

        // With the limit flag set, the confirm button is removed, so the panel becomes a notice
        // whose only button, relabelled OK, just closes it.
        if (maxUnansweredRandomGamesDetected)
        {
        	createRandomGameConfirmButton.setVisibility(View.GONE);
        	TextView instructions = (TextView)findViewById(R.id.createRandomGameInstructions);
        	instructions.setText("You can only have " + 3 + " ranked games waiting for a challenger at a time.  Please wait until we find an opponent for the games you already have open.");
        	createRandomGameCancelButton.setText("OK");
        }
        
        createRandomOpponentGameButton = findViewById(R.id.createRandomOpponentGameButton);
        createRandomOpponentGameButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowCreateNewRandomGameView();
			}
		});
        
        createUsernameGameButton = findViewById(R.id.createUsernameGameButton);
        createUsernameGameButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent CreateNewGameIntent = new Intent(CreateNewGameView.this, CreateNewUsernameGameView.class);
				// onActivityResult acts only on CONTACT_PICKER_RESULT, so results for this request
				// and for GAME_CHANGE pass through its switch with no effect.
				startActivityForResult(CreateNewGameIntent, BrilaRiaStartup.CREATE_USERNAME_GAME);				
			}
		});
        
        contactsButton = findViewById(R.id.contactsButton);
        contactsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the system contact picker; the chosen contact's URI comes back through
				// onActivityResult.
				Intent contactPickerIntent =	new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);

			}
		});
        
        createHandoffGameButton = findViewById(R.id.createHandoffGameButton);
        createHandoffGameButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The handoff game is created and stored without any network step, and its id goes
				// to GameView under the same extra key that the online paths use.
				int gameID = BrilaRiaStartup.CreateHandoffGame(getApplicationContext());
    			Intent toScoreboard = new Intent(CreateNewGameView.this, GameView.class);
    			toScoreboard.putExtra("com.RenvaNo.Game", gameID);
    			startActivityForResult(toScoreboard, BrilaRiaStartup.GAME_CHANGE);	
			}
		});
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
        // While the confirmation panel is visible, Back closes the panel instead of the activity;
        // any other key, or Back with the panel hidden, gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
        		&& createNewGameConfirmationView.getVisibility() == View.VISIBLE) {
        	HideCreateNewRandomGameView();
            handled = true;
        }
        if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}
        return handled;
	}
	
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so backing out of the picker composes no email.
        if (resultCode == RESULT_OK)
        {
            switch (reqCode) {
            case (CONTACT_PICKER_RESULT):
              Cursor cursor = null;
            String email = "";
            // The picked contact's id is the last path segment of the returned URI, and it is used
            // to query the email data rows for that contact.
            try {
              Uri result = data.getData();
              // get the contact id from the Uri
              String id = result.getLastPathSegment();
              // query for everything email
              cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                  ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{id}, null);
          int emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
              // let's just get the first email
              if (cursor.moveToFirst()) {
                email = cursor.getString(emailIdx);
              }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                  cursor.close();
                }

            	// The invitation is built in the finally block, so it runs whether or not the
            	// lookup succeeded; this local Username hides the field of the same name.
            	SettingsDatabase m_settingsDatabase = new SettingsDatabase(this);
                m_settingsDatabase.open();
                String Username = m_settingsDatabase.getSetting("username");
                m_settingsDatabase.close();
                          
           // ACTION_SEND with the text/plain type lets the user's chosen mail app fill in the
           // recipient, subject and body from these extras.
           Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    
                String aEmailList[] = { email };
                         
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
                         
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Let's play a words game on our phones!");
               
               emailIntent.setType("text/plain");
                         
               emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hi\r\n\r\nI have a new application " +
               		"on my phone called BrilaRia that lets me play a word game with my friends.  Let's play a game!" +
               		" It's free! My username is: " + 
               	Username + "\r\n\r\nClick here for iPhones: http://www.wordgame.example/brilaria/iphoneredirect.php\r\n\r\nClick here for Android" +
               	" phones: http://www.wordgame.example/brilaria/androidredirect.php\r\n\r\nClick here for Windows phones: http://www.wordgame.example/brilaria/marketplaceredirect.php\r\n\r\n");
               	startActivity(emailIntent);
            }
                break;
            }
        }
    }
	
	/**
	 * Reads the whole response body one byte at a time into a growable buffer that starts at 50
	 * bytes, then decodes it with the platform default charset. On any exception it returns "" and
	 * sets InternetErrorDetected, and the caller checks both.
	 */
	private String GetUrl(String urlToRead)
	{
		try
		{
			URL updateURL = new URL(urlToRead);
        	URLConnection conn = updateURL.openConnection();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int current = 0;
            while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
            }

            bis.close();
            InternetErrorDetected = false;
        	/* Convert the Bytes read to a String. */
            return new String(baf.toByteArray());
        }
		catch(Exception e)
		{
			InternetErrorDetected = true;
			return "";
		}
	}
	
	/**
	 * Disables all four start buttons while the confirmation panel is up, so no other flow can
	 * start at the same time; HideCreateNewRandomGameView undoes exactly these steps.
	 */
	private void ShowCreateNewRandomGameView()
	{
        createRandomOpponentGameButton.setEnabled(false);
        createUsernameGameButton.setEnabled(false);
        contactsButton.setEnabled(false);
        createHandoffGameButton.setEnabled(false);
		createNewGameConfirmationView.setVisibility(View.VISIBLE);
	}

	private void HideCreateNewRandomGameView()
	{
        createRandomOpponentGameButton.setEnabled(true);
        createUsernameGameButton.setEnabled(true);
        contactsButton.setEnabled(true);
        createHandoffGameButton.setEnabled(true);
		createNewGameConfirmationView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Runs on the UI thread. It swaps the confirmation panel for the progress panel, then moves
	 * the network work onto a new thread so the UI thread never waits on the request.
	 */
	private void CreateNewRandomGame()
    {

		createNewGameConfirmationView.setVisibility(View.INVISIBLE);
		createRandomGameProgressView.setVisibility(View.VISIBLE);
		
		createNewGameRunnable = new Runnable(){
            public void run() {
                    AsyncCreateNewGame();
            }
    };
    Thread thread =  new Thread(null, createNewGameRunnable, "CreatingGameBackground");
    thread.start();
    }
    
	/**
	 * Runs on the background thread. It reads the username, generates both start racks, sends the
	 * request and sorts the reply by its leading tag. A CreatedGame reply leads to success, an
	 * ExistingGame reply is parsed and opened, and anything else or any parse failure shows the
	 * error panel. Every view change goes through runOnUiThread.
	 */
	private void AsyncCreateNewGame()
    {
    	SettingsDatabase m_settingsDatabase = new SettingsDatabase(this);		
        m_settingsDatabase.open();
        Username = m_settingsDatabase.getSetting("username");
        m_settingsDatabase.close();
        
    	long cacheDate = new Date().getTime();
    	

    	String[] initialRacks = TilesBag.GenerateInitialRacks();
    	createdRandomGameWhiteStartRack = initialRacks[0];
    	createdRandomGameBlackStartRack = initialRacks[1];
        
        String sendUrl = String.format(CreateRandomGameRestFormat, Username, createdRandomGameWhiteStartRack, createdRandomGameBlackStartRack, cacheDate);
        String result = GetUrl(sendUrl);
        
        // An empty body counts as a failure even when the request itself succeeded.
        if (!result.equals("") && !InternetErrorDetected)
        {
        	try
        	{
        	//parse out the gameID of the game that was created
        	int gameIDStringStart;
        	int gameIDStringEnd;
        	if (result.startsWith("<CreatedGame"))
        	{
        		// The id is the text between the first '>' at or after index 5 and the next '<'.
        		// For example, with "<CreatedGame>42</CreatedGame>" the '>' is at 12, so start is
        		// 13, the next '<' is at 15, and createdGameId becomes 42. Text that is not a
        		// number throws NumberFormatException, which the catch below handles.
        		gameIDStringStart = result.indexOf(">", 5) + 1;
        		gameIDStringEnd = result.indexOf("<", gameIDStringStart+1);
            	createdGameId = Integer.parseInt(result.substring(gameIDStringStart, gameIDStringEnd));

        		
                runOnUiThread(ShowAsyncCreateNewGameSuccess);
        	}
        	else
        	{
        		if (result.startsWith("<ExistingGame"))
        		{
        			Game game = new Game();
                	int start;
                	int end;
                	
                	// Each attribute is found by its name with a leading space and opening quote,
                	// skipped by that prefix's length, for example 5 for " id='" and 15 for "
                	// opponentrank='". Each value ends at the next single quote.
                	start = result.indexOf(" id='") + 5;
                	end = result.indexOf("'", start);
                	game.ID = Integer.parseInt(result.substring(start, end));
                	
                	start = result.indexOf(" opponentrank='") + 15;
                	end = result.indexOf("'", start);
                	game.OpponentRank = Integer.parseInt(result.substring(start, end));

                	start = result.indexOf(" playerwhite='") + 14;
                	end = result.indexOf("'", start);
                	game.WhitePlayer = result.substring(start, end);

                	start = result.indexOf(" playerblack='") + 14;
                	end = result.indexOf("'", start);
                	game.BlackPlayer = result.substring(start, end);

                	start = result.indexOf(" whitestartrack='") + 17;
                	end = result.indexOf("'", start);
                	game.WhiteStartRack = result.substring(start, end);

                	start = result.indexOf(" blackstartrack='") + 17;
                	end = result.indexOf("'", start);
                	game.BlackStartRack = result.substring(start, end);

                	start = result.indexOf(" whitescore='") + 13;
                	end = result.indexOf("'", start);
                	game.WhiteScore = Integer.parseInt(result.substring(start, end));

                	start = result.indexOf(" blackscore='") + 13;
                	end = result.indexOf("'", start);
                	game.BlackScore = Integer.parseInt(result.substring(start, end));

                	start = result.indexOf(" startdate='") + 12;
                	end = result.indexOf("'", start);
                	String startDateString = result.substring(start, end);
                	// A date that fails to parse leaves the field unset instead of failing the
                	// whole game.
                	try
                	{
                		game.FirstMoveDate = FORMATTER.parse(startDateString);
                	}
                	catch(Exception e)
                	{}

                	start = result.indexOf(" lastmovedate='") + 15;
                	end = result.indexOf("'", start);
                	String lastMoveDateString = result.substring(start, end);
                	try
                	{
                		game.LastMoveDate = FORMATTER.parse(lastMoveDateString);
                	}
                	catch(Exception e)
                	{}


                	// Only the first m attribute after <Moves> is read, as one comma-separated
                	// record: word, row, column, played tiles, drawn tiles, vertical flag where 1
                	// means vertical, and score. For example, "CAT,7,7,CAT,XYZ,0,5" gives a
                	// horizontal move at row 7, column 7, scoring 5. A record with fewer than
                	// seven fields throws ArrayIndexOutOfBoundsException, which is caught below.
                	Move move = new Move();
                	
                	start = result.indexOf("<Moves>");
                	start = result.indexOf(" m='",start) + 4;
                	end = result.indexOf("'", start);
                	
                	String moveString = result.substring(start, end);
                	
                	String[] moveArray = moveString.split(",");
                	
                	move.PlayedWord = moveArray[0];
                	move.StartRow = Integer.parseInt(moveArray[1]);
                	move.StartCol = Integer.parseInt(moveArray[2]);
                	move.PlayedTiles = moveArray[3];
                	move.DrawnTiles = moveArray[4];
                	move.IsVertical = Integer.parseInt(moveArray[5])  == 1;
                	move.Score = Integer.parseInt(moveArray[6]);
                	// The swappedtiles and isSkip attributes are searched for across the whole
                	// reply, starting from its beginning.
                	start = result.indexOf(" swappedtiles='");
                	if (start != -1)
                	{
                		move.IsSwapMove = true;
                		start += 15;
                		end = result.indexOf("'", start);
                		move.SwappedTiles = result.substring(start, end);
                	}
                	start = result.indexOf(" isSkip='");
                	if (start != -1)
                	{
                		move.IsSkip = true;
                	}
    	            game.AllMoves.add(move);
    	            
                	// Each <c n='...'>text</c> element after the move becomes a message marked as
                	// sent by the opponent. Its text is whatever lies between the tag's closing
                	// '>' and "</c>". The loop stops when no further tag appears after the end of
                	// the previous one.
                	start = result.indexOf("<c n='",end);
                	while (start != -1)
                	{
                		Message message = new Message();
                		message.IsSentByOpponent = true;
                		start += 6;
                		start = result.indexOf(">", start) + 1;
            			end = result.indexOf("</c>", start);
                		message.Text = result.substring(start, end);
                    	game.Messages.add(message);
                    	start = result.indexOf("<c n='",end);
                	}                	
                	

                	// A game found this way is stored as already accepted, ranked and online.
                	game.GameWasAccepted = true;
                	game.IsRanked = true;
            		game.Type = GameType.Online;
                	existingGameFound = game;
                	
                    runOnUiThread(ShowAsyncFoundExistingGameSuccess);
        		}
        		else
        		{
        			runOnUiThread(ShowAsyncCreateNewRandomGameError);
        		}
        	}
        	}
        	catch (RuntimeException e)
        	{
        		runOnUiThread(ShowAsyncCreateNewRandomGameError);
        	}
        }
        else
        {
        	runOnUiThread(ShowAsyncCreateNewRandomGameError);
        }
    }

    /**
     * Posted for every failure. It swaps the progress panel for the error panel, whose OK button
     * then restores the start buttons.
     */
    private Runnable ShowAsyncCreateNewRandomGameError = new Runnable() {
    	public void run() {
    		createRandomGameProgressView.setVisibility(View.INVISIBLE);
    		createRandomGameErrorView.setVisibility(View.VISIBLE);
    	}
	};
	
    private Runnable ShowAsyncFoundExistingGameSuccess = new Runnable() {
    	public void run() {
    		OnFoundExistingGameSuccess();
    	}
	};
	
    /**
     * Runs on the UI thread after existingGameFound is set. GameView receives only the id, so the
     * game is saved to storage before GameView is opened.
     */
    private void OnFoundExistingGameSuccess()
    {
    	//Save the found game.
	    BrilaRiaStartup.SaveGameToStorage(getApplicationContext(), existingGameFound);

		createRandomGameProgressView.setVisibility(View.INVISIBLE);
		HideCreateNewRandomGameView();
		
		Intent toGame = new Intent(this, GameView.class);
		toGame.putExtra("com.RenvaNo.Game", existingGameFound.ID);
		startActivityForResult(toGame, BrilaRiaStartup.GAME_CHANGE);
    }
	
    private Runnable ShowAsyncCreateNewGameSuccess = new Runnable() {
    	public void run() {
    		OnCreateNewUsernameGameSuccess();
    	}
	};
	
    /**
     * Builds the new game locally from the values that were sent instead of fetching it. The
     * player is white, and there is no black player yet.
     */
    private void OnCreateNewUsernameGameSuccess()
    {
    	//instead of pulling the game down from the web,
    	//we'll just create the game with the information we sent
    	Time timeNow = new Time();
    	timeNow.setToNow();
    	timeNow.switchTimezone("GMT");
    	Date dateNow = new Date();
    	dateNow.setYear(timeNow.year - 1900);
    	dateNow.setMonth(timeNow.month);
    	dateNow.setDate(timeNow.monthDay);
    	dateNow.setHours(timeNow.hour);
    	dateNow.setMinutes(timeNow.minute);
    	Game game = new Game();
    	game.ID = createdGameId;
    	game.WhitePlayer = Username;
    	game.BlackPlayer = "";
    	game.IsRanked = true;
    	game.FirstMoveDate = dateNow;
    	game.LastMoveDate = dateNow;
    	game.PlayerIsWhite = true;
    	game.WhiteStartRack = createdRandomGameWhiteStartRack;
    	game.BlackStartRack = createdRandomGameBlackStartRack;
		game.Type = GameType.Online;
    	
    	BrilaRiaStartup.SaveGameToStorage(getApplicationContext(), game);
    	
		createRandomGameProgressView.setVisibility(View.INVISIBLE);
		HideCreateNewRandomGameView();
		
		Intent toGame = new Intent(this, GameView.class);
		toGame.putExtra("com.RenvaNo.Game", game.ID);
		startActivityForResult(toGame, BrilaRiaStartup.GAME_CHANGE);
    }
}
