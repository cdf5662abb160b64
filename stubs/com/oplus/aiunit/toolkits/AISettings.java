package com.oplus.aiunit.toolkits;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.oplus.aiunit.core.AIUnit;
import com.oplus.aiunit.core.base.AIUnitEngine;
import com.oplus.aiunit.core.data.DetectData;
import com.oplus.aiunit.core.data.DownloadType;
import com.oplus.aiunit.core.data.SceneData;
import com.oplus.aiunit.toolkits.callback.AuthorizeCallback;
import com.oplus.aiunit.toolkits.callback.RequestCallback;
import com.oplus.aiunit.toolkits.callback.SettingsCallback;

/**
 * Stand-in for the AI Unit platform's settings toolkit (com.oplus.aiunit.toolkits.AISettings):
 * capability and scene state from AIUnit, and the platform's privacy consent and per-capability
 * authorization, which the stand-in's guides grant (there is no guide UI) and keep in the app's
 * preferences. Callbacks arrive on the main thread.
 */
public final class AISettings {
    private static final String PREFS = "aiunit_stand_in";
    private static final String KEY_PRIVACY = "privacy_agreed";
    private static final String KEY_AUTHORIZED = "authorized_";
    /** The scene under which the summary models are downloaded. */
    private static final String SCENE_SUMMARY_PANEL = "summary_panel";

    private AISettings() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static DetectData getDetectData(Context context, String detectName) {
        return AIUnit.getDetectData(context, detectName);
    }

    public static DetectData getDetectData(Context context, String detectName, Bundle extras) {
        return AIUnit.getDetectData(context, detectName);
    }

    public static boolean isDetectSupported(Context context, String detectName, Bundle extras) {
        return AIUnit.isDetectSupported(context, detectName);
    }

    public static boolean isDetectAvailable(Context context, String detectName, Bundle extras) {
        return AIUnit.getDetectData(context, detectName).isAvailable();
    }

    /** Record summary needs both the file ASR and the summary capability. */
    public static boolean isRecordSummarySupported(Context context) {
        return AIUnit.isDetectSupported(context, "audio_asr") && AIUnit.isDetectSupported(context, "unified_summary");
    }

    /** Where the user prefers the capability to run: 1 on-device, 2 cloud, following its run type. */
    public static int getLLMUserPreference(Context context, String detectName) {
        return AIUnit.getDetectData(context, detectName).getRunType() == AIUnit.RUN_TYPE_LOCAL ? 1 : 2;
    }

    /**
     * The scene's state: the summary panel and every served capability are supported and
     * installed; any other scene is unknown (null).
     */
    public static SceneData getSceneData(Context context, String sceneName) {
        if (SCENE_SUMMARY_PANEL.equals(sceneName) || AIUnitEngine.serves(sceneName)) {
            return new SceneData(sceneName, 1, DownloadType.DOWNLOAD_NONE);
        }
        return null;
    }

    public static boolean isPrivacyAvailable(Context context) {
        return prefs(context).getBoolean(KEY_PRIVACY, false);
    }

    /** The privacy guide: consent is recorded and reported as switch state 1. */
    public static void startPrivacyGuide(Context context, SettingsCallback callback, boolean showUI) {
        prefs(context).edit().putBoolean(KEY_PRIVACY, true).apply();
        post(() -> callback.onSwitch(1));
    }

    /**
     * Checks the platform for updates; the stand-in is current, so it reports switch state 1 once
     * privacy consent is given, and otherwise runs the privacy guide first.
     */
    public static void checkUpdate(Context context, boolean showUI, SettingsCallback callback) {
        checkUpdate(context, showUI, callback, null);
    }

    public static void checkUpdate(Context context, boolean showUI, SettingsCallback callback, Bundle extras) {
        if (isPrivacyAvailable(context)) {
            post(() -> callback.onSwitch(1));
        } else {
            startPrivacyGuide(context, callback, showUI);
        }
    }

    /** 1 when the capability is authorized, 0 when not. */
    public static int getAuthorizeStatus(Context context, String detectName) {
        return prefs(context).getBoolean(KEY_AUTHORIZED + detectName, false) ? 1 : 0;
    }

    /** The authorization guide: a served capability is authorized; another fails with -1. */
    public static void startAuthorizeGuide(Context context, String detectName, AuthorizeCallback callback) {
        if (!AIUnit.isDetectSupported(context, detectName)) {
            post(() -> callback.onFail(-1));
            return;
        }
        prefs(context).edit().putBoolean(KEY_AUTHORIZED + detectName, true).apply();
        post(callback::onSuccess);
    }

    /** The stand-in's configuration is always current: the update is done at once (0). */
    public static void requestConfigurationUpdate(Context context, RequestCallback callback) {
        post(() -> callback.onResult(0));
    }
}
