package imageloader.engine;

import android.content.Context;

import com.bumptech.glide.load.engine.v_2;

/**
 * Transforms a resource into a resource of the requested size.
 */
public interface ResourceTransformation extends CacheKey {
    /**
     * @param context   Any {@link Context}.
     * @param resource  The resource to be transformed.
     * @param outWidth  The requested width of the transformed resource.
     * @param outHeight The requested height of the transformed resource.
     */
    v_2 transform(
            Context context,
            v_2 resource,
            int outWidth,
            int outHeight);
}
