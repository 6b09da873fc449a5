/*
 * Shows and sends the chat messages of one game. onCreate loads the game from storage by ID, fills
 * the list through SetMessages and marks every message as viewed. While the screen is resumed, a
 * broadcast receiver reloads the game when a completed sync reports a chat change for it.
 * SendMessage strips some characters, then either stores the message directly for a local game or
 * posts it to the server on a background thread. Each successful path ends in SendMessageCompleted
 * on the UI thread, and isSendingMessage keeps a second send from starting meanwhile.
 */
package com.RenvaNo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class ChatView extends Activity {
	Game game;
	EditText messageEditText;
	String curGameFile;

    Button chatSendButton;
    LinearLayout chatMessagesLayout;
    ScrollView chatScrollView;
    /**
     * Set when a send starts and cleared only in SendMessageCompleted, so taps during a send do
     * nothing beyond hiding the keyboard.
     */
    boolean isSendingMessage = false;
    
    View firstChatHint;
    View sendingProgressView;
    View errorView;
    TextView errorMessageTextView;

	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);	

		setContentView(R.layout.chatview);				
		
		Intent i = getIntent();	
		Bundle myExtras = i.getExtras();		
		int myGameID = myExtras.getInt("com.RenvaNo.Game");
		
		// Negative IDs map to a separate file prefix: ID 7 loads "game7", while ID -3 loads
		// "gamea3".
		curGameFile = "game" + myGameID;
		if (myGameID < 0) {
			curGameFile = "gamea" + Math.abs(myGameID);
		}
		
		game = BrilaRiaStartup.LoadGameFromStorage(this, curGameFile);
		
		messageEditText = (EditText) findViewById(R.id.enteredMessageEditText);
		// The keyboard's send action takes the same path as the send button.
		messageEditText.setOnEditorActionListener( new TextView.OnEditorActionListener()  {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {  
                	SendMessage();
                    return true;
                }
                return false;
            }
        });

		chatSendButton = (Button) findViewById(R.id.chatSendButton);
		chatSendButton.setOnClickListener(new View.OnClickListener() 
        {			
			public void onClick(View v) 
            {
            	SendMessage();
            }
        });
        
		chatMessagesLayout = (LinearLayout) findViewById(R.id.chatMessagesLayout);
		firstChatHint = (View) findViewById(R.id.firstchathint);
		chatScrollView = (ScrollView) findViewById(R.id.chatScrollView);
		sendingProgressView = (View) findViewById(R.id.sendingProgressView);
		errorMessageTextView = (TextView) findViewById(R.id.errorFeedbackTextView);
		errorView = (View) findViewById(R.id.errorMessage);
		
		Button errorAcceptButton = (Button) findViewById(R.id.errorAcceptButton);
		errorAcceptButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				errorView.setVisibility(View.GONE);
				// Dismissing the error ends the pending send: inputs are re-enabled and the typed
				// text is cleared.
				SendMessageCompleted();

			}
		});
		
		SetMessages();
		
	    // Mark all messages as viewed
		game.LastMessageViewedIndex = game.Messages.size() - 1;
        // Saves the index set on the line above. With no messages, the stored index is -1.
        BrilaRiaStartup.SaveGameToStorage(getApplicationContext(), game);
	}
	
    @Override
    protected void onPause() {
    	// The receiver is registered in onResume and unregistered here, so sync updates are
    	// handled only while the screen is in the foreground. The two calls must stay paired.
    	unregisterReceiver(syncGamesReceiver);
    	super.onPause();
    }

    @Override
    protected void onResume() {
    	IntentFilter syncGamesIntentFilter = new IntentFilter();
    	syncGamesIntentFilter.addAction("RenvaNo.custom.intent.SYNCGAMES_STARTED");
    	syncGamesIntentFilter.addAction("RenvaNo.custom.intent.SYNCGAMES_ERROR");
    	syncGamesIntentFilter.addAction("RenvaNo.custom.intent.SYNCGAMES_COMPLETED");
    	

    	registerReceiver(syncGamesReceiver, syncGamesIntentFilter);
		super.onResume();

    }
    
    private BroadcastReceiver syncGamesReceiver = new BroadcastReceiver() 
    {
    	@Override
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			if (mAction.equals("RenvaNo.custom.intent.SYNCGAMES_STARTED") || mAction.equals("RenvaNo.custom.intent.SYNCGAMES_ERROR")) {
				// nothing to do here.

			} else if (mAction.equals("RenvaNo.custom.intent.SYNCGAMES_COMPLETED")) {
				Bundle extras = intent.getExtras();
				if (extras.containsKey(SyncGames.SYNC_GAMESWITHCHANGEDCHATS)) {
					String changedChatGameIDs = extras.getString(SyncGames.SYNC_GAMESWITHCHANGEDCHATS);
					if (changedChatGameIDs.length() > 0) {
						// Game IDs are joined by '@', so "12@-4" yields 12 and -4. Each entry
						// equal to this game's ID triggers a refresh, which means a repeated ID
						// refreshes twice.
						String[] chatChanges = changedChatGameIDs.split("@");
						for (int ii=0; ii < chatChanges.length; ii++) {
							if (Integer.parseInt(chatChanges[ii]) == game.ID) {
								RefreshDueToOpponentChat();
							}
						}
					}
				}
			}

		}
    };

    
    /**
     * The whole game is reloaded from the file the sync wrote, which replaces the in-memory copy
     * rather than merging into it.
     */
    private void RefreshDueToOpponentChat() {
		game = BrilaRiaStartup.LoadGameFromStorage(this, curGameFile);
		SetMessages();
	    // Mark all messages as viewed
		game.LastMessageViewedIndex = game.Messages.size() - 1;
        BrilaRiaStartup.SaveGameToStorage(getApplicationContext(), game);
    }
	
	private void SetMessages() {
		// The list is cleared before the null check, so a game that failed to load shows an empty
		// list without the hint.
		chatMessagesLayout.removeAllViewsInLayout();

		if (game == null) return; 
		
		if (game.Messages.size() == 0) {
			firstChatHint.setVisibility(View.VISIBLE);
			return;
		
		} else {
			firstChatHint.setVisibility(View.GONE);
		}
		
        for (Message message : game.Messages)
        {
	        MessageView messageView = new MessageView(this, message);
			chatMessagesLayout.addView(messageView);
        }
        
        // Scrolling is posted so it runs after the new children are laid out; scrolling at once
        // would stop short of the last message.
        chatScrollView.post(new Runnable() {
            public void run() {
            	chatScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
		
	}	
	
	private void SendMessage() {
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);				
	
	    if (!isSendingMessage) 
	    {
	    	isSendingMessage = true;
	    	
	    	sendingProgressView.setVisibility(View.VISIBLE);
	    	firstChatHint.setVisibility(View.GONE);
	    	
	        chatSendButton.setEnabled(false);
	        messageEditText.setEnabled(false);
	    
			currentMessage = new Message();

			// Removes the characters < > ' & " and #, so "a<b> & c" becomes "ab  c". The field is
			// updated so the user sees the text that will be sent.
			String safeMessage = messageEditText.getText().toString().replaceAll("<","").replaceAll(">", "").replaceAll("'", "").replaceAll("&", "").replaceAll("\"", "").replaceAll("#", "");			
			messageEditText.setText(safeMessage);
			currentMessage.Text = safeMessage;
			
			currentMessage.IsSentByOpponent = false;
			
	        // Text that is empty after stripping is treated as sent, and nothing is stored.
	        if (currentMessage.Text.length() > 0)
	        {
	        	// Local games skip the server. Because this already runs on the UI thread,
	        	// runOnUiThread executes the completion at once.
	        	if (game.Type == GameType.Local) {
	        		game.Messages.add(currentMessage);
	                game.LastMessageViewedIndex = game.Messages.size() - 1; 
	        		currentNewMessageView = new MessageView(this, currentMessage);
	                
	                BrilaRiaStartup.SaveGameToStorage(getApplicationContext(), game);
	                
	               	runOnUiThread(SendMessageCompletedSuccessRunnable);
	        	} else {
	        		
		 			sendingMessageRunnable = new Runnable(){
						public void run() {
				  			AsyncSendMessage();
						}
					};
					
					Thread thread = new Thread(null, sendingMessageRunnable, "SendMessageBackground");
			        thread.start();
	        	}
	        }
	        else
	        {
	        	// Message is blank, act like it was sent
	        	SendMessageCompleted();
	        }
	    }		
	}
	
	Runnable sendingMessageRunnable;
	static String SubmitMessageRestFormat = "http://www.wordgame.example/brilaria/methods/submitmessage.php?user=%s&pass=%s&gameID=%s&message=%s";
	/**
	 * Shared with the worker thread: set by SendMessage and read by AsyncSendMessage.
	 */
	Message currentMessage;
	MessageView currentNewMessageView;
	String sendErrorMessage;
	boolean InternetErrorDetected;
	private void AsyncSendMessage()
	{		
		SettingsDatabase m_settingsDatabase = new SettingsDatabase(this);
		m_settingsDatabase.open();		
		
		String Username = m_settingsDatabase.getSetting("username");
		String Password = m_settingsDatabase.getSetting("password");				
		
		m_settingsDatabase.close();
		
		// Only the message text is URL-encoded. The other values are inserted as they are.
		String submitFilled = String.format(SubmitMessageRestFormat, Username, Password, game.ID, Uri.encode(currentMessage.Text));
		String getResult = GetUrl(submitFilled);
		// An empty reply or a network exception gives the server-down text. Only an exact
		// "<Success />" counts as success; any other reply gives the submit error.
		if (!getResult.equals("") && !InternetErrorDetected)
		{
	        if (getResult.equals("<Success />")) 
	        {
	        	game.Messages.add(currentMessage);
                game.LastMessageViewedIndex = game.Messages.size() - 1; 
	        	currentNewMessageView = new MessageView(this, currentMessage);
	        	
	        	BrilaRiaStartup.SaveGameToStorage(getApplicationContext(), game);
	        	
		       	runOnUiThread(SendMessageCompletedSuccessRunnable);
					
			}
	        else
	        {
	        	sendErrorMessage = "Oops, there was an error submitting this message.";
		       	runOnUiThread(ShowSendError);
	        }
        
		}
		else
		{
        	sendErrorMessage = "Oops, the server seems to be down.  Please check your internet connection and try again.  If the problem persists, please contact us to let us know!";

			runOnUiThread(ShowSendError);
		}
	}
	
  	/**
  	 * Appends only the prebuilt view for the new message instead of rebuilding the whole list.
  	 */
  	private Runnable SendMessageCompletedSuccessRunnable = new Runnable() 
	{
		public void run() 
		{	
		 	chatMessagesLayout.addView(currentNewMessageView);
		 	SendMessageCompleted();
	 	}
	};
	
  	/**
  	 * Inputs stay disabled and isSendingMessage stays true until the error's accept button is
  	 * pressed.
  	 */
  	private Runnable ShowSendError = new Runnable()
  	{
		public void run() 
		{	
			errorMessageTextView.setText(sendErrorMessage);	 	
			errorView.setVisibility(View.VISIBLE);
	 	}
  	};
	
	private void SendMessageCompleted() {
		isSendingMessage = false;
    	sendingProgressView.setVisibility(View.GONE);
		chatSendButton.setEnabled(true);
		// Clears the field on every path, including blank and failed sends.
		messageEditText.setText("");
		messageEditText.setEnabled(true);    		
		
        chatScrollView.post(new Runnable() 
        {
            public void run() 
            {
            	chatScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });        
	}
	/**
	 * Reads the body byte by byte and decodes it with the default charset. On any exception it
	 * sets InternetErrorDetected and returns "", which AsyncSendMessage checks together.
	 */
	private String GetUrl(String myurl)
	{
		try
		{
	        URL updateURL = new URL(myurl);
	        URLConnection conn;
	        conn= updateURL.openConnection();
	        
	        InputStream is = conn.getInputStream();
	        BufferedInputStream bis = new BufferedInputStream(is);
	  
	        ByteArrayBuffer baf = new ByteArrayBuffer(50);
	        int current = 0;
	        while ((current = bis.read()) != -1)
	        {
	            baf.append((byte) current);
	        }
	         
	        bis.close();
	        InternetErrorDetected = false;
	        return new String(baf.toByteArray());
		}
		catch(Exception e)
		{	
			InternetErrorDetected = true;
			return "";
		}
	}	
}
