package imageloader.engine;

import android.content.Context;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;

/**
 * Transforms a resource into a resource of the requested size.
 */
public interface ResourceTransformation extends Key {
    /**
     * @param context   Any {@link Context}.
     * @param resource  The resource to be transformed.
     * @param outWidth  The requested width of the transformed resource.
     * @param outHeight The requested height of the transformed resource.
     */
    Resource<?> transform(
            Context context,
            Resource<?> resource,
            int outWidth,
            int outHeight);
}
