package com.dratelix.mostar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;

import com.dratelix.mostar.frame.RectViewUtils;
import com.dratelix.uikit.frame.Point;
import com.dratelix.uikit.frame.Rect;
import com.dratelix.uikit.frame.Size;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.apache.commons.lang3.StringEscapeUtils;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.util.ISO8601DateFormat;
import org.xwalk.core.XWalkUIClient;

public abstract class MRGlue {
    //region PROPERTIES

    private Context context;
    private static final String TAG = "MRGlue";

    public MRWebView                            webview;
    private Queue<EventQueueInfo>               eventQueue = new LinkedList<>();
    private boolean                             mostarIsReady = false;
    public boolean                              disposed;
    private HashMap<String,ArrayList<Command>>  execHandlers = new HashMap<>();
    protected long                              evalCounter = 0;
    protected long                              evalSyncCounter = 0;
    protected HashMap<Long,String>              evalResponse = new HashMap<>();
    protected HashMap<Long,ValueCallback<String>>   evalHandlers = new HashMap<>();
    public MREventsListener                 eventListener;
    private ObjectMapper objMapper = null;
    private Object mapperLock = new Object();
    private boolean initialRequest = false;
    protected AlertDialog activeAlertDialog;
    private MRDatePicker activePicker = null;

    public HashMap<String,Object>               sharedContext = new HashMap<>();

    private Rect                                originRect;
    public static final int                     VIEW_ID = View.generateViewId();

    private int __________________Framework_Layer__________________;  // DO NOT EDIT THIS LINE!

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void evaluateScript(final String js, final ValueCallback<String> callback){
        if(disposed)
            return;

        webview.evaluateJavascript(js, callback);
    }

    public void dispose() {
        if(disposed)
            return;


        if(activePicker != null)
            activePicker.dismiss();

        activeAlertDialog = null;
        MRNotification.getInstance().unRegisterSourcesOfView(this);

        if(execHandlers != null){
            execHandlers.clear();
            execHandlers = null;
        }

        if(webview != null){
            webview.dispose();
            webview = null;
        }

        disposed = true;
    }

    public void hide() {
        if(disposed || webview == null)
            return;

        webview.setVisibility(View.GONE);
        webview.onHide();

        if(activePicker != null){
            activePicker.dismiss();
            activePicker = null;
        }
    }

    public void show() {
        if(disposed)
            return;

        webview.setVisibility(View.VISIBLE);
        webview.onShow();
    }

    public MRWebView initWebView() {
        webview = new MRXWalk(this.getContext());
        webview.setId(VIEW_ID);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
        webview.setLayoutParams(params);
        webview.setup(this);
        initCoreCommands();

        for (Map.Entry<String, ArrayList<Command>> handledCommand : execHandlers.entrySet()) {
            String command = handledCommand.getKey();
            Log.d(TAG,"handledCommand:" + command);
        }
        return webview;
    }

    public void loadUrl(String url) {
        if(!initialRequest){
            _requestedUrl = url;
            initialRequest = true;

            webview.load(_requestedUrl, null);
            webview.onHide();
        }
    }
    
    private String _requestedUrl ;
    public void viewDidFinishLoad(MRGlue sender, String url, XWalkUIClient.LoadStatus status) {
        if(status == XWalkUIClient.LoadStatus.FINISHED)
            initialRequest = false;

        if(eventListener != null)
            eventListener.viewDidFinishLoad(this,url,status);
    }

    public abstract void viewDidReady();
    public abstract boolean shouldOverrideUrlLoading(MRWebView view, String url, Boolean isMainFrame);

    private int __________________Command__________________;    // DO NOT EDIT THIS LINE!

    private void initCoreCommands(){
        handleCommand("mostar.init", MRCommandType.ExecAndRespond, new CommandHandler() {
            @Override
            public void handle(CommandParams params) {
                if(sharedContext !=  null) {
                    Map data = new HashMap();
                    data.put("c", sharedContext);
                    respondCommand(params.invocationId, data, MRExecResponseStatus.Done);
                }
                else
                    respondCommand(params.invocationId, MRExecResponseStatus.Done);

                if (eventListener != null)
                    eventListener.viewInitialized(MRGlue.this, true);
            }
        });

        handleCommand("mostar.context", MRCommandType.ExecAndRespond, new CommandHandler() {
            @Override
            public void handle(CommandParams params) {
                if (sharedContext != null) {
                    sharedContext.clear();
                    sharedContext.putAll(params.data);
                }
            }
        });

        handleCommand("mostar.xhr", MRCommandType.ExecAndRespond, new CommandHandler() {
            @Override
            public void handle(final CommandParams params) {
                HashMap<String,Object> data = params.data;
                MRXhrTask xhrRequest = new MRXhrTask(new MRXhrTask.TaskCallback() {
                    @Override
                    public void OnTaskCompleted(List<Object> result) {
                        boolean status = result != null &&  result.size() != 0;

                        respondCommand(params.invocationId, result, status ? MRExecResponseStatus.Done : MRExecResponseStatus.Fail);
                    }
                });
                xhrRequest.execute(data);
            }
        });

        handleCommand("mostar.ready", MRCommandType.ExecAndRespond, new CommandHandler() {
            @Override
            public void handle(CommandParams params) {
                if (MRGlue.this.disposed) return;
                MRGlue.this.webview.onShow();
                MRGlue.this.viewDidReady();
                if (MRGlue.this.eventListener != null)
                    MRGlue.this.eventListener.viewDidReady(MRGlue.this);

                mostarIsReady = true;
                initialRequest = false;

                if (eventQueue.size() > 0)
                    triggerQueuedEvents();
            }
        });

        handleCommand("mostar.storage.get", MRCommandType.ExecAndRespond, new CommandHandler() {
            @Override
            public void handle(CommandParams params) {
                int domain = (int)params.data.get("d");
                String key = (String)params.data.get("k");

                MRStorage storage = new MRStorage(domain);
                Object result = storage.get(key);
                respondCommand(params.invocationId, result, MRExecResponseStatus.Done);
            }
        });

        handleCommand("mostar.storage.set", MRCommandType.ExecAndRespond, new CommandHandler() {
            @Override
            public void handle(CommandParams params) {
                int domain = (int)params.data.get("d");
                String key = (String)params.data.get("k");
                Object value = params.data.get("v");

                MRStorage storage = new MRStorage(domain);
                storage.set(key, value);
                storage.commit();

                respondCommand(params.invocationId, MRExecResponseStatus.Done);
            }
        });

        handleCommand("mostar.storage.clear", MRCommandType.ExecAndRespond, new CommandHandler() {
            @Override
            public void handle(CommandParams params) {
                int domain = (int)params.data.get("d");

                MRStorage storage = new MRStorage(domain);
                storage.clear();
                storage.commit();

                respondCommand(params.invocationId, MRExecResponseStatus.Done);
            }
        });

        handleCommand("mostar.ui.alert", MRCommandType.ExecAndRespond, new CommandHandler() {
            @Override
            public void handle(final CommandParams params) {
                if(!params.data.containsKey("m")){ return; }
                String title = null;

                String message = (String)params.data.get("m");
                List buttons;
                if(params.data.get("t") instanceof ArrayList)
                    buttons = (List)params.data.get("t");
                else{
                    title = (String)params.data.get("t");
                    buttons = (List)params.data.get("b");
                }

                String[] buttonTitles = getMapper().convertValue(buttons, String[].class);
                if (buttonTitles == null || buttonTitles.length == 0)
                    buttonTitles = new String[]{ MRGlue.this.webview.getContext().getString(android.R.string.ok) };

                AlertDialog.Builder dialog = instantiateAlertDialog(MRGlue.this.webview.getContext());
                dialog.setTitle(title);
                dialog.setMessage(message.toString());
                dialog.setCancelable(buttonTitles.length > 1);

                dialog.setPositiveButton(buttonTitles[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        respond(params, 0);
                        dialog.cancel();
                    }
                });
                if (buttonTitles.length > 1)
                    dialog.setNegativeButton(buttonTitles[1], new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            respond(params, 1);
                            dialog.cancel();
                        }
                    });
                if (buttonTitles.length > 2)
                    dialog.setNeutralButton(buttonTitles[2], new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            respond(params, 2);
                            dialog.cancel();
                        }
                    });
                if(activeAlertDialog != null && activeAlertDialog.isShowing())
                    return;

                activeAlertDialog = dialog.show();
            }
        });

        handleCommand("mostar.ui.dismissAlert", MRCommandType.Exec, new CommandHandler() {
            @Override
            public void handle(final CommandParams params) {
                if(activeAlertDialog != null){
                    activeAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    activeAlertDialog = null;
                }
            }
        });

        handleCommand("mostar.notification", MRCommandType.Exec, new CommandHandler() {
            @Override
            public void handle(final CommandParams params) {
                String target = (String)params.data.get("t");
                if(!params.data.containsKey("t") || target.equals("")){
                    boolean isRegister = (boolean)params.data.get("r");
                    String source  = (String)params.data.get("s");

                    if(isRegister)
                        MRNotification.getInstance().registerSource(source, MRGlue.this);
                    else
                        MRNotification.getInstance().unRegisterSource(source, MRGlue.this);
                }else {
                    HashMap<String,Object> pack = (HashMap<String,Object>)MRGlue.this.getMapper().convertValue(params.data.get("d"), HashMap.class);

                    MRNotification.getInstance().notifyTarget(target, pack, MRGlue.this);
                }

            }
        });

        handleCommand("mostar.ui.frame", MRCommandType.ExecAndRespond, new CommandHandler() {
            @Override
            public void handle(CommandParams params) {
                View webview = (View)MRGlue.this.webview;
                if(originRect == null){
                    Point origin = new Point(webview.getX(), webview.getY());
                    Size size = new Size(webview.getWidth(), webview.getHeight());
                    originRect = new Rect(origin, size);
                }

                if(params.data == null){
                    Map originMap = new HashMap();
                    originMap.put("x",originRect.origin.x);
                    originMap.put("y", originRect.origin.y);

                    Map sizeMap = new HashMap();
                    sizeMap.put("width",originRect.size.width);
                    sizeMap.put("height", originRect.size.height);

                    Map data = new HashMap();
                    data.put("origin",originMap);
                    data.put("size",sizeMap);

                    respondCommand(params.invocationId, data, MRExecResponseStatus.Done);
                }else {
                    boolean reset = params.data.containsKey("reset") ? (boolean) params.data.get("reset") : false;
                    if (reset) {
                        webview.setX(originRect.origin.x);
                        webview.setY(originRect.origin.y);


                        webview.setLayoutParams(new RelativeLayout.LayoutParams(originRect.size.width, originRect.size.height));

                        return;

                    }
                    RectViewUtils.applyRectToView(webview, params.data);
                }
            }
        });

        handleCommand("mostar.ui.html5Field", MRCommandType.Exec, new CommandHandler() {
            @Override
            public void handle(CommandParams params) {
                Boolean showSelector = params.arguments != null && !params.arguments.isEmpty() ? Boolean.parseBoolean(params.arguments.get(0).toString()) : false;
                _signalHtml5Field((String) params.raw, showSelector);
            }
        });

        handleCommand("mostar.test", MRCommandType.ExecAndRespondWithId, new CommandHandler() {
            @Override
            public void handle(CommandParams params) {
                respondCommand(params.invocationId,params.data,MRExecResponseStatus.Done);
            }
        });
    }

    public AlertDialog.Builder instantiateAlertDialog(Context context){
        return new AlertDialog.Builder(context,R.style.AlertDialogTheme);
    }

    public boolean isMostarReady() { return mostarIsReady; }

    private void _signalHtml5Field(final String pickerOptions, Boolean showSelector) {
        if(pickerOptions == null || pickerOptions.length() == 0)
            return;

        final MRDatePickerOptions options = new MRDatePickerOptions(pickerOptions);

        if(options == null)
            return;

        activePicker = MRDatePicker.presentPicker((Activity)this.getContext(), options, new MRDatePicker.DatePickerCallback() {
            @Override
            public void onValueSelected(MRDatePicker picker, String selectedValue) {
                String fieldRef = StringEscapeUtils.escapeEcmaScript(options.getFieldRef());
                evaluateScript(String.format("mostar.ui.html5Field.signal('%s','%s'),mostar.ui.html5Field.trigger('%s','blur');", fieldRef, StringEscapeUtils.escapeEcmaScript(selectedValue), fieldRef), null);
            }

            @Override
            public void onCanceled(MRDatePicker picker) {
                evaluateScript(String.format("mostar.ui.html5Field.trigger('%s','blur');", StringEscapeUtils.escapeEcmaScript(options.getFieldRef())), null);
            }
        });
    }

    public void handleCommand(String command, int commandType, final CommandHandler handler) {
        internalHandleCommand(command, handler, commandType);
    }

    private void internalHandleCommand(String command, CommandHandler handler, int commandType) {
        ArrayList<Command> cl = execHandlers.get(command);
        if (cl == null) cl = new ArrayList<>();
        Command c = new Command();
        c.handler = handler;
        c.type = commandType;
        cl.add(c);
        execHandlers.put(command, cl);
    }

    public boolean respondCommand(long invocationId, Object response, int status) {
        return internalRespondCommand(invocationId, response, status);
    }

    public boolean respondCommand(long invocationId, int status) {
        return internalRespondCommand(invocationId, null, status);
    }

    @SuppressLint("DefaultLocale")
    private boolean internalRespondCommand(long invocationId, Object response, int status) {
        if (disposed) return false;

        final String req;
        if(response instanceof String) {
            req = String.format("mostar.respond(%s, %s,\"%s\")", Long.toString(invocationId), Integer.toString(status), StringEscapeUtils.escapeEcmaScript((String) response));
        }

        else {
            String res = response instanceof String ? (String) response : serializeObject(response);
            req = String.format("mostar.respond(%s, %s,\"%s\")", Long.toString(invocationId), Integer.toString(status), StringEscapeUtils.escapeEcmaScript(res));
        }

        Log.d(TAG,String.format("internalRespondCommand req: %s",req));
        if(Looper.myLooper() == Looper.getMainLooper())
            webview.evaluateJavascript(req, null);
        else{
            Handler mainHandler = new Handler(Looper.getMainLooper());

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(webview != null)
                        webview.evaluateJavascript(req, null);
                }
            });
        }



        return true;

    }

    public void execCommand(String command, final int invocationId, final Object param, final List<Object> arguments) {
        if (execHandlers == null) return;
        final ArrayList<Command> cl = execHandlers.get(command);
        if (cl != null)  {
         
            for (final Command c : cl)  {
                final CommandParams p;
                switch (c.type) {
                    case MRCommandType.ExecAndRespond:
                         p = new CommandParams(param, arguments, invocationId);
                        break;
                    case MRCommandType.ExecAndRawRespond:
                        p = new CommandParams(param,arguments,invocationId);
                        break;
                    case MRCommandType.ExecAndRespondWithId:
                        p = new CommandParams(param,arguments,invocationId);
                        break;
                    case MRCommandType.Exec:
                         p = new CommandParams(param, arguments);
                        break;
                    case MRCommandType.ExecWithId:
                        p = new CommandParams(param, arguments);
                        break;
                    default:
                         p = null;
                }
                try {
                    Log.d(TAG,"handled invokedCommand  :" + command);
                    Handler mainHandler = new Handler(MRCore.getContext().getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            c.handler.handle(p);

                        }
                    });
                } catch (Exception exc) {
                    Log.d(TAG,"Error invokedCommand  :" + exc.toString());
                }
            }

        }else {
            Log.d(TAG,"Unhandled invokedCommand  :" + command);

                    }


    }

    private Object deserializeString(Object raw,boolean shouldDeserialize){
        if(!shouldDeserialize) return raw;

        Object result = null;
        if(raw != null) {
            Log.d(TAG, (String) raw);

            try {
                result = getMapper().readValue((String) raw, HashMap.class);

            } catch (Exception exc) {
                System.err.println(exc.toString());
            }
        }

        else
            result = raw;

        return result;
    }

    @SuppressLint("UseValueOf")
    private void respond(CommandParams params, int dialogResult){
        Map data = new HashMap();
        data.put("index", dialogResult);
        respondCommand(params.invocationId, Integer.valueOf(dialogResult), MRExecResponseStatus.Done);
    }

    public void triggerEvent(String event){
        triggerEvent(event, null);
    }

    public void triggerEvent(String event, Object arguments){
        triggerEvent(event, arguments, null);
    }

    public void triggerEvent(String event, MRTriggerBlock returnMethod){
        triggerEvent(event, null, returnMethod);
    }

    ObjectMapper getMapper(){
        ObjectMapper mapper = new ObjectMapper();
        mapper.setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY);
        mapper.configure(SerializationConfig.Feature.WRITE_DATES_AS_TIMESTAMPS, false);
        mapper.setDateFormat(new ISO8601DateFormat());
        return mapper;

    }
    String serializeObject(Object data){
        String result = "";
        try {
            result =  getMapper().writeValueAsString(data);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return result;
    }

    public void triggerEvent(String event, Object arguments, MRTriggerBlock returnMethod){
        if(!mostarIsReady || eventQueue.size() > 0){
            EventQueueInfo info = new EventQueueInfo();
            info.event = event;
            info.data = arguments;
            info.returnMethod = returnMethod;

            eventQueue.add(info);
        }
        else
            internalTriggerEvent(event, arguments, returnMethod);

    }

    private void triggerQueuedEvents(){
        if(eventQueue.size() == 0)
            return;

        final EventQueueInfo queueInfo = eventQueue.poll();
        internalTriggerEvent(queueInfo.event, queueInfo.data, new MRTriggerBlock() {
            @Override
            public void onTrigger(boolean result) {
                if(queueInfo.returnMethod != null)
                    queueInfo.returnMethod.onTrigger(result);

                triggerQueuedEvents();
            }
        } );
    }

    private void internalTriggerEvent(String event, Object arguments, final MRTriggerBlock returnMethod){
        String args = serializeObject(arguments);
        String js =  String.format("mostar.trigger('%s',%s)", org.apache.commons.lang3.StringEscapeUtils.escapeEcmaScript(event),  args);

        evaluateScript(js, returnMethod == null ? null : new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                returnMethod.onTrigger(Boolean.parseBoolean(s));
            }
        });
    }

    public void syncContext(){
        triggerEvent("mostar.context", sharedContext);
    }

    public void resyncContext(final MRSynchronization onSynchronization){
        evaluateScript("mostar.sync(true)", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            if(s != null && s.startsWith("\""))
                s = s.substring(1);

            if(s != null && s.endsWith("\""))
                s = s.substring(0, s.length() - 1);

            if(s != null)
                s = StringEscapeUtils.unescapeEcmaScript(s);

            try {
                HashMap<String,Object> context = (HashMap<String, Object>) deserializeString(s, true);
                if(context != null){
                    sharedContext.clear();
                    sharedContext.putAll(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(onSynchronization != null)
                onSynchronization.onSync();
            }
        });
    }

    public void notifyTarget(String targetName){
        notifyTarget(targetName, null);
    }

    public void notifyTarget(String targetName, HashMap<String, Object> info){
        notifyTarget(targetName, info, null);
    }

    public void notifyTarget(String targetName, HashMap<String, Object> info, final MRTriggerBlock returnMethod) {

        Map pack = new HashMap();

        pack.put("t", targetName);
        pack.put("n", info);
        String parsed = "";

        try {
            parsed = getMapper().writeValueAsString(info);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String js = String.format("mostar.recieve('%s',%s)", StringEscapeUtils.escapeEcmaScript(targetName), parsed);

        final ValueCallback<String> wrapper = returnMethod == null ? null : new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                returnMethod.onTrigger(Boolean.valueOf(s));
            }
        };

        Handler mainHandler = new Handler(MRCore.getContext().getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateScript(js, wrapper);
            }
        });



    }

    private class Command {
        public CommandHandler   handler;
        public int               type;
    }

    private class EventQueueInfo{
        public String event;
        public Object data;
        public MRTriggerBlock returnMethod;
    }

    public class CommandParams {
        public long                 invocationId;
        public HashMap<String,Object>   data;
        public Object               raw;
        public List<Object>         arguments;

        public CommandParams(Object rawData, List<Object> arguments) {
            if (rawData instanceof HashMap)
                data = (HashMap<String, Object>) rawData;
            else
                raw = rawData;

            this.arguments = arguments;
        }

        public CommandParams(Object rawData, List<Object> arguments, long invocationId) {
            this(rawData, arguments);
            this.invocationId = invocationId;
        }
    }

    public interface MRTriggerBlock {
        void onTrigger(boolean result);
    }

    public interface MRSynchronization {
        void onSync();
    }

    public interface CommandHandler {
        void handle(CommandParams params);
    }

    public class MRExecResponseStatus {
        public static final int Fail = 0;
        public static final int Done = 1;
    }

    public class MRCommandType {
        public static final int ExecAndRespond = 0;
        public static final int ExecAndRawRespond = 1;
        public static final int ExecAndRespondWithId = 2;
        public static final int Exec = 3;
        public static final int ExecWithId = 4;
    }

    public interface OnScrollChangedCallback {
        void onScroll(int l, int t, int oldl, int oldt);
    }
}
