/*
 * Runs recorder callbacks on a dedicated "AsrClient" handler thread. The constructor starts the
 * thread and binds a MessageHandler to its looper. Callers post messages to getHandler(), and each
 * message is dispatched to the RecorderCallback carried in msg.obj. release() drops pending
 * messages, flags the handler and quits the thread.
 */
package com.coloros.translate.engine.asr;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import app.util2.LogUtils;

public class RecognizerHandler {
    private HandlerThread handlerThread;
    private MessageHandler handler;
    private Context context;

    /**
     * @param context 上下文
     */
    public RecognizerHandler(Context context) {
        // Only the application context is kept, not the caller's own context.
        this.context = context.getApplicationContext();
        this.handlerThread = new HandlerThread("AsrClient");
        this.handlerThread.start();
        this.handler = new MessageHandler(handlerThread.getLooper());
        LogUtils.debug("AsrClient", "init AsrClient");
    }

    public Thread.State getThreadState() {
        return handlerThread.getState();
    }

    public MessageHandler getHandler() {
        return this.handler;
    }

    /**
     * Queued messages are removed before the looper quits, so pending audio or stop messages are
     * not delivered after release.
     */
    public void release() {
        this.handler.removeCallbacksAndMessages(null);
        this.handler.markReleased();
        this.handlerThread.quit();
    }

    public static class MessageHandler extends Handler {
        public boolean released = false;
        // 绑定到 looper
        MessageHandler(Looper looper) {
            super(looper);
        }

        public void markReleased() {
            this.released = true;
        }

        @Override
        public void handleMessage(Message msg) {
            // 1 start, 2 audio in "data", 3 stop, each for the RecorderCallback in msg.obj.
            if ((msg.what == 1 || msg.what == 2 || msg.what == 3) && msg.obj instanceof RecorderCallback) {
                RecorderCallback callback = (RecorderCallback) msg.obj;
                try {
                    if (msg.what == 1) {
                        callback.onStart();
                    } else if (msg.what == 3) {
                        callback.onStop();
                    } else if (msg.getData().getByteArray("data") != null) {
                        callback.onAudioData(msg.getData().getByteArray("data"), null);
                    }
                } catch (RemoteException e) {
                    LogUtils.error("AsrClient", "handleMessage error: " + e);
                }
                return;
            }
            // Any other what value, or an obj that is not a RecorderCallback, is only logged.
            LogUtils.debug("AsrClient", "handleMessage , not support msg.what = " + msg.what);
        }
    }

}
