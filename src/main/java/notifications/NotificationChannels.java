package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

/** Creates the notification channel a notification is posted to (Android 8 and later). */
public final class NotificationChannels {

    private NotificationChannels() {
    }

    public static void createChannel(NotificationManager manager, String id, String name) {
        if (manager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        manager.createNotificationChannel(new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT));
    }
}
