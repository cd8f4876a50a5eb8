/*
 * Saves a HashMap<String,Object> with Java object serialization and reads it back, in one of three
 * places: the app's private files, the cache directory MRCore chooses, or the external directory
 * MRCore chooses. Every file name gets the prefix "localdata", so a caller passes "prefs" and the
 * file is "localdataprefs". Writers log and return false on an IOException. Readers log and return
 * null on an I/O or class-loading error. Every method reads MRCore's context or directories, so
 * MRCore.init must run first.
 */
package com.dratelix.mostar;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class FileObj {
    /**
     * Context.openFileOutput with MODE_PRIVATE replaces any earlier file of that name. Every key
     * and value in the map must be Serializable. Otherwise writeObject throws
     * NotSerializableException, which is an IOException, so the method returns false.
     */
    public final static Boolean writeHashMap(HashMap<String,Object>hm, String fileName) {
        FileOutputStream fos = null;
        ObjectOutputStream os = null;
        try {
            // The name goes to openFileOutput, which accepts no path separators, so fileName must
            // be a plain name.
            fos =MRCore.getContext().openFileOutput("localdata"+fileName, Context.MODE_PRIVATE);
            os = new ObjectOutputStream(fos);
            os.writeObject(hm);
            os.flush();
        } catch (IOException e) {
            Log.d("FileObj","writeHashMap("+fileName+")-> "+e.getMessage());
            return false;
        } finally {
            // The object stream is closed before the file stream it wraps.
            StreamUtils.safeClose(os);
            StreamUtils.safeClose(fos);
        }
        return true;
    }

    /**
     * A missing file raises FileNotFoundException, which is an IOException, so a name that was
     * never written gives null rather than an exception. The cast is unchecked, so the generic
     * types of the stored map are not verified.
     */
    public final static HashMap<String,Object> readHashMap(String fileName) {
        FileInputStream fis = null;
        ObjectInputStream is = null;
        HashMap<String,Object>  ret=null ;
        try {
            fis = MRCore.getContext().openFileInput("localdata"+fileName);
            is = new ObjectInputStream(fis);
            ret = (HashMap<String,Object>)is.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Log.d("FileObj","readHashMap("+fileName+")-> "+e.getMessage());
        } finally {
            StreamUtils.safeClose(is);
            StreamUtils.safeClose(fis);
        }
        return ret;
    }

    /**
     * The path is built by concatenation, MRCore.getCacheDirectory() + "/localdata" + fileName.
     * FileOutputStream truncates an existing file, and Android may clear cache storage, so readers
     * must handle null.
     */
    public final static Boolean writeCacheHashMap(HashMap<String,Object>hm, String fileName) {
        FileOutputStream fos = null;
        ObjectOutputStream os = null;
        try {
            File file = new File(MRCore.getCacheDirectory().getAbsolutePath()+"/localdata"+fileName);
            fos= new FileOutputStream(file);
            os = new ObjectOutputStream(fos);
            os.writeObject(hm);
            os.flush();
        } catch (IOException e) {
            Log.d("FileObj","writeCacheHashMap("+fileName+")-> "+e.getMessage());
            return false;
        } finally {
            StreamUtils.safeClose(os);
            StreamUtils.safeClose(fos);
        }
        return true;
    }

    /**
     * This reads from the same concatenated cache path that writeCacheHashMap writes. It returns
     * null if the file is absent, for example after the system clears the cache.
     */
    public final static HashMap<String,Object> readCacheHashMap(String fileName) {
        FileInputStream fis = null;
        ObjectInputStream is = null;
        HashMap<String,Object>  ret=null ;
        try {
            File file=new File(MRCore.getCacheDirectory().getAbsolutePath()+"/localdata"+fileName);
            fis = new FileInputStream(file);
            is = new ObjectInputStream(fis);
            ret = (HashMap<String,Object>)is.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Log.d("FileObj","readCacheHashMap("+fileName+")-> "+e.getMessage());
        } finally {
            StreamUtils.safeClose(is);
            StreamUtils.safeClose(fis);
        }
        return ret;
    }

    /**
     * MRCore.getExternalDirectory() falls back to internal app storage when external storage is
     * unavailable, so the file is not always on external storage.
     */
    public final static Boolean writeExtHashMap(HashMap<String,Object>hm, String fileName) {
        FileOutputStream fos = null;
        ObjectOutputStream os = null;
        try {
            File file = new File(MRCore.getExternalDirectory().getAbsolutePath()+"/localdata"+fileName);
            fos= new FileOutputStream(file);
            os = new ObjectOutputStream(fos);
            os.writeObject(hm);
            os.flush();
        } catch (IOException e) {
            Log.d("FileObj","writeExtHashMap("+fileName+")-> "+e.getMessage());
            return false;
        } finally {
            StreamUtils.safeClose(os);
            StreamUtils.safeClose(fos);
        }
        return true;
    }

    /**
     * This reads from the path writeExtHashMap uses. If the chosen directory changes between runs,
     * for example when storage is mounted or unmounted, the earlier file is not found and the
     * result is null.
     */
    public final static HashMap<String,Object> readExtHashMap(String fileName) {
        FileInputStream fis = null;
        ObjectInputStream is = null;
        HashMap<String,Object>  ret=null ;
        try {
            File file=new File(MRCore.getExternalDirectory().getAbsolutePath()+"/localdata"+fileName);
            fis = new FileInputStream(file);
            is = new ObjectInputStream(fis);
            ret = (HashMap<String,Object>)is.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Log.d("FileObj","readExtHashMap("+fileName+")-> "+e.getMessage());
        } finally {
            StreamUtils.safeClose(is);
            StreamUtils.safeClose(fis);
        }
        return ret;
    }
}
