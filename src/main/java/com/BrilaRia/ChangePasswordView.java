/*
 * Lets the user set a new password. The two entry fields are checked on the UI thread and the new
 * password is hashed. A background thread then sends the username, the stored old hash and the new
 * hash to the server as query parameters. Only a "<Success />" reply stores the new hash under
 * "password" in SettingsDatabase. Every outcome returns to the UI thread through either the error
 * label or a success dialog, and both re-enable the inputs; username, the two hashes and
 * changePasswordErrorMessage carry state between the UI thread and the worker.
 */
package com.BrilaRia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class ChangePasswordView extends Activity {
	
	/**
	 * Filled in order with username, old hash, new hash and the current time in milliseconds, so
	 * every request URL differs in its last parameter.
	 */
	static String ChangePasswordRestFormat = "http://www.wordgame-server.example/brilaria/methods/setnewpassword.php?user=%s&pass=%s&newpass=%s&cache=%s";
	EditText passwordEditText;
	EditText passwordAgainEditText;
	Button changePasswordButton;
	TextView errorFeedbackTextView;
	String newPasswordHash;
	String oldPasswordHash;
	/**
	 * Set by GetUrl: true when the last request threw, false when it read a full reply;
	 * DoChangePassword reads it right after the call on the same worker thread.
	 */
	boolean InternetErrorDetected;
	ProgressBar progressBar;
	TextView progressFeedback;
	String username;
	Runnable changePasswordRunnable;
	
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.changepasswordview);
	    errorFeedbackTextView = (TextView)findViewById(R.id.errorfeedback);
	    progressBar = (ProgressBar)findViewById(R.id.progressBar);
	    progressFeedback = (TextView)findViewById(R.id.progressFeedback);
	    
	    changePasswordButton = (Button)findViewById(R.id.changePasswordButton);
	    changePasswordButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangePassword();
			}});
	    
	    passwordEditText = (EditText)findViewById(R.id.password);
	    passwordEditText.setNextFocusDownId(R.id.passwordagain);	    
	    passwordAgainEditText = (EditText)findViewById(R.id.passwordagain);
	    passwordAgainEditText.setNextFocusDownId(R.id.changePasswordButton);
	    passwordAgainEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				ChangePassword();
				return true;
			}	    	
	    });
	}
	
	public void OnCloseButtonPressed(View v) {
		super.onBackPressed();
	}
	
	/**
	 * Called from both the button and the keyboard action. Inputs are disabled first so a second
	 * submit cannot start while one is pending, and each validation failure goes through
	 * ShowError, which enables them again.
	 */
	public void ChangePassword()
	{	
		InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
		
		passwordEditText.setEnabled(false);
		passwordAgainEditText.setEnabled(false);
		changePasswordButton.setEnabled(false);
		
		// Clears any message left over from an earlier attempt.
		errorFeedbackTextView.setVisibility(View.INVISIBLE);
		
		String password = passwordEditText.getText().toString();
		if (password.length() == 0)
		{
			ShowError("Oops, your password can not be empty.");
			return;
		}
		
		String password2 = passwordAgainEditText.getText().toString();
		// Exact, case-sensitive comparison: "abc" and "abc " differ and are rejected.
		if (!password2.equals(password))
		{
			ShowError("Oops, your desired password needs to be identically entered twice.");
			return;
		}
		
		// Only the MD5.hash result is kept in a field; the plain text stays local to this method.
		this.newPasswordHash = MD5.hash(password);
		
		AsyncChangePassword();
	}
	
	/**
	 * Shared end state for failure and success: inputs are usable again and the progress widgets
	 * are hidden.
	 */
	public void ResetAllFieldsToEnabled()
	{
		passwordEditText.setEnabled(true);
		passwordAgainEditText.setEnabled(true);
		changePasswordButton.setEnabled(true);
		progressBar.setVisibility(View.INVISIBLE);
		progressFeedback.setVisibility(View.INVISIBLE);
	}
	
	public void ShowError(String errMsg)
	{
		errorFeedbackTextView.setText(errMsg);
		errorFeedbackTextView.setVisibility(View.VISIBLE);
		ResetAllFieldsToEnabled();
	}
	
	/**
	 * Lets the worker show an error: it writes changePasswordErrorMessage first, then posts this
	 * so ShowError touches the views on the UI thread.
	 */
	private Runnable showErrorWithMessage = new Runnable() {
		@Override
		public void run() {
			ShowError(changePasswordErrorMessage);
		}
	};
	String changePasswordErrorMessage;	
	
	/**
	 * Runs on the UI thread. The stored credentials are read here before the worker starts, so the
	 * worker only reads the username and oldPasswordHash fields.
	 */
	public void AsyncChangePassword()
	{
		SettingsDatabase db = new SettingsDatabase(ChangePasswordView.this);
		db.open();
		username = db.getSetting("username");
		oldPasswordHash = db.getSetting("password");
		db.close();
		
		changePasswordRunnable = new Runnable() {
			@Override
			public void run() {
				DoChangePassword();
			}
		};
	    Thread thread =  new Thread(null, changePasswordRunnable, "ChangePasswordBackground");
	    thread.start();		
	}
	
	/**
	 * Runs on the worker thread. The reply is compared as a whole string, and any reply other than
	 * the three known tags falls through to the generic failure at the end.
	 */
	public void DoChangePassword()
	{	
		Date d = new Date();
		long time = d.getTime();
		
		String getString = String.format(ChangePasswordRestFormat, username, oldPasswordHash, newPasswordHash, time);
		String res = GetUrl(getString);
		// An empty body counts as a network failure even when the request itself did not throw.
		if (res.equals("") || InternetErrorDetected == true)
		{
			changePasswordErrorMessage = "Oops, network connection failed.  Please check your internet connection and try again.";
			runOnUiThread(showErrorWithMessage);
			return;
		}
		
		if (res.equals("<Success />"))
		{
			// Successfully set new password on server:
			
			SettingsDatabase db = new SettingsDatabase(ChangePasswordView.this);
			// The locally stored hash is replaced only after the server confirms, so it stays in
			// step with the server's record.
			db.open();
			db.putSetting("password", newPasswordHash);
			db.close();
			
			runOnUiThread(ShowPasswordChangedSuccessRunnable);
			return;
		}
		
		if (res.equals("<PasswordError />") == true)
		{
			// Returned password did not match username on server: 
			changePasswordErrorMessage = "Oops, your current password did not match your username";
			runOnUiThread(showErrorWithMessage);
			return;
		}
		
		if (res.equals("<PasswordUpdateError />") == true)
		{
			// Failed to update your record with your desired password:
			changePasswordErrorMessage = "Oops, we failed to update your password.";
			runOnUiThread(showErrorWithMessage);
			return;
		}
		
		changePasswordErrorMessage = "Oops, we failed to update your password.";
		runOnUiThread(showErrorWithMessage);
		return;
	}
	
	private Runnable ShowPasswordChangedSuccessRunnable = new Runnable() {
		@Override
		public void run() {
			ShowPasswordChangedSuccess();
		}};
	
	/**
	 * Runs on the UI thread. The Ok button only dismisses the dialog, and the activity stays open.
	 */
	private void ShowPasswordChangedSuccess()
	{
		ResetAllFieldsToEnabled();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordView.this);
		builder.setTitle("Success!");
		builder.setMessage("Your password has been updated");
		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int id) {
		       }
		   });
		builder.show();
	}
	
	/**
	 * Blocking GET that reads the whole body in 50-byte chunks until read returns -1, then decodes
	 * it with the platform default charset. Any exception leaves the result "" and sets
	 * InternetErrorDetected, so callers check both.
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
