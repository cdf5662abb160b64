package imageloader.engine;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

/**
 * Decodes data of a given type into a resource.
 *
 * @param <T> The type of the data that will be decoded.
 * @param <Z> The resource type that will be decoded from the data.
 */
@SuppressWarnings("unused")
public interface ResourceDecoder<T, Z> {
    /**
     * Returns {@code true} if this decoder can decode the data.
     *
     * @param source  The data to be decoded.
     * @param options The options applied to the load.
     */
    boolean handles(T source, OptionValues options) throws IOException;

    /**
     * Decodes a resource from the given source.
     *
     * @param source  The data to decode.
     * @param width   The requested width of the resource.
     * @param height  The requested height of the resource.
     * @param options The options to apply to the load.
     * @throws IOException if an error occurs reading data from the source.
     */
    Resource<Z> decode(
            T source, int width, int height, OptionValues options)
            throws IOException;
}
