/*
 * Wraps a byte array as a Glide resource that reports the array length as its size and releases
 * nothing on recycle.
 */
package app.data.buffer;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

public class ByteArrayResource implements Resource<byte[]> {
    private final byte[] data;

    @Override
    public void recycle() {
    }

    public ByteArrayResource(byte[] data) {
        // Rejects a null array here, so get and getSize never meet null later.
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return this.data;
    }

    @Override
    public int getSize() {
        return this.data.length;
    }
}
