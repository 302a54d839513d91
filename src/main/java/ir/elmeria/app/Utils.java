/*
 * Helpers that store a string in the default shared preferences and post a notification whose tap
 * opens either a given link or MainActivity.
 */
package ir.elmeria.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

public class Utils {

    public static void setSharedPreferenceValue(Context context, String key, String value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after sees the value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    // Callers leave the unused ones empty.
    public static void showNotification(String title, String link, String unused1, int id, String unused2,
                                        String unused3, String unused4, String unused5, Context context,
                                        Object unused6, String text) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        String channelId = "https://notify.example/";
        // Channels exist only from Android O; creating one again with the same id adds no second
        // channel, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(channelId, "Buy", NotificationManager.IMPORTANCE_DEFAULT));
        // TextUtils.isEmpty treats null and "" alike: link "" (as from data "link=") gives an
        // explicit intent to MainActivity, while a URL gives ACTION_VIEW on it.
        Intent intent = TextUtils.isEmpty(link) ? new Intent(context, MainActivity.class)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // id serves as both the notification id and the PendingIntent request code, so a later
        // call with the same id replaces the shown notification; FLAG_IMMUTABLE is required when
        // targeting Android 12 or later.
        manager.notify(id, new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_launcher_96).setContentTitle(title).setContentText(text).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}
