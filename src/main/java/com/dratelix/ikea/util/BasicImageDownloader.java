/*
 * Downloads an image URL into a Bitmap on a background thread, and separately writes a Bitmap to a
 * file, reporting each outcome through listener callbacks. download keeps a set of URLs in flight
 * and drops a repeat request for a URL until its task finishes. When progress is wanted, it
 * buffers the bytes first so it can report percentages. Failures store an ImageError and cancel
 * the task, so the listener hears onError from onCancelled instead of onComplete. writeToDisk
 * checks and prepares the target path on the caller's thread, reporting those problems at once,
 * and then compresses the bitmap on a pooled thread.
 */
package com.dratelix.ikea.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Set;

/**
 * BasicImageDownloader writes bytes from an image url into <b>Bitmap</b> and <b>memory</b> files.
 * Error handling is done via {@link OnImageLoaderListener#onError(ImageError) } which gets a {@link ImageError} parameter containing ErrorCodes:
 *
 * <br><b>-1</b> for general Exception (Exception-Message is appended to ImageError - gather it with {@link ImageError#getMessage}
 * <br><b>1</b> if the input stream could not be decoded into a <code>Bitmap</code>
 * </p>
 *
 * Usage:
 * <code>
 * <br>BasicImageDownloader downloader = new BasicImageDownloader(downloadListener);
 * <br>downloader.download(<b>"http://images.example/static/res/file.jpg"</b>, <b>true</b>);
 * </code>
 */
public class BasicImageDownloader {

    /**
     * Read in download and changed in onPreExecute, onCancelled and onPostExecute; an entry is
     * removed on either the success or the cancel path.
     */
    private Set<String> mUrlsInProgress = new HashSet<>();
    private final String TAG = getClass().getSimpleName();
    private OnImageLoaderListener mImageLoaderListener;

    public BasicImageDownloader(@NonNull OnImageLoaderListener listener) {
        mImageLoaderListener = listener;
    }

    public void download(@NonNull final String imageUrl, final boolean displayProgress) {
        // onPreExecute adds the URL synchronously inside executeOnExecutor, so a second call with
        // the same URL made before the first finishes is dropped here.
        if (mUrlsInProgress.contains(imageUrl)) {
            Log.w(TAG, "a download for this url is already running, " +
                    "no further download will be started");
            return;
        }

        // THREAD_POOL_EXECUTOR lets several downloads run in parallel instead of queuing on
        // AsyncTask's serial default executor.
        new AsyncTask<Void, Integer, Bitmap>() {

            // Set on the background thread before cancel, then read in onCancelled to tell the
            // listener why the download failed.
            private ImageError error;

            @Override
            protected void onPreExecute() {
                mUrlsInProgress.add(imageUrl);
                Log.d(TAG, "starting download");
            }

            @Override
            protected void onCancelled() {
                // A cancelled task skips onPostExecute, so this is where the URL leaves the
                // in-progress set on failure.
                mUrlsInProgress.remove(imageUrl);
                mImageLoaderListener.onError(error);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Only the first published value is used; doInBackground publishes one percentage
                // per chunk read.
                mImageLoaderListener.onProgressChange(values[0]);
            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = null;

                try {
                    URL url = new URL(imageUrl);
                    URLConnection connection = url.openConnection();

                    if (displayProgress) {

                        // Connects explicitly so the response headers, and with them the content
                        // length, are available before reading.
                        connection.connect();
                        // this will be useful so that you can show a typical 0-100% progress bar
                        int fileLength = connection.getContentLength();

                        if (fileLength <= 0) { //occurs e.g. if the url points to a folder
                            error = new ImageError("Invalid content length. The URL is probably" +
                                    " not pointing to a file").setErrorCode(ImageError.ERROR_INVALID_FILE);
                            // Marking the task cancelled makes onCancelled, not onPostExecute,
                            // deliver the outcome, carrying this error.
                            cancel(true);
                        }

                        // download the file
                        InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
                        ByteArrayOutputStream output = new ByteArrayOutputStream();

                        byte data[] = new byte[8192];
                        long total = 0;
                        int count;
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            // publishing the progress....
                            output.write(data, 0, count);
                            // The percentage uses long arithmetic so total*100 cannot overflow on
                            // large files; for example, 4096 of 16384 bytes gives 25.
                            publishProgress((int) (total * 100 / fileLength));
                        }

                        // decodeByteArray returns null for bytes it cannot decode, and
                        // onPostExecute reports that as ERROR_DECODE_FAILED.
                        bitmap = BitmapFactory.decodeByteArray(output.toByteArray(), 0, output.size());
                        output.flush();
                        output.close();
                        input.close();
                    } else {
                        // Without progress, the stream is decoded directly, with no intermediate
                        // byte buffer.
                        InputStream is = connection.getInputStream();
                        bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                    }
                } catch (Throwable e) {
                    // Catching Throwable also covers errors such as OutOfMemoryError; if the task
                    // was already cancelled, the earlier error is kept.
                    if (!this.isCancelled()) {
                        error = new ImageError(e).setErrorCode(ImageError.ERROR_GENERAL_EXCEPTION);
                        this.cancel(true);
                    }
                }

                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // This runs only when the task was not cancelled, so a null here means decoding
                // produced nothing.
                if (result == null) {
                    Log.e(TAG, "factory returned a null result");
                    mImageLoaderListener.onError(new ImageError("downloaded file could not be decoded as bitmap")
                            .setErrorCode(ImageError.ERROR_DECODE_FAILED));
                } else {
                    Log.d(TAG, "download complete, " + result.getByteCount() +
                            " bytes transferred");
                    mImageLoaderListener.onComplete(result);
                }
                // The URL is removed after the listener call, so a download of the same URL
                // requested from inside onComplete or onError is still rejected.
                mUrlsInProgress.remove(imageUrl);
                System.gc();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Path checks run synchronously in this order: existing file, directory, parent creation, then
     * file creation. Any failure is reported to the listener at once and stops the save; only the
     * compression runs in the background.
     */
    public static void writeToDisk(@NonNull final File imageFile, @NonNull final Bitmap image,
                                   @NonNull final OnBitmapSaveListener listener,
                                   @NonNull final Bitmap.CompressFormat format, boolean shouldOverwrite) {
        // An existing regular file is either rejected with ERROR_FILE_EXISTS or deleted first when
        // shouldOverwrite is true.
        if (imageFile.isFile() && imageFile.exists()) {
            if (!shouldOverwrite) {
                listener.onBitmapSaveError(new ImageError("file already exists, write operation cancelled")
                        .setErrorCode(ImageError.ERROR_FILE_EXISTS));
                return;
            } else if (!imageFile.delete()) {
                listener.onBitmapSaveError(new ImageError("could not delete existing file, most likely the write permission was denied")
                        .setErrorCode(ImageError.ERROR_PERMISSION_DENIED));
                return;
            }
        }

        if (imageFile.isDirectory()) {
            listener.onBitmapSaveError(new ImageError("the specified path points to a directory, should be a file")
                    .setErrorCode(ImageError.ERROR_IS_DIRECTORY));
            return;
        }

        File parent = imageFile.getParentFile();

        // mkdirs creates every missing ancestor; if the parent is still absent afterwards, the
        // failure is reported with the permission code.
        if (!parent.exists() && !parent.mkdirs()) {
            listener.onBitmapSaveError(new ImageError("could not create parent directory")
                    .setErrorCode(ImageError.ERROR_PERMISSION_DENIED));
            return;
        }

        try {
            // createNewFile returns false if the file exists by now, for example if it appeared
            // after the earlier checks.
            if (!imageFile.createNewFile()) {
                listener.onBitmapSaveError(new ImageError("could not create file")
                        .setErrorCode(ImageError.ERROR_PERMISSION_DENIED));
                return;
            }
        } catch (IOException e) {
            listener.onBitmapSaveError(new ImageError(e)
                    .setErrorCode(ImageError.ERROR_GENERAL_EXCEPTION));
            return;
        }


        new AsyncTask<Void, Void, Void>() {

            private ImageError error;

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    FileOutputStream fos = new FileOutputStream(imageFile);
                    // Quality 100 is the highest setting; Bitmap.compress ignores it for lossless
                    // formats such as PNG.
                    image.compress(format, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    error = new ImageError(e).setErrorCode(ImageError.ERROR_GENERAL_EXCEPTION);
                    // Cancelling routes the outcome to onCancelled and onBitmapSaveError instead
                    // of onPostExecute and onBitmapSaved.
                    cancel(true);
                }

                return null;
            }

            @Override
            protected void onCancelled() {
                listener.onBitmapSaveError(error);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                listener.onBitmapSaved();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface OnImageLoaderListener {
        void onError(ImageError error);

        void onProgressChange(int percent);

        void onComplete(Bitmap result);
    }

    public interface OnBitmapSaveListener {
        void onBitmapSaved();

        void onBitmapSaveError(ImageError error);
    }

    /**
     * Error type passed to both listeners; it extends Throwable so it can carry a message and
     * stack trace, plus one of the codes below.
     */
    public static final class ImageError extends Throwable {

        public static final int ERROR_GENERAL_EXCEPTION = -1;
        public static final int ERROR_INVALID_FILE = 0;
        public static final int ERROR_DECODE_FAILED = 1;
        public static final int ERROR_FILE_EXISTS = 2;
        public static final int ERROR_PERMISSION_DENIED = 3;
        public static final int ERROR_IS_DIRECTORY = 4;

        private int errorCode;

        public ImageError(@NonNull String message) {
            super(message);
        }

        /**
         * Copies the wrapped throwable's message, cause and stack trace rather than using that
         * throwable itself as the cause.
         */
        public ImageError(@NonNull Throwable error) {
            super(error.getMessage(), error.getCause());
            setStackTrace(error.getStackTrace());
        }

        /**
         * Returns this, so construction and code assignment chain in one expression.
         */
        public ImageError setErrorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }
    }
}
