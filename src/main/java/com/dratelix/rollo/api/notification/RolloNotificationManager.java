/*
 * Manages the notification inbox kept in RolloDataProvider under "inbox". Each operation reads the
 * stored list, changes it and writes the whole list back with setValue, and most then notify the
 * delegate. Stored entries may be NotificationMessage objects or maps, and _getInboxUnsorted turns
 * both into messages. One shared instance is created lazily by getInstance.
 */
package com.dratelix.rollo.api.notification;

import com.dratelix.rollo.api.RolloDataProvider;
import com.dratelix.rollo.utils.NotificationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RolloNotificationManager {

    private static RolloNotificationManager INSTANCE;

    public static RolloNotificationManager getInstance(){
        if(INSTANCE ==null){
            INSTANCE = new RolloNotificationManager();
        }
        return INSTANCE;
    }

    /**
     * Called with the new message and true after an add, or with null or the read message and
     * false after removals and reads.
     */
    public interface RolloNotificationManagerDelegate{
        void inboxChanged(NotificationMessage notificationMessage, boolean isNew);
    }

    private RolloNotificationManagerDelegate _delegate;
    /**
     * Age in days at which removeOldNotifications drops a message; 0 means it never does.
     */
    private int notificationDayToBecomeOld =0;

    protected RolloNotificationManager(){

    }

    public void setDelegate(final RolloNotificationManagerDelegate delegate) {
        this._delegate = delegate;
    }

    public boolean canReceiveNotifications(){

        return NotificationUtils.isNotificationsEnabled();
    }

    private ArrayList<NotificationMessage> _getInboxUnsorted(){
        // Entries of any other type are silently skipped, so the result may be shorter than the
        // stored list.
        ArrayList<Object> inbox = (ArrayList<Object>) RolloDataProvider.getInstance().getValue("inbox",new ArrayList<Object>());
        ArrayList<NotificationMessage> return_value = new ArrayList<>();
        for(Object o : inbox){
            if(o instanceof NotificationMessage){
                return_value.add((NotificationMessage) o);
            }else if (o instanceof HashMap){
                return_value.add(new NotificationMessage((HashMap) o));
            }
        }
        return return_value;
    }

    /**
     * Newest first, by dateComperator.
     */
    public ArrayList<NotificationMessage> getInbox(){

        ArrayList<NotificationMessage> inbox = _getInboxUnsorted();
        Collections.sort(inbox,dateComperator);

        return inbox;
    }

    /**
     * Zero is ignored, so a threshold cannot be switched back off with 0. A negative value
     * disables pruning, because removeOldNotifications only acts when the value is above 0.
     */
    public void setNotificationDayToBecomeOld(int day){
        if(day!=0){
            notificationDayToBecomeOld = day;
        }

    }

    public void removeOldNotifications(){

        if(notificationDayToBecomeOld>0){

            List<NotificationMessage> newInboxValue = new ArrayList<>();
            List<NotificationMessage> inbox = _getInboxUnsorted();
            Date now = new Date();
            boolean changed = false;

            long diff;
            long diffInDays;

            for(NotificationMessage notificationMessage:inbox){

                diff = now.getTime() - notificationMessage.date.getTime();

                // The conversion truncates to whole days: a message 47 hours old counts as 1 day
                // and survives a threshold of 2.
                diffInDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                if(diffInDays<notificationDayToBecomeOld){
                    newInboxValue.add(notificationMessage);
                }else{
                    changed=true;
                }

            }

            // Storage is rewritten and the delegate told only when at least one message was
            // dropped.
            if(changed){
                RolloDataProvider.getInstance().setValue("inbox",newInboxValue);

                if(_delegate!=null) {
                    _delegate.inboxChanged(null, false);
                }
            }

        }

    }

    public void deleteNotifications(){
        RolloDataProvider.getInstance().setValue("inbox",new ArrayList<>());

        if(_delegate!=null) {
            _delegate.inboxChanged(null, false);
        }
    }


    /**
     * Removes every message whose pnID is in the list and returns whether any was removed; if none
     * was, nothing is saved or reported.
     */
    public boolean deleteNotificationWithPnIds(List<Integer> pnIdList){
        List<NotificationMessage> inbox = _getInboxUnsorted();
        boolean changed = false;
        Iterator<NotificationMessage> iterator = inbox.iterator();
        while (iterator.hasNext()){
            NotificationMessage notificationMessage= iterator.next();
            if(pnIdList.contains(notificationMessage.pnID)){
                iterator.remove();
                changed = true;
            }
        }
        if(changed){
            RolloDataProvider.getInstance().setValue("inbox",inbox);
            if(_delegate!=null) {
                _delegate.inboxChanged(null, false);
            }
            return true;
        }
        return false;
    }

    private Comparator<NotificationMessage> dateComperator = new Comparator<NotificationMessage>() {

        public int compare(NotificationMessage p1, NotificationMessage p2) {
            // Negating compareTo reverses the order so the newest date comes first; a null date
            // would throw.
            return p1.date.compareTo(p2.date) * -1;
        }
    };

    public void addToInbox(NotificationMessage message){

        ArrayList<NotificationMessage> inbox = _getInboxUnsorted();

        int oldIndex = -1;
        // pnID -1 marks messages without a push id, so they are never matched and are always
        // appended.
        if(message.pnID!=-1){
            for(int i=0;i<inbox.size();i++){
                if(inbox.get(i).pnID == message.pnID){
                    oldIndex = i;
                    break;
                }
            }
        }

        // A message with the same pnID replaces the old one at its position: stored pnIDs [5, 7]
        // plus a new 7 give [5, new 7]. Order in storage does not matter, since getInbox sorts.
        if(oldIndex!=-1){
            inbox.remove(oldIndex);
            inbox.add(oldIndex,message);
        }else{
            inbox.add(message);
        }

        RolloDataProvider.getInstance().setValue("inbox",inbox);

        if(_delegate!=null){
            _delegate.inboxChanged(message,true);
        }

    }

    /**
     * Matches ids case-insensitively and clears isNew on the first match. The inbox is saved and
     * the delegate called even when nothing matched, with null as the message.
     */
    public void markAsRead(String messageId){
        NotificationMessage changedMessage=null;
        List<NotificationMessage> inbox = _getInboxUnsorted();
        for(NotificationMessage message: inbox){
            if(message.id != null && message.id.equalsIgnoreCase(messageId)){
                if(message.isNew) {
                    message.isNew = false;
                }
                changedMessage = message;
                break;
            }
        }

        RolloDataProvider.getInstance().setValue("inbox", inbox);

        if(_delegate!=null){
            _delegate.inboxChanged(changedMessage, false);
        }

    }


    /**
     * Clears isNew on every message and saves the list, without calling the delegate.
     */
    public void markAllRead(){
        List<NotificationMessage> inbox = _getInboxUnsorted();

        List<NotificationMessage> newInbox = new ArrayList<>();
        for(NotificationMessage message: inbox){
            if(message.isNew){
                message.isNew = false;
            }
            newInbox.add(message);
        }

        RolloDataProvider.getInstance().setValue("inbox",newInbox);
    }

    /**
     * Counts the messages still marked new.
     */
    public int getUnReadCount(){
        int unreadCount=0;
        List<NotificationMessage> inbox = _getInboxUnsorted();

        if(inbox!=null && inbox.size()>0){
            for(NotificationMessage message:inbox){
                if(message.isNew){
                    unreadCount++;
                }
            }
        }

        return unreadCount;
    }

}
