/*
 * Saves and loads a HashMap with Java serialization in one of three places: the folder from
 * AppContext.getCacheDir, the app's private internal files through openFileInput and
 * openFileOutput, and the folder from AppContext.getFilesDir. Each file name is the given name
 * prefixed with "localdata", so the same name used in different places refers to different files.
 * On I/O failure readers return null and writers return false, and both log the message. Streams
 * are passed to StreamUtils.safeClose in finally whether or not the call succeeded.
 */
package app.datepicker;

import android.content.Context;
import android.util.Log;

import com.dratelix.mostar.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class FileStore {

    /**
     * A name that was never written throws FileNotFoundException, which is caught, so the result
     * is null. The cast is unchecked, and a file holding another type throws ClassCastException,
     * which is not caught.
     */
    public final static HashMap<String, Object> readCacheMap(String filename) {
        HashMap<String, Object> map = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            File file = new File(AppContext.getCacheDir().getAbsolutePath() + "/" + "localdata" + filename);
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            map = (HashMap<String, Object>) ois.readObject();
        } catch (IOException | ClassNotFoundException ex) {
            Log.d("FileObj", "readCacheHashMap(" + filename + ")-> " + ex.getMessage());
        } finally {
            // Either stream may still be null here if opening failed.
            StreamUtils.safeClose(ois);
            StreamUtils.safeClose(fis);
        }
        return map;
    }

    /**
     * Replaces any file with that name. A value in the map that cannot be serialized raises an
     * IOException, so the result is false.
     */
    public final static Boolean writeCacheMap(HashMap<String, Object> map, String filename) {
        Boolean re = true;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            File file = new File(AppContext.getCacheDir().getAbsolutePath() + "/" + "localdata" + filename);
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(map);
            // Pushes the buffered object data into the file before the streams are closed.
            oos.flush();
        } catch (IOException ex) {
            re = false;
            Log.d("FileObj", "writeCacheHashMap(" + filename + ")-> " + ex.getMessage());
        } finally {
            StreamUtils.safeClose(oos);
            StreamUtils.safeClose(fos);
        }
        return re;
    }


    /**
     * Reads from the context's private files folder. openFileInput rejects names that contain a
     * path separator with an exception this catch does not cover.
     */
    public final static HashMap<String, Object> readInternalMap(String filename) {
        HashMap<String, Object> map = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = AppContext.getContext().openFileInput("localdata" + filename);
            ois = new ObjectInputStream(fis);
            map = (HashMap<String, Object>) ois.readObject();
        } catch (IOException | ClassNotFoundException ex) {
            Log.d("FileObj", "readHashMap(" + filename + ")-> " + ex.getMessage());
        } finally {
            StreamUtils.safeClose(ois);
            StreamUtils.safeClose(fis);
        }
        return map;
    }

    public final static Boolean writeInternalMap(HashMap<String, Object> map, String filename) {
        Boolean re = true;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces any existing file and keeps it readable only by this app.
            fos = AppContext.getContext().openFileOutput("localdata" + filename, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(map);
            oos.flush();
        } catch (IOException ex) {
            re = false;
            Log.d("FileObj", "writeHashMap(" + filename + ")-> " + ex.getMessage());
        } finally {
            StreamUtils.safeClose(oos);
            StreamUtils.safeClose(fos);
        }
        return re;
    }


   /**
    * Uses the same format as the cache variant, but getFilesDir can point to external or internal
    * storage depending on whether media is mounted. A map written while mounted may not be found
    * later while unmounted.
    */
   public final static HashMap<String, Object> readExtMap(String filename) {
        HashMap<String, Object> map = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            File file = new File(AppContext.getFilesDir().getAbsolutePath() + "/" + "localdata" + filename);
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            map = (HashMap<String, Object>) ois.readObject();
        } catch (IOException | ClassNotFoundException ex) {
            Log.d("FileObj", "readExtHashMap(" + filename + ")-> " + ex.getMessage());
        } finally {
            StreamUtils.safeClose(ois);
            StreamUtils.safeClose(fis);
        }
        return map;
    }

    /**
     * Writes to the same folder readExtMap reads from, so the two stay paired only while the
     * storage state is unchanged.
     */
    public final static Boolean writeExtMap(HashMap<String, Object> map, String filename) {
        Boolean re = true;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            File file = new File(AppContext.getFilesDir().getAbsolutePath() + "/" + "localdata" + filename);
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(map);
            oos.flush();
        } catch (IOException ex) {
            re = false;
            Log.d("FileObj", "writeExtHashMap(" + filename + ")-> " + ex.getMessage());
        } finally {
            StreamUtils.safeClose(oos);
            StreamUtils.safeClose(fos);
        }
        return re;
    }

}
