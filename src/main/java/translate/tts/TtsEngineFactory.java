/*
 * Builds a new TtsEngineService for every load call; the id is only logged, since every switch
 * case falls through to the same return.
 */
package translate.tts;

import android.content.Context;

import app.util2.LogUtils;

import resource.loader.ResourceLoader;

public class TtsEngineFactory implements ResourceLoader {

    @Override
    public Object load(Context context, String id) {
        LogUtils.debug("TtsEngineImpl", "tts getEngine:"+id);
        switch (id) {
            case "default_tts":
            default:
                break;
        }
        return new TtsEngineService(context);
    }
}
