// Stand-in for Fabric Answers, which no registry here serves: keeps the events it is handed, so a
// test can read them.
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;

public final class Answers {

    private static final Answers instance = new Answers();

    public static final List<CustomEvent> events = new ArrayList<>();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        events.add(event);
    }
}
