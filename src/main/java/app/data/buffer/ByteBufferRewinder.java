/*
 * Lets Glide read one ByteBuffer more than once. The Factory wraps each incoming buffer, and every
 * rewindAndGet call moves the position back to zero before returning that same buffer. cleanup has
 * nothing to release.
 */
package app.data.buffer;

import com.bumptech.glide.load.data.DataRewinder;

import java.nio.ByteBuffer;

public class ByteBufferRewinder implements DataRewinder<ByteBuffer> {
    private final ByteBuffer buffer;

    @Override
    public void cleanup() {
    }

    public static class Factory implements DataRewinder.Factory<ByteBuffer> {
        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @Override
        public DataRewinder<ByteBuffer> build(ByteBuffer data) {
            return createRewinder(data);
        }

        /**
         * build delegates here, so a subclass overriding createRewinder changes what every build
         * call returns.
         */
        public DataRewinder<ByteBuffer> createRewinder(ByteBuffer data) {
            return new ByteBufferRewinder(data);
        }
    }

    public ByteBufferRewinder(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    // Resets the read position so the same buffer can be consumed again from the start.
    @Override
    public ByteBuffer rewindAndGet() {
        // Only the position moves to zero; the limit stays as it was.
        this.buffer.position(0);
        return this.buffer;
    }
}
