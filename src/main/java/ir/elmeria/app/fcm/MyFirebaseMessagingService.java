/*
 * Turns incoming Firebase messages into local notifications and stored flags. Messages with a data
 * payload go through sendNotify, which records preference flags, stops early for hidden messages,
 * builds a notification with a custom expanded layout and a tap target, and posts it. Messages
 * without data are shown through Utils.showNotification using the notification title and body.
 * Because the class extends MyFirebaseInstanceIDService, the same service also handles token
 * refreshes. sendNotify2 is a second data path that delegates display to Utils.showNotification,
 * with an id taken from the payload.
 */
package ir.elmeria.app.fcm;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;

import ir.elmeria.app.MainActivity;
import ir.elmeria.app.R;
import ir.elmeria.app.Utils;

import java.util.Map;

public class MyFirebaseMessagingService extends MyFirebaseInstanceIDService {

    /**
     * Set to true by both data paths on every data message, including hidden ones.
     */
    public static boolean _CheckStartMessage = true;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        System.out.println("xxxx :bbbbb" );
        // A non-empty data map takes precedence, so a message carrying both data and a
        // notification block is built from the data keys.
        if (!message.getData().isEmpty()) {
            System.out.println("xxxx :cccccc" );
            Map<String, String> messageBody = message.getData();
            System.out.println("xxxx :" + messageBody.toString());
            sendNotify(messageBody);
        } else {
            System.out.println("xxxx :33333333" );
            RemoteMessage.Notification remoteNotification = message.getNotification();
            String text = remoteNotification.getBody();
            Utils.showNotification(remoteNotification.getTitle(), "", "",
                    0, "", "", "", "", this,
                    null, text);
            System.out.println("xxxx :44444444" + remoteNotification.getTitle());
            Utils.setSharedPreferenceValue(this, "HAS_HOTIFY", "x");
        }
    }


    private void sendNotify(Map<String, String> messageBody) {
        // Preference updates come before the notVisible check and the permission check, so they
        // persist even when nothing is shown.
        Utils.setSharedPreferenceValue(this, "HAS_HOTIFY", "x");

        if (messageBody.get("save_link") != null) {
            Utils.setSharedPreferenceValue(this, "save_link", messageBody.get("save_link"));
        }
        MyFirebaseMessagingService._CheckStartMessage = true;
        // Messages flagged as not visible only update the stored state
        String notVisible = messageBody.get("notVisible");
        // Only the exact string "1" hides the message; values such as "true" or "01" still produce
        // a notification.
        if (notVisible != null && notVisible.compareTo("1") == 0)
            return;
        String message = messageBody.get("message");
        if (message == null)
            message = "";
        String messageTitle = messageBody.get("title");
        if (messageTitle == null)
            messageTitle = "";

        String channelId = "https://notify.example/";
        String channelName = "Buy";

// Create the NotificationChannel, but only on API 26+ because the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Re-creating a channel with an existing id on each message reuses the already
            // registered channel rather than adding another.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null)
            {
                notificationManager.createNotificationChannel(channel);
            }
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_launcher_96)
                .setContentTitle(messageTitle)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setAutoCancel(true);

        // The custom view only replaces the expanded form; the collapsed form uses the title and
        // text set on the builder.
        RemoteViews notificationLayout = new RemoteViews(getPackageName(), R.layout.custom_notification);
        notificationLayout.setTextViewText(R.id.notification_title, messageTitle);
        notificationLayout.setTextViewText(R.id.notification_description, message);
        mBuilder.setCustomBigContentView(notificationLayout);


        // Open the given link if there is one, otherwise the main activity
        Intent resultIntent;
        // A non-empty "link" opens that URI in whatever app handles ACTION_VIEW; otherwise
        // MainActivity is brought forward, reusing an existing instance.
        if(messageBody.containsKey("link") && !TextUtils.isEmpty(messageBody.get("link")))
            resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(messageBody.get("link")));
        else
        {
            resultIntent = new Intent(this, MainActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        // A time-based request code gives each notification its own PendingIntent, so a later
        // message cannot overwrite the tap target of an earlier one. FLAG_IMMUTABLE is required
        // for PendingIntents on API 31+.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, (int)System.currentTimeMillis(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        mBuilder.setContentIntent(resultPendingIntent);

        // On API 33+ posting needs the runtime POST_NOTIFICATIONS grant; without it the message is
        // silently dropped after the flags are stored.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        // notificationId is a unique int for each notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // The millisecond timestamp truncated to int serves as the id, so separate messages show
        // as separate notifications instead of replacing each other.
        notificationManager.notify((int)System.currentTimeMillis(), mBuilder.build());

    }

    private void sendNotify2(Map<String, String> messageBody) {
        Utils.setSharedPreferenceValue(this, "HAS_HOTIFY", "x");

        if (messageBody.get("save_link") != null) {
            Utils.setSharedPreferenceValue(this, "save_link", messageBody.get("save_link"));
        }
        MyFirebaseMessagingService._CheckStartMessage = true;
        String notVisible = messageBody.get("notVisible");
        if (notVisible != null && notVisible.compareTo("1") == 0)
            return;
        String message = messageBody.get("message");
        if (message == null)
            message = "";
        String messageTitle = messageBody.get("title");
        if (messageTitle == null)
            messageTitle = "";
        String link = messageBody.get("link");
        if (link == null)
            link = "";
        // A payload "id" lets a later message with the same id replace an earlier notification; a
        // non-numeric id makes Integer.parseInt throw NumberFormatException.
        int id = messageBody.get("id") != null ? Integer.parseInt(messageBody.get("id")) : (int) System.currentTimeMillis();
        Utils.showNotification(messageTitle, link, "",
                id, "", "", "", "", this,
                null, message);
    }
}
