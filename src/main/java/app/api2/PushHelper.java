package app.api2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import api.ApiClient;
import app.api.PersonaClickSettings;
import app.callback.ApiCallback;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Pushes of the recommendation service (PersonaClick): notification ids, their pictures, the
 * device token it sends to, and the report of a push the user opened.
 */
public final class PushHelper {

    private static final AtomicInteger nextId = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 1000000));

    public interface ImageCallback {
        void onLoaded(Bitmap bitmap);
    }

    private PushHelper() {
    }

    /** A new notification id, different from the ones handed out before in this process. */
    public static int generateId() {
        return nextId.incrementAndGet();
    }

    /** Loads the picture off the calling thread; the callback gets null when there is none. */
    public static void loadImage(final String url, final ImageCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (url != null && !url.isEmpty()) {
                    try {
                        Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                        InputStream stream = response.body().byteStream();
                        bitmap = BitmapFactory.decodeStream(stream);
                        response.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callback.onLoaded(bitmap);
            }
        }).start();
    }

    public static void registerToken(String token) {
        HashMap<String, Object> data = account();
        data.put("token", token);
        data.put("platform", "android");
        ApiClient.getInstance().personaClick().send("mobile_push_tokens", "POST", data, null, IGNORE);
    }

    /** Reports a push the user opened once: its extras are removed from the intent. */
    public static void handleNotificationIntent(Intent intent) {
        if (intent == null || !intent.getBooleanExtra("IS_PERSONACLICK_PUSH", false)) {
            return;
        }

        HashMap<String, Object> data = account();
        data.put("code", intent.getStringExtra("NOTIFICATION_ID"));
        data.put("type", intent.getStringExtra("NOTIFICATION_TYPE"));
        ApiClient.getInstance().personaClick().send("track/clicked", "POST", data, null, IGNORE);

        intent.removeExtra("IS_PERSONACLICK_PUSH");
        intent.removeExtra("NOTIFICATION_ID");
        intent.removeExtra("NOTIFICATION_TYPE");
    }

    private static HashMap<String, Object> account() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("shop_id", PersonaClickSettings.getShopId());
        return data;
    }

    private static final ApiCallback IGNORE = new ApiCallback() {
        @Override
        public void onFail(Call call, Response response, IOException e) {
        }

        @Override
        public void onSuccess(Call call, Response response) {
            response.close();
        }
    };
}
