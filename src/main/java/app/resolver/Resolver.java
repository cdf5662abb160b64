/*
 * Declares one lookup that maps a Context and a name to an untyped Object.
 */
package app.resolver;

import android.content.Context;

public interface Resolver {
   Object resolve(Context context, String name);
}
