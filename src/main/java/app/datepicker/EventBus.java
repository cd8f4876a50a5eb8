/*
 * Keeps one process-wide registry that routes named events to bridges and to native listeners.
 * subscribe and unsubscribe file each WebViewBridge under event names, and addBlockListener does
 * the same for BlockListener callbacks. notifyEvent sends a message for one name to both lists.
 * Bridges reach the registry through getInstance, and a bridge's destroy calls unsubscribeAll to
 * drop it from every event. Only getInstance is synchronized; the maps are shared without locking.
 */
package app.datepicker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public  class EventBus {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static EventBus instance = null;
    /**
     * Maps an event name to its subscribed bridges; subscribe keeps each bridge at most once per
     * name.
     */
    private HashMap<String,ArrayList<WebViewBridge>> pagesByEvent = new HashMap<String,ArrayList<WebViewBridge>>();

    public interface BlockListener {
        void onBlock(HashMap<String,Object>message);
    }

    private HashMap<String,ArrayList<BlockListener>> blockListeners = new HashMap<String,ArrayList<BlockListener>>();

    /**
     * Adding the same listener twice for one name keeps a single entry. The listener is returned
     * so the caller can pass it to removeBlockListener later.
     */
    public BlockListener addBlockListener(String eventName,BlockListener listener){
        ArrayList<BlockListener>currentListeners = this.blockListeners.get(eventName);
        if(currentListeners==null){
            currentListeners = new ArrayList<BlockListener>();
            currentListeners.add(listener);
        }else if(!currentListeners.contains(listener)){
            currentListeners.add(listener);
        }

        this.blockListeners.put(eventName,currentListeners);

        return listener;
    }

    public static synchronized EventBus getInstance() {
        if(instance==null){
            instance = new EventBus ();
        }

        return instance;
    }

    /**
     * Returns true when at least one receiver was reached. For example, if only the sender is
     * subscribed and no listener exists, nothing is sent and the result is false. Bridges get the
     * event through sendEvent, and listeners get the same message through onBlock.
     */
    public Boolean notifyEvent(String eventName,HashMap<String,Object>message, WebViewBridge sender){
        Boolean notified = false;
        ArrayList<WebViewBridge>subscribers = this.pagesByEvent.get(eventName);
        ArrayList<BlockListener>blockListeners = this.blockListeners.get(eventName);
        if(subscribers!=null){
            Iterator i = subscribers.iterator();
            while( i.hasNext() ) {
                final WebViewBridge bridge = (WebViewBridge) i.next();
                // Skips the sender, so a page never gets back its own notification.
                if(bridge!=sender){
                    bridge.sendEvent(eventName,message);
                    notified = true;
                }
            }
        }
        if(blockListeners !=null){
            for(int i = 0;i< blockListeners.size();i++){
                BlockListener bb = blockListeners.get(i);
                if(i<=blockListeners.size()-1){
                    bb.onBlock(message);
                    notified = true;
                }
            }
        }
        return notified;
    }

    public void subscribe(String eventName,WebViewBridge bridge){
        ArrayList<WebViewBridge>subscribers = this.pagesByEvent.get(eventName);
        if(subscribers == null){
            subscribers = new ArrayList<WebViewBridge>();
            subscribers.add(bridge);
        }else if(!subscribers.contains(bridge)){
            subscribers.add(bridge);
        }

        this.pagesByEvent.put(eventName,subscribers);
    }
    
    public void unsubscribe(String eventName,WebViewBridge bridge){
        ArrayList<WebViewBridge>controllers = this.pagesByEvent.get(eventName);
        if(controllers!=null  && controllers.contains(bridge) ){
            controllers.remove(bridge);
        }

        // When the last bridge is removed, or the name was never known, the key is dropped, so
        // unsubscribe leaves no empty list behind.
        if(controllers==null || controllers.isEmpty()){
            this.pagesByEvent.remove(eventName);
        }
    }

    /**
     * Unlike unsubscribe, this leaves emptied lists in the map; notifyEvent then finds no bridges
     * in them.
     */
    public void unsubscribeAll(WebViewBridge bridge){
        Iterator it = this.pagesByEvent.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            ArrayList<WebViewBridge>controllers = (ArrayList<WebViewBridge>)pair.getValue();
            if(controllers!=null && controllers.contains(bridge)){
                controllers.remove(bridge);
            }
        }
    }

    /**
     * Removes the listener from every event it was added to and reports whether any entry was
     * found. A null listener returns false at once.
     */
    public Boolean removeBlockListener(BlockListener listener){
        Boolean removed = false;
        if(listener == null) return false;

        Collection<ArrayList<BlockListener>> values = this.blockListeners.values();
        for(ArrayList<BlockListener> ii:values){
            int index = ii.indexOf(listener);
            if(index > -1){
                ii.remove(index);
                removed = true;
            }

        }
        return removed;
    }

}
