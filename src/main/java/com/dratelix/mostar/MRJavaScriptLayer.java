/*
 * Bridge object exposed to page JavaScript under both the Android WebView and Crosswalk interface
 * annotations. eval hands a script result to the ValueCallback that the MRGlue stored under that
 * id in evalHandlers. exec parses a JSON array into a command and passes it to MRGlue.execCommand.
 * Both methods post their work to the main looper through a Handler, because WebView calls bridge
 * methods off the UI thread, and they rely on MRCore.getContext() being set.
 */
package com.dratelix.mostar;

import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class MRJavaScriptLayer {
    final MRGlue parent;

    public MRJavaScriptLayer(final MRGlue glue) {
        parent = glue;
    }


    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void eval(final long _id, final String result) throws InvalidObjectException
    {

        Log.d("MRJavaScriptLayer", "eval recieved for" + _id);
        // Without a glue, or for an id that is unknown or already delivered, the result is
        // dropped.
        if (parent==null) return;

        if (parent.evalHandlers.containsKey(_id)==false)
            return;
        // call callback for this evaluation

        final ValueCallback cb = parent.evalHandlers.get(_id);
        // The handler is removed before the post, so a second eval with the same id finds nothing
        // and returns.
        parent.evalHandlers.remove(_id);
        Handler mainHandler = new Handler(MRCore.getContext().getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                cb.onReceiveValue(result);
            }
        };
        mainHandler.post(myRunnable);

    }


    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public boolean shouldSerialize()
    {
        return true;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void exec(final String argumentsJson) throws InvalidObjectException
    {
        ArrayList<Object> _arguments = null;
        try {
            // A parse failure is only logged; _arguments then stays null and the check below
            // throws InvalidObjectException.
            _arguments = parent.getMapper().readValue(argumentsJson, ArrayList.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (_arguments==null)
            throw new InvalidObjectException("argumentsString");

        // The array order is fixed: refId at index 0, command at index 1, optional data at index 2
        // and an optional args list at index 3. For example, [5,"open",{}] gives refId 5, command
        // "open", a map as data and null args.
        final int refId = (Integer)_arguments.get(0);
        final String command = (String)_arguments.get(1);
        final Object data;
        if (_arguments.size()<3)
            data = null;
        else
            data = _arguments.get(2);

        final ArrayList<Object> args = _arguments.size()<4 ? null : ((ArrayList<Object>)_arguments.get(3));
        Handler mainHandler = new Handler(MRCore.getContext().getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                parent.execCommand(command,refId,data,args);
            }
        };
        // execCommand runs later on the main thread, so the log line below usually prints before
        // the command has run.
        mainHandler.post(myRunnable);

        Log.d("LAYER",refId + " " + command + " data:" + data + " args:" + args + " ");

    }
}
