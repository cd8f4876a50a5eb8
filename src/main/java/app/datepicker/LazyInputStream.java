/*
 * Presents bytes as an InputStream but fetches them only on the first read. The bytes come either
 * as one array from a ByteSupplier or as a stream opened by a StreamSupplier. Each constructor
 * sets one supplier, and read checks the byte supplier first.
 */
package app.datepicker;

import java.io.IOException;
import java.io.InputStream;

public class LazyInputStream extends InputStream {
    InputStream stream = null;
    int position = 0;
    String source = null;
    byte[] bytes = null;
    private StreamSupplier streamSupplier;
    private ByteSupplier bytesSupplier;

    public LazyInputStream(ByteSupplier bytesSupplier) {
        this.bytesSupplier = bytesSupplier;
    }

    @Override
    public int read() throws IOException {
        if (this.bytesSupplier != null) {
            // The array is fetched once and then read by position. If the supplier returns null,
            // it is asked again on the next read.
            if (this.bytes == null) {
                this.bytes = this.bytesSupplier.getBytes();
                this.position = 0;
            }

            if (this.bytes == null) {
                return -1;
            }
            if (position >= this.bytes.length) {
                return -1;
            }

            // Masking with 0xFF turns a signed byte such as -1 into 255. This keeps results in the
            // 0 to 255 range that read promises and leaves -1 for end of data.
            return this.bytes[this.position++] & 0xFF;
        } else if (this.streamSupplier != null) {
            if (this.stream == null) {
                this.stream = this.streamSupplier.openStream();
            }
            if (this.stream != null) {
                return this.stream.read();
            }
        }

        return -1;
    }

    public LazyInputStream(StreamSupplier streamSupplier) {
        this.streamSupplier = streamSupplier;
    }

    public interface StreamSupplier {
        InputStream openStream();
    }

    public interface ByteSupplier {
        byte[] getBytes();
    }
}
