package engine;

import android.content.Context;

/**
 * Builds the real-time ASR engine for a type; null when the type is not supported.
 */
public interface RtasrEngineFactory {
    Object generateRtasrEngine(Context context, String type, String key);
}
