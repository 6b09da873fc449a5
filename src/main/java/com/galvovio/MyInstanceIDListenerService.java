package com.galvovio;

import android.content.Intent;
import android.util.Log;

import com.BrilaRia.SettingsDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService
{
    private static final String TAG = "FCM_Event";
    public static final int NOTIFICATION_ID = 1;
    public static final String REGISTRATION_COMPLETE = "REGISTRATION_COMPLETE";
    public static final String REGISTRATION_FAILED = "REGISTRATION_FAILED";

    Runnable asyncSubmitRegistrationRunnable;

    private String Username;
    private String Password;
    static String SubmitRegistrationRestFormat = "http://www.wordgames.example/brilaria/methods/registerandroidpushchannel.php?user=%s&pass=%s&channel=%s&cache=%s";

    private String registrationId;

    /**
     * If you need to handle the generation of a token, initially or
     * after a refresh this is where you should do that.
     */
    @Override
    public void onTokenRefresh()
    {
        // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received.");

        sendRegistrationToServer(token);
    }

    /**
     * Persist registration to third-party servers.
     *
     * @param registrationId Registration Token associate with this device/app instance.
     */
    private void sendRegistrationToServer(String registrationId)
    {
        // Get credentials from the database.
        SettingsDatabase database = new SettingsDatabase(this);
        database.open();
        Username = database.getSetting("username");
        Password = database.getSetting("password");
        database.putSetting("isfcmtokenregistrationcomplete", "0");
        database.close();
        this.registrationId = registrationId;

        if(Username == null || Username.length() == 0)
        {
            // We got a token but don't know who we are yet.
            Log.d(TAG, "Token was generated but username was null.");
            return;
        }

        // Send the registration token up to the server, asynchronously.
        asyncSubmitRegistrationRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                AsyncSubmitRegistration();
            }
        };
        Thread thread =	 new Thread(null, asyncSubmitRegistrationRunnable, "SubmitRegistrationBackground");
        thread.start();
    }

    private void AsyncSubmitRegistration()
    {
        long nowmills = new Date().getTime();
        String url = String.format(SubmitRegistrationRestFormat, Username, Password, registrationId, nowmills);
        String results = GetUrl(url);

        if(results.startsWith("<Success"))
        {
            SettingsDatabase database = new SettingsDatabase(this);
            database.open();
            database.putSetting("isfcmtokenregistrationcomplete", "1");
            database.close();

            Log.d(TAG, "FCM token was successfully registered with server.");
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(REGISTRATION_COMPLETE);
            broadcastIntent.setPackage(getPackageName());
            sendBroadcast(broadcastIntent);
        }
        else
        {
            Log.d(TAG, "Push registration failed to query the server with the new ID");
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(REGISTRATION_FAILED);
            broadcastIntent.setPackage(getPackageName());
            sendBroadcast(broadcastIntent);
        }
    }

    //This function supports all GET request operations
    private String GetUrl(String urlString)
    {
        String p;
        try
        {
            URL url = new URL(urlString);

            // Read the results back.
            InputStream in = url.openConnection().getInputStream();
            BufferedInputStream bis = new BufferedInputStream(in);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[50];
            int done = 0;
            while (-1 != (done = bis.read(chunk, 0, chunk.length)))
            {
                buf.write(chunk, 0, done);
            }
            bis.close();
            p = new String(buf.toByteArray());
        }
        catch (Exception e)
        {
            p = "";
        }
        return(p);
    }
}
