/*
 * Feeds push messages straight into a `FirebaseMessageHandler` service built by Robolectric and
 * checks what the app does with them: the notifications shown, the intents those notifications
 * carry, the inbox, and what opens on a tap. Platform pushes carry the "pn_ID" of a message added
 * to the server. Recommendation pushes carry shop_id, id and type, plus either an event in JSON or
 * a url. `tap` starts a notification's content intent through `Host`, and `Page.await` then
 * follows the pages that open. The last test checks that a new token is reported to the server.
 */
package com.dratelix.ikea.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import host.Page;
import host.ServedClassTest;
import inbox.InboxManager;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessageHandlerTest extends ServedClassTest {
    private final Host host = new Host();

    // J7
    @Test
    public void aPlatformPushShowsANotificationWhoseTapOpensTheAppOnItsLink() throws Exception {
        // The id from `addMessage` is sent as "pn_ID" and is also the id the notification is found
        // under.
        int id = server.addMessage("Spring sale", "storeapp://products", 0);
        receive(push("message", "Spring sale", "pn_ID", String.valueOf(id)));
        Notification shown = shadowOf(notifications()).getNotification(id);
        assertEquals("Spring sale", shown.extras.getString(Notification.EXTRA_TEXT));

        tap(shown);
        host.runUntil("RootActivity", 20000);
        Page.await(host, "/main/home", 5000).syncWhenAsked(host, 5000);
        Page.await(host, "products.htm", 5000);
        // The opened message sits first in the inbox, carrying the push's id.
        assertEquals(id, InboxManager.getInstance().getMessages().get(0).pnId);
    }

    @Test
    public void aTappedPushWithoutALinkOpensTheInbox() throws Exception {
        // An empty link opens notifications.htm instead of a content page.
        int id = server.addMessage("Your order is ready", "", 0);
        receive(push("message", "Your order is ready", "pn_ID", String.valueOf(id)));
        tap(shadowOf(notifications()).getNotification(id));
        host.runUntil("RootActivity", 20000);
        Page.await(host, "notifications.htm", 5000);
    }

    @Test
    public void recommendationPushesLinkByTheirKindAndUnknownKindsShowNothing() throws Exception {
        // The inbox may already hold messages, so its size is taken first and only the growth is
        // checked.
        int stored = InboxManager.getInstance().getMessages().size();
        receive(push("shop_id", "s1", "id", "c1", "title", "Chairs", "body", "New chairs", "type", "bulk", "event", "{\"type\":\"category\",\"uri\":\"5\"}"));
        receive(push("shop_id", "s1", "id", "c2", "title", "Series", "type", "bulk", "event", "{\"type\":\"custom\",\"payload\":{\"uri\":\"/series/3\"}}"));
        receive(push("shop_id", "s1", "id", "c3", "title", "Sofa", "type", "chain", "url", "http://www.store.example/p/linnea-chair-10000001"));
        receive(push("shop_id", "s1", "id", "c4", "title", "Other", "type", "other"));
        List<Notification> shown = new ArrayList<>();
        // Counts only notifications whose intent has the IS_PERSONACLICK_PUSH extra, leaving out
        // any others in the manager.
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            if (shadowOf(n.contentIntent).getSavedIntent().hasExtra("IS_PERSONACLICK_PUSH")) shown.add(n);
        }
        assertEquals(3, shown.size());
        assertTrue(links(shown).contains("storeapp://category/5"));
        assertTrue(links(shown).contains("storeapp://series/3"));
        // Each of the three notifications shown is also stored in the inbox; the unknown kind adds
        // none.
        assertEquals(stored + 3, InboxManager.getInstance().getMessages().size());
        // a web link on the site goes the app-link way
        assertTrue(links(shown).contains("https://www.store.example/p/linnea-chair-10000001"));
        // The "http" url comes out with the "https" scheme, and that notification is the one
        // tapped.
        tap(shown.stream().filter(n -> shadowOf(n.contentIntent).getSavedIntent().getScheme().equals("https")).findFirst().get());
        host.runUntil("RootActivity", 20000);
        Page.await(host, "/main/home", 5000).syncWhenAsked(host, 10000);
        // The product id is the trailing digits of "linnea-chair-10000001", so the page opens as
        // product.htm?id=10000001.
        Page.await(host, "product.htm?id=10000001", 10000);
    }

    @Test
    public void aNewTokenIsRegisteredWithThePlatformAndTheRecommendationService() throws Exception {
        host.launchApp();
        host.runUntil("RootActivity", 20000);
        // Builds the service directly and hands it a token, without any message.
        Robolectric.buildService(FirebaseMessageHandler.class).create().get().onNewToken("token-7");
        // Polls up to 20 steps for the server to record preferences under "token-7|", then expects
        // appVersion "83" in them.
        for (int i = 0; i < 20 && !server.getPreferences().containsKey("token-7|"); i++) host.step();
        assertEquals("83", server.getPreferences().get("token-7|").get("appVersion"));
        // Registration with the recommendation service appears as a "mobile_push_tokens" entry in
        // the server's recorded events.
        for (int i = 0; i < 20 && !server.getEvents().toString().contains("mobile_push_tokens"); i++) host.step();
        assertTrue(server.getEvents().toString().contains("mobile_push_tokens"));
    }

    private static RemoteMessage push(String... pairs) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender");
        // The arguments alternate key and value; an odd count throws at `pairs[i + 1]`.
        for (int i = 0; i < pairs.length; i += 2) builder.addData(pairs[i], pairs[i + 1]);
        return builder.build();
    }

    private static void receive(RemoteMessage message) {
        // A new service instance handles each message.
        Robolectric.buildService(FirebaseMessageHandler.class).create().get().onMessageReceived(message);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The system starts the notification's content intent when the user taps it. */
    private void tap(Notification notification) throws Exception {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // The intent must name a component, because it is handed straight to `host.launchApp` as
        // the system would start it.
        assertNotNull(intent.getComponent());
        host.launchApp(intent);
    }

    private static String links(List<Notification> shown) {
        StringBuilder links = new StringBuilder();
        // Data strings are joined with spaces, so the tests can search them with `contains`.
        for (Notification n : shown) links.append(shadowOf(n.contentIntent).getSavedIntent().getDataString()).append(' ');
        return links.toString();
    }
}
