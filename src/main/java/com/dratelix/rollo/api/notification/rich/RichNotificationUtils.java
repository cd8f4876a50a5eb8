/*
 * Manages the cached download and extraction of rich notification archives. Each notification id
 * maps to a "<id>.zip" file and a "<id>" folder, both inside one hidden folder in the app cache
 * directory. extractZipFile unpacks the archive with a password derived from a fixed key. It
 * rejects archives whose source, target or any entry resolves outside the expected folders, and
 * always deletes the zip afterwards. The delete helpers treat an absent file or folder as already
 * deleted. isRichNotificationDownloaded uses only the existence of the extract folder as its test.
 */
package com.dratelix.rollo.api.notification.rich;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dratelix.rollo.utils.EncryptionManager;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

/**
 * Utils class for rich notifications
 */

final public class RichNotificationUtils {
    /**
     * Folder name for rich notifications
     */
    static final public String RICH_NOTIFICATION_FOLDER_NAME = ".rich-notifications";

    /**
     * Key whose MD5 hash is used as the zip file password
     */
    static private final String RICH_NOTIFICATION_HASH_KEY = "<RICH_NOTIFICATION_HASH_KEY>";

    /**
     * Checks if specific notification folder exists
     *
     * @param context        Application context instance
     * @param notificationId Rich notification id
     * @return True if exists
     */
    static public boolean isRichNotificationDownloaded(final Context context,
                                                       final String notificationId) {
        // Only the folder's existence is checked, so a partly extracted or empty folder still
        // counts as downloaded.
        final File zipExtractFolder = getZipExtractFolder(context, notificationId);
        return zipExtractFolder.exists();
    }

    @Nullable
    static public File getRichNotificationFolder(final Context context) {
        // The folder is created lazily on first access, so every path helper below implicitly
        // creates it.
        final File notificationFolder = new File(context.getCacheDir(), RICH_NOTIFICATION_FOLDER_NAME);

        if (!notificationFolder.exists()) {
            if (!notificationFolder.mkdirs()) {
                // A null result means the cache folder could not be created; callers building
                // child paths from it receive a File with no parent.
                return null;
            }
        }

        return notificationFolder;
    }

    @NonNull
    static public File getZipFile(final Context context,
                                  final String notificationId) {
        final File richNotificationFolder = getRichNotificationFolder(context);
        final String fileName = String.format("%s.zip", notificationId);
        return new File(richNotificationFolder, fileName);
    }

    @NonNull
    static public File getZipExtractFolder(final Context context,
                                           final String notificationId) {
        final File richNotificationFolder = getRichNotificationFolder(context);
        return new File(richNotificationFolder, notificationId);
    }

    static public boolean extractZipFile(final Context context,
                                         final String notificationId) {

        // The same key must be used when the archive is built, or extraction fails and the method
        // returns false.
        final String alteredKey = EncryptionManager.genarateMD5(RICH_NOTIFICATION_HASH_KEY);

        final File richNotificationFolder = getRichNotificationFolder(context);
        // When the notification folder is unavailable, the base falls back to an empty-path File,
        // whose canonical path is the process working directory.
        final File baseFolder = richNotificationFolder != null ? richNotificationFolder : new File("");
        final File zipSource = RichNotificationUtils.getZipFile(context, notificationId);
        final File extractFolder = RichNotificationUtils.getZipExtractFolder(context, notificationId);
        if (!isWithinFolder(baseFolder, zipSource) || !isWithinFolder(baseFolder, extractFolder)) {
            return false;
        }

        Exception thrownException = null;
        try {
            final ZipFile zipFile = new ZipFile(zipSource);
            zipFile.setPassword(alteredKey);
            // Every entry name is validated before anything is written, so an entry such as "../x"
            // that resolves outside the extract folder aborts the whole extraction and leaves no
            // files behind.
            for (Object header : zipFile.getFileHeaders()) {
                final String entryName = ((FileHeader) header).getFileName();
                if (!isWithinFolder(extractFolder, new File(extractFolder, entryName))) {
                    throw new IOException("Invalid zip entry: " + entryName);
                }
            }
            zipFile.extractAll(extractFolder.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            thrownException = e;
        } finally {
            // The zip is deleted on success and on failure alike, so a failed extraction needs a
            // fresh download before it can be retried.
            RichNotificationUtils.deleteZipFile(context, notificationId);
        }

        // Any exception, including the invalid-entry one thrown above, is reported only as false.
        return thrownException == null;
    }

    private static boolean isWithinFolder(final File base, final File target) {
        try {
            final String basePath = base.getCanonicalPath();
            final String targetPath = target.getCanonicalPath();
            // The separator suffix stops a sibling with a shared prefix from passing: with base
            // "/c/.rich-notifications", "/c/.rich-notifications-x" fails while
            // "/c/.rich-notifications/x" passes.
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            // A path that cannot be canonicalized is treated as outside the folder.
            return false;
        }
    }

    /**
     * Deletes specific notification zip file if exists
     *
     * @param context        Application context instance
     * @param notificationId Rich notification id
     * @return True if deleted
     */
    static public boolean deleteZipFile(final Context context,
                                        final String notificationId) {
        final File zipFile = getZipFile(context, notificationId);
        if (zipFile.exists()) {
            // Returns false only when the file exists and File.delete fails.
            return zipFile.delete();
        }

        return true;
    }

    /**
     * Deletes specific notification directory if exists
     *
     * @param context        Application context instance
     * @param notificationId Rich notification id
     * @return True if deleted
     */
    static public boolean deleteZipExtractFolder(final Context context,
                                                 final String notificationId) {
        final File zipExtractFolder = getZipExtractFolder(context, notificationId);
        if (zipExtractFolder.exists()) {
            // Only the outcome of deleting the top folder is reported; a child that cannot be
            // removed leaves the folder non-empty, so that final delete then fails.
            return deleteRecursively(zipExtractFolder);
        }

        return true;
    }

    /**
     * File.delete removes only an empty directory, so the contents go first.
     */
    private static boolean deleteRecursively(final File file) {
        final File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                // Results from child deletions are ignored here; any failure shows up as the
                // parent's delete returning false.
                deleteRecursively(child);
            }
        }
        return file.delete();
    }
}
