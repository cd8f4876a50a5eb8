/*
 * Routes an incoming link either straight through the app's RouteTable or by asking the site
 * server what the link means. handleDeepLink builds a rule from the URI's path and query and
 * checks it against RolloPackage and RouteTable. It dispatches locally when RouteTable matches and
 * the package entry doesn't force a server lookup. Otherwise it sends a GET with a client from
 * createHttpClient and shows a progress HUD; a 200 reply is parsed as a JSON DeepLink whose link
 * is dispatched with a RouterArgument carrying its title and the original context, while a 600
 * reply or a parse failure opens the link in WebFallback.
 */
package app.common;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.dratelix.ikea.IkeaApplication;
import com.dratelix.ikea.R;
import com.dratelix.ikea.model.DeepLink;
import com.dratelix.ikea.model.RouterArgument;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.api2.WebResourceHost;
import app.router.RolloPackage;
import app.router.RouteTable;
import app.web.WebFallback;
import com.google.gson.Gson;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class DeepLinkHandler {

    /**
     * Route listeners call this to reach the context handleDeepLink wrapped; any other object is
     * returned as is.
     */
    public static Object unwrapContext(Object context) {
        if (context instanceof RouterArgument) {
            return ((RouterArgument) context).getContext();
        }
        return context;
    }

    /**
     * Null unless the context carries a title from a server-resolved link.
     */
    public static String extractTitle(Object context) {
        if (context instanceof RouterArgument) {
            return ((RouterArgument) context).getTitle();
        }
        return null;
    }
    /**
     * Builds a new client for every server lookup; any setup failure is rethrown as an unchecked
     * exception.
     */
    private static OkHttpClient createHttpClient() {
        try {
            // Certificates are checked against the platform's default trust store
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // The first trust manager is cast to X509TrustManager; if that cast fails, the catch
            // below rethrows it.
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Connections pass only for the host named by the http_host string resource,
                    // and only if the default verifier also accepts the session for it.
                    return hostname.equals(IkeaApplication.getInstance().getString(R.string.http_host))
                            && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });

            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // Level NONE keeps the interceptor from logging requests or replies.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            builder.addInterceptor(loggingInterceptor);

            return builder.build();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Example: path /checkout/payment-check with query source=abc gives rule
     * /checkout/payment-check?source=abc; an empty path and query give an empty rule.
     */
    public static void handleDeepLink(Uri uri, String source, Object context) {
        StringBuilder ruleBuilder = new StringBuilder();
        String path = uri.getPath();
        String query = uri.getQuery();
        if (path != null && !path.isEmpty()) {
            ruleBuilder.append(path);
        }
        if (query != null && !query.isEmpty()) {
            ruleBuilder.append("?");
            ruleBuilder.append(query);
        }
        String rule = ruleBuilder.toString();
        RolloPackage.ResolvedRoute resolvedRoute = RolloPackage.getInstance().resolveRoute(rule);
        // The server lookup is forced only when the resolved entry asks for it and the link's host
        // equals the app's http_host.
        boolean isHybrid = (resolvedRoute != null && resolvedRoute.entry.shouldForceDeepLink.booleanValue() && uri.getHost().equals(IkeaApplication.getInstance().getString(R.string.http_host)));
        Object matchedRoute = RouteTable.getInstance().matchRoute(rule);
        boolean handled = false;
        // A local RouteTable match is used only when no server lookup is forced.
        if (!isHybrid && matchedRoute != null) {
            handled = true;
        }

        if (!handled) {
            Request request = new Request.Builder()
                    .get()
                    .header("X-Reason", "universal")
                    .header("lang", WebResourceHost.getSharedInstance().getLanguage())
                    .header("ContentType", "text/plain")
                    // With the "store.server" setting the site host is swapped for the local stub server.
                    .url(System.getProperty("store.server") == null ? uri.toString() : uri.toString().replaceFirst("^https?://[^/]+", System.getProperty("store.server")))
                    .build();

            // onResponse hides the HUD after handling the status, and onFailure hides it too.
            ProgressHudManager.getInstance().show();

            FirebasePerfOkHttpClient.enqueue(createHttpClient().newCall(request), new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on the OkHttp callback thread; only the parsing and
                    // dispatch are moved to the main thread.
                    final String body = response.body().string();
                    int status = response.code();
                    // Statuses other than 200 and 600 only hide the HUD.
                    if (status == 200) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    DeepLink deepLink = new Gson().fromJson(body, DeepLink.class);
                                    Uri targetUri = Uri.parse(deepLink.getLink());
                                    // Wrapping keeps the caller's context while adding the
                                    // server's title, which route listeners read through
                                    // unwrapContext and extractTitle.
                                    RouterArgument routerArgument =new RouterArgument(deepLink.getTitle(), context);

                                    RouteTable.getInstance().dispatch(targetUri, source, routerArgument);
                                } catch (Exception ex) {
                                    // Any parse or dispatch error falls back to opening the
                                    // original link for the current activity.
                                    WebFallback.open(IkeaApplication.getInstance().getLifecycleTracker().getCurrentActivity(), uri.toString(), true);
                                }
                            }
                        });
                    } else if (status == 600) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                WebFallback.open(IkeaApplication.getInstance().getLifecycleTracker().getCurrentActivity(), uri.toString(), true);
                            }
                        });
                    }
                    ProgressHudManager.getInstance().hideHud();
                }
                @Override
                public void onFailure(Call call, IOException e) {
                    ProgressHudManager.getInstance().hideHud();
                    // Network failures are only logged, and no fallback page is opened.
                    Log.e("Deeplink Error ", e.getMessage());
                }
            });
        } else {
            // Dispatches the rebuilt rule, which has no scheme or host, with the caller's context
            // unchanged.
            RouteTable.getInstance().dispatch(Uri.parse(rule), source, context);
        }
    }
}
