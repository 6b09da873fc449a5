/*
 * Shows and sends the chat messages of one game. onCreate loads the game from storage by ID,
 * renders each stored message as a MessageView, marks them all as viewed, saves the game back, and
 * then listens for sync broadcasts that can reload it. Sending strips some characters from the
 * text. A local game gets the message appended directly; otherwise a background thread submits it
 * and adds it to the game only on a "<Success />" reply. isSendingMessage and the disabled inputs
 * allow one send at a time, and SendMessageCompleted is the only place that releases them.
 */
package com.BrilaRia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ChatView extends AppCompatActivity {
	static String SubmitMessageRestFormat = "http://www.wordgame-server.example/brilaria/methods/submitmessage.php?user=%s&pass=%s&gameID=%s&message=%s";
	
	LinearLayout chatMessagesLayout;
	EditText messageEditText;
	View firstChatHint;
	ScrollView chatScrollView;	
	View sendingProgressView;
	Button chatSendButton;
	/**
	 * Written by GetUrl and read right afterwards by AsyncSendMessage on the same background
	 * thread.
	 */
	boolean InternetErrorDetected;
	View errorView;
	TextView errorMessageTextView;
	
	Game game;
	String curGameFile;
	/**
	 * Set during a single send and handed, together with currentNewMessageView, to
	 * SendMessageCompletedSuccessRunnable on the UI thread.
	 */
	Message currentMessage;
	MessageView currentNewMessageView;
	boolean isSendingMessage = false;
	
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	
	    setContentView(R.layout.chatview);
	    
	    Bundle extras = getIntent().getExtras();
		int gameID = extras.getInt("com.BrilaRia.Game");
		curGameFile = "game" + gameID;			
		// A negative ID selects a different file prefix: 7 loads "game7", while -7 loads "gamea7".
		if (gameID < 0)
		{
			int remGameID = Math.abs(gameID);
			curGameFile = "gamea" + remGameID;
		}
		
		game = BrilaRiaStartup.LoadGameFromStorage(this, curGameFile);

		Toolbar chatToolbar = (Toolbar)findViewById(R.id.chatview_toolbar);
		setSupportActionBar(chatToolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) 
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}

		TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
		titleTextView.setText(game.GetOpponentName());

	    messageEditText = (EditText)findViewById(R.id.enteredMessageEditText);
	    messageEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEND) 
				{
					SendMessage();
					handled = true;
				}
				return handled;
			}	    	
	    });
	    
	    chatSendButton = (Button)findViewById(R.id.chatSendButton);
	    chatSendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SendMessage();
			}});
	    
	    chatMessagesLayout = (LinearLayout)findViewById(R.id.chatMessagesLayout);
	    
	    firstChatHint = findViewById(R.id.firstchathint);
	    
	    chatScrollView = (ScrollView)findViewById(R.id.chatScrollView);

	    sendingProgressView = findViewById(R.id.sendingProgressView);
	    
	    errorMessageTextView = (TextView)findViewById(R.id.errorFeedbackTextView);
	    errorView = findViewById(R.id.errorMessage);
	    Button errorAcceptButton = (Button)findViewById(R.id.errorAcceptButton);
	    errorAcceptButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				SendMessageCompleted();
			} });
	    
	    SetMessages();
	    // Marks every message as viewed: with 5 messages the index becomes 4, and with none it is
	    // -1. The game is saved straight away.
	    game.LastMessageViewedIndex = game.Messages.size() - 1;
	    BrilaRiaStartup.SaveGameToStorage(getApplicationContext(), game);

		IntentFilter filter = new IntentFilter();
		filter.addAction("RenvaNo.custom.intent.SYNCGAMES_STARTED");
		filter.addAction("RenvaNo.custom.intent.SYNCGAMES_ERROR");
		filter.addAction("RenvaNo.custom.intent.SYNCGAMES_COMPLETED");
		// Not exported, so other apps cannot deliver these actions here; the receiver is
		// unregistered in onDestroy.
		ContextCompat.registerReceiver(this, syncGamesReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			// Back button handling.
			this.finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Applied after finish so the closing screen slides out to the right.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(syncGamesReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver syncGamesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("RenvaNo.custom.intent.SYNCGAMES_STARTED"))
			{
			}
			else if (action.equals("RenvaNo.custom.intent.SYNCGAMES_ERROR"))
			{				
			}
			else if (action.equals("RenvaNo.custom.intent.SYNCGAMES_COMPLETED"))
			{
				Bundle b = intent.getExtras();

				// Changed moves do not alter the chat, so this only sets a result for the calling
				// screen to act on.
				if (b.containsKey(SyncGames.SYNC_GAMESWITHCHANGEDMOVES))
				{
					String str = b.getString(SyncGames.SYNC_GAMESWITHCHANGEDMOVES);
					if (str.length() > 0)
					{
						String[] strings = str.split("@");
						for (int i = 0; i < strings.length; i++)
						{
							int gameID = Integer.parseInt(strings[i]);
							if (gameID == game.ID)
							{
								SetResultSoThatGameViewRefreshes();
							}
						}
					}
				}
				// New chat in this game: reload it from storage and redraw.
				if (b.containsKey(SyncGames.SYNC_GAMESWITHCHANGEDCHATS))
				{
					String str = b.getString(SyncGames.SYNC_GAMESWITHCHANGEDCHATS);
					if (str.length() > 0)
					{
						String[] strings = str.split("@");
						for (int i = 0; i < strings.length; i++)
						{
							int gameID = Integer.parseInt(strings[i]);
							if (gameID == game.ID)
							{
								RefreshDueToOpponentChat();
							}
						}
					}
				}
			}
		}
	};
	
	private void SetResultSoThatGameViewRefreshes()
	{
		// The calling activity receives this result code when this one finishes.
		setResult(BrilaRiaStartup.RESULT_REFRESHNEEDED);
	}
	
	private void RefreshDueToOpponentChat()
	{
		// Reloads by file name instead of reusing the in-memory game, so messages saved to storage
		// since onCreate are picked up.
		game = BrilaRiaStartup.LoadGameFromStorage(this, curGameFile);
		
		SetMessages();
		game.LastMessageViewedIndex = game.Messages.size() - 1;
		BrilaRiaStartup.SaveGameToStorage(getApplicationContext(), game);
	}
	
	/**
	 * Rebuilds the list from scratch on each call. A null game leaves it empty, and an empty
	 * message list shows the first-chat hint instead.
	 */
	private void SetMessages()
	{
		chatMessagesLayout.removeAllViewsInLayout();
		
		if (game == null)
		{
			return;
		}
		
		if (game.Messages.size() == 0)
		{
			firstChatHint.setVisibility(View.VISIBLE);
			return;			
		}
		
		firstChatHint.setVisibility(View.GONE);
		for (Message m : game.Messages)
		{
			MessageView mv = new MessageView(this, m);
			chatMessagesLayout.addView(mv);
		}
		
		// Posted so the scroll runs after the new views are laid out; scrolling at once would use
		// the old content height.
		chatScrollView.post(new Runnable() { 
		    public void run() { 
		    	chatScrollView.fullScroll(ScrollView.FOCUS_DOWN); } 
		    });
	}
	
	/**
	 * The keyboard is hidden even when a send is already running; the flag then turns the call
	 * into a no-op.
	 */
	private void SendMessage()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
		
		if (isSendingMessage == true)
		{
			return;
		}
		isSendingMessage = true;
		sendingProgressView.setVisibility(View.VISIBLE);
		firstChatHint.setVisibility(View.GONE);
		chatSendButton.setEnabled(false);
		messageEditText.setEnabled(false);
		
		currentMessage = new Message();
		// Removes < > ' & " # and turns CR and LF into spaces, so "a<b>\nc" becomes "ab c". The
		// cleaned text is shown in the field and used for the message.
		String messageText = messageEditText.getText().toString().replaceAll("<", "").replaceAll(">", "").replaceAll("'", "").replaceAll("&", "").replaceAll("\"", "").replaceAll("#", "").replaceAll("\r", " ").replaceAll("\n", " ");
		messageEditText.setText(messageText);
		currentMessage.Text = messageText;
		currentMessage.IsSentByOpponent = false;
		
		// Text that is empty after cleaning, such as ">>>", sends nothing and only releases the
		// UI.
		if (messageText.length() > 0)
		{
			// A local game has no server round trip: the message is stored and shown at once.
			if (game.Type == GameType.Local)
			{
				game.Messages.add(currentMessage);
				game.LastMessageViewedIndex = game.Messages.size() - 1;		
				currentNewMessageView = new MessageView(this, currentMessage);
				BrilaRiaStartup.SaveGameToStorage(getApplicationContext(), game);
				// Already on the UI thread here, so runOnUiThread runs the success step
				// immediately.
				runOnUiThread(SendMessageCompletedSuccessRunnable);	
			}
			else
			{
				sendingMessageRunnable = new Runnable() {
					@Override
					public void run() {
						AsyncSendMessage();
					}
				};
			    Thread thread =  new Thread(null, sendingMessageRunnable, "SendMessageBackground");
			    thread.start();		
			}
		}
		else
		{
			SendMessageCompleted();
		}
	}
	
	Runnable sendingMessageRunnable;
	
	/**
	 * Runs on the background thread. Only the message text is URL-encoded with Uri.encode; the
	 * other values go into the query as they are stored. The game is changed and saved only after
	 * "<Success />", so a failed send leaves storage untouched.
	 */
	private void AsyncSendMessage()
	{
		SettingsDatabase db = new SettingsDatabase(this);
		db.open();
		String username = db.getSetting("username");
		String password = db.getSetting("password");
		db.close();
		String getString = String.format(SubmitMessageRestFormat, username, password, game.ID, Uri.encode(currentMessage.Text));
		String res = GetUrl(getString);
		// An empty reply is treated like a connection failure.
		if (res.equals("") || InternetErrorDetected == true)
		{
			sendErrorMessage = "Oops, the server seems to be down.  Please check your internet connection and try again.  If the problem persists, please contact us to let us know!";
			runOnUiThread(ShowSendError);	
			return;
		}
		else if (res.equals("<Success />") == false)
		{
			sendErrorMessage = "Oops, there was an error submitting this message.";
			runOnUiThread(ShowSendError);	
			return;
		}
		
		// The message list is changed on this thread, and the view is added later on the UI
		// thread.
		game.Messages.add(currentMessage);
		game.LastMessageViewedIndex = game.Messages.size() - 1;
		currentNewMessageView = new MessageView(this, currentMessage);
		BrilaRiaStartup.SaveGameToStorage(getApplicationContext(), game);
					
		runOnUiThread(SendMessageCompletedSuccessRunnable);		
	}	
	
	String sendErrorMessage;
	
	/**
	 * Shows the error overlay but leaves the inputs disabled; they are released when the user
	 * accepts it.
	 */
	private Runnable ShowSendError = new Runnable() {			
		@Override
		public void run() {
			errorMessageTextView.setText(sendErrorMessage);
			errorView.setVisibility(View.VISIBLE);
		}};

	/**
	 * Adds only the one view built for the sent message instead of redrawing the whole list.
	 */
	private Runnable SendMessageCompletedSuccessRunnable = new Runnable() {			
		@Override
		public void run() {
			chatMessagesLayout.addView(currentNewMessageView);
			SendMessageCompleted();
		}};
		
	/**
	 * Resets every piece of send state set in SendMessage. It is reached from success, from empty
	 * text and from accepting an error.
	 */
	private void SendMessageCompleted()
	{
		isSendingMessage = false;
		sendingProgressView.setVisibility(View.GONE);
		chatSendButton.setEnabled(true);
		messageEditText.setText("");
		messageEditText.setEnabled(true);
		chatScrollView.post(new Runnable() { 
		    public void run() { 
		    	chatScrollView.fullScroll(ScrollView.FOCUS_DOWN); } 
		    });
	}
	
	/**
	 * Same blocking read as in the password screen: 50-byte chunks until -1 and the default
	 * charset, with "" returned and InternetErrorDetected set on any exception.
	 */
	private String GetUrl(String urlStr)
	{
		String strRet = "";
		
		try {
			URL url;
			URLConnection urlConn;
			InputStream is;
			BufferedInputStream buf;
			url = new URL(urlStr);
			urlConn = url.openConnection();
			is = urlConn.getInputStream();
			buf = new BufferedInputStream(is);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] tempBuffer = new byte[50];
			for (;;) {
				int bytesRead = buf.read(tempBuffer, 0, 50);
				if (bytesRead == -1) {
					break;
				}
				baos.write(tempBuffer, 0, bytesRead);
			}
			buf.close();
			InternetErrorDetected = false;
			strRet = new String(baos.toByteArray());
			} catch (Exception e) {
				InternetErrorDetected = true;
			}

		return strRet;		
	}		
}
