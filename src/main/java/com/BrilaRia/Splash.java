/*
 * Shows the splash layout for a fixed delay, then opens one of two screens based on the
 * credentials stored in SettingsDatabase. Both delayed branches start their screen and finish this
 * one: BrilaRiaStartup when username and password are both non-empty, LoginScreen otherwise.
 */
package com.BrilaRia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class Splash extends Activity
{
    /**
     * Delay in milliseconds passed to postDelayed, so each branch waits one second before
     * switching screens.
     */
    private final int SPLASH_DISPLAY_LENGHT = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashview);

        SettingsDatabase settingsDB = new SettingsDatabase(this);
        settingsDB.open();
        String username = settingsDB.getSetting("username");
        String password = settingsDB.getSetting("password");
        settingsDB.close();

        // Both values must be non-null, since length() is called on them directly; a single empty
        // value is enough to route to the login screen.
        if (username.length() != 0 && password.length() != 0)
        {
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    Intent wbpIntent = new Intent(Splash.this, BrilaRiaStartup.class);
                    Splash.this.startActivity(wbpIntent);
                    // Finishing removes the splash from the back stack, so pressing back in the
                    // next screen does not return here.
                    Splash.this.finish();
                }
            }, SPLASH_DISPLAY_LENGHT);
        }
        else
        {
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    Intent wbpIntent = new Intent(Splash.this, LoginScreen.class);
                    Splash.this.startActivity(wbpIntent);
                    Splash.this.finish();
                }
            }, SPLASH_DISPLAY_LENGHT);
        }
    }
}
