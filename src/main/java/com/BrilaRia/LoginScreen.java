/*
 * Runs the sign-in screen, which toggles between creating an account (the starting mode) and
 * logging in to an existing one. CreateAccountOrLogin validates the form on the UI thread,
 * disables input, and hands the lowercased username and hashed password to a background thread
 * through shared fields. DoLogin or DoCreateAccount then calls the server and classifies the
 * reply. On success it saves the credentials and opens BrilaRiaStartup; otherwise it stores a
 * message in attemptedLoginErrorMessage and posts ShowError to the UI thread. Every error display
 * ends in ResetAllFieldsToEnabled, which re-enables the form for another attempt.
 */
package com.BrilaRia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class LoginScreen extends Activity {
	EditText usernameEditText;
	EditText passwordEditText;
	EditText passwordAgainEditText;
	Button enterButton;
	TextView errorFeedbackTextView;
	
	/**
	 * Refers to the same view as the local alreadyAccountTextView in onCreate, since both are
	 * looked up by R.id.alreadyAccount; its text changes to offer the opposite mode.
	 */
	TextView loginAccountTextView;
	static String VerifyLoginRestFormat = "http://www.brilaria.example/brilaria/methods/verify.php?user=%s&pass=%s&cache=%s";
	
	static String CreateAccountRestFormat = "http://www.brilaria.example/brilaria/methods/createaccount.php?user=%s&pass=%s&cache=%s";
	
	//UI that must be toggled based on whether we are logging in or creating an account
	TextView createUsernameTitle;
    TextView directionsTextView;
    TextView passwordAgainPromptTextView;
    
    /**
     * False means the create-account form is showing; the mode link flips it, and the
     * already-registered dialog forces it to true.
     */
    boolean isLoginViewVisible = false;
    
    String attemptedLoginErrorMessage; //set on the background thread, shown on the UI thread
    /**
     * Written on the UI thread just before each background thread starts; read by that thread to
     * build the request and save credentials, and by the already-registered dialog.
     */
    String currentAttemptedUsername;
    String currentAttemptedMD5Password;
    ProgressBar progressBar;
    TextView progressFeedback;
    
    /**
     * Set by GetUrl on every call: true after an exception, false after a full read of the reply.
     */
    boolean InternetErrorDetected;
    
    Runnable createAccountRunnable;
    Runnable loginRunnable;
    
    private Runnable ShowLoginOrAccountCreationError = new Runnable(){
	    public void run(){
	    	ShowError();
	    }
	};
	
	/**
	 * Set by DoCreateAccount when the username is taken, and consumed by the next ShowError call,
	 * which then offers to switch to log-in.
	 */
	private boolean UsernameAlreadyRegistered = false;
 
   @Override
   public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginscreen);
        
        createUsernameTitle = (TextView)findViewById(R.id.createUsernameTitle);
        directionsTextView = (TextView)findViewById(R.id.directions);
        errorFeedbackTextView = (TextView)findViewById(R.id.errorfeedback);
        usernameEditText = (EditText)findViewById(R.id.username);
        usernameEditText.setNextFocusDownId(R.id.password);
        passwordAgainPromptTextView = (TextView)findViewById(R.id.passwordagainprompt);
        
        loginAccountTextView = (TextView)findViewById(R.id.alreadyAccount);
        
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressFeedback = (TextView)findViewById(R.id.progressFeedback);
        
        enterButton = (Button)findViewById(R.id.enterButton);
        enterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Perform action on click
				CreateAccountOrLogin();
			}
		});
        
        
        passwordEditText = (EditText)findViewById(R.id.password);
        passwordEditText.setNextFocusDownId(R.id.passwordagain);
        // In log-in mode the password is the last field, so its editor action submits; in create
        // mode, returning false leaves the action to the default handling, which moves focus on.
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {        
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {           
                       
                if(isLoginViewVisible)
                {
                	CreateAccountOrLogin();
                	return true; //consummed
                }
                else
                {
                	return false;
                }
            }
        });
                
        passwordAgainEditText = (EditText)findViewById(R.id.passwordagain);
        passwordAgainEditText.setNextFocusDownId(R.id.enterButton);
        // The confirmation field is visible only in create mode and is the last field there, so
        // any editor action submits.
        passwordAgainEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {        
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {           
                CreateAccountOrLogin();
                return true;//consummed
            }
        });
        
        TextView alreadyAccountTextView = (TextView)findViewById(R.id.alreadyAccount);
    	alreadyAccountTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap swaps the title, directions, link text and the password key's IME
				// action, and shows or hides the confirmation field with GONE so it takes no
				// space. It then flips the mode flag.
				if(isLoginViewVisible)
				{ //SHOW CREATE ACCOUNT VIEW
					createUsernameTitle.setText("Create a Username");
					directionsTextView.setText("In order to play Words By Post, you will need to create a username and password");
					loginAccountTextView.setText(R.string.already_have_account);
					passwordEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
					
					passwordAgainEditText.setVisibility(EditText.VISIBLE);
					passwordAgainPromptTextView.setVisibility(TextView.VISIBLE);
				}
				else
				{
					createUsernameTitle.setText("Log In");
					directionsTextView.setText("Enter your existing username and password below to log in.");
					loginAccountTextView.setText(R.string.create_an_account);
					passwordEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
					
					passwordAgainEditText.setVisibility(EditText.GONE);
					passwordAgainPromptTextView.setVisibility(TextView.GONE);
				}
				
				isLoginViewVisible = !isLoginViewVisible;
			}
		});
   }
    
    public void CreateAccountOrLogin()
    {
        // Hides the keyboard and disables every input before validating, so each early return
        // below goes through ShowError, which re-enables them.
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(usernameEditText.getWindowToken(), 0);
        
    	usernameEditText.setEnabled(false);
    	passwordEditText.setEnabled(false);
    	passwordAgainEditText.setEnabled(false);
    	enterButton.setEnabled(false);
    	loginAccountTextView.setEnabled(false);
    	
    	errorFeedbackTextView.setVisibility(TextView.INVISIBLE);
    	
    	// Lowercasing happens before the character check, so capitals are accepted and written
    	// back into the field in lowercase; for example, "Bob7" becomes "bob7".
    	String username = usernameEditText.getText().toString().toLowerCase();
    	
    	usernameEditText.setText(username);
    	
    	if(username == null || username.length() == 0)
    	{
    		ShowError("Oops, you need to first enter a username.");
    		return;
    	}
    	
    	for(int i = 0; i < username.length(); i++)
        {
        	char nextCharacter = username.charAt(i);
        	// Only a to z and 0 to 9 pass; a space, an underscore or an accented letter rejects
        	// the whole name.
        	if(!((nextCharacter >= 'a' && nextCharacter <= 'z') ||
        			(nextCharacter >= '0' && nextCharacter <= '9'))  )
        	{
        		ShowError("Oops, your username can only contain letters and numbers.");
        		return;
        	}
        }
        //check for illegal character
        
        String password = passwordEditText.getText().toString();
        
        if(password.length() == 0)
        {
        	ShowError("Oops, your password can not be empty.");
    		return;
        }
    	
    	if(isLoginViewVisible)
    	{
    		progressFeedback.setText("Logging in...");
    		progressBar.setVisibility(ProgressBar.VISIBLE);
    		progressFeedback.setVisibility(TextView.VISIBLE);
    		
    		// Only the value from MD5.hash leaves this method; the typed password is never stored
    		// in a field.
    		AsyncLogin(username, MD5.hash(password));
    	}
    	else
    	{
    		progressFeedback.setText("Creating an account...");
    		progressBar.setVisibility(ProgressBar.VISIBLE);
    		progressFeedback.setVisibility(TextView.VISIBLE);
    		
    		// The confirmation is compared only after the progress indicator is shown; on a
    		// mismatch, ShowError hides it again through ResetAllFieldsToEnabled.
    		String passwordConfirm = passwordAgainEditText.getText().toString();
    		if(!passwordConfirm.equals(password))
    		{
    			ShowError("Oops, your desired password needs to be identically entered twice.");
    			return;
    		}

    		AsyncCreateAccount(username, MD5.hash(password));
    	}
    }
    
    /**
     * Undoes the disabling done by CreateAccountOrLogin and hides the progress indicator;
     * ShowError(String) calls it at the end of every error display.
     */
    public void ResetAllFieldsToEnabled()
    {
    	usernameEditText.setEnabled(true);
    	passwordEditText.setEnabled(true);
    	passwordAgainEditText.setEnabled(true);
    	enterButton.setEnabled(true);
    	loginAccountTextView.setEnabled(true);
    	
    	progressBar.setVisibility(ProgressBar.INVISIBLE);
    	progressFeedback.setVisibility(TextView.INVISIBLE);
    }
    
    /**
     * Reads attemptedLoginErrorMessage, which each background path assigns before posting
     * ShowLoginOrAccountCreationError, so the message is already in place when this runs.
     */
    public void ShowError()
    {
    	ShowError(attemptedLoginErrorMessage);
    	
    }
    
    public void ShowError(String ErrorMessage)
    {
    	// The flag is cleared before the dialog opens, so the offer appears once per
    	// taken-username reply and not on later unrelated errors.
    	if(UsernameAlreadyRegistered)
    	{
    		UsernameAlreadyRegistered = false;
    		ShowUserThatTheyCanLogInWithTheUsername();
    	}

    	errorFeedbackTextView.setText(ErrorMessage);
    	errorFeedbackTextView.setVisibility(TextView.VISIBLE);
    	ResetAllFieldsToEnabled();
    }
    
    public void AsyncCreateAccount(String Username, String MD5Password)
    {
    	// The attempt is copied into fields because the background runnable takes no arguments;
    	// the disabled form prevents a second submission from overwriting them until a result
    	// comes back.
    	currentAttemptedUsername = Username;
    	currentAttemptedMD5Password = MD5Password;

		//we will make our next attempt asynchronously!
    	createAccountRunnable = new Runnable(){
    		public void run() {
    			DoCreateAccount();
    		}
    	};
	    Thread thread =  new Thread(null, createAccountRunnable,"CreateAccountBackground");
	    thread.start();
    }
    
    public void AsyncLogin(String Username, String MD5Password)
    {
    	currentAttemptedUsername = Username;
    	currentAttemptedMD5Password = MD5Password;

		//we will make our next attempt asynchronously!
    	loginRunnable = new Runnable(){
    		public void run() {
    			DoLogin();
    		}
    	};
	    Thread thread =  new Thread(null, loginRunnable,"LoginBackground");
	    thread.start();
    }
    
    
    /**
     * Runs on a background thread; the time in milliseconds fills the cache parameter so each
     * request URL differs.
     */
    public void DoCreateAccount(){
		String CreateAccountStartupUrl = null;
		String CreatedAccountValueResult = null;

		Date utilDate = new Date();
		long currentMilliseconds = utilDate.getTime();
		CreateAccountStartupUrl = String.format(CreateAccountRestFormat, currentAttemptedUsername, currentAttemptedMD5Password, currentMilliseconds);
		
		CreatedAccountValueResult = GetUrl(CreateAccountStartupUrl);
		
		// GetUrl returns an empty string on failure, and an empty reply from the server is treated
		// the same way, as a server-down message.
		if(!CreatedAccountValueResult.equals("") && !InternetErrorDetected)
        {
			
			// Replies are matched exactly, so any extra whitespace around "<Success />" falls
			// through to the generic failure message.
			if(CreatedAccountValueResult.equals("<Success />"))
			{
				// On success, the username and hashed password are saved under keys that other
				// screens read, such as "username" in LeaderboardView, before this screen is left.
				SettingsDatabase db = new SettingsDatabase(this);
				db.open();
				db.putSetting("username", currentAttemptedUsername);
				db.putSetting("password", currentAttemptedMD5Password);
			
				db.close();
				
				GotoMainView();
			}
			else if(CreatedAccountValueResult.equals("<UsernameAlreadyTaken />"))
			{
				UsernameAlreadyRegistered = true;
				attemptedLoginErrorMessage = "Sorry, that username is already taken.  Try another.";
				runOnUiThread(ShowLoginOrAccountCreationError);
			}
			else if(CreatedAccountValueResult.startsWith("<ErrorMessage"))
			{
				// Adding 14 skips the 13-character "<ErrorMessage" plus one more character, and
				// the message runs to the next "<". For a reply "<ErrorMessage>Disk
				// full</ErrorMessage>", that gives substring(14, 23), which is "Disk full".
				int index = CreatedAccountValueResult.indexOf("<ErrorMessage") + 14;
				attemptedLoginErrorMessage = CreatedAccountValueResult.substring(index, CreatedAccountValueResult.indexOf("<", index));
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
     * Mirrors DoCreateAccount for the verify request, with separate messages for an unknown
     * username and a wrong password; an unknown username does not set UsernameAlreadyRegistered,
     * so no dialog appears.
     */
    public void DoLogin()
	{
		String VerifyLoginStartupUrl = null;
		String VerifyLoginValueResult = null;

		Date utilDate = new Date();
		long currentMilliseconds = utilDate.getTime();
		VerifyLoginStartupUrl = String.format(VerifyLoginRestFormat, currentAttemptedUsername, currentAttemptedMD5Password, currentMilliseconds);
		
		VerifyLoginValueResult = GetUrl(VerifyLoginStartupUrl);
		
		if(!VerifyLoginValueResult.equals("") && !InternetErrorDetected)
        {
			
			if(VerifyLoginValueResult.equals("<Success />"))
			{
				SettingsDatabase db = new SettingsDatabase(this);
				db.open();
				db.putSetting("username", currentAttemptedUsername);
				db.putSetting("password", currentAttemptedMD5Password);
				
				db.close();
				
				GotoMainView();
			}
			else if(VerifyLoginValueResult.equals("<UnknownUsername />"))
			{
				// The form stays in log-in mode after this message; the user must tap the link to
				// create an account.
				attemptedLoginErrorMessage = "Sorry, that username has not yet been registered.  If you need to create an account, tap the link at the bottom of this page.";
				runOnUiThread(ShowLoginOrAccountCreationError);
			}
			else if(VerifyLoginValueResult.equals("<PasswordError />"))
			{
				attemptedLoginErrorMessage = "Oops, your password did not match your username. Please try again.";
				runOnUiThread(ShowLoginOrAccountCreationError);
			}
			else if(VerifyLoginValueResult.startsWith("<ErrorMessage"))
			{
				int index = VerifyLoginValueResult.indexOf("<ErrorMessage") + 14;
				attemptedLoginErrorMessage = VerifyLoginValueResult.substring(index, VerifyLoginValueResult.indexOf("<", index));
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
     * Starts BrilaRiaStartup and finishes this activity so the back key does not return to the
     * sign-in form.
     */
    public void GotoMainView()
	{
		Intent myIntent = new Intent(this, BrilaRiaStartup.class);
		this.startActivity(myIntent);
		finish();
	}
    
    /**
     * Matches LeaderboardView's GetUrl: it reads the body in 50-byte chunks and decodes it with
     * the platform default charset. On any exception it returns an empty string with the flag set.
     */
    private String GetUrl(String url)
	{
		try{
			URLConnection urlConnection = new URL(url).openConnection();
			InputStream is = urlConnection.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] byteChunk = new byte[50];
			int n;

			while ((n = bis.read(byteChunk, 0, byteChunk.length)) != -1) {
			    baos.write(byteChunk, 0, n);
			}
			
			bis.close();
			InternetErrorDetected = false;
			
			return new String(baos.toByteArray());
		}
		catch(Exception e)
        {
        	InternetErrorDetected = true;
        	return "";
        }
	}
    
    /**
     * Vibrates for 250 milliseconds and offers to switch to log-in mode. OK applies the same
     * changes as the mode link but sets the flag to true outright rather than flipping it, and
     * Cancel just closes the dialog.
     */
    private void ShowUserThatTheyCanLogInWithTheUsername()
    {
    	AlertDialog.Builder info = new AlertDialog.Builder(this);
    	info.setTitle("Username "+ currentAttemptedUsername + " already registered");
		info.setMessage("That username is already registered. Are you " + currentAttemptedUsername + "?  Click OK to log in as " + currentAttemptedUsername + ":");
		info.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface info, int whichButton) {
				//switch the form to the log in view
				errorFeedbackTextView.setText("");
				errorFeedbackTextView.setVisibility(TextView.GONE);
            	
				createUsernameTitle.setText("Log In");
				directionsTextView.setText("Enter your existing username and password below to log in.");
				loginAccountTextView.setText(R.string.create_an_account);
				passwordEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
				
				passwordAgainEditText.setVisibility(EditText.GONE);
				passwordAgainPromptTextView.setVisibility(TextView.GONE);
				
				isLoginViewVisible = true;
        	}
        });
		info.setNegativeButton("Cancel", null);
		
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(250);
		info.show();
    }
}
