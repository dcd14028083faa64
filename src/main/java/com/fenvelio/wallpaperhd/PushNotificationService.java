/*
 * Handles Firebase Cloud Messaging messages by reading the notification body. Depending on the
 * static flag Constant_data.appatart, it either posts a system notification that opens
 * MainActivity or shows an alert dialog on the activity held in MainActivity.activity. Any
 * exception on the dialog path, such as no activity being held, falls back to the system
 * notification. sendNotification builds through NotificationUtils: a channel-based builder from
 * Android O, a compat builder below it.
 */
package com.fenvelio.wallpaperhd;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenvelio.wallpaperhd.Static.Constant_data;

import java.util.Random;

public class PushNotificationService extends FirebaseMessagingService {
    MainActivity activity;
    private NotificationUtils mNotificationUtils;
    PendingIntent contentIntent;
    Intent notificationIntent;
    boolean got = false;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)  {
        super.onMessageReceived(remoteMessage);
        String message = null ;
        try {
             // A message without a notification part makes getNotification return null; the
             // exception is caught and message stays null.
             message = remoteMessage.getNotification().getBody();
            got = false;
            Log.d("PUSH", message);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // A null static activity casts without error here, but runOnUiThread below then throws
            // and the catch posts a notification instead.
            activity = (MainActivity) MainActivity.activity;
        }catch (Exception e){e.printStackTrace();}
        try{
            if(!Constant_data.appatart) {
                sendNotification("WallPaper",message);
            }else{

                final String finalMessage = message;
                // The dialog is built on the UI thread because this messaging callback runs on a
                // background thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PushNotificationService.ShowAlertMessage(activity, "Reminder", finalMessage);
                        Log.e("NotificationService", "from Service");
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
            sendNotification("WallPaper",message);
        }
    }
    /**
     * Needs an Activity context so the dialog has a window; the OK button only dismisses it.
     */
    public static void ShowAlertMessage(Context context, String title, String message) {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.create().show();
    }
    private void sendNotification(String title, String message) {
        mNotificationUtils = new NotificationUtils(this);
        Random r = new Random();
        // A random id per message means each one adds a new notification instead of replacing the
        // last. Using the same value as the request code keeps each PendingIntent separate.
        int notifyID = r.nextInt();
        notificationIntent = new Intent(this, MainActivity.class);
        try {
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }catch (Exception e){e.printStackTrace();}
        // FLAG_ONE_SHOT lets the pending intent be sent only once.
        contentIntent = PendingIntent.getActivity(this, notifyID, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        try {
            // Notification channels exist only from Android O, hence the two builders.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification.Builder nb = mNotificationUtils.getAndroidChannelNotification(message, title, contentIntent);
                nb.setContentIntent(contentIntent);
                nb.setAutoCancel(true);
                mNotificationUtils.getManager().notify(notifyID, nb.build());
            } else {
                NotificationCompat.Builder nb = mNotificationUtils.getAndroidNotification(message, title, contentIntent);
                nb.setContentIntent(contentIntent);
                nb.setAutoCancel(true);
                mNotificationUtils.getManager().notify(notifyID, nb.build());
            }
        }catch (Exception e){e.printStackTrace();}
    }

    private int getNotificationIcon() {
        return R.drawable.ic_wallpaper;
    }
}
