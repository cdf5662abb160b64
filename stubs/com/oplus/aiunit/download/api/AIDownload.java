package com.oplus.aiunit.download.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.oplus.aiunit.download.core.DownloadInfo;
import com.oplus.aiunit.download.core.DownloadListener;
import com.oplus.aiunit.toolkits.AISettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the AI Unit platform's model download manager (com.oplus.aiunit.download.api.AIDownload).
 * The stand-in's models are installed with it, so a download of a known scene or capability only
 * checks them: it runs prepare, start, install and success with zero bytes (detectOnly); an
 * unknown name fails with -1. Tasks run on the main thread, one message per step.
 */
public final class AIDownload {
    public static final int ERROR_UNKNOWN_NAME = -1;

    private static final Map<String, DownloadListener> REGISTERED = new HashMap<>();
    private static final Set<String> RUNNING = new HashSet<>();

    private AIDownload() {
    }

    public static synchronized void register(Context context, String name, DownloadListener listener) {
        REGISTERED.put(name, listener);
    }

    /** Drops the listener registered for name; a running task goes on. */
    public static synchronized void removeOnly(String name) {
        REGISTERED.remove(name);
    }

    public static synchronized boolean isDownloading(String name) {
        return RUNNING.contains(name);
    }

    public static void queryByName(Context context, String name, DownloadListener listener, int flags,
                                   boolean remote) {
        int state;
        synchronized (AIDownload.class) {
            state = RUNNING.contains(name) ? DownloadInfo.STATE_DOWNLOADING
                    : AISettings.getSceneData(context, name) != null ? DownloadInfo.STATE_INSTALLED
                    : DownloadInfo.STATE_NONE;
        }
        DownloadInfo info = new DownloadInfo(name, state);
        new Handler(Looper.getMainLooper()).post(() -> listener.onQuery(info));
    }

    public static void cancelByName(String name) {
        List<DownloadListener> listeners;
        synchronized (AIDownload.class) {
            if (!RUNNING.remove(name)) {
                return;
            }
            listeners = listenersOf(name, null);
        }
        for (DownloadListener listener : listeners) {
            listener.onCancel();
        }
    }

    private static List<DownloadListener> listenersOf(String name, DownloadListener own) {
        List<DownloadListener> listeners = new ArrayList<>();
        if (own != null) {
            listeners.add(own);
        }
        DownloadListener registered = REGISTERED.get(name);
        if (registered != null && registered != own) {
            listeners.add(registered);
        }
        return listeners;
    }

    public static void start(Context context, DownloadRequest request) {
        String name = request.getName();
        Handler main = new Handler(Looper.getMainLooper());
        boolean known = name != null && AISettings.getSceneData(context, name) != null;
        synchronized (AIDownload.class) {
            if (known && !RUNNING.add(name)) {
                return; // already running
            }
        }
        if (!known) {
            main.post(() -> {
                for (DownloadListener listener : listenersOf(name, request.getDownloadListener())) {
                    listener.onFail(ERROR_UNKNOWN_NAME);
                }
            });
            return;
        }
        long begin = SystemClock.elapsedRealtime();
        Runnable[] steps = {
                () -> each(name, request, listener -> listener.onPrepare(0L, 0L)),
                () -> each(name, request, listener -> listener.onStart(System.currentTimeMillis(), 0L)),
                () -> each(name, request, DownloadListener::onInstall),
                () -> {
                    List<DownloadListener> listeners;
                    synchronized (AIDownload.class) {
                        if (!RUNNING.remove(name)) {
                            return; // cancelled
                        }
                        listeners = listenersOf(name, request.getDownloadListener());
                    }
                    long took = SystemClock.elapsedRealtime() - begin;
                    for (DownloadListener listener : listeners) {
                        listener.onSuccess(took, 0L, true);
                    }
                }
        };
        for (Runnable step : steps) {
            main.post(step);
        }
    }

    private interface Step {
        void on(DownloadListener listener);
    }

    private static void each(String name, DownloadRequest request, Step step) {
        List<DownloadListener> listeners;
        synchronized (AIDownload.class) {
            if (!RUNNING.contains(name)) {
                return; // cancelled
            }
            listeners = listenersOf(name, request.getDownloadListener());
        }
        for (DownloadListener listener : listeners) {
            step.on(listener);
        }
    }
}
