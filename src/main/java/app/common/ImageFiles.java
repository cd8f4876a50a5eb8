/*
 * Helpers that move image data between content URIs, streams, files, bitmaps and URLs.
 * copyUriToTempFile makes a timestamped file through createImageFile and fills it with copyStream.
 * cropImage and saveBitmap encode bitmaps as JPEG at quality 100 and write the bytes to a file.
 * downloadImage fetches a URL on its own thread and reports the saved path, or null, through
 * OnFinishCallback. The methods share no state; each call works only on its own arguments and
 * files.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.dratelix.ikea.IkeaApplication;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.dratelix.mostar.StreamUtils;

public final class ImageFiles {
    /**
     * Copies in 1024-byte chunks until read returns -1, writing only bytesRead bytes so a short
     * last chunk never writes leftover buffer data. Neither stream is closed here; the caller owns
     * both.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * On IOException the error is only logged and photoFile is still returned: null if
     * createImageFile threw, otherwise the created file, which may be empty or partly written.
     */
    public static File copyUriToTempFile(Activity activity, Uri uri) {
        File photoFile = null;
        try {
            photoFile = createImageFile(activity);
            InputStream in= activity.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(photoFile);

// Copy the bits from input stream to output stream
            copyStream(in, out);
            out.close();
            in.close();
        } catch (IOException ex) {
            // Error occurred while creating the File
            Log.e(ImageFiles.class.getSimpleName(), "Error occurred while creating the file");
        }
        return photoFile;
    }

    /**
     * The name prefix is "JPEG_" plus a yyyyMMdd_HHmmss stamp plus "_". createTempFile adds its
     * own unique part before ".jpg", so two calls in the same second still get separate files.
     */
    public static File createImageFile(Activity activity) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
        );
    }
    /**
     * Only the size is clamped to the bitmap edge, not x or y. For example, with an 800 px wide
     * bitmap, x=600 and width=300, 600+300 > 800 gives cropWidth = 800-600 = 200. A negative x or
     * y, or one past the edge, makes createBitmap throw.
     */
    public static File cropImage(File originalFile,int x,int y,int width,int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap originalBitmap = BitmapFactory.decodeFile(originalFile.getAbsolutePath(), options);
       int cropWidth = (x+width)>originalBitmap.getWidth()?originalBitmap.getWidth()-x:width;
       int cropHeight = (y+height)>originalBitmap.getHeight()?originalBitmap.getHeight()-y:height;
       Bitmap cropped = Bitmap.createBitmap(originalBitmap, x, y, cropWidth, cropHeight);
        // The output name is fixed, so each crop overwrites the previous result in the
        // "cacheImage" directory.
        File newImgFile = new File(IkeaApplication.getInstance().getExternalFilesDir("cacheImage"), "test.jpg");
        newImgFile.createNewFile();
        // The JPEG is encoded fully in memory first and then written in one call.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        cropped.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] bitmapdata = bos.toByteArray();
        FileOutputStream fos =   new  FileOutputStream(newImgFile);
        fos.write(bitmapdata);
        fos.flush();
        fos.close();

       return newImgFile;

    }
    /**
     * The array size comes from file.length() cast to int. A missing file has length 0, and its
     * FileNotFoundException is caught, so the result is an empty array. On other read errors the
     * array is returned with whatever it holds.
     */
    public static byte[] readFileBytes(String url) {
        File file = new File(url);
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Work runs on a new thread, so onFinish is called on that background thread and not on the
     * caller's thread. A malformed URL throws MalformedURLException, which is an IOException, so
     * it also ends in onFinish(null).
     */
    public static void downloadImage(final Context context, final String url,final OnFinishCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;

                try {
                    URL url2 = new URL(url);
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    inputStream = FirebasePerfUrlConnection.openStream(url2);
                    int n = 0;
                    byte[] buffer = new byte[1024];
                    // The whole response body is buffered in memory before anything is written to
                    // disk.
                    while ((n = inputStream.read(buffer)) > 0) {
                        output.write(buffer, 0, n);
                    }
                    byte[] data = output.toByteArray();
                    // The path is the same on every call, so each download overwrites the last
                    // one.
                    String fileName = context.getExternalCacheDir().getAbsolutePath() + "image.jpg";
                    FileOutputStream fos = new FileOutputStream(fileName);
                    fos.write(data);
                    fos.close();
                    callback.onFinish(fileName);

                } catch (IOException exp) {
                    exp.printStackTrace();
                    callback.onFinish(null);

                } finally {
                    // The input stream is closed in finally whether the download succeeded or
                    // failed.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        thread.start();
    }


    /**
     * Any existing file is deleted before writing. The method returns false only when an
     * IOException occurs, and both streams are closed in finally on either path.
     */
    public static boolean saveBitmap(Bitmap theBitmap, File theFile) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        theBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        FileOutputStream fos = null;
        try {
            if (theFile.exists()) {
                theFile.delete();
            }
            fos = new FileOutputStream(theFile);
            fos.write(bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }finally {
            StreamUtils.safeClose(bytes);
            StreamUtils.safeClose(fos);
        }
        return true;
    }




    /**
     * onFinish receives the saved file path, or null when the download failed.
     */
    public interface OnFinishCallback {
        void onFinish(String imagePath);
    }


}
