/*
 * Caches the engines this service hands out, keyed first by engine kind and then by requested
 * type, and builds one through the kind's factory only when no usable one is held. Each create
 * method wraps its factory call in a builder lambda and passes it to obtain, which returns the
 * cached engine or stores the new one and registers it with EngineManager. The clear methods and
 * release take engines out of the maps, then unregister and destroy them, so a later create builds
 * afresh. A RemoteCallbackList holds client listeners, and each one gets the supported-language
 * list once, when it registers.
 */
package com.coloros.translate.engine.service;

import android.content.Context;
import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.coloros.translate.engine.IAsrEngine;
import com.coloros.translate.engine.IEldaTorEngine;
import com.coloros.translate.engine.IFileAsrEngine;
import com.coloros.translate.engine.IMixAudioEngine;
import com.coloros.translate.engine.IRegisterListener;
import com.coloros.translate.engine.IRtasrEngine;
import com.coloros.translate.engine.ITtsEngine;
import com.coloros.translate.engine.R;
import com.coloros.translate.engine.asr.AsrEngineFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.asr2.FileAsrEngineFactory;
import app.util2.LogUtils;
import eldator.EldaTorEngineFactory;
import engine.EngineLifecycle;
import engine.EngineManager;
import translate.tts.TtsEngineFactory;

/**
 * Hands out the service's engines through the per-engine factories. Each kind keeps its engines in
 * a map named after it ("RtAsrEngineMap", "FileAsrEngineMap", "TtsEngineMap" ...), one engine per
 * type, so clients asking for the same type share it until the map is cleared.
 */
public class EngineFactory {
    private static final String TAG = "EngineFactory";
    static final String ASR_MAP = "AsrEngineMap";
    static final String RT_ASR_MAP = "RtAsrEngineMap";
    static final String FILE_ASR_MAP = "FileAsrEngineMap";
    static final String TTS_MAP = "TtsEngineMap";
    static final String ELDA_TOR_MAP = "EldaTorEngineMap";
    static final String MIX_AUDIO_MAP = "MixAudioEngineMap";
    private static final int RESULT_SUPPORT_LANGUAGE = 100;

    /**
     * Inner maps are created on first use by map(), so a kind that was never requested or was
     * cleared has no entry here.
     */
    private final Map<String, Map<String, IInterface>> engineMaps = new ConcurrentHashMap<>();
    /**
     * RemoteCallbackList drops a listener by itself when the listener's process dies.
     */
    private final RemoteCallbackList<IRegisterListener> listeners = new RemoteCallbackList<>();
    private final AsrEngineFactory rtasrFactory = new AsrEngineFactory();
    private final FileAsrEngineFactory fileAsrFactory = new FileAsrEngineFactory();
    private final EldaTorEngineFactory eldaTorFactory = new EldaTorEngineFactory();
    private final TtsEngineFactory ttsFactory = new TtsEngineFactory();

    private Map<String, IInterface> map(String name) {
        // computeIfAbsent creates the inner map atomically, so concurrent first requests for one
        // kind share a single map.
        return engineMaps.computeIfAbsent(name, k -> new ConcurrentHashMap<>());
    }

    /** The cached engine of this type while its binder lives and it is not released, else a new one from the builder. */
    private synchronized IInterface obtain(String mapName, String type, EngineBuilder builder) {
        // A null type is keyed like an empty one, so both requests share one cached engine.
        String key = type == null ? "" : type;
        Map<String, IInterface> engines = map(mapName);
        IInterface engine = engines.get(key);
        // An engine whose binder has died, or which reports isReleased, is not returned; put below
        // overwrites its entry with the new engine.
        if (engine != null && engine.asBinder().isBinderAlive()
                && !(engine instanceof EngineLifecycle && ((EngineLifecycle) engine).isReleased())) {
            return engine;
        }
        // The builder runs while this method holds the lock, so two callers asking for the same
        // type never build two engines.
        Object created = builder.build();
        // A factory that returns null or a non-IInterface leaves the map unchanged, and the create
        // method then returns null.
        if (!(created instanceof IInterface)) {
            LogUtils.error(TAG, "no engine for " + mapName + ", type = " + key);
            return null;
        }
        engines.put(key, (IInterface) created);
        // Only EngineLifecycle engines are registered; destroyEngine unregisters them again when
        // they are cleared.
        if (created instanceof EngineLifecycle) EngineManager.INSTANCE.register((EngineLifecycle) created);
        return (IInterface) created;
    }

    private static String callerPackage(Context context) {
        // getNameForUid can return null, and TextUtils.isEmpty treats that like an empty name, so
        // the service's own package name is used instead.
        String name = context.getPackageManager().getNameForUid(Binder.getCallingUid());
        return TextUtils.isEmpty(name) ? context.getPackageName() : name;
    }

    /**
     * Engines that are not EngineLifecycle are only dropped from the map; a failing unregister or
     * destroy is logged so that clearMapByType goes on with the remaining engines.
     */
    private static void destroyEngine(IInterface engine) {
        try {
            if (engine instanceof EngineLifecycle) {
                EngineManager.INSTANCE.unregister((EngineLifecycle) engine);
                ((EngineLifecycle) engine).destroy();
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "destroy engine error: " + e);
        }
    }

    public IAsrEngine createAsrEngine(Context context, String type) {
        // This version has no plain ASR engine; real-time recognition goes through generateRtasrEngine.
        LogUtils.warn(TAG, "createAsrEngine not supported, type = " + type);
        return null;
    }

    public IRtasrEngine createRtasrEngine(Context context, String type) {
        // The caller reaches the factory only when a new engine is built; a cached engine keeps
        // the caller it was first built for, even when another package asks later.
        String caller = callerPackage(context);
        // A null from obtain passes through the cast, so callers must handle null.
        return (IRtasrEngine) obtain(RT_ASR_MAP, type, () -> rtasrFactory.generateRtasrEngine(context, type, caller));
    }

    public IFileAsrEngine createFileAsrEngine(Context context, String type) {
        String caller = callerPackage(context);
        return (IFileAsrEngine) obtain(FILE_ASR_MAP, type, () -> fileAsrFactory.createEngine(context, type, caller));
    }

    public IEldaTorEngine createEldaTorEngine(Context context, String type) {
        return (IEldaTorEngine) obtain(ELDA_TOR_MAP, type, () -> eldaTorFactory.resolve(context, type));
    }

    public ITtsEngine createTtsEngine(Context context, String type) {
        return (ITtsEngine) obtain(TTS_MAP, type, () -> ttsFactory.load(context, type));
    }

    public IMixAudioEngine createMixAudioEngine(Context context, String type) {
        // Each distinct type gets its own MixAudioEngine, although the type is never passed to it.
        return (IMixAudioEngine) obtain(MIX_AUDIO_MAP, type, () -> new MixAudioEngine(context));
    }

    /** Destroys and forgets every engine of the named map. */
    public synchronized void clearMapByType(Context context, String mapName) {
        // The inner map is removed before anything is destroyed, and obtain is synchronized on the
        // same object, so no request can receive an engine that is being destroyed.
        Map<String, IInterface> engines = engineMaps.remove(mapName);
        LogUtils.debug(TAG, "clearMapByType " + mapName + ", size = " + (engines == null ? 0 : engines.size()));
        if (engines != null) {
            for (IInterface engine : engines.values()) {
                destroyEngine(engine);
            }
        }
    }

    /** Destroys and forgets the engine of one type in the named map. */
    public synchronized void clearMapByEngineType(Context context, String mapName, String engineType) {
        Map<String, IInterface> engines = engineMaps.get(mapName);
        // Uses the same null-to-empty key rule as obtain, so a null engineType clears the engine
        // that was created for a null type.
        IInterface engine = engines == null ? null : engines.remove(engineType == null ? "" : engineType);
        if (engine != null) {
            destroyEngine(engine);
        }
    }

    /** Registers a client and tells it at once which languages the engines support. */
    public void registerListener(Context context, IRegisterListener listener) {
        if (listener == null) {
            return;
        }
        listeners.register(listener);
        // Joins the resource array with commas; for example, an array of three codes becomes one
        // string containing two commas.
        String languages = TextUtils.join(",", context.getResources().getStringArray(R.array.language_code));
        try {
            // Sent only to the new listener, not to the others; a RemoteException is logged and
            // the listener stays registered.
            listener.callback(RESULT_SUPPORT_LANGUAGE, languages);
        } catch (RemoteException e) {
            LogUtils.error(TAG, "registerListener callback error: " + e);
        }
    }

    public void unregisterListener(IRegisterListener listener) {
        if (listener != null) {
            listeners.unregister(listener);
        }
    }

    /** Destroys every engine and drops the clients; the service is ending. */
    public synchronized void release() {
        // clearMapByType removes keys from engineMaps while this loop runs; the ConcurrentHashMap
        // key set is weakly consistent, so this does not throw.
        for (String mapName : engineMaps.keySet()) {
            clearMapByType(null, mapName);
        }
        // kill unregisters every listener, and later register calls on the list return false.
        listeners.kill();
    }

    /**
     * build returns Object so that factories with different return types fit here; obtain checks
     * the result's type.
     */
    private interface EngineBuilder {
        Object build();
    }
}
