/*
 * Binder stub that picks a SmoothEngine backend in its constructor and forwards each call to it as
 * a task queued under the name "smooth" on AsrTaskRunner. Exceptions from the backend are logged
 * inside the task rather than returned to the caller.
 */
package eldator;

import android.content.Context;

import com.coloros.translate.engine.ISmoothListener;
import com.coloros.translate.engine.IEldaTorEngine;

import engine.EngineLifecycle;
import app.smooth.AiUnitSmoothClient;
import app.util2.AsrTaskRunner;
import app.util2.LogUtils;

public class EldaTorEngine extends IEldaTorEngine.Stub implements EngineLifecycle {
    private static final String TAG = "EldaTorEngineEngine";
    private SmoothEngine engine;

    public EldaTorEngine(Context context, String engineName) {
        LogUtils.debug(TAG, "EldaTorEngine: type = " + engineName);
        // Only the exact name "text_smooth_aiUnit" picks AiUnitSmoothClient; any other name, null
        // included, gets EldaTorClient.
        if ("text_smooth_aiUnit".equals(engineName)) {
            engine = new AiUnitSmoothClient(context);
        } else {
            engine = new EldaTorClient(context);
        }
    }

    @Override
    public void destroyEngine() {
        LogUtils.debug(TAG, "destroyEngine:");
        // destroyEngine and destroy queue the same backend destroy, both with the flag set to
        // true.
        AsrTaskRunner.enqueueWithFlag("smooth", true, () -> {
            try {
                engine.destroy();
            } catch (Exception e) {
                LogUtils.error(TAG, "destroyEngine error: " + e);
            }
        });
    }

    @Override
    public void destroy() {
        LogUtils.debug(TAG, "destroy:");
        AsrTaskRunner.enqueueWithFlag("smooth", true, () -> {
            try {
                engine.destroy();
            } catch (Exception e) {
                LogUtils.error(TAG, "destroy error: " + e);
            }
        });
    }

    @Override
    public void smoothText(String data, ISmoothListener listener) {
        LogUtils.debug(TAG, "smoothText:" + listener);

        // Returns at once; the listener hears from the backend later, and if the backend throws,
        // the exception is only logged and the listener may never be called.
        AsrTaskRunner.enqueue("smooth", () -> {
            try {
                engine.smoothText(data, listener);
            } catch (Exception e) {
                LogUtils.error(TAG, "smoothText error: " + e);
            }
        });
    }

}
