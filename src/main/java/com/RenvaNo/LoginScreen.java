/*
 * A sign-in screen that switches between a create-account form and a log-in form.
 * CreateAccountOrLogin runs on the UI thread: it disables the controls, checks the username and
 * password, and passes the value returned by MD5.hash to AsyncCreateAccount or AsyncLogin. Those
 * methods store the attempt in fields and start a background thread. That thread calls the server,
 * compares the reply with fixed tags and either saves the credentials and opens BrilaRiaStartup,
 * or stores a message and posts a runnable that shows it and re-enables the form.
 */
package com.RenvaNo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import org.apache.http.util.ByteArrayBuffer;

public class LoginScreen extends Activity {
	
	EditText usernameEditText;
	EditText passwordEditText;
	EditText passwordAgainEditText;
	TextView passwordAgainPromptTextView;
	Button enterButton;
	TextView loginAccountTextView;
	TextView progressFeedback;
	ProgressBar progressBar;
	TextView errorFeedbackTextView;
	TextView createUsernameTitle;
	TextView directionsTextView;
	/**
	 * False (the start state) means the create-account form with both password fields. True means
	 * the log-in form, where the second password field is hidden.
	 */
	boolean isLoginViewVisible = false;
	
	/**
	 * The three %s slots are filled with the username, the hashed password and the current time in
	 * milliseconds.
	 */
	static String VerifyLoginRestFormat = "http://www.brilaria.example/brilaria/methods/verify.php?user=%s&pass=%s&cache=%s";
	static String CreateAccountRestFormat = "http://www.brilaria.example/brilaria/methods/createaccount.php?user=%s&pass=%s&cache=%s";
	/**
	 * Written by GetUrl on the background thread and read right after it returns on that same
	 * thread.
	 */
	boolean InternetErrorDetected;
	
	//These need to be available in case the ShowError runnable is executed
	String currentAttemptedUsername;
	String currentAttemptedMD5Password;
	/**
	 * Set on the background thread just before ShowLoginOrAccountCreationError is posted. The
	 * no-argument ShowError reads it on the UI thread.
	 */
	String attemptedLoginErrorMessage;
	
	Runnable loginRunnable;
	Runnable createAccountRunnable;
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.loginscreen);
        
        createUsernameTitle = (TextView) findViewById(R.id.createUsernameTitle);
        directionsTextView = (TextView) findViewById(R.id.directions);
        errorFeedbackTextView = (TextView) findViewById(R.id.errorfeedback);
        usernameEditText = (EditText) findViewById(R.id.username);
        // Together with the next-focus settings below, this gives the order username, password,
        // password again, enter button.
        usernameEditText.setNextFocusDownId(R.id.password);
        passwordAgainPromptTextView = (TextView)findViewById(R.id.passwordagainprompt);
        loginAccountTextView = (TextView)findViewById(R.id.alreadyAccount);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressFeedback = (TextView) findViewById(R.id.progressFeedback);
        
        enterButton = (Button) findViewById(R.id.enterButton);
        enterButton.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		CreateAccountOrLogin();
        	}
        });
        
        passwordEditText = (EditText) findViewById(R.id.password);
        passwordEditText.setNextFocusDownId(R.id.passwordagain);
        // In log-in mode the password field's editor action submits the form. In create mode it
        // returns false, so the default next-field action set through IME_ACTION_NEXT applies.
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
            	boolean handled = false;
            	if (isLoginViewVisible)
            	{
            		CreateAccountOrLogin();
            		handled = true;
            	}
            	return handled;
            }
        });
        
        passwordAgainEditText = (EditText) findViewById(R.id.passwordagain);
        passwordAgainEditText.setNextFocusDownId(R.id.enterButton);
        // The second password field exists only in create mode, so any editor action on it
        // submits.
        passwordAgainEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
            	CreateAccountOrLogin();
                return true;
            }
        });
        
        TextView alreadyHaveAccountTextView = (TextView)findViewById(R.id.alreadyAccount);
        // The flag is flipped only at the end, so each branch tests the old mode. Starting from
        // false, the else branch runs: it shows "Log In", hides the second password field and sets
        // the flag to true.
        alreadyHaveAccountTextView.setOnClickListener(new TextView.OnClickListener() {
        	public void onClick(View v) {
        		if (isLoginViewVisible)
        		{
        			createUsernameTitle.setText("Create a Username");
        			directionsTextView.setText("In order to play Words By Post, you will need to create a username and password");
        			loginAccountTextView.setText(R.string.already_have_account);
        			passwordEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        			passwordAgainEditText.setVisibility(View.VISIBLE);
        			passwordAgainPromptTextView.setVisibility(View.VISIBLE);
        		}
        		else
        		{
        			createUsernameTitle.setText("Log In");
        			directionsTextView.setText("Enter your existing username and password below to log in.");
        			loginAccountTextView.setText(R.string.create_an_account);
        			passwordEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
        			passwordAgainEditText.setVisibility(View.GONE);
        			passwordAgainPromptTextView.setVisibility(View.GONE);
        		}
        		isLoginViewVisible = !isLoginViewVisible;
        	}
        });
    }
    
    /**
     * The controls are disabled before any checks. Every failing check therefore returns through
     * ShowError, which enables them again. Only a request that passes all checks leaves them
     * disabled until the background thread reports back.
     */
    public void CreateAccountOrLogin()
    {
    	//Turn off all controls so that they can't be pressed during login/account creation
    	InputMethodManager imm = (InputMethodManager)getSystemService(
			Context.INPUT_METHOD_SERVICE);

    	// Hide the keyboard
    	imm.hideSoftInputFromWindow(usernameEditText.getWindowToken(), 0);
    	
    	usernameEditText.setEnabled(false);
        passwordEditText.setEnabled(false);
        passwordAgainEditText.setEnabled(false);
        enterButton.setEnabled(false);
        loginAccountTextView.setEnabled(false);
        errorFeedbackTextView.setVisibility(View.INVISIBLE);
        
        String username = usernameEditText.getText().toString();
        // The username is lower-cased and written back into the field, so the user sees the exact
        // name that is sent and stored.
        username = username.toLowerCase();
        usernameEditText.setText(username);
    	// This must come before the character loop, which would accept an empty name because it
    	// has no characters to reject.
    	if (username == null || username.length() == 0){
    		ShowError("Oops, you need to first enter a username.");
    		return;
    	}
    	//Valid characters are all letters and numbers
    	for (int ii = 0; ii < username.length(); ii++)
    	{
    		char curChar = username.charAt(ii);
    		// Because of the earlier lower-casing, only a–z and 0–9 pass. For example, "Bob_1"
    		// becomes "bob_1" and is rejected at '_'.
    		if (
    			!(curChar >= 'a' && curChar <= 'z') &&
    			!(curChar >= '0' && curChar <= '9')	)
    		{
    			ShowError("Oops, your username can only contain letters and numbers.");
        		return;
    		}
    	}
    	
    	String password = passwordEditText.getText().toString();
    	// The password is checked only for emptiness; any characters are allowed.
    	if (password.length() == 0)
    	{
    		ShowError("Oops, your password can not be empty.");
    		return;
    	}
    	
    	// Log-in mode skips the check that the password was entered twice.
    	if (isLoginViewVisible)
    	{
    		progressFeedback.setText("Logging in...");
    		progressBar.setVisibility(View.VISIBLE);
    		progressFeedback.setVisibility(View.VISIBLE);
        	AsyncLogin(username, MD5.hash(password));
        }
        else
        {
        	//Now with the basic tests passed, declare our intent
        	progressFeedback.setText("Creating an account...");
		    progressBar.setVisibility(View.VISIBLE);
        	progressFeedback.setVisibility(View.VISIBLE);
        	
        	//User also needs to input password again
        	String passwordAgain = passwordAgainEditText.getText().toString();
        	// The progress views are already visible at this point. ShowError hides them again
        	// through ResetAllFieldsToEnabled.
        	if (!passwordAgain.equals(password))
        	{
        		ShowError("Oops, your desired password needs to be identically entered twice.");
        		return;
        	}
        	
        	AsyncCreateAccount(username, MD5.hash(password));
        }
    }
    
    /**
     * Undoes the disabling done in CreateAccountOrLogin and hides the progress views. The error
     * text is left as it is.
     */
    public void ResetAllFieldsToEnabled()
    {
    	usernameEditText.setEnabled(true);
        passwordEditText.setEnabled(true);
        passwordAgainEditText.setEnabled(true);
        enterButton.setEnabled(true);
        loginAccountTextView.setEnabled(true);
    	progressBar.setVisibility(View.INVISIBLE);
    	progressFeedback.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Takes no argument so that a posted runnable can show the message the background thread
     * stored.
     */
    public void ShowError()
    {
    	ShowError(attemptedLoginErrorMessage);
    }
    
    /**
     * This touches views, so the background methods reach it only through runOnUiThread.
     */
    public void ShowError(String errorMessage)
    {
    	errorFeedbackTextView.setText(errorMessage);
    	errorFeedbackTextView.setVisibility(View.VISIBLE);
    	ResetAllFieldsToEnabled();
    }
    
    private Runnable ShowLoginOrAccountCreationError = new Runnable() {
        public void run() {
        	ShowError();
        }
    };
    
    /**
     * The fields are set before the thread starts because DoCreateAccount reads them instead of
     * taking parameters.
     */
    public void AsyncCreateAccount(String username, String password)
	{
    	this.currentAttemptedUsername = username;
	    this.currentAttemptedMD5Password = password;
	    
	    createAccountRunnable = new Runnable() {
            public void run() {
                DoCreateAccount();
            }
        };
        Thread thread = new Thread(null, createAccountRunnable, "CreateAccountBackground");
        thread.start();
	}
    
    /**
     * Same hand-off as AsyncCreateAccount: the fields are set first, then DoLogin reads them on
     * the new thread.
     */
    public void AsyncLogin(String username, String password)
	{
    	this.currentAttemptedUsername = username;
	    this.currentAttemptedMD5Password = password;
	    
	    loginRunnable = new Runnable() {
            public void run() {
                DoLogin();
            }
        };
        Thread thread = new Thread(null, loginRunnable, "LoginBackground");
        thread.start();
	}
    
    /**
     * Runs on the background thread. The reply is compared as a whole string, so only an exact
     * match selects the success or username-taken branch; any other text gets the generic message.
     */
    public void DoCreateAccount()
    {
    	long cacheDate = new Date().getTime();
	    String loginUrl = String.format(CreateAccountRestFormat, currentAttemptedUsername, currentAttemptedMD5Password, cacheDate);
	    
	    String result = GetUrl(loginUrl);
        // An empty body or a failed fetch both give the server-down message.
        if (!result.equals("") && InternetErrorDetected == false)
        {
        	if (result.equals("<Success />"))
        	{
        		//User account created - update the local settings database and go on to main game
        		SettingsDatabase m_settingsDatabase = new SettingsDatabase(LoginScreen.this);
        		m_settingsDatabase.open();
        		// What is saved is the lower-cased username and the hashed password, not the text
        		// typed in the field.
        		m_settingsDatabase.putSetting("username", currentAttemptedUsername);
        		m_settingsDatabase.putSetting("password", currentAttemptedMD5Password);
        		m_settingsDatabase.close();
        		GotoMainView();
        	}
        	else if (result.equals("<UsernameAlreadyTaken />"))
        	{
        		attemptedLoginErrorMessage = "Sorry, that username is already taken.  Try another.";
        		runOnUiThread(ShowLoginOrAccountCreationError);
        	}
        	else
        	{
        		attemptedLoginErrorMessage = "Oops, we were unable to create an account for you.  Please try again.  If the problem persists, please let us know!";
        		runOnUiThread(ShowLoginOrAccountCreationError);
        	}
        }
        else
        {
        	attemptedLoginErrorMessage = "Oops, the server seems to be down.  Please check your internet connection and try again.  If the problem persists, please contact us to let us know!";
        	runOnUiThread(ShowLoginOrAccountCreationError);
        }
    }
    
    /**
     * Runs on the background thread and recognises three exact replies; any other non-empty reply
     * gets the generic log-in message.
     */
    public void DoLogin()
    {
    	long cacheDate = new Date().getTime();
	    String loginUrl = String.format(VerifyLoginRestFormat, currentAttemptedUsername, currentAttemptedMD5Password, cacheDate);
	    
	    String result = GetUrl(loginUrl);
        if (!result.equals("") && InternetErrorDetected == false)
        {
        	if (result.equals("<Success />"))
        	{
        		//User account verified - update the local settings database and go on to main game
        		SettingsDatabase m_settingsDatabase = new SettingsDatabase(LoginScreen.this);
        		m_settingsDatabase.open();
        		m_settingsDatabase.putSetting("username", currentAttemptedUsername);
        		m_settingsDatabase.putSetting("password", currentAttemptedMD5Password);
        		m_settingsDatabase.close();
        		GotoMainView();
        	}
        	else if (result.equals("<UnknownUsername />"))
        	{
        		attemptedLoginErrorMessage = "Sorry, that username has not yet been registered.  If you need to create an account, tap the link at the bottom of this page.";
        		runOnUiThread(ShowLoginOrAccountCreationError);
        	}
        	else if (result.equals("<PasswordError />"))
        	{
        		attemptedLoginErrorMessage = "Oops, your password did not match your username. Please try again.";
        		runOnUiThread(ShowLoginOrAccountCreationError);
        	}
        	else
        	{
        		attemptedLoginErrorMessage = "Oops, we were unable to log you in.";
        		runOnUiThread(ShowLoginOrAccountCreationError);
        	}
        }
        else
        {
        	attemptedLoginErrorMessage = "Oops, the server seems to be down.  Please check your internet connection and try again.  If the problem persists, please contact us to let us know!";
        	runOnUiThread(ShowLoginOrAccountCreationError);
        }
    }
    
    /**
     * finish closes this screen after BrilaRiaStartup is started, so the Back button does not
     * return to it.
     */
    public void GotoMainView()
    {
    	final Intent mainIntent = new Intent(this, BrilaRiaStartup.class);
    	startActivity(mainIntent);
    	finish();
    }
    
    /**
     * Reads the whole response body one byte at a time into a growable buffer that starts at 50
     * bytes. It decodes the bytes with the platform default charset. Any exception returns "" and
     * sets InternetErrorDetected to true.
     */
    private String GetUrl(String url)
	{
		String result = "";
		try
		{
			/* Open a connection to that URL. */
			URL updateURL = new URL(url);
			URLConnection conn = updateURL.openConnection();
			
			/*
			 * Define InputStreams to read from the URLConnection.
			 */
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			
			/*
			 * Read bytes to the Buffer until there is nothing more to read(-1).
			 */
			int current = 0;
			while ((current = bis.read()) != -1) {
				
				baf.append((byte) current);
			}
			
			bis.close();
			InternetErrorDetected = false;
			result = new String(baf.toByteArray());
		}
		catch (Exception e) {
			InternetErrorDetected = true;
		}
		return result;
	}
}
