package app.api2;

import android.content.Context;
import android.content.SharedPreferences;

import app.datepicker.AppContext;

/**
 * Kept tutorial state: whether tutorials are shown at all (on unless the user turned them off) and
 * which tutorials were completed, one flag per tutorial key.
 */
public class TutorialSettings {
    private static final String ACTIVE_KEY = "tutorialActive";
    private static TutorialSettings instance;

    public static TutorialSettings getInstance() {
        if (instance == null) {
            instance = new TutorialSettings();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return AppContext.getContext().getSharedPreferences("TutorialSettings", Context.MODE_PRIVATE);
    }

    public boolean isTutorialActive() {
        return preferences().getBoolean(ACTIVE_KEY, true);
    }

    public void setTutorialActive(Boolean active) {
        preferences().edit().putBoolean(ACTIVE_KEY, active).apply();
    }

    public boolean isFlagSet(String key) {
        return key != null && preferences().getBoolean("flag." + key, false);
    }

    public void setFlag(String key, boolean value) {
        if (key == null) return;
        preferences().edit().putBoolean("flag." + key, value).apply();
    }
}
