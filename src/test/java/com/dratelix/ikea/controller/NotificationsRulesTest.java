package com.dratelix.ikea.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dratelix.rollo.api.notification.NotificationMessage;
import com.dratelix.rollo.api.notification.RolloNotificationManager;
import com.dratelix.rollo.api.notification.rich.RichNotificationUtils;
import com.dratelix.uikit.UiKitApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.HashMap;

/** The inbox's rules in the old notification classes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UiKitApplication.class)
public class NotificationsRulesTest {

    // J8 rules (old inbox): marking a message read passes over a placeholder that has no id
    @Test
    public void markingAMessageReadPassesOverAPlaceholderWithoutAnId() {
        RolloNotificationManager inbox = RolloNotificationManager.getInstance();
        inbox.addToInbox(new NotificationMessage(7));
        HashMap<String, Object> stored = new HashMap<>();
        stored.put("id", "m1");
        stored.put("pn_ID", 8);
        inbox.addToInbox(new NotificationMessage(stored));
        inbox.markAsRead("M1");
        assertEquals(1, inbox.getUnReadCount());
    }

    // J7 rules (old rich notifications): deleting an extracted notification removes its folder with its files
    @Test
    public void deletingAnExtractedNotificationRemovesItsFolderWithItsFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = RichNotificationUtils.getZipExtractFolder(app, "n1");
        assertTrue(new File(folder, "img").mkdirs() && new File(folder, "img/a.png").createNewFile()
                && new File(folder, "index.htm").createNewFile());
        assertTrue(RichNotificationUtils.deleteZipExtractFolder(app, "n1"));
        assertFalse(RichNotificationUtils.isRichNotificationDownloaded(app, "n1"));
    }
}
