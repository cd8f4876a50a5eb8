/*
 * Keeps push messages as one list in the preference store under the key "inbox". Each save reads
 * the whole list, replaces or appends the message and writes the list back. Reads turn stored map
 * entries back into PushMessage objects, and getMessages returns them newest first.
 */
package inbox;

import api.client.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class InboxManager {

    private Comparator<PushMessage> dateComparator;
    private static InboxManager instance;

    protected InboxManager() {
        count = 0;

        // Negating compareTo sorts the list newest first.
        dateComparator = new Comparator<PushMessage>() {
            @Override
            public int compare(PushMessage item1, PushMessage item2) {
                return item1.date.compareTo(item2.date) * -1;
            }
        };
    }

    /**
     * Lazily created single instance.
     */
    public static InboxManager getInstance() {
        if(instance == null) {
            instance = new InboxManager();
        }
        return instance;
    }

    private int count;

    private ArrayList<PushMessage> loadInbox() {
        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        // The store may hand back PushMessage objects or plain maps, so both forms are accepted.
        ArrayList<Object> objects = (ArrayList<Object>) preferenceStore.getValue("inbox", new ArrayList<>());
        ArrayList<PushMessage> messages = new ArrayList<>();

        // Entries of any other type are dropped from the result.
        for (Object item: objects) {
            // Detect whether the message is an instance of PushMessage already.
            if (item instanceof PushMessage) {
                PushMessage message = (PushMessage) item;
                messages.add(message);
            }
            else if (item instanceof HashMap<?, ?>) {
                // The object is a HashMap, convert it into a message.
                PushMessage message = new PushMessage((HashMap) item);
                messages.add(message);
            }
        }

        return messages;
    }

    public void saveMessage(PushMessage message) {

        ArrayList<PushMessage> inbox = loadInbox();
        int position = -1;
        // A pnId of -1, as set by the RemoteMessage constructor, skips the search, so such
        // messages are always appended.
        if (message.pnId != -1) {
            for (int i = 0; i < inbox.size(); i++) {
                if (inbox.get(i).pnId == message.pnId) {
                    position = i;
                    break;
                }
            }
        }

        // A match is replaced at the same index, so order is kept and duplicates by pnId are
        // avoided.
        if (position != -1) {
            inbox.remove(position);
            inbox.add(position, message);
        }
        else {
            inbox.add(message);
        }

        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        preferenceStore.setValue("inbox", inbox);
    }

    public ArrayList<PushMessage> getMessages() {
        ArrayList<PushMessage> messages = loadInbox();
        Collections.sort(messages, dateComparator);
        return messages;
    }
}
