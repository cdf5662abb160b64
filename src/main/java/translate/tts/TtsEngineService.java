/*
 * Exposes the TTS wrapper as an ITtsEngine binder stub. Play, stop and destroy are handed to
 * AsrTaskRunner so the binder call returns at once, while release runs the wrapper's release
 * directly on the calling thread. Each listener is wrapped in a TtsCallback before it reaches the
 * wrapper, and one wrapper, and so one audio player, serves the engine for its lifetime.
 */
package translate.tts;

import android.content.Context;

import com.coloros.translate.engine.ITtsEngine;
import com.coloros.translate.engine.ITtsListener;
import com.coloros.translate.engine.info.TtsParams;

import engine.EngineLifecycle;

import app.util2.AsrTaskRunner;

public class TtsEngineService extends ITtsEngine.Stub implements EngineLifecycle {
    private OnlineTtsWrapper wrapper;

    public TtsEngineService(Context context) {
        wrapper = new OnlineTtsWrapper(context);
    }

    private void releaseWrapper(){
        wrapper.release();
    }
    private void speakText(String text, TtsParams params, ITtsListener listener){
        wrapper.speak(text, params, new TtsCallback(listener));
    }
    private void stopWrapper(){
        wrapper.stop();
    }
    @Override
    public synchronized void release() {
        wrapper.release();
    }

    @Override
    public void destroy() {
        AsrTaskRunner.execute(this::releaseWrapper);
    }

    @Override
    public void playText(String text, TtsParams params, ITtsListener listener){
        AsrTaskRunner.execute(() -> speakText(text,params,listener));
    }

    @Override
    public void stopPlay() {
        AsrTaskRunner.execute(this::stopWrapper);
    }
}
