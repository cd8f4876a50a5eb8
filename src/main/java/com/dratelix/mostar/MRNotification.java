/*
 * Process-wide hub that delivers notifications by string tag to two kinds of listener: MRGlue
 * sources registered per tag and MRNotificationBlock callbacks. notifyTarget sends to both kinds
 * for one tag, skips the glue that sent it, and reports whether anyone was reached. Only
 * getInstance is synchronized; the two HashMaps have no lock.
 */
package com.dratelix.mostar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MRNotification {

    public interface MRNotificationBlock
    {
        public void onBlock(HashMap<String, Object> data);
    }

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static MRNotification mrNotification;

    public static synchronized MRNotification getInstance() {
        if (mrNotification==null) {
            mrNotification = new MRNotification();
        }
        return mrNotification;
    }
    private HashMap<String, ArrayList<MRGlue>> observerMap = new HashMap();
    private HashMap<String, ArrayList<MRNotificationBlock>> observerMapForObject = new HashMap();

    /**
     * The same block is added only once per tag but may listen on several tags. The block is
     * returned so that the caller can later pass it to unlistenNotification.
     */
    public MRNotificationBlock listenNotification (String tag, MRNotificationBlock mrNotificationBlock)
    {
        ArrayList<MRNotificationBlock> observers = observerMapForObject.get(tag);
        if (observers==null) {
            observers = new ArrayList<MRNotificationBlock>();
            observers.add(mrNotificationBlock);
        } else if (!observers.contains(mrNotificationBlock)) {
            observers.add(mrNotificationBlock);
        }
        observerMapForObject.put(tag, observers);
        return mrNotificationBlock;
    }
    /**
     * Removes the block from every tag's list and returns true if it was found under at least one
     * tag. Lists that become empty stay in the map.
     */
    public Boolean unlistenNotification (MRNotificationBlock mrNotificationBlock) {

        if( mrNotificationBlock == null) {
            return false;
        }
        boolean c = false;
        // Only the lists are changed, never the map, so removing from them while walking entrySet
        // does not disturb this iterator.
        Iterator it = observerMapForObject.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            ArrayList<MRNotificationBlock> obs = (ArrayList<MRNotificationBlock>) pairs.getValue();

            // indexOf compares with equals; listenNotification keeps one copy per tag, so one
            // removal per list is enough.
            int index = obs.indexOf(mrNotificationBlock);
            if (index>-1)
            {
                obs.remove(index);
                c=true;
            }
        }
        return c;
    }
    public void registerSource(String tag, MRGlue source) {
        ArrayList<MRGlue> observers = observerMap.get(tag);
        if (observers==null) {
            observers = new ArrayList<MRGlue>();
            observers.add(source);
        } else if (!observers.contains(source)) {
            observers.add(source);
        }
        observerMap.put(tag, observers);
    }

    /**
     * With no list for the tag, the put below stores null under it, which lookups here treat the
     * same as an absent tag.
     */
    public void unRegisterSource(String tag, MRGlue source) {
        ArrayList<MRGlue> observers = observerMap.get(tag);
        if (observers!=null) {
            if (observers.contains(source)) {
                observers.remove(source);
            }
        }
        observerMap.put(tag, observers);
    }
    /**
     * Removes the glue from every tag it was registered on.
     */
    public void unRegisterSourcesOfView(MRGlue source) {
        Iterator it = observerMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();
            ArrayList<MRGlue> obs =(ArrayList<MRGlue>) pairs.getValue();
            if (obs!=null) {
                if (obs.contains(source)) {
                    obs.remove(source);
                }
            }
        }
    }
    /**
     * Example: if glues A and B are both registered on "x" and A notifies, only B.notifyTarget is
     * called and c becomes true. If only A were registered and no block listened, the result would
     * be false.
     */
    public Boolean notifyTarget(String tag, HashMap<String, Object> data, MRGlue source) {
        boolean c = false;
        ArrayList<MRGlue> observers = observerMap.get(tag);
        ArrayList<MRNotificationBlock> observersForTarget = observerMapForObject.get(tag);

        if (observers!=null) {
            for (MRGlue observer : observers) {
                // Compared by identity, so only the exact sending object is skipped.
                if (observer!=source) {
                    observer.notifyTarget(tag, data);
                    c=true;
                }
            }
        }
        if (observersForTarget!=null) {
            // A copy is walked, since a block can unlisten itself or others while blocks run.
            observersForTarget = new ArrayList<MRNotificationBlock>(observersForTarget);
            for (int i=0; i<observersForTarget.size(); i++) {
                MRNotificationBlock obs = observersForTarget.get(i);
                if (i<=observersForTarget.size()-1)
                {
                    obs.onBlock(data);
                    c=true;
                }
            }
        }
        return c;
    }
}
