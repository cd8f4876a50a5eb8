/*
 * Persists a string-keyed map as one JSON string in a shared preferences file, under a key each
 * subclass chooses, optionally encrypted. The constructor loads the map, falling back to subclass
 * defaults when nothing is stored. Mutators change the in-memory map and then save at once only
 * when autoSave is true; otherwise callers must call save themselves. A partial erase keeps the
 * keys listed by permenantKeys.
 */
package com.dratelix.rollo.providers;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratelix.uikit.UiKitApplication;
import com.dratelix.rollo.utils.EncryptionManager;
import com.dratelix.serialization.json.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public abstract class DataProvider {
    /**
     * Set to true when reload finds no stored value; nothing in this class sets it back to false.
     */
    private boolean _isFirstLaunch = false;

    private HashMap<String, Object> data;

    public boolean isFirstLaunch() {
        return _isFirstLaunch;
    }

    public DataProvider() {
        // The abstract methods run here, before the subclass constructor body, so overrides must
        // not rely on the subclass's own instance fields.
        reload();
    }

    public void reload() {
        String jsonValue = getSharedPreferences().getString(configKey(), "");
        // A missing entry reads as "" through the default value, so a missing key and an empty
        // stored string both count as a first launch.
        if(jsonValue == null || jsonValue.equals("")) {
            _isFirstLaunch = true;
            data = defaultData();

            if(autoSave())
                save();
        } else {
            try {
                if(isEncrypted())
                    jsonValue = EncryptionManager.decryptInfo(jsonValue);

                // If decryption or parsing throws, data keeps its previous value, which on first
                // construction is null and is replaced by an empty map below.
                data = (HashMap<String, Object>) JSON.parse(jsonValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(data == null)
            data = new HashMap<>();
    }

    public void save() {
        String jsonValue = null;

        try {
            jsonValue = JSON.stringify(data);
        } catch (Exception e) {
            e.printStackTrace();
            // The stored entry is kept rather than overwritten with nothing.
            return;
        }

        // commit writes synchronously, so save blocks until the preferences file is written.
        if(isEncrypted())
            getSharedPreferences().edit().putString(configKey(), EncryptionManager.encryptInfo(jsonValue)).commit();
        else
            getSharedPreferences().edit().putString(configKey(), jsonValue).commit();
    }

    public void erase() {
        erase(false);
    }

    public void erase(Boolean completely) {
        // A full erase, or a provider with no permanent keys, clears the map and removes the
        // stored entry outright.
        if(completely || permenantKeys() == null || permenantKeys().size() == 0) {
            data = new HashMap<>();
            getSharedPreferences().edit().remove(configKey()).commit();
        } else {
            ArrayList<String> elementsToRemove = new ArrayList<>();

            // Keys are collected first, because removing from data while iterating its keySet
            // would throw ConcurrentModificationException.
            for(String key : data.keySet()) {
                if(!permenantKeys().contains(key)) {
                    elementsToRemove.add(key);
                }
            }

            for (String elementToRemove : elementsToRemove)
                data.remove(elementToRemove);

            // A partial erase saves regardless of autoSave.
            save();
        }
    }

    public void deleteKey(String key) {
        data.remove(key);

        if(autoSave())
            save();
    }

    public void deleteKeys(Set<String> keys) {
        if(keys == null || keys.size() == 0)
            return;

        for (String key : keys)
            data.remove(key);

        if(autoSave())
            save();
    }

    public void setValue(String key, Object value) {
        setValue(key, value, false);
    }

    public void setValue(String key, Object value, Boolean scheduleSave) {
        // Null values are ignored only when scheduleSave is true; with the one-argument overload a
        // null is stored. Saving itself depends only on autoSave.
        if(scheduleSave && value == null)
            return;

        try {
            data.put(key, value);
        }
        catch (Exception e) {
            data.put(key, value.toString());
            e.printStackTrace();
        }

        if(autoSave())
            save();
    }

    public Integer tryGetValue(String key) {
        Object val = data.get(key);
        // The value's string form is parsed, so a stored 12 or "12" gives 12, a missing or null
        // value gives 0, and a non-integer text throws NumberFormatException.
        return val != null ? Integer.parseInt(val.toString()) : 0;
    }

    public Object getValue(String key) {
        return data.get(key);
    }

    public Object getValue(String key, Object nullObj) {
        // An absent key and a key mapped to null both yield nullObj.
        return data.get(key) != null ? data.get(key) : nullObj;
    }

    public Set<String> allKeys() {
        // This is the live key view of the map, so removing through it changes data without
        // saving.
        return data.keySet();
    }

    private SharedPreferences getSharedPreferences() {
        // All subclasses share this one preferences file and are kept apart only by configKey, so
        // their keys must differ.
        return UiKitApplication.getInstance()
                                     .getSharedPreferences("DataProvider", Context.MODE_PRIVATE);
    }

    public HashMap<String, Object> getJsonValues() {
        // A shallow copy: adding or removing keys in it leaves data untouched, but the stored
        // value objects are shared.
        return new HashMap<>(data);
    }

    /**
     * Returns config key value
     *
     * @return Configuration key value
     */
    protected abstract String configKey();

    /**
     * Returns default data if is first launch of the application
     *
     * @return Default data
     */
    protected abstract HashMap<String, Object> defaultData();

    /**
     * Returns is it encrypted the data
     *
     * @return True if encrypted
     */
    protected abstract boolean isEncrypted();

    /**
     * Returns if it saves data automatically on every operation
     *
     * @return True if it saves data automatically
     */
    protected abstract boolean autoSave();

    /**
     * Has permenant element
     *
     * @return Permenant keys
     */
    protected ArrayList<String> permenantKeys() {
        // Null, like an empty list, makes erase() clear everything.
        return null;
    }
}
