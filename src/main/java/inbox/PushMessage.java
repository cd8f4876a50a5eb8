/*
 * Turns pushed payloads, stored maps and RemoteMessages into inbox entries. Its JsonProperty names
 * match the keys the map constructor reads back, although it expects date as a Long of
 * milliseconds. Where no date is found, the entry is dated now.
 */
package inbox;

import org.codehaus.jackson.annotate.JsonProperty;

import com.google.firebase.messaging.RemoteMessage;

import com.dratelix.serialization.json.JSON;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Builds an inbox entry from one of three inputs: a pushed payload map, a map read back from
 * storage, or a RemoteMessage.
 */
public class PushMessage {

    @JsonProperty("content")
    public String content = "";

    @JsonProperty("link")
    public String link = "";

    @JsonProperty("new")
    public boolean isNew = true;

    @JsonProperty("pn_ID")
    public int pnId;

    @JsonProperty("id")
    public String messageId;

    @JsonProperty("Data")
    public HashMap<String, Object> data;

    @JsonProperty("date")
    public Date date;

    @JsonProperty("isGhost")
    public boolean isGhost;

    @JsonProperty("type")
    public int type;

    /**
     * The pattern has no zone, so parsed dates are read in the device's default zone.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

    /**
     * remoteMessage must be a HashMap or the cast throws. pnId is kept only when "pn_ID" is
     * missing, and each call gets a new random messageId.
     */
    public PushMessage(Object remoteMessage, int pnId) {
        HashMap messageData = (HashMap) remoteMessage;
        this.messageId = UUID.randomUUID().toString();
        this.data = extractData(messageData);
        this.pnId = pnId;

        // Override the message id, if specified.
        if (messageData.get("pn_ID") != null) {
            // Parsing toString() accepts numeric and string values alike, for example "7" or 7
            // both give 7.
            this.pnId = Integer.parseInt(messageData.get("pn_ID").toString());
        }

        // Content, link, date, isGhost and type come from the nested Data map, not the top-level
        // payload.
        if (data != null) {
            if (data.get("content") != null) {
                this.content = (String) data.get("content");
            }

            if (data.get("link") != null) {
                this.link = (String) data.get("link");
            }

            if (data.get("date") != null) {
                try {
                    // On a parse failure, date stays null and the fallback below sets the current
                    // time.
                    this.date = dateFormat.parse((String) data.get("date"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if (data.get("isGhost") != null) {
                // The value must already be a Boolean; a string such as "true" fails the cast.
                this.isGhost = (boolean) data.get("isGhost");
            }

            if (data.get("type") != null) {
                this.type = Integer.parseInt(data.get("type").toString());
            }
        }

        if (date == null) {
            date = new Date();
        }
    }

    /**
     * Returns null when "Data" is absent, is neither a map nor a string, or holds JSON that fails
     * to parse.
     */
    private HashMap<String, Object> extractData(HashMap messageData) {
        HashMap<String, Object> data = null;
        if (messageData.containsKey("Data")) {
            Object dataObject = messageData.get("Data");
            if (dataObject instanceof HashMap) {
                data = (HashMap<String, Object>) dataObject;
            }
            else if (dataObject instanceof String) {
                // The data is JSON, decode it.
                try {
                    data = (HashMap<String, Object>) JSON.parse((String) dataObject);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    data = null;
                }
            }
        }
        return data;
    }

    /**
     * Reads back the map form of a stored entry; the id is kept, unlike in the other constructors,
     * which create a new random one.
     */
    public PushMessage(HashMap messageData) {
        if (messageData.containsKey("id")) {
            this.messageId = (String) messageData.get("id");
        }

        // "pn_ID" wins when both keys are present; either value must be an Integer for the cast.
        if (messageData.containsKey("pn_ID")) {
            this.pnId = (int) messageData.get("pn_ID");
        }
        else if (messageData.containsKey("pnID")) {
            // Try the alternative key.
            this.pnId = (int) messageData.get("pnID");
        }

        // Assigned even when the key is missing, so content and link can be null here instead of
        // the empty default.
        this.content = (String) messageData.get("content");
        this.link = (String) messageData.get("link");

        Calendar calendar = new GregorianCalendar();
        // A date that is missing or not a Long leaves the calendar at the current time.
        if (messageData.containsKey("date") && messageData.get("date") instanceof Long) {
            calendar.setTimeInMillis((long) messageData.get("date"));
        }
        this.date = calendar.getTime();

        if (messageData.containsKey("new")) {
            this.isNew = (boolean) messageData.get("new");
        }

        if (messageData.containsKey("isGhost")) {
            this.isGhost = (boolean) messageData.get("isGhost");
        }

        if (messageData.containsKey("type")) {
            this.type = (int) messageData.get("type");
        }

        this.data = extractData(messageData);
    }

    public PushMessage(RemoteMessage remoteMessage) {
        Calendar calendar = new GregorianCalendar();
        // -1 makes InboxManager.saveMessage append this message instead of replacing an existing
        // one.
        this.pnId = -1;
        this.messageId = UUID.randomUUID().toString();
        // Only "message" and "link" are read; data stays null and isGhost and type keep their
        // defaults.
        this.content = remoteMessage.getData().get("message");
        this.link = remoteMessage.getData().get("link");
        this.date = calendar.getTime();
    }
}
