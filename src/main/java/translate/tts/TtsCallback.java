/*
 * Wraps a client's ITtsListener so that each TTS event goes through notify. notify skips a null
 * listener and logs any exception the call throws instead of letting it reach the caller, such as
 * AudioPlayer's worker thread.
 */
package translate.tts;

import com.coloros.translate.engine.ITtsListener;

import app.util2.LogUtils;

/**
 * Passes the TTS events to the client's listener; a failed binder call is only logged, and a null
 * listener hears nothing.
 */
public class TtsCallback {
    private static final String TAG = "TtsCallback";
    private final ITtsListener listener;

    public TtsCallback(ITtsListener listener) {
        this.listener = listener;
    }

    /**
     * Lets the listener calls, which may throw checked exceptions, be passed as lambdas or method
     * references.
     */
    private interface Call {
        void run(ITtsListener listener) throws Exception;
    }

    private void notify(String name, Call call) {
        if (listener == null) {
            return;
        }
        try {
            call.run(listener);
        } catch (Exception e) {
            LogUtils.error(TAG, name + " error: " + e);
        }
    }

    public void onStart() {
        notify("onStart", ITtsListener::onStart);
    }

    public void onStop() {
        notify("onStop", ITtsListener::onStop);
    }

    public void onStatus(int status, String message) {
        notify("onStatus", l -> l.onStatus(status, message));
    }

    public void onTtsResult(byte[] audio) {
        notify("onTtsResult", l -> l.onTtsResult(audio));
    }
}
