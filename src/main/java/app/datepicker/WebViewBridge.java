/*
 * Connects a web page in a WebViewController to native code over a small script protocol. Outgoing
 * events go through trigger and enqueue, which build mostar.trigger calls and hold them in
 * pendingCalls until the page sends mostar.ready; deliver sends EventBus notifications, and
 * respond answers a request id with mostar.respond. Incoming commands arrive from JsBridge at
 * dispatchCommand, which finds the handlers that register stored under the command name and runs
 * each one on the main looper. createWebView must run before loading or evaluating, because it
 * creates the view and registers the built-in handlers. destroy tears this down and turns later
 * script calls into no-ops.
 */
package app.datepicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.dratelix.mostar.frame.RectViewUtils;
import com.dratelix.uikit.frame.Point;
import com.dratelix.uikit.frame.Rect;
import com.dratelix.uikit.frame.Size;

import org.apache.commons.lang3.StringEscapeUtils;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.util.ISO8601DateFormat;

import com.dratelix.mostar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public abstract class WebViewBridge {
    /**
     * Generated once per process, so every bridge gives its web view the same id.
     */
    public final static int viewId = View.generateViewId();

    private final static String TAG = WebViewBridge.class.getSimpleName();

    public Context getContext() {
        return context;
    }

    private Context context;
    private String pageUrl;
    /**
     * Set by loadUrl and cleared by the mostar.ready handler, so a second loadUrl is ignored until
     * the page reports ready.
     */
    private boolean loaded = false;
    private ObjectMapper mapper = null;
    private Object lock = new Object();
    /**
     * State shared with the page. pushContext and mostar.init send it; syncContext and the
     * mostar.context command replace its contents.
     */
    public HashMap<String, Object> contextData = new HashMap<>();

    /**
     * Events triggered before mostar.ready, or while earlier events are still in flight, wait here
     * in order.
     */
    private Queue<PendingCall> pendingCalls = new LinkedList<PendingCall>();

    /**
     * Becomes true only in the mostar.ready handler; until then, enqueue always queues.
     */
    private boolean contextReady = false;

    private class PendingCall {
        public String name;
        public Object data;
        public BooleanCallback callback;
    }

    public interface BooleanCallback {
        void onResult(boolean eventFired);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public ResultListener listener;
    public WebViewController webView;

    protected AlertDialog alertDialog;
    public boolean destroyed;

    public void pushContext() {
        // Goes through the same queue as any other event, so before mostar.ready it waits.
        this.trigger("mostar.context", contextData);
    }

    public interface SyncCallback {
        void onSynced();
    }

    /**
     * evaluateJavascript returns the script result JSON-encoded, so a string result arrives
     * wrapped in quotes with its inner quotes escaped. For example, the raw value "{\"a\":1}" in
     * quotes loses its outer quotes and is unescaped to {"a":1} before parsing. The callback runs
     * even when decoding fails, and contextData is then left unchanged.
     */
    public void syncContext(final SyncCallback callback) {
        this.evaluate("mostar.sync(true)", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                String json = value;
                if (json != null && json.startsWith("\"")) {
                    json = json.substring(1);
                }
                if (json != null && json.endsWith("\"")) {
                    json = json.substring(0, json.length() - 1);
                }
                String result = (json != null) ? StringEscapeUtils.unescapeEcmaScript(json) : json;
                try {
                    HashMap<String, Object> contextMap = (HashMap<String, Object>) decodeIfNeeded(result, true);
                    if (contextMap != null) {
                        contextData.clear();
                        contextData.putAll(contextMap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onSynced();
                }
            }
        });
    }

    public void trigger(String eventName) {
        this.trigger(eventName, null);
    }

    public void trigger(String eventName, Object data) {
        this.enqueue(eventName, data, null);
    }

    public void enqueue(String eventName, Object data, BooleanCallback callback) {
        // An event is sent directly only when the queue is empty. This keeps order, since a new
        // event can never overtake ones still waiting.
        if (contextReady && pendingCalls.size() <= 0) {
            triggerEvent(eventName, data, callback);
        } else {
            PendingCall call = new PendingCall();
            call.name = eventName;
            call.data = data;
            call.callback = callback;
            pendingCalls.add(call);
        }
    }

    // Sends queued events one after another, each once the previous one has been answered.
    private void flushPending() {
        if (pendingCalls.size() == 0) {
            return;
        }
        final PendingCall call = pendingCalls.poll();
        // The next queued call is sent only from this callback, after the page has returned a
        // result for the previous one. So at most one queued event is in flight, and the caller's
        // callback runs before the next one is sent.
        triggerEvent(call.name, call.data, new BooleanCallback() {
            @Override
            public void onResult(boolean eventFired) {
                BooleanCallback callback = call.callback;
                if (callback != null) {
                    callback.onResult(eventFired);
                }
                WebViewBridge.this.flushPending();
            }
        });
    }

    private void triggerEvent(String eventName, Object data, final BooleanCallback callback) {
        String json = this.serialize(data);
        // The event name is escaped into a single-quoted script string, and data is inserted as
        // JSON, so null data becomes null in the call. The script result is read with
        // parseBoolean, so any value other than true, in any letter case, counts as false.
        this.evaluate(String.format("mostar.trigger('%s',%s)", StringEscapeUtils.escapeEcmaScript(eventName), json),
                callback != null ? new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        callback.onResult(Boolean.parseBoolean(value));
                    }
                } : null);
    }

    public void trigger(String eventName, BooleanCallback callback) {
        this.enqueue(eventName, null, callback);
    }

    /**
     * Passes the message to the listener with this bridge as the source; nothing happens when no
     * listener is set.
     */
    public void notifyMessage(WebViewBridge page, String message) {
        if (this.listener != null) {
            this.listener.onMessage(this, message);
        }
    }

    private class HandlerEntry {
        public CommandHandler handler;
        public int type;
    }

    public void onPageStarted(WebViewController view, String url, Bitmap favicon) {
    }

    public interface ScrollListener {
        void onScroll(int scrollX, int scrollY, int oldX, int oldY);
    }

    public interface OverScrollListener {
        void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
    }

    public class InvokedCommand {
        public HashMap<String, Object> data;
        public long requestId;
        public Object raw;
        public List<Object> values;

        /**
         * A HashMap payload goes to data and anything else, such as a plain string, goes to raw,
         * so at most one of the two is set.
         */
        public InvokedCommand(Object rawData, List<Object> values) {
            super();
            if (rawData instanceof HashMap<?, ?>) {
                this.data = (HashMap<String, Object>) rawData;
            } else {
                this.raw = rawData;
            }

            this.values = values;
        }

        /**
         * Used for handler types 0 to 2. The other constructor leaves requestId at 0.
         */
        public InvokedCommand(Object rawData, List<Object> values, long requestId) {
            this(rawData, values);
            this.requestId = requestId;

        }
    }

    public interface CommandHandler {
        public abstract void handle(InvokedCommand message);
    }

    /**
     * A second call returns at once. Dismissing the picker, leaving the EventBus and nulling
     * handlers stop further dialogs, notifications and commands, because dispatchCommand returns
     * early once handlers is null.
     */
    public void destroy() {
        if (this.destroyed) {
            return;
        }

        if (this.dialog != null) {
            this.dialog.dismiss();
        }

        this.alertDialog = null;

        EventBus.getInstance().unsubscribeAll(this);
        if (this.handlers != null) {
            this.handlers.clear();
            this.handlers = null;
        }

        if (this.webView != null) {
            this.webView.tearDown();
            this.webView = null;
        }

        this.destroyed = true;
    }

    /**
     * After destroy, every script is dropped and its callback is never called. A pending
     * flushPending chain therefore stops here.
     */
    public void evaluate(String script, ValueCallback<String> callback) {
        if (this.destroyed) {
            return;
        }

        this.webView.evaluateJavascript(script, callback);
    }

    /**
     * Both branches send the payload as an escaped string literal. A String is escaped as it is;
     * anything else is first serialized to JSON, so null becomes the text null. For example,
     * request 7 with data {"a":1} and type 1 gives mostar.respond(7, 1,"{\"a\":1}").
     */
    @SuppressLint("DefaultLocale")
    private boolean respond(long requestId, Object data, int type) {
        if (this.destroyed) {
            return false;
        }

        String script = "";
        if (data instanceof String) {
            script = String.format("mostar.respond(%s, %s,\"%s\")", Long.toString(requestId),
                    Integer.toString(type), StringEscapeUtils.escapeEcmaScript((String) data));
        } else {
            String decoded = this.serialize(data);
            script = String.format("mostar.respond(%s, %s,\"%s\")", Long.toString(requestId), Integer.toString(type),
                    StringEscapeUtils.escapeEcmaScript(decoded));
        }
        final String result = script;
        // WebView calls must run on the main thread, so a response from another thread is posted
        // there. The posted task checks webView again because destroy may have cleared it in the
        // meantime.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.webView.evaluateJavascript(script, null);
        } else {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (WebViewBridge.this.webView != null) {
                        WebViewBridge.this.webView.evaluateJavascript(result, null);
                    }
                }
            });
        }
        return true;
    }

    public boolean respondEmpty(long requestId, int type) {
        return this.respond(requestId, null, type);
    }

    public boolean respondWith(long requestId, Object data, int type) {
        return this.respond(requestId, data, type);
    }

    /**
     * Builds a new mapper on each call. Fields of any visibility are included, and dates are
     * written as ISO 8601 text instead of numeric timestamps.
     */
    ObjectMapper createMapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY);
        objectMapper.configure(SerializationConfig.Feature.WRITE_DATES_AS_TIMESTAMPS, false);
        objectMapper.setDateFormat(new ISO8601DateFormat());

        return objectMapper;
    }

    /**
     * Answers a dialog request with the index of the pressed button, 0, 1 or 2, using type 1.
     */
    private void respondWithIndex(InvokedCommand message, int index) {
        this.respondWith(message.requestId, index, 1);
    }

    public void register(String name, int type, CommandHandler handler) {
        this.addHandler(name, handler, type);
    }

    /**
     * Every handler registered under the name runs, each in its own task posted to the main
     * looper, in registration order. Types 0 to 2 receive the request id so they can answer. Types
     * 3 and 4 get a command whose requestId is 0, and any other type gets null.
     */
    public void dispatchCommand(String name, int requestId, Object rawData, List<Object> values) {
        HashMap<String, ArrayList<HandlerEntry>> currentHandlers = this.handlers;
        if (currentHandlers == null) {
            return;
        }
        ArrayList<HandlerEntry> entries = currentHandlers.get(name);
        if (entries != null) {
            for (final HandlerEntry entry : entries) {
                InvokedCommand command;
                switch (entry.type) {
                    case 0:
                    case 1:
                    case 2:
                        command = new InvokedCommand(rawData, values, requestId);
                        break;
                    case 3:
                    case 4:
                        command = new InvokedCommand(rawData, values);
                        break;
                    default:
                        command = null;
                        break;
                }
                try {
                    final InvokedCommand message = command;
                    new Handler(AppContext.getContext().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            entry.handler.handle(message);
                        }
                    });
                } catch (Exception e) {
                    Log.d(TAG, "Error invokedCommand  :" + e.toString());
                }
            }
        } else {
            Log.d(TAG, "Unhandled invokedCommand  :" + name);
        }
    }

    private HashMap<String, ArrayList<HandlerEntry>> handlers = new HashMap<>();

    /**
     * Entries are appended without a duplicate check, so registering one name twice makes both
     * handlers run for each command.
     */
    private void addHandler(String name, CommandHandler handler, int type) {
        ArrayList<HandlerEntry> currentHandlers = this.handlers.get(name);
        if (currentHandlers == null) {
            currentHandlers = new ArrayList<HandlerEntry>();
        }
        HandlerEntry handlerItem = new HandlerEntry();
        handlerItem.handler = handler;
        handlerItem.type = type;
        currentHandlers.add(handlerItem);
        this.handlers.put(name, currentHandlers);

    }

    public abstract boolean shouldOverrideUrlLoading(WebViewController view, String url, Boolean isUserGesture);

    public abstract void onReady();

    protected long lastRequestId = 0;
    protected long lastResponseId = 0;
    protected HashMap<Long, String> pendingNames = new HashMap<>();
    protected HashMap<Long, ValueCallback<String>> pendingCallbacks = new HashMap<>();

    public WebViewBridge() {
    }

    private Rect frame = null; // the first geometry of this bridge's web view, for ui.frame

    private DateTimePickerDialog dialog = null;

    /**
     * DateTimeSettings parses the arguments string. Confirming writes the chosen value into the
     * named field and then fires blur; cancelling fires blur only.
     */
    private void showHtml5Field(String arguments, Boolean scrollToView) {
        if (arguments == null || arguments.length() == 0) {
            return;
        }
        final DateTimeSettings settings = new DateTimeSettings(arguments);
        // The bridge's context is cast to Activity here, so it must be one when a picker is shown.
        dialog = DateTimePickerDialog.showPicker((Activity) this.getContext(), settings, getRequestCode(),
                new DateTimePickerDialog.Listener() {
                    @Override
                    public void onConfirmed(DateTimePickerDialog dialog, String value) {
                        WebViewBridge.this
                                .evaluate(
                                        String.format(
                                                "mostar.ui.html5Field.signal('%s','%s'),mostar.ui.html5Field.trigger('%s','blur');",
                                                settings.getName(), value, settings.getName()),
                                        null);

                    }

                    @Override
                    public void onCancelled(DateTimePickerDialog dialog) {
                        WebViewBridge.this.evaluate(
                                String.format("mostar.ui.html5Field.trigger('%s','blur');", settings.getName()), null);
                    }
                });
    }

    /**
     * With decoding off, the input passes through unchanged. Otherwise the input must be a JSON
     * object string; null input or a parse failure gives null.
     */
    private Object decodeIfNeeded(Object arguments, boolean decodeArguments) {

        if (!decodeArguments) {
            return arguments;
        }

        Object result = null;
        if (arguments != null) {
            try {
                result = createMapper().readValue((String) arguments, HashMap.class);
            } catch (Exception exception) {
                System.err.println(exception.toString());
                result = null;
            }
        }

        return result;
    }

    private void registerBuiltinHandlers() {
        // Answers the page's init request with the current context under key c, then reports
        // status true to the listener.
        register("mostar.init", 0, new WebViewBridge.CommandHandler() {

            @Override
            public void handle(InvokedCommand jsonCommand) {
                if (WebViewBridge.this.contextData != null) {
                    HashMap<String, HashMap<String, Object>> contextCommand = new HashMap<>();
                    contextCommand.put("c", contextData);
                    WebViewBridge.this.respondWith(jsonCommand.requestId, contextCommand, 1);
                } else {
                    WebViewBridge.this.respondEmpty(jsonCommand.requestId, 1);
                }

                if (WebViewBridge.this.listener != null) {
                    WebViewBridge.this.listener.onStatus(WebViewBridge.this, true);
                }

            }
        });
        register("mostar.context", 0, new CommandHandler() {
            @Override
            public void handle(InvokedCommand message) {
                if (WebViewBridge.this.contextData != null) {
                    // Replaces the map rather than merging, so any key the page left out is
                    // dropped.
                    contextData.clear();
                    contextData.putAll(message.data);
                }
            }
        });

        register("mostar.xhr", 0, new CommandHandler() {

            @Override
            public void handle(InvokedCommand message) {
                (new HttpRequestTask(new HttpRequestTask.ResponseCallback() {
                    @Override
                    public void onResult(List<Object> results) {
                        boolean success = results != null && results.size() != 0;
                        WebViewBridge.this.respondWith(message.requestId, results,
                                success ? 1 : 0);
                    }
                })).execute(message.data);
            }

        });

        register("mostar.ready", 0, new CommandHandler() {

            @Override
            public void handle(InvokedCommand message) {
                if (WebViewBridge.this.destroyed) {
                    return;
                }

                WebViewBridge.this.webView.onBridgeReady();
                WebViewBridge.this.onReady();

                if (WebViewBridge.this.listener != null) {
                    WebViewBridge.this.listener.onFinished(WebViewBridge.this);
                }

                // Setting contextReady lets later events skip the queue once it has drained.
                // Clearing loaded lets loadUrl load a page again.
                WebViewBridge.this.contextReady = true;
                WebViewBridge.this.loaded = false;
                if (pendingCalls.size() > 0) {
                    WebViewBridge.this.flushPending();
                }
            }
        });

        register("mostar.storage.get", 0, new CommandHandler() {
            @Override
            public void handle(InvokedCommand message) {
                // The payload carries d, an integer store id, and k, the key. The stored value is
                // sent back as it is.
                int di = (Integer) message.data.get("d");
                String k = (String) message.data.get("k");
                DataStore ds = new DataStore(di);
                Object result = ds.get(k);
                WebViewBridge.this.respondWith(message.requestId, result, 1);
            }
        });
        register("mostar.storage.set", 0, new CommandHandler() {
            @Override
            public void handle(InvokedCommand message) {
                int di = (Integer) message.data.get("d");
                String k = (String) message.data.get("k");
                Object v = message.data.get("v");

                // Each set writes the store through persist before answering.
                DataStore ds = new DataStore(di);
                ds.put(k, v);
                ds.persist();

                WebViewBridge.this.respondEmpty(message.requestId, 1);
            }
        });
        register("mostar.storage.clear", 0, new CommandHandler() {

            @Override
            public void handle(InvokedCommand message) {
                int di = (Integer) message.data.get("d");
                DataStore ds = new DataStore(di);
                ds.clear();
                ds.persist();

                WebViewBridge.this.respondEmpty(message.requestId, 1);
            }
        });

        register("mostar.ui.alert", 0, new CommandHandler() {

            @Override
            public void handle(InvokedCommand message) {
                // Without message text, the request is dropped and never answered.
                if (!message.data.containsKey("m")) {
                    return;
                }

                String[] buttons;
                String title = null;
                List<Object> jsonButtons = null;
                String text = (String) message.data.get("m");
                // When t is a list, it holds the buttons and the alert has no title. Otherwise t
                // is the title and b holds the buttons.
                if (message.data.get("t") instanceof ArrayList) {
                    jsonButtons = (List<Object>) message.data.get("t");
                    buttons = WebViewBridge.this.createMapper().convertValue(jsonButtons, String[].class);
                } else {
                    title = (String) message.data.get("t");
                    jsonButtons = (List<Object>) message.data.get("b");

                    buttons = WebViewBridge.this.createMapper().convertValue(jsonButtons, String[].class);
                }

                AlertDialog.Builder dialog = WebViewBridge.this
                        .createAlertBuilder(WebViewBridge.this.webView.getContext());

                dialog.setTitle(title);
                dialog.setMessage(text.toString());
                // A single-button alert cannot be closed by back or an outside tap, so it closes
                // only through its button.
                dialog.setCancelable(buttons.length > 1);
                dialog.setPositiveButton(buttons[0], new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        WebViewBridge.this.respondWithIndex(message, 0);
                        dialog.cancel();
                    }
                });

                // At most three buttons are used, filling the positive, negative and neutral
                // slots; the page receives their indices 0, 1 and 2.
                if (buttons.length > 1) {
                    dialog.setNegativeButton(buttons[1], new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            WebViewBridge.this.respondWithIndex(message, 1);
                            dialog.cancel();
                        }
                    });
                }

                if (buttons.length > 2) {
                    dialog.setNeutralButton(buttons[2], new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            WebViewBridge.this.respondWithIndex(message, 2);
                            dialog.cancel();
                        }
                    });
                }

                // If another alert is showing, or the activity is not active, the built dialog is
                // discarded and the request stays unanswered.
                if (WebViewBridge.this.alertDialog != null && WebViewBridge.this.alertDialog.isShowing()) {
                    return;
                }

                if (WebViewBridge.this.webView.getContext() instanceof Activity) {
                    Activity activity = (Activity) WebViewBridge.this.webView.getContext();
                    boolean isVisible = ContextCheck.isActive(activity);
                    if (!isVisible) {
                        return;
                    }
                }
                WebViewBridge.this.alertDialog = dialog.show();

            }
        });

        register("mostar.ui.dismissAlert", 3, new CommandHandler() {

            @Override
            public void handle(InvokedCommand message) {
                if (WebViewBridge.this.alertDialog != null) {
                    // Clicking the positive button answers the original alert request with index 0
                    // before the reference is cleared.
                    WebViewBridge.this.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    WebViewBridge.this.alertDialog = null;
                }
            }
        });

        register("mostar.notification", 3, new CommandHandler() {

            @Override
            public void handle(InvokedCommand message) {
                String eventName = (String) message.data.get("t");
                // A missing or empty t means a subscription change: r chooses subscribe or
                // unsubscribe, and s names the event. Otherwise t is the event name and d is its
                // payload, which goes through the EventBus to every subscriber except this bridge.
                if (!message.data.containsKey("t") || eventName.equals("")) {
                    boolean subscribe = (boolean) message.data.get("r");
                    String subscribeEvent = (String) message.data.get("s");
                    if (subscribe) {
                        EventBus.getInstance().subscribe(subscribeEvent, WebViewBridge.this);
                    } else {
                        EventBus.getInstance().unsubscribe(subscribeEvent, WebViewBridge.this);
                    }
                    return;
                }

                HashMap<String, Object> data = WebViewBridge.this.createMapper().convertValue(message.data.get("d"),
                        HashMap.class);
                EventBus.getInstance().notifyEvent(eventName, data, WebViewBridge.this);

            }

        });

        register("mostar.ui.frame", 3, new CommandHandler() {

            @Override
            public void handle(InvokedCommand message) {
                View webViewView = (View) WebViewBridge.this.webView;

                // The first call captures the view's position and size. Later calls reuse that
                // capture, so reset always returns to the first geometry.
                if (WebViewBridge.this.frame == null) {
                    WebViewBridge.this.frame = new Rect(
                            new Point(webViewView.getX(), webViewView.getY()),
                            new Size(webViewView.getWidth(), webViewView.getHeight()));
                }

                // A command with no payload asks for the captured frame, which is answered as
                // origin x and y plus size width and height.
                if (message.data == null) {
                    HashMap<String, Object> points = new HashMap<>();
                    points.put("x", WebViewBridge.this.frame.origin.x);
                    points.put("y", WebViewBridge.this.frame.origin.y);

                    HashMap<String, Object> size = new HashMap<>();
                    size.put("width", WebViewBridge.this.frame.size.width);
                    size.put("height", WebViewBridge.this.frame.size.height);

                    HashMap<String, Object> frame = new HashMap<>();
                    frame.put("origin", points);
                    frame.put("size", size);

                    WebViewBridge.this.respondWith(message.requestId, frame, 1);
                } else if (message.data.containsKey("reset") && (boolean) message.data.get("reset")) {
                    webViewView.setX(WebViewBridge.this.frame.origin.x);
                    webViewView.setY(WebViewBridge.this.frame.origin.y);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            WebViewBridge.this.frame.size.width, WebViewBridge.this.frame.size.height);
                    // Reset replaces the layout parameters with fixed RelativeLayout ones of the
                    // captured size.
                    webViewView.setLayoutParams(params);
                } else {
                    RectViewUtils.applyRectToView(webViewView, message.data);
                }
            }
        });

        register("mostar.ui.html5Field", 3, new CommandHandler() {

            @Override
            public void handle(InvokedCommand message) {
                if (WebViewBridge.this.isHtml5FieldSupported()) {
                    Boolean scrollToView = false;
                    // The first extra value, parsed as a boolean, sets scrollToView. The field
                    // description is the raw string payload.
                    if (message.values != null && !message.values.isEmpty()) {
                        scrollToView = Boolean.parseBoolean(message.values.get(0).toString());
                    }
                    WebViewBridge.this.showHtml5Field((String) message.raw, scrollToView);
                }
            }
        });

        // Echoes the request data back with type 1.
        this.register("mostar.test", 2, new CommandHandler() {
            @Override
            public void handle(InvokedCommand message) {
                WebViewBridge.this.respondWith(message.requestId, message.data, 1);
            }
        });
    }

    /**
     * Must run before loadUrl, evaluate or respond, which use webView without a null check.
     * Calling it again registers the built-in handlers a second time, so each command would then
     * run twice.
     */
    public WebViewController createWebView() {
        webView = new ManagedWebView(getContext());
        webView.setId(viewId);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        this.webView.setLayoutParams(params);
   
        this.webView.setup(this);
        registerBuiltinHandlers();

        return this.webView;
    }

    public AlertDialog.Builder createAlertBuilder(Context context) {
        return new AlertDialog.Builder(context, R.style.AlertDialogTheme);
    }

    /**
     * Stores the URL, starts the load and tells the view it began. Repeated calls before
     * mostar.ready are ignored.
     */
    public void loadUrl(String pageUrl) {
        if (!this.loaded) {

            this.pageUrl = pageUrl;
            this.loaded = true;

            this.webView.loadContent(pageUrl, null);
            this.webView.onLoadStarted();
        }
    }

    /**
     * Jackson writes null as the text null. A serialization error is printed and gives an empty
     * string.
     */
    String serialize(Object data) {
        String result = "";
        try {
            result = this.createMapper().writeValueAsString(data);
        } catch (Exception exception) {
            System.out.println(exception.toString());
            result = "";
        }

        return result;
    }

    public boolean isHtml5FieldSupported() {
        return true;
    }

    public int getRequestCode() {
        return -1;
    }

    /**
     * EventBus.notifyEvent calls this for each subscribed bridge except the sender.
     */
    public void sendEvent(String eventName, HashMap<String, Object> data) {
        this.deliver(eventName, data, null);
    }

    /**
     * The script is built here but evaluated in a task posted to the main looper, so deliver can
     * be called from any thread. The event name is escaped into single quotes and data is inserted
     * as JSON. A script result of true, in any letter case, reaches the callback as true.
     */
    public void deliver(String eventName, HashMap<String, Object> data, final BooleanCallback callback) {
        HashMap<String, Object> notification = new HashMap<>();
        notification.put("t", eventName);
        notification.put("n", data);
        String json;
        try {
            json = this.createMapper().writeValueAsString(data);
        } catch (Exception e) {
            e.printStackTrace();
            json = "";
        }
        final String script = String.format("mostar.recieve('%s',%s)", StringEscapeUtils.escapeEcmaScript(eventName), json);
        final ValueCallback<String> valueCallback = callback != null ? new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                callback.onResult(Boolean.valueOf(value));
            }
        } : null;
        new Handler(AppContext.getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WebViewBridge.this.evaluate(script, valueCallback);
            }
        });
    }
}
