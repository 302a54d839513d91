/*
 * Robolectric driver that plays FCM's part: it finds the app's messaging service through the
 * package manager, hands it a token or a built push, and prints the notifications posted and the
 * preferences stored. FcmServiceTest reuses its static helpers, and because push and posted read
 * the same shadow NotificationManager, results accumulate within one test.
 */
package ir.elmeria.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

// The start (see README): plays FCM's part and prints what the app did.
@RunWith(RobolectricTestRunner.class)
public class FcmExample {

    // The service that the manifest registers for MESSAGING_EVENT, created as Android does.
    static FirebaseMessagingService service() throws Exception {
        // get(0) throws if no service in the package answers MESSAGING_EVENT; the class name is
        // read from the manifest, so this follows whatever class is registered there.
        String name = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage("ir.elmeria.app"), 0).get(0).serviceInfo.name;
        // create() runs the service's onCreate before it is returned, as the system would.
        return Robolectric.buildService(Class.forName(name).asSubclass(FirebaseMessagingService.class)).create().get();
    }

    // A data push from "key=value;key=value".
    static RemoteMessage data(String pairs) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("app@fcm.googleapis.com");
        // Splitting with limit 2 keeps "=" inside values and keeps an empty value: "link=" gives
        // link "", while a pair with no "=" throws ArrayIndexOutOfBoundsException.
        for (String pair : pairs.split(";"))
            builder.addData(pair.split("=", 2)[0], pair.split("=", 2)[1]);
        return builder.build();
    }

    // A push with a notification payload and no data.
    static RemoteMessage notification(String titleAndBody) {
        Bundle bundle = new Bundle();
        // "gcm.n.e" set to "1" marks the bundle as carrying a notification payload, so
        // getNotification() returns the title and body below.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", titleAndBody.split(";")[0]);
        bundle.putString("gcm.n.body", titleAndBody.split(";")[1]);
        return new RemoteMessage(bundle);
    }

    // Each notification posted, as "title|text|where its tap leads".
    static List<String> posted() {
        // Lists every notification posted since the application was created, not only those of the
        // last push.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications().stream().map(n -> {
                    Intent tap = shadowOf(n.contentIntent).getSavedIntent();
                    return n.extras.get(Notification.EXTRA_TITLE) + "|" + n.extras.get(Notification.EXTRA_TEXT) + "|"
                            + (tap.getData() != null ? tap.getAction() + " " + tap.getData() : tap.getComponent().getClassName());
                }).toList();
    }

    static Map<String, ?> stored() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getAll();
    }

    // Hands the push to the service, with POST_NOTIFICATIONS granted or not; returns what was posted.
    static List<String> push(boolean granted, RemoteMessage message) throws Exception {
        // When granted is false the permission stays as Robolectric starts it, and the tests
        // expect nothing to be posted then.
        if (granted)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        service().onMessageReceived(message);
        return posted();
    }

    @Test
    public void run() throws Exception {
        String token = System.getProperty("token"), notification = System.getProperty("notification");
        try {
            // The token property wins over notification, which wins over data; with none set,
            // data(null) throws NullPointerException, which is caught and printed as failed.
            if (token != null)
                service().onNewToken(token);
            else
                push(true, notification != null ? notification(notification) : data(System.getProperty("data")));
        } catch (RuntimeException e) {
            System.out.println("failed: " + e);
        }
        // Printed even after a failure, so partial effects such as a stored token still show.
        posted().forEach(posted -> System.out.println("notification: " + posted));
        System.out.println("preferences: " + stored());
    }
}
