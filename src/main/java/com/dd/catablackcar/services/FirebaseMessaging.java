/*
 * Receives push messages and turns them into ride-status handling and system notifications.
 * onMessageReceived reads the data payload: body becomes the notification text, and info, a JSON
 * array whose first object holds bookingStatus and bookingId, marks the ride canceled when the
 * status is Rejected and saves a RideRefusedModel through PreferenceManager. It then tells the
 * current MainActivity, if there is one, to show the cancel dialog or refresh its status. message
 * and isRideCanceled are instance fields read by sendNotification, so they must be set before each
 * call to it.
 */
package com.dd.catablackcar.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dd.catablackcar.MainActivity;
import com.dd.catablackcar.R;
import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.essentials.PreferenceManager;
import com.dd.catablackcar.helpers.Common;
import com.dd.catablackcar.helpers.LogHelper;
import com.dd.catablackcar.models.RideRefusedModel;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessaging extends FirebaseMessagingService {
    private String from, message, information;
    /**
     * Extra keys put on the notification's launch intent; BOOKING_STATUS and BOOKING_ID also name
     * the keys read from the info JSON.
     */
    public static String FROM_NOTIFICATION = "isFromNotification",
            IS_RIDE_CANCELED = "isRideCanceled";
    public static String BOOKING_ID = "bookingId",
            BOOKING_STATUS = "bookingStatus";
    private Boolean isRideCanceled = false;
    /**
     * Hold the last successfully parsed values; a failed parse leaves earlier values in place.
     */
    int bookingStatus, bookingID;
    private PreferenceManager preferenceManager;
    public static String NOTIFICATION_CHANNEL_NAME = "Cata Black Notification Receive";
    public static String NOTIFICATION_CHANNEL_ID = "my_channel_01";

    public FirebaseMessaging() {
        super();
    }

    @Override
    public void onNewToken(String s) {
        Log.d("FirebaseMessaging", "Refreshed token: " + s);
        sendRegistrationToServer(s);
    }

    private void sendRegistrationToServer(String token) {
        // The token is not sent anywhere.
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        from = remoteMessage.getFrom();
        // Reset for each message so a cancel flag from an earlier message does not reach this
        // notification or the activity callback.
        isRideCanceled = false;
        if (remoteMessage.getData().size() > 0) {
            message = remoteMessage.getData().get("body");
            if (remoteMessage.getData().containsKey("info")) {
                information = remoteMessage.getData().get("info");
                try {
                    JSONArray jsonArray = new JSONArray(information);
                    // Only the first element is used; an empty array throws JSONException here,
                    // which is caught below and leaves the ride not canceled.
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    if (jsonObject != null) {
                        bookingStatus = jsonObject.getInt(BOOKING_STATUS);
                        bookingID = jsonObject.getInt(BOOKING_ID);
                        // Only the Rejected state counts as a cancel; the refusal is saved with
                        // the current time in milliseconds.
                        if (bookingStatus == Common.BookingStateType.Rejected.getValue()) {
                            isRideCanceled = true;

                            preferenceManager = new PreferenceManager(getApplicationContext());
                            RideRefusedModel refused = new RideRefusedModel(bookingStatus, bookingID, System.currentTimeMillis());
                            preferenceManager.setRideRefusedDetails(refused);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Data messages raise a notification only while the user is logged in; the activity
            // callback below runs either way.
            if (new PreferenceManager(this).getIsUserLogin())
                sendNotification();
        }

        // Runs for every message, with or without data; the call is posted to the activity's UI
        // thread because this callback does not run on it.
        if (AppController.getApplication(getApplicationContext()).getCurrentActivity() != null) {
            MainActivity activity = (MainActivity) AppController.getApplication(getApplicationContext()).getCurrentActivity();
            if (isRideCanceled) {
                activity.runOnUiThread(activity::showRideCancelDialog);
            } else {
                activity.runOnUiThread(activity::getStatus);
            }
        }

        // A notification payload posts its own notification, so a message carrying both payload
        // kinds goes through sendNotification twice.
        if (remoteMessage.getNotification() != null) {
            message = remoteMessage.getNotification().getBody();

            sendNotification();
        }
    }

    private void sendNotification() {
        LogHelper.errorLog("Notification Called");
        Random randomGenerator = new Random();

        Intent intent = new Intent(this, MainActivity.class);
        if (isRideCanceled) {
            intent.putExtra(IS_RIDE_CANCELED, true);
        }
        intent.putExtra(FROM_NOTIFICATION, true);

        // The request code is the current time cut to int, so each notification normally gets its
        // own PendingIntent and FLAG_UPDATE_CURRENT does not overwrite an earlier one's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(message))
                .setSmallIcon(getNotificationIcon())
                .setContentText(message)
                .setContentTitle(getString(R.string.app_name))
                .setColor(ContextCompat.getColor(this,R.color.Unselected))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        // IDs fall in 0 to 99; a repeated ID replaces the notification already shown under it.
        int notificationID = randomGenerator.nextInt(100);
        // Oreo code
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                // On Android O and later a notification needs a channel; creating one with an
                // existing ID makes no duplicate, so this can run every time.
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
                notificationBuilder.setChannelId(FirebaseMessaging.NOTIFICATION_CHANNEL_ID); // Channel ID
            }
        }

        notificationManager.notify(notificationID, notificationBuilder.build());
    }

    private int getNotificationIcon() {
        boolean useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return useWhiteIcon ? R.drawable.notification_white : R.drawable.notification;
    }
}
