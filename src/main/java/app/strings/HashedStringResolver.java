/*
 * Turns a key into a resource name by prefixing "agc_" to an encoding of its SHA-256 digest, then
 * looks up that string resource in the given package. A failed hash, an unknown name or a missing
 * resource all return the default value.
 */
package app.strings;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Resolves string resources named after the SHA-256 hash of a key, and falls back to a default value.
 */
class HashedStringResolver implements StringLookup {
    private final Context context;
    private final String packageName;

    HashedStringResolver(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    /**
     * On failure it returns "", which getString treats as no key.
     */
    private static String hashedKey(String key) {
        try {
            return "agc_" + ByteEncoder.encode(sha256(key.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return "";
        }
    }

    private static byte[] sha256(byte[] bytes) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(bytes);
    }

    @Override
    public String getString(String key, String defaultValue) {
        String hashedKey = hashedKey(key);
        if (TextUtils.isEmpty(hashedKey)) {
            return defaultValue;
        }
        int identifier = this.context.getResources().getIdentifier(hashedKey, "string", this.packageName);
        // getIdentifier returns 0 when no resource has that name.
        if (identifier == 0) {
            return defaultValue;
        }
        try {
            return this.context.getResources().getString(identifier);
        } catch (Resources.NotFoundException e) {
            return defaultValue;
        }
    }
}
