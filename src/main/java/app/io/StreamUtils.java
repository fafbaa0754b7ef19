package app.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

    /**
     * Told after each buffer is written; returning false stops the copy.
     */
    public interface CopyListener {
        boolean onBytesCopied(int current, int total);
    }

    private StreamUtils() {
    }

    /**
     * Copies in to out in chunks of bufferSize. The total passed to the listener is the input's
     * available() count at the start. Returns false only when the listener stops the copy.
     */
    public static boolean copy(InputStream in, OutputStream out, CopyListener listener, int bufferSize) throws IOException {
        int current = 0;
        final int total = in.available();
        final byte[] buffer = new byte[bufferSize];
        int count;
        while ((count = in.read(buffer, 0, bufferSize)) != -1) {
            out.write(buffer, 0, count);
            current += count;
            if (listener != null && !listener.onBytesCopied(current, total)) {
                return false;
            }
        }
        out.flush();
        return true;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
