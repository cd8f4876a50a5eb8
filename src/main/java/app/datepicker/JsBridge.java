/*
 * Exposes methods that page scripts call through the WebView JavaScript interface and moves their
 * work onto the main looper. eval completes a callback stored in the bridge's pendingCallbacks.
 * exec decodes a JSON argument array and passes it to the bridge's dispatchCommand.
 */
package app.datepicker;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.util.ArrayList;

public class JsBridge {
    final WebViewBridge bridge;

    public JsBridge(WebViewBridge bridge) {
        this.bridge = bridge;
    }

    @JavascriptInterface
    public boolean shouldSerialize() {
        return true;
    }

    @JavascriptInterface
    public void eval(final long callbackId, final String result) throws InvalidObjectException {

        // Unknown or already used ids are ignored. Because the callback is removed below, each one
        // runs at most once.
        if (this.bridge == null || !this.bridge.pendingCallbacks.containsKey(callbackId)) {
            return;
        }

        Long reference = callbackId;
        final ValueCallback<String> callback = this.bridge.pendingCallbacks.get(reference);
        this.bridge.pendingCallbacks.remove(reference);

        // Callbacks may touch UI state, so they run on the main thread rather than on the
        // interface thread.
        Handler uiThreadHandler = new Handler(AppContext.getContext().getMainLooper());
        uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onReceiveValue(result);
            }
        });
    }

    @JavascriptInterface
    public void exec(String argumentsString) throws InvalidObjectException {
        ArrayList<Object> arguments = null;
        // The string must be a JSON array laid out as request id, command name, optional data,
        // then a list of extra values.
        try {
            arguments = this.bridge.createMapper().readValue(argumentsString, ArrayList.class);
        } catch (org.codehaus.jackson.JsonParseException e) {
            e.printStackTrace();
            arguments = null;
        } catch (org.codehaus.jackson.map.JsonMappingException e) {
            e.printStackTrace();
            arguments = null;
        } catch (IOException e) {
            e.printStackTrace();
            arguments = null;
        }

        // Each of the three parse failures leaves arguments null and ends in this exception.
        if (arguments == null) {
            throw new InvalidObjectException("argumentsString");
        }
        // Jackson reads a JSON number in int range as an Integer, which this cast expects.
        int requestId = (Integer) arguments.get(0);
        String invokedString = (String) arguments.get(1);
        Object data = arguments.size() >= 3 ? arguments.get(2) : null;
         ArrayList<Object> values = (ArrayList<Object>) arguments.get(3);
        // cannot update UI elements directly from this thread;
        // announce the desire to the UI thread..
        Handler uiThreadHandler = new Handler(AppContext.getContext().getMainLooper());
        uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                bridge.dispatchCommand(invokedString, requestId, data, values);
            }
        });
    }
}
