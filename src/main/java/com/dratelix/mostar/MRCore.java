package com.dratelix.mostar;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.xwalk.core.XWalkPreferences;

public class MRCore {

    private static final String TAG = "MRCore";
    private static Context mContext;


    public static final File getCacheDirectory()
    {
        File storageDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            storageDir = MRCore.getContext().getExternalCacheDir();
        }

        if (storageDir == null) { //fallback
            storageDir = getContext().getCacheDir();
        }

        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        return storageDir;
    }


    public static File getExternalDirectory()
    {
        File dir = null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            dir= getContext().getExternalFilesDir(null);
            if (dir ==null)
            {
                dir = new File(Environment.getExternalStorageDirectory(), ".library");
            }

        }

        if (dir== null)
        {
            dir = getContext().getFilesDir();
        }

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    public static byte[] getAssetFile(String path)
    {
        byte[] buffer = null;
        try {

            InputStream is = getContext().getAssets().open(path);
            int size = is.available();

            // Read the entire asset into a local byte buffer.
            buffer = new byte[size];
            is.read(buffer);
            is.close();



            return buffer;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    public static void init(Context context)
    {
        mContext = context.getApplicationContext();

        XWalkPreferences.setValue("animatable-xwalk-view", true);
        XWalkPreferences.setValue("javascript-can-open-window", false);
        XWalkPreferences.setValue("support-multiple-windows", false);

    }

    public static void log(String... msg)
    {

        String ss = "" ;

        for (String s:msg) {
            ss+=s+" ";
        }

        Log.d(TAG, ss);

    }


    public static Context getContext()
    {
        return mContext;
    }

}
