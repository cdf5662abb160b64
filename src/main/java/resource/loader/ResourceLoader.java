/*
 * Loads an object for a context and a string identifier.
 */
package resource.loader;

import android.content.Context;

public interface ResourceLoader {
    Object load(Context context, String resourceIdentify);
}
