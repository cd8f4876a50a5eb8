/*
 * Passes page console messages at ERROR or DEBUG level to the bridge's listener as a four-item
 * list: a "Script Error" tag, the line number as text, the message and the source id. Nothing is
 * built when no listener is set.
 */
package app.datepicker;

import android.os.Handler;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import java.util.ArrayList;

public class ConsoleErrorClient extends WebChromeClient {

    protected ConsoleErrorClient(WebViewBridge host){
        this.host = host;
    }

    private final WebViewBridge host;

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        if (host.listener != null) {
            if (message.messageLevel() == ConsoleMessage.MessageLevel.ERROR || message.messageLevel() == ConsoleMessage.MessageLevel.DEBUG) {
                final ArrayList<String> messages = new ArrayList<>();
                messages.add("Script Error");
                messages.add(String.valueOf(message.lineNumber()));
                messages.add(message.message());
                messages.add(message.sourceId());
                // A Handler made with no arguments posts to the calling thread's looper, so the
                // listener runs later, after this callback has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        host.listener.onResult(host, messages);
                    }
                });
            }
        }
        // The superclass result is returned unchanged, so default console handling still applies.
        return super.onConsoleMessage(message);
    }
}
