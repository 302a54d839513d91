/*
 * Handles Firebase token refreshes: each new token is saved in shared preferences under "token",
 * then passed to ServerUtilities.register.
 */
package ir.elmeria.app.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;

import ir.elmeria.app.Utils;

public class MyFirebaseInstanceIDService  extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        System.out.println("xxxxx :"+"Refreshed token: " + token);
        Utils.setSharedPreferenceValue(this, "token", token);
        ServerUtilities.register(this, token);
    }
}
