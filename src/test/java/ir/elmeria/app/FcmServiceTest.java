/*
 * Asserts what the app's messaging service posts and stores for data pushes, notification pushes
 * and new tokens, using FcmExample's helpers; Robolectric gives each test a fresh application, so
 * preferences and notifications start empty.
 */
package ir.elmeria.app;

import static ir.elmeria.app.FcmExample.data;
import static ir.elmeria.app.FcmExample.push;
import static ir.elmeria.app.FcmExample.service;
import static ir.elmeria.app.FcmExample.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stubs.RegistrationServer;

@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {

    @Test
    public void dataPushPostsNotificationThatOpensItsLink() throws Exception {
        assertEquals(List.of("Sale|Half price|android.intent.action.VIEW https://shop.example/"), push(true,
                data("title=Sale;message=Half price;link=https://shop.example/;save_link=s")));
        // Only save_link is copied from the data; title, message and link are not stored.
        assertEquals(Map.of("HAS_HOTIFY", "x", "save_link", "s"), stored());
    }

    @Test
    public void dataPushBranches() throws Exception {
        assertEquals(List.of(), push(false, data("title=Not permitted")));
        // notVisible=1 posts nothing yet still stores save_link; the list is empty also because
        // the refused push before posted nothing.
        assertEquals(List.of(), push(true, data("notVisible=1;save_link=hidden")));
        assertEquals(Map.of("HAS_HOTIFY", "x", "save_link", "hidden"), stored());
        // The list holds only this notification since the two pushes above posted none; with no
        // message key the text is empty.
        assertEquals(List.of("News||" + MainActivity.class.getName()), push(true, data("title=News;link=")));
    }

    @Test
    public void notificationPushShowsItsTitleAndBody() throws Exception {
        assertEquals(List.of("Sale|Half price|" + MainActivity.class.getName()),
                push(true, FcmExample.notification("Sale;Half price")));
        assertEquals(Map.of("HAS_HOTIFY", "x"), stored());
    }

    @Test
    public void newTokenIsStoredAndRegisteredElseRegisterThrows() throws Exception {
        // Port 8080 and the /register path have to match server_url for the POST to reach this
        // server.
        RegistrationServer server = new RegistrationServer(8080);
        try {
            service().onNewToken("token 1");
        } finally {
            // Stopped in finally so the port is freed even if onNewToken throws.
            server.server.stop(0);
        }
        assertEquals(Map.of("token", "token 1"), stored());
        assertEquals(List.of("token 1"), server.tokens);
        // With the server stopped the POST fails and onNewToken throws, yet the next line shows
        // the token was stored before registering.
        assertThrows(RuntimeException.class, () -> service().onNewToken("token 2"));
        assertEquals(Map.of("token", "token 2"), stored());
    }
}
