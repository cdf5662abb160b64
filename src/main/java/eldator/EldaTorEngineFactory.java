package eldator;

import android.content.Context;

import app.resolver.Resolver;

/**
 * Any name yields a EldaTorEngine; the name only picks its backend.
 */
public class EldaTorEngineFactory implements Resolver {
    @Override
    public Object resolve(Context context, String name) {
        return new EldaTorEngine(context, name);
    }
}
