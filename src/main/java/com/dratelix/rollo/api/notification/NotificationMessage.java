/*
 * Represents one inbox entry. Four constructors build it from different sources: a stored map, a
 * bare push id, a push payload whose "Data" is either a map or a JSON string, or a Firebase
 * RemoteMessage. Every constructor leaves date non-null, which the manager's date sorting and age
 * checks rely on. The Jackson annotations name the keys the fields are written under.
 */
package com.dratelix.rollo.api.notification;

import com.google.firebase.messaging.RemoteMessage;
import com.dratelix.serialization.json.JSON;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.codehaus.jackson.annotate.JsonProperty;

public class NotificationMessage {
    /**
     * Parses the payload's timestamp text, which has no zone or milliseconds, in the device's
     * default locale and time zone.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

    @JsonProperty("id")
    public String id;

    @JsonProperty("pn_ID")
    public int pnID;

    @JsonProperty("type")
    public int type;

    @JsonProperty("link")
    public String link = "";

    @JsonProperty("content")
    public String content = "";

    @JsonProperty("isGhost")
    public boolean isGhost;

    /**
     * New messages start unread; markAsRead and markAllRead clear this.
     */
    @JsonProperty("new")
    public boolean isNew = true;

    @JsonProperty("date")
    public Date date;

    /**
     * Rebuilds a message from its map form, as read back from storage. Values are cast directly,
     * so "pn_ID" or "pnID" must be an Integer and "new" and "isGhost" must be Booleans. content
     * and link become null when absent rather than keeping their "" defaults.
     */
    public NotificationMessage(HashMap message){
        if(message.containsKey("id"))
            id = (String)message.get("id");
        if(message.containsKey("pn_ID"))
            pnID = (Integer)message.get("pn_ID");
        else if (message.containsKey("pnID"))
            pnID = (Integer)message.get("pnID");
        content = (String)message.get("content");
        link = (String)message.get("link");

        GregorianCalendar calendar = new GregorianCalendar();

        // Only a Long millisecond value is used; any other or missing date leaves the calendar at
        // the current time.
        if(message.containsKey("date") && message.get("date") instanceof Long){
            calendar.setTimeInMillis((Long) message.get("date"));
        }

        date= calendar.getTime();

        if(message.containsKey("new")){
            isNew = (Boolean)message.get("new");
        }

        if(message.containsKey("isGhost")){
            isGhost = (Boolean)message.get("isGhost");
        }

        if(message.containsKey("type")){
            type = (Integer)message.get("type");
        }

    }

    /**
     * Minimal message carrying just a push id; id stays null, so markAsRead can never match it.
     */
    public NotificationMessage(int pnID){
        this.pnID = pnID;
        this.isNew = true;
        this.date = new Date();
    }


    /**
     * The pushId argument is used unless the payload carries its own "pn_ID", which may be any
     * value whose text parses as an int. Fields absent from "Data" keep their defaults.
     */
    public NotificationMessage(Object _message, int pushId){

        HashMap<String,Object> message = (HashMap<String,Object>)_message;

        this.id = UUID.randomUUID().toString();

        HashMap<String,Object> messageMap = null;
        if(message.get("Data") !=null  ){
            if(message.get("Data") instanceof HashMap)
                messageMap = (HashMap<String,Object>)message.get("Data");
            else if(message.get("Data") instanceof  String){
                // A malformed JSON string is only logged, which leaves messageMap null, so
                // content, link and date fall back to their defaults.
                try {
                    messageMap = (HashMap<String,Object>) JSON.parse((String)message.get("Data"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        this.pnID= pushId;

        if(message.get("pn_ID")!=null){
            this.pnID= Integer.parseInt(message.get("pn_ID").toString());
        }

        if(messageMap!=null){


            if(messageMap.get("content") !=null){
                this.content = (String)messageMap.get("content");
            }

            if(messageMap.get("link") !=null){
                this.link = (String)messageMap.get("link");
            }

            // A date that fails to parse is logged and left null, and is then replaced by the
            // current time below.
            if(messageMap.get("date") !=null){
                try {
                    this.date= dateFormat.parse((String)messageMap.get("date") );
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if(messageMap.get("isGhost") !=null){
                this.isGhost= (Boolean)messageMap.get("isGhost");
            }
            if(messageMap.get("type") !=null){
                this.type = Integer.parseInt(messageMap.get("type").toString());
            }

        }

        if(this.date==null){
            this.date = new Date();
        }


    }

    /**
     * Firebase messages read "message" and "link" from the data map and get pnID -1. addToInbox
     * treats -1 as matching no existing entry, so each of these messages is appended.
     */
    public NotificationMessage(RemoteMessage remoteMessage){

        GregorianCalendar calendar = new GregorianCalendar();

        this.pnID = -1;
        this.id = UUID.randomUUID().toString();

        this.content = remoteMessage.getData().get("message");
        this.link = remoteMessage.getData().get("link");
        this.date = calendar.getTime();

    }

}
