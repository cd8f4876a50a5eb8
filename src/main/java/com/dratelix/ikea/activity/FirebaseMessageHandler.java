/*
 * Receives push messages and new tokens. Turns two kinds of data payload into system notifications
 * that open SplashActivity. A payload with "message" and "pn_ID" becomes a plain notification
 * whose id comes from pn_ID. A payload with "shop_id" is mapped to a
 * PersonaclickPushNotificationResponse, and a deep link is built from its type and event. The
 * message is stored in the inbox, and then the notification is posted, once any icon and image
 * have been loaded. buildNotification is shared by both paths and uses the notification id as the
 * PendingIntent request code.
 */
package com.dratelix.ikea.activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dratelix.ikea.R;
import com.dratelix.ikea.api.model.PersonaclickEvent;
import com.dratelix.ikea.api.model.PersonaclickPushNotificationResponse;

import api.client.ApiClient;

import app.api2.PushHelper;

import app.common.AppUtils;

import inbox.InboxManager;
import inbox.PushMessage;

import notifications.NotificationChannels;

import androidx.core.app.NotificationCompat;

public class FirebaseMessageHandler extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // The first branch needs both keys. Any other payload falls through to the "shop_id"
        // check, and a payload with neither key is ignored.
        if (message != null && message.getData().get("message") != null && message.getData().get("pn_ID") != null) {

            Context  context = getApplicationContext();
            // Integer.parseInt throws NumberFormatException if pn_ID is not a decimal integer. A
            // repeated pn_ID reuses the same notification id, so it replaces the earlier
            // notification.
            int id = Integer.parseInt(message.getData().get("pn_ID"));

            Intent intent = new Intent(context, SplashActivity.class);
            intent.putExtra("pn_ID", id);

            String channelId = getString(app.default_app.R.string.notification_channel_id);


            // The launcher notification bitmap serves as the large icon, and no big picture is
            // attached.
            NotificationCompat.Builder builder = buildNotification(
                    id, channelId,
                    context.getString(R.string.app_name), message.getData().get("message"),
                    BitmapFactory.decodeResource(getResources(), app.default_app.R.mipmap.ic_notification),
                    null,
                    intent
            );

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);



            // The channel is set up before notify posts to channelId.
            NotificationChannels.createChannel(notificationManager, channelId, getString(app.default_app.R.string.notification_channel_name));

            notificationManager.notify(id, builder.build());
        }else if(message != null && message.getData().get("shop_id") != null){

            // The data map is serialised to JSON and parsed back, which fills the model's fields
            // from the message's string keys.
            final PersonaclickPushNotificationResponse pushNotificationModel = AppUtils.fromJson(AppUtils.toJson(message.getData()), PersonaclickPushNotificationResponse.class);

            Context context = getApplicationContext();

            // This id serves as both the notification id and the PendingIntent request code.
            int id = PushHelper.generateId();

            Intent intent = new Intent(context, SplashActivity.class);
            // If SplashActivity is already in the task, activities above it are cleared; an
            // instance already on top receives the intent instead of a new one being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // These extras tell SplashActivity which Personaclick notification type and id
            // launched it.
            intent.putExtra("IS_PERSONACLICK_PUSH", true);
            intent.putExtra("NOTIFICATION_TYPE", pushNotificationModel.getType());
            intent.putExtra("NOTIFICATION_ID", pushNotificationModel.getId());

            String channelId = getString(app.default_app.R.string.notification_channel_id);
            String channelName = getString(app.default_app.R.string.notification_channel_name);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            NotificationChannels.createChannel(notificationManager, channelId, channelName);

            String deepLinkPath = null;

            String type = pushNotificationModel.getType();

            // With a null type no deep link is built, but the message is still saved and shown.
            if (type != null) {
                // Types other than "chain" and "bulk" return here, so nothing is saved to the
                // inbox and no notification is posted.
                switch (pushNotificationModel.getType()) {

                    case "chain":
                        if (pushNotificationModel.getUrl() != null) {
                            deepLinkPath = pushNotificationModel.getUrl();
                        }
                    break;

                    case "bulk":
                        // For "bulk" the event arrives as a JSON string that is parsed again. A
                        // missing event or event type leaves deepLinkPath null.
                        PersonaclickEvent event = AppUtils.fromJson(pushNotificationModel.getEvent(), PersonaclickEvent.class);

                        if (event == null || event.getType() == null) {
                            break;
                        }

                        String appScheme = getResources().getString(app.default_app.R.string.app_scheme);

                        switch (event.getType()) {
                            case "web":
                                deepLinkPath = event.getUri();
                                break;
                            case "category":
                                // For example, an event uri of "42" gives the app scheme followed
                                // by "://category/42".
                                deepLinkPath = appScheme + "://category/" + event.getUri();
                                break;
                            case "product":
                                deepLinkPath = appScheme + "://product/" + event.getUri();
                                break;
                            case "custom":
                                if (event.getPayload() == null || event.getPayload().getUri() == null) {
                                    break;
                                }

                                String uri = event.getPayload().getUri();

                                // A leading slash marks an in-app path. For example, "/catalog/x"
                                // becomes the app scheme plus ":/" plus "/catalog/x", which is the
                                // scheme followed by "://catalog/x".
                                if (uri.startsWith("/")) {
                                    uri = appScheme + ":/" + uri;
                                }

                                // Collapses a triple slash, such as one produced when the uri
                                // itself starts with "//", back to "//".
                                deepLinkPath = uri.replace("///", "//");

                                break;
                        }
                    break;

                    default:
                        return;

                }
            }

            // Point web links at the app's own host and scheme
            if (deepLinkPath != null) {
                if (deepLinkPath.contains("www.store.example")) {
                    deepLinkPath = deepLinkPath
                            .replace("www.store.example", getString(app.default_app.R.string.website_host))
                            .replace("http://", getString(2131755009) + "://");
                }


                // The parsed link becomes the intent's data, so SplashActivity receives it with
                // the launch.
                intent.setData(Uri.parse(deepLinkPath));
            }

            // The inbox copy is built as a RemoteMessage holding just the title and the link, so
            // it can use PushMessage's existing constructor.
            RemoteMessage remoteMessage = new RemoteMessage.Builder("Personaclick")
                    .addData("message", pushNotificationModel.getTitle())
                    .addData("link", deepLinkPath)
                    .build();
            // The message is saved before any image loading starts, so the inbox gets the entry
            // even when the notification is delayed.
            InboxManager.getInstance().saveMessage(new PushMessage(remoteMessage));

            // If either image URL is present, the icon is loaded first and the big image second.
            // The notification is posted only from the innermost callback.
            if (pushNotificationModel.getImage() != null || pushNotificationModel.getIcon() != null) {
                PushHelper.loadImage(pushNotificationModel.getIcon(), (icon) -> sendImageNotification(pushNotificationModel, id, channelId, intent, notificationManager, icon));
            } else {
                // Without images the notification goes out at once, with no large icon and no big
                // picture.
                notificationManager.notify(id, buildNotification(id, channelId, pushNotificationModel.getTitle(), pushNotificationModel.getBody(), null, null, intent).build());
            }


        }
    }



    /**
     * Chains the second image load after the icon load. Both bitmaps are then handed to
     * showNotification together.
     */
    private void sendImageNotification(PersonaclickPushNotificationResponse pushNotificationModel, int id, String channelId, Intent intent, NotificationManager notificationManager, Bitmap icon) {
        PushHelper.loadImage(pushNotificationModel.getImage(), (bm) -> {
            showNotification(id, channelId, pushNotificationModel, icon, intent, notificationManager, bm);
        });
    }

    private NotificationCompat.Builder buildNotification(int id, String channelId, String title, String body, Bitmap icon, Bitmap image, Intent intent) {

        Context context = getApplicationContext();

        // FLAG_ONE_SHOT lets the PendingIntent fire only once. FLAG_IMMUTABLE stops the receiver
        // from changing its intent. Because the request code is the notification id, notifications
        // with different ids keep separate intents and extras.
        final int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent launchIntent = PendingIntent.getActivity(context, id, intent,  flags);

        // A missing title falls back to the app name and a missing body to an empty string, so the
        // builder never gets null text.
        if (title == null) title = context.getString(R.string.app_name);
        if (body == null) body = "";

        // Tapping opens the launch intent and dismisses the notification, and the default
        // notification sound plays on the notification stream.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setSmallIcon(app.default_app.R.mipmap.ic_notification)
                .setContentText(body).setAutoCancel(true).setContentIntent(launchIntent).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), AudioManager.STREAM_NOTIFICATION);

        if (icon != null) {
            mBuilder.setLargeIcon(icon);
        }

        if (image != null) {
            // A non-null image switches the notification to the expanded big-picture style.
            mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image));
        }

        return mBuilder;
    }

    private void showNotification(int id, String channelId, PersonaclickPushNotificationResponse pushNotificationModel, Bitmap icon, Intent intent, NotificationManager notificationManager, Bitmap image) {
        NotificationCompat.Builder mBuilder = buildNotification(id, channelId, pushNotificationModel.getTitle(), pushNotificationModel.getBody(),icon, image, intent);

        notificationManager.notify(id, mBuilder.build());
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        // A refreshed token is handed first to the API client's user preferences and then to
        // PushHelper's registration.
        ApiClient.getInstance().resaveUserPreferences(s);

        PushHelper.registerToken(s);
    }
}
