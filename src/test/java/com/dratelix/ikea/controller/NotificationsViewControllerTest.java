/*
 * Checks the inbox page. A message saved locally before launch is answered at once. An unread
 * message queued on the stub server is fetched afterwards, and both messages reach the page in an
 * inbox.updated script and end up stored. A notification.click with a link returns to the main
 * home page and opens the products page.
 */
package com.dratelix.ikea.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import host.Host;
import host.Page;
import host.ServedClassTest;
import inbox.InboxManager;
import inbox.PushMessage;

@RunWith(RobolectricTestRunner.class)
public class NotificationsViewControllerTest extends ServedClassTest {
    private final Host host = new Host();

    // J8
    @Test
    public void theInboxAnswersStoredMessagesThenStoresAndShowsTheUnreadOnesAndOpensALink() throws Exception {
        // Saved locally before launch, so it can be answered without the server.
        InboxManager.getInstance().saveMessage(new PushMessage(new RemoteMessage.Builder("s").addData("message", "Stored one").build()));
        // Queued on the server as unread, so it arrives only after the first answer.
        server.addMessage("Unread one", "/products", 0);
        host.launchApp();
        host.runUntil("RootActivity", 20000);
        Map<String, Object> open = new HashMap<>();
        open.put("t", "notifications.open");
        Page.find(host.activity, "/home").exec(host, "mostar.notification", open);
        Page inbox = Page.await(host, "notifications.htm", 5000);
        inbox.ready(host);

        String answer = inbox.request("inbox", null);
        // The first answer has status prefix "1:" and holds only the local message.
        assertTrue(answer, answer.startsWith("1:") && answer.contains("Stored one") && !answer.contains("Unread one"));
        // String.valueOf keeps the loop working while the page has no script yet; it steps up to
        // 40 times.
        for (int i = 0; i < 40 && !String.valueOf(inbox.lastScript()).contains("inbox.updated"); i++) host.step();
        assertTrue(inbox.lastScript(), inbox.lastScript().contains("Unread one") && inbox.lastScript().contains("Stored one"));
        inbox.request("inbox", null);
        for (int i = 0; i < 20; i++) host.step();
        // After a second request, exactly two messages are stored, so the fetched message was not
        // stored twice.
        assertEquals(2, InboxManager.getInstance().getMessages().size());

        inbox.exec(host, "notification.click", Collections.singletonMap("u", "/products"));
        Page.await(host, "/main/home", 5000).syncWhenAsked(host, 5000);
        Page.await(host, "products.htm", 5000);
    }
}
