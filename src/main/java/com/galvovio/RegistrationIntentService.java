/*
 * Registers this device's Firebase token with the game server and reports the outcome to the rest
 * of the app by broadcast. onHandleIntent fetches the token, and sendRegistrationToServer loads
 * the stored username and password into fields and clears the completion flag. It then starts a
 * thread that runs AsyncSubmitRegistration, which sends a GET request through GetUrl. A response
 * starting with "<Success" sets the flag and broadcasts REGISTRATION_COMPLETE; anything else
 * broadcasts REGISTRATION_FAILED.
 */
package com.galvovio;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.BrilaRia.SettingsDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

public class RegistrationIntentService extends IntentService
{
    public static final int NOTIFICATION_ID = 1;
    /**
     * MyGcmListenerService creates its notification channel under this id and posts its
     * notification with NOTIFICATION_ID.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "brilaria_notification_channel";
    public static final String REGISTRATION_COMPLETE = "REGISTRATION_COMPLETE";
    public static final String REGISTRATION_FAILED = "REGISTRATION_FAILED";

    private static final String TAG = "FCM_Event";

    Runnable asyncSubmitRegistrationRunnable;

    private String Username;
    private String Password;
    /**
     * The four placeholders take, in order, the username, password, token and a millisecond
     * timestamp, so each request URL is different.
     */
    static String SubmitRegistrationRestFormat = "http://www.wordgames.example/brilaria/methods/registerandroidpushchannel.php?user=%s&pass=%s&channel=%s&cache=%s";

    private String registrationId;

    public RegistrationIntentService()
    {
        // IntentService uses this string to name its worker thread.
        super(TAG);
    }

    /**
     * Called to run our intent on a background thread.
     *
     * @param intent Intent to run in the background.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Make sure we handle any failures when getting the
        // instance ID or token.
        try
        {
            String token = FirebaseInstanceId.getInstance().getToken();
            Log.d(TAG, "FCM Registration Token retrieved.");

            // With a null token nothing is sent and no broadcast goes out.
            if(token != null)
                sendRegistrationToServer(token);
        }
        catch(Exception e)
        {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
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
        // The flag is reset before the request so it stays "0" unless the success branch later
        // writes "1".
        database.putSetting("isfcmtokenregistrationcomplete", "0");
        database.close();
        // All three fields are set before the thread starts, because AsyncSubmitRegistration reads
        // them on that thread.
        this.registrationId = registrationId;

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

        // GetUrl returns an empty string on any exception, so a failed connection also ends in the
        // REGISTRATION_FAILED branch.
        if(results.startsWith("<Success"))
        {
            SettingsDatabase database = new SettingsDatabase(this);
            database.open();
            database.putSetting("isfcmtokenregistrationcomplete", "1");
            database.close();

            Log.d(TAG, "FCM token registered on server successfully.");
            Intent broadcastIntent = new Intent(REGISTRATION_COMPLETE);
            broadcastIntent.setPackage(getPackageName());
            sendBroadcast(broadcastIntent);
        }
        else
        {
            Log.e(TAG, "Push registration failed to query the server with the new ID");
            Intent broadcastIntent = new Intent(REGISTRATION_FAILED);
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
            // Reads the body in 50-byte chunks until read returns -1, then decodes all bytes at
            // once with the platform default charset.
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
