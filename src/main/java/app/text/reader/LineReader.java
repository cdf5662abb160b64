/*
 * Reads LF- or CRLF-terminated lines of US-ASCII text through a byte buffer, where pos and limit
 * bound the unread bytes. readLine refills only once the buffer is drained, scans for '\n' and
 * drops one trailing '\r'. When a line runs past the buffered bytes, it copies chunks into a
 * growing byte stream until a newline appears. Reads and close lock on the stream, and close nulls
 * the buffer so later reads fail with an IOException.
 */
package app.text.reader;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

class LineReader implements Closeable {

    private final InputStream stream;

    private final Charset charset;

    private byte[] buffer;

    private int pos;

    private int limit;

    /**
     * Uses an 8192-byte buffer.
     */
    public LineReader(InputStream in, Charset charset) {
        this(in, 8192, charset);
    }

    /**
     * A null stream or charset raises a NullPointerException. A negative capacity or any charset
     * other than US-ASCII raises an IllegalArgumentException.
     */
    public LineReader(InputStream in, int capacity, Charset charset) {
        if (in == null || charset == null) {
            throw null;
        }
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        }
        if (!charset.equals(StandardCharsets.US_ASCII)) {
            throw new IllegalArgumentException("Unsupported encoding");
        }
        this.stream = in;
        this.charset = charset;
        this.buffer = new byte[capacity];
    }

    /**
     * Overwrites the buffer from index 0, setting pos to 0 and limit to the byte count. At end of
     * stream it throws EOFException and leaves pos and limit untouched.
     */
    private void fill() throws IOException {
        int result = stream.read(buffer, 0, buffer.length);
        if (result == -1) {
            throw new EOFException();
        }
        pos = 0;
        limit = result;
    }

    @Override
    public void close() throws IOException {
        synchronized (stream) {
            if (buffer != null) {
                buffer = null;
                stream.close();
            }
        }
    }

    /**
     * Becomes true only when the stream ends while a line longer than the buffered bytes is being
     * collected, because that path sets limit to -1 before fill throws.
     */
    public boolean isEndOfStream() {
        return limit == -1;
    }

    public String readLine() throws IOException {
        synchronized (stream) {
            if (buffer == null) {
                throw new IOException("LineReader is closed");
            }
            if (pos >= limit) {
                fill();
            }
            for (int i = pos; i != limit; ++i) {
                if (buffer[i] == '\n') {
                    int origin = pos;
                    int end = i;
                    // Example: buffered bytes "ab\r\n" from pos 0 put '\n' at index 3, so end is
                    // trimmed to 2, "ab" is returned and pos moves to 4. The origin != end test
                    // keeps an empty line from reading before pos.
                    if ((origin != end) && (buffer[end - 1] == '\r')) {
                        end -= 1;
                    }
                    String res = new String(buffer, origin, end - origin, charset.name());
                    pos = i + 1;
                    return res;
                }
            }
            // The line spans beyond the current buffer; collect the pieces until a '\n' shows up.
            ByteArrayOutputStream out
                    = new ByteArrayOutputStream(limit - pos + 80) {
                @Override
                public String toString() {
                    // The trailing '\r' is stripped here because it may arrive in an earlier chunk
                    // than its '\n'.
                    int length = (count > 0 && buf[count - 1] == '\r') ? count - 1 : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e);
                    }
                }
            };
            for (; ; ) {
                out.write(buffer, pos, limit - pos);
                limit = -1;
                // If the stream ends before a '\n', the EOFException propagates and the partial
                // line collected so far is lost.
                fill();
                for (int i = pos; i != limit; ++i) {
                    if (buffer[i] == '\n') {
                        // Skips an empty write when '\n' is the first byte after the refill.
                        if (i != pos) {
                            out.write(buffer, pos, i - pos);
                        }
                        pos = i + 1;
                        return out.toString();
                    }
                }
            }
        }
    }
}
