package com.dratelix.mostar;

import java.io.Closeable;

public class StreamUtils {
    /** Closes the given stream, reader or response, ignoring a null one and any close failure. */
    public static void safeClose(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
