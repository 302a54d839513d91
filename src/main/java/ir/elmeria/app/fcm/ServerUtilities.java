/*
 * Sends the device token to the URL in the server_url resource as a form-encoded POST and turns
 * any failure into an unchecked exception.
 */
package ir.elmeria.app.fcm;

import android.content.Context;

import ir.elmeria.app.R;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ServerUtilities {

    // POSTs the token to server_url; an unreachable server or an error answer throws.
    public static void register(Context context, String token) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.server_url)).openConnection();
            // Enabling output makes HttpURLConnection send a POST, and reading the response code
            // below completes the request.
            connection.setDoOutput(true);
            // A token "token 1" is sent as token=token+1.
            connection.getOutputStream().write(("token=" + URLEncoder.encode(token, "UTF-8")).getBytes("UTF-8"));
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("Token registration failed: HTTP " + connection.getResponseCode());
        } catch (IOException e) {
            // Wrapped so callers need no throws clause; they see a RuntimeException, as the tests
            // expect when nothing listens.
            throw new UncheckedIOException(e);
        }
    }
}
