/*
 * Turns one of three callback kinds into a byte-at-a-time InputStream, asking the callback for its
 * content only when read() is first called. A byte callback supplies a whole array, and a string
 * callback supplies text that is turned into bytes. The position in that cached array is kept in
 * localReadCursor. A stream callback supplies an InputStream, and each later read is passed
 * straight to it.
 */
package com.dratelix.mostar;

import java.io.IOException;
import java.io.InputStream;

public class MRInputStream extends InputStream {

    InputStream localStream = null;
    /**
     * Index of the next byte to return from localByteChunks; set back to 0 whenever a new array is
     * fetched.
     */
    int localReadCursor=0;
    String localStringData = null;
    byte[] localByteChunks = null;

    public interface OnReadByteCallback
    {
        public byte[] readAllBytes( );
    }

    public interface OnReadStringCallback
    {
        public String getAllData( );
    }
    public interface StreamCallback
    {
        public InputStream obtainStream( );
    }

    private OnReadByteCallback readByteCallback;
    private OnReadStringCallback readStringCallback;
    private StreamCallback streamCallback;

    /**
     * Each constructor sets one callback. read() tests them in the order byte, string, stream.
     */
    public MRInputStream(OnReadByteCallback onReadByteCallback) {
        readByteCallback = onReadByteCallback;
    }
    public MRInputStream(OnReadStringCallback onReadStringCallback) {
        readStringCallback = onReadStringCallback;
    }
    public MRInputStream(StreamCallback streamCallback) {
        this.streamCallback = streamCallback;
    }

    @Override
    public int read() throws IOException {
        if (readByteCallback!=null)
        {
            if (localByteChunks==null)
            {
                // If the callback returns null, the array stays null, so the callback is asked
                // again on every later read while -1 is returned.
                localByteChunks = readByteCallback.readAllBytes();
                localReadCursor = 0;
            }

            if (localByteChunks==null) return -1;
            // The mask turns a signed byte into 0..255 so that it cannot be mistaken for the -1
            // end marker; for example, byte 0xFE (-2) is returned as 254.
            if (localReadCursor>=localByteChunks.length) return -1;
            else return localByteChunks[localReadCursor++] & 0xFF;
        }
        else if (readStringCallback!=null)
        {
            if (localStringData==null)
            {
                localStringData = readStringCallback.getAllData();
                // getBytes() uses the platform default charset, so a non-ASCII character can
                // become several bytes, each returned by its own read.
                localByteChunks = localStringData.getBytes();
                localReadCursor = 0;
            }
            // The text is read as its bytes, each 0..255 as for the byte callback.
            if (localReadCursor>=localByteChunks.length) return -1;
            else return localByteChunks[localReadCursor++] & 0xFF;
        }
        else if (streamCallback!=null)
        {
            if (localStream==null)
            {
                // A null stream leaves the field null, so obtainStream is tried again on the next
                // read, and -1 is returned meanwhile.
                localStream = streamCallback.obtainStream();
            }
            if (localStream!=null)
            {
                return localStream.read();
            }
        }

        return -1;
    }
}
