/*
 * Accepts a promo code from the user. When the text matches one fixed code and the current time
 * falls inside a fixed promo window (IsAppTurboPromoActive), it stores a flag in the settings
 * database and shows a success message; otherwise it shows an error. Pressing the button and any
 * editor action on the field both lead to SubmitPromoCode.
 */
package com.BrilaRia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

public class EnterPromoCodeView extends Activity {
	EditText promoCodeEditText;
	TextView errorFeedbackTextView, successMessageView;
	Button submitPromoCodeButton;
	
	
	 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enterpromocode);
        
        errorFeedbackTextView = (TextView) findViewById(R.id.enterPromoCodeErrorfeedback);
        
        submitPromoCodeButton = (Button) findViewById(R.id.enterPromoCodeButton);
        submitPromoCodeButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View arg0) {
        		SubmitPromoCode();
        	}
        });
        
    	promoCodeEditText = (EditText) findViewById(R.id.promoCode);
    	promoCodeEditText.setNextFocusDownId(R.id.enterPromoCodeButton);
    	promoCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        // Every editor action submits, whatever its actionId, and returning true marks it as
        // handled.
        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        		SubmitPromoCode();
	        		return true;
	        }
	    });
    	successMessageView = (TextView) findViewById(R.id.enterPromoCodeSuccessMessage);
        
        
    }
    
    public void SubmitPromoCode() {
    	InputMethodManager inputManager = (InputMethodManager) 
	        getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputManager.hideSoftInputFromWindow(promoCodeEditText.getWindowToken(), 0);

    	//if the activated app-of-the-day promo is active and the correct promo code has been entered
		
        if (promoCodeEditText.getText().toString().equals("appoftheday")
        		&& IsAppTurboPromoActive()) {
        	errorFeedbackTextView.setVisibility(View.INVISIBLE);
            
        	SettingsDatabase settingsDatabase = new SettingsDatabase(this);
            settingsDatabase.open();
            // The flag is stored as the string "1" under its settings key; the database is opened
            // and closed around this one write.
            settingsDatabase.putSetting("appofthedaypromo", "1");
            settingsDatabase.close();
            
            successMessageView.setVisibility(View.VISIBLE);
		}
        else {
            // On failure the success message is hidden, so a failed retry after a success shows
            // only the error.
            errorFeedbackTextView.setText("Sorry, that promo code is not valid.");
            errorFeedbackTextView.setVisibility(View.VISIBLE);
            successMessageView.setVisibility(View.INVISIBLE);
        }
    }
    
    //whether the current time lies within the app-of-the-day promo window
    public static boolean IsAppTurboPromoActive() {
    	// The window's start and end are set field by field in a fixed GMT+2 zone.
    	// Calendar.compareTo compares instants, so the device's own zone doesn't affect the
    	// outcome.
    	Calendar initialAppOfTheDay = Calendar.getInstance(TimeZone.getTimeZone("GMT+2:00"));
    	initialAppOfTheDay.set(Calendar.YEAR, 2013);
    	initialAppOfTheDay.set(Calendar.MONTH, 9);
    	initialAppOfTheDay.set(Calendar.DATE, 10);
    	initialAppOfTheDay.set(Calendar.HOUR_OF_DAY, 17);
    	initialAppOfTheDay.set(Calendar.MINUTE, 0);
    	initialAppOfTheDay.set(Calendar.SECOND, 0);
    	
    	Calendar appOfTheDayCutoff = Calendar.getInstance(TimeZone.getTimeZone("GMT+2:00"));
    	appOfTheDayCutoff.set(Calendar.YEAR, 2013);
    	appOfTheDayCutoff.set(Calendar.MONTH, 9);
    	appOfTheDayCutoff.set(Calendar.DATE, 12);
    	appOfTheDayCutoff.set(Calendar.HOUR_OF_DAY, 19);
    	appOfTheDayCutoff.set(Calendar.MINUTE, 0);
    	appOfTheDayCutoff.set(Calendar.SECOND, 0);
    	
		Calendar currentCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+2:00"));
		// Both comparisons are strict, so a time exactly equal to either bound counts as outside
		// the window.
		if (currentCalendar.compareTo(initialAppOfTheDay) > 0 && currentCalendar.compareTo(appOfTheDayCutoff) < 0)
		{
			return true; 
		}
		else
		{
			return false;
		}
    }
}
