// Stand-in for Crosswalk's preferences, which no registry here serves: keeps the values it is
// handed.
package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

public final class XWalkPreferences {

    public static final Map<String, Boolean> values = new HashMap<>();

    private XWalkPreferences() {
    }

    public static void setValue(String key, boolean enabled) {
        values.put(key, enabled);
    }
}
