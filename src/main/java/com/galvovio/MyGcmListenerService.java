package com.galvovio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.BrilaRia.R;
import com.BrilaRia.SettingsDatabase;
import com.BrilaRia.BrilaRiaStartup;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyGcmListenerService extends FirebaseMessagingService
{
    private static final String TAG = "FCM_Event";

    /**
     * Called when message is received.
     *
     * @param message Remote message that has been received.
     */
    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        Map<String, String> data = message.getData();
        String[] split;

        if(data != null)
        {
            // Assert this is the correct format.
            split = data.get("message").split("@", 2);

            if (split.length != 2)
            {
                Log.e(TAG, "FCM message payload did not have 2 fields!");
                return;
            }

            String messageText = split[1];
            int messageCount = Integer.parseInt(split[0]);

            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            // Create a new channel to prepare displaying notifications. All notifications
            // must be assigned to a channel in Android O.
            NotificationChannel chan = new NotificationChannel(RegistrationIntentService.NOTIFICATION_CHANNEL_ID, "Words Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            chan.setDescription("Words By Post Notifications Channel");
            notificationManager.createNotificationChannel(chan);

            // Cook up an appropriate notification text message.
            String notificationText;
            if (messageCount == 1)
                notificationText = "1 move waiting..."; // Hard-coded string, sorry.
            else if (messageCount > 1)
                notificationText = String.format(" %d moves waiting...", messageCount); // Hard-coded string, sorry.
            else
                notificationText = "";

            // Set things up to send out a notification.
            Intent notificationIntent = new Intent(this, BrilaRiaStartup.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder notificationBuilder = new Notification.Builder(this, RegistrationIntentService.NOTIFICATION_CHANNEL_ID);
            notificationBuilder.setAutoCancel(false);
            notificationBuilder.setTicker(getResources().getString(R.string.app_name) + ": " + notificationText);
            notificationBuilder.setContentTitle(getResources().getString(R.string.app_name) + ": " + notificationText);
            notificationBuilder.setContentText(messageText);
            notificationBuilder.setSmallIcon(R.drawable.ic_notification_icon);
            notificationBuilder.setContentIntent(contentIntent);
            notificationBuilder.setOngoing(true);
            notificationBuilder.setOnlyAlertOnce(false);
            Notification notification = notificationBuilder.build();

            // Check if we should play a sound or vibrate the device.
            boolean playSound = false;
            boolean vibrationEnabled = false;
            SettingsDatabase database = new SettingsDatabase(this);
            database.open();
            if (Integer.parseInt(database.getSetting("playsoundonnotification")) == 1)
                playSound = true;
            if (Integer.parseInt(database.getSetting("vibrateonnotification")) == 1)
                vibrationEnabled = true;
            database.close();

            if(playSound)
                notification.defaults |= Notification.DEFAULT_SOUND;
            if(vibrationEnabled)
                notification.defaults |= Notification.DEFAULT_VIBRATE;

            // Display the notification.
            notificationManager.notify(RegistrationIntentService.NOTIFICATION_ID, notification);

            // Send the broadcast to allow the rest of the app to react.
            final Intent intentSyncRequest = new Intent();
            intentSyncRequest.setAction("RenvaNo.custom.intent.SYNCGAMES_UPDATEREQUEST");
            intentSyncRequest.setPackage(getPackageName());
            sendBroadcast(intentSyncRequest);
        }
    }
}
