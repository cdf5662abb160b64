package com.coloros.translate.engine.asr;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.o_2;

import app.util2.LogUtils;

public class RecognizerHandler {
    private HandlerThread handlerThread;
    private MessageHandler handler;
    private Context context;

    /**
     * @param context 上下文
     */
    public RecognizerHandler(Context context) {
        // Keeps the application context so the caller's context is not retained by this object.
        this.context = context.getApplicationContext();
        this.handlerThread = new HandlerThread("AsrClient");
        // The thread must be started before getLooper(), which waits for the looper and returns
        // null for a thread that was never started.
        this.handlerThread.start();
        this.handler = new MessageHandler(handlerThread.getLooper());
        LogUtils.debug("AsrClient", "init AsrClient");
    }

    public Thread.State getState() {
        return handlerThread.getState();
    }

    public MessageHandler getHandler() {
        return this.handler;
    }

    /**
     * Pending messages are dropped before the looper quits, and messages sent after quit are not
     * delivered.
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
            if (msg.what == 1) {
                o_2.a(msg.obj);
                // always throws
                throw null;
            }
            if (msg.what == 2) {
                o_2.a(msg.obj);
                if (msg.getData().getByteArray("data") != null) {
                    throw null;
                }
                // Message 2 with no "data" byte array is accepted and ignored.
                return;
            }
            if (msg.what == 3) {
                o_2.a(msg.obj);
                throw null;
            }
            // Any what other than 1, 2 or 3 is only logged.
            LogUtils.debug("AsrClient", "handleMessage , not support msg.what = " + msg.what);
        }
    }

}
