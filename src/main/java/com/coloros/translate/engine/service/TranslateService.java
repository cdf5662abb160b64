/*
 * Bound service that hands clients engine objects over an AIDL binder, going foreground as engines
 * are requested. onCreate, which the platform runs before onBind, sets the context and
 * EngineFactory that every binder method passes through; onDestroy releases that factory. ASR,
 * real-time ASR and TTS requests go foreground with the microphone asked for, file ASR without it,
 * and mix-audio and EldaTor requests not at all.
 */
package com.coloros.translate.engine.service;

import android.Manifest;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.coloros.translate.ThirdAppUserNameManager;
import com.coloros.translate.UserNameNotificationListenerService;
import com.coloros.translate.engine.IAsrEngine;
import com.coloros.translate.engine.IFileAsrEngine;
import com.coloros.translate.engine.IMixAudioEngine;
import com.coloros.translate.engine.IRegisterListener;
import com.coloros.translate.engine.IRtasrEngine;
import com.coloros.translate.engine.IEldaTorEngine;
import com.coloros.translate.engine.ITranslateServiceBinder;
import com.coloros.translate.engine.ITtsEngine;
import com.coloros.accessibilityassistant.utils.FreezeUtil;

import app.obralix.ObraLix;
import app.util2.AsrTaskRunner;
import app.util2.LogUtils;
import com.coloros.accessibilityassistant.aikit.common.utils.StatusBarUtil;

import app.signature.SignatureStore;

import notification.NotificationBuilder;

public class TranslateService extends Service {
    private static final String TAG = "TranslateService";
    private Context context;
    private EngineFactory engineFactory;

    /**
     * Returns 130 only when the microphone is asked for and RECORD_AUDIO is granted at this
     * moment, otherwise 1; e.g. generateTtsEngine after the permission was revoked gets 1, the
     * same type a file ASR request gets.
     */
    private int foregroundServiceType(boolean withMicrophone) {
        if (!withMicrophone) {
            return 1;
        }
        return ((withMicrophone && (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) ? 1 : 0) != 0 ? 130 : 1;
    }

    /**
     * onCreate hands this registration to AsrTaskRunner rather than calling it inline.
     */
    private void initSignatureStore() {
        SignatureStore.getInstance().register(this);
    }

    /**
     * Reusing notification id 2003 on every engine request replaces the single foreground
     * notification and may change the service type instead of adding notifications. This
     * three-argument startForeground needs API level 29 or higher.
     */
    private void startAsForeground(boolean withMicrophone) {
        LogUtils.debug(TAG, "startAsForeGround(), current VERSION: " + Build.VERSION.SDK_INT);
        startForeground(2003, NotificationBuilder.buildNotification(this.context.getApplicationContext()), foregroundServiceType(withMicrophone));
    }

    /**
     * Builds a new stub per call; its methods read the service's context and engineFactory fields,
     * so all clients share one factory. AIDL calls arrive on binder threads, so factory calls from
     * different clients can overlap.
     */
    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        LogUtils.warn(TAG, "onBind");
        FreezeUtil.onServiceBind(this);
        ObraLix.trackServiceMethod("bind");
        return new ITranslateServiceBinder.Stub() {
            @Override // com.coloros.translate.engine.ITranslateServiceBinder
            public void clearMap(String type) {
                LogUtils.debug(TAG, "clearMap verifyPass, type = " + type);
                TranslateService.this.engineFactory.clearMapByType(TranslateService.this.context, type);
            }

            // Here, as for TTS, mix-audio and EldaTor, type reaches the factory untrimmed.
            @Override // com.coloros.translate.engine.ITranslateServiceBinder
            public IAsrEngine generateAsrEngine(String type) {
                LogUtils.debug(TAG, "generateAsrEngine verifyPass");
                TranslateService.this.startAsForeground(true);
                return TranslateService.this.engineFactory.createAsrEngine(TranslateService.this.context, type);
            }

            // Foreground is entered before type.trim(), so a null type throws NullPointerException
            // only after the service has gone foreground; the real-time ASR path keeps the same
            // order.
            @Override // com.coloros.translate.engine.ITranslateServiceBinder
            public IFileAsrEngine generateFileAsrEngine(String type) {
                LogUtils.debug(TAG, "generateFileAsrEngine verifyPass---FileAsr type: " + type);
                TranslateService.this.startAsForeground(false);
                return TranslateService.this.engineFactory.createFileAsrEngine(TranslateService.this.context, type.trim());
            }

            @Override // com.coloros.translate.engine.ITranslateServiceBinder
            public IMixAudioEngine generateMixAudioEngine(String type) {
                LogUtils.debug(TAG, "generateMixAudioEngine verifyPass");
                return TranslateService.this.engineFactory.createMixAudioEngine(TranslateService.this.context, type);
            }

            @Override // com.coloros.translate.engine.ITranslateServiceBinder
            public IRtasrEngine generateRtasrEngine(String type) {
                LogUtils.debug(TAG, "generateRtasrEngine verifyPass---IRtasrEngine type: " + type);
                TranslateService.this.startAsForeground(true);
                return TranslateService.this.engineFactory.createRtasrEngine(TranslateService.this.context, type.trim());
            }

            @Override // com.coloros.translate.engine.ITranslateServiceBinder
            public IEldaTorEngine generateEldaTorEngine(String type) {
                LogUtils.debug(TAG, "generateEldaTorEngine verifyPass");
                return TranslateService.this.engineFactory.createEldaTorEngine(TranslateService.this.context, type);
            }

            @Override // com.coloros.translate.engine.ITranslateServiceBinder
            public ITtsEngine generateTtsEngine(String type) {
                LogUtils.debug(TAG, "generateTtsEngine verifyPass");
                TranslateService.this.startAsForeground(true);
                return TranslateService.this.engineFactory.createTtsEngine(TranslateService.this.context, type);
            }

            // Only the notification-name branch returns a Bundle; every other branch, unknown
            // names included, returns null. A null method throws NullPointerException from the
            // string switch, and the reset and clean-map branches read bundle without a null
            // check, so callers must pass one there.
            @Override // com.coloros.translate.engine.ITranslateServiceBinder
            public Bundle invokeMethod(String method, String arg, Bundle bundle) {
                Bundle result = null;
                switch (method) {
                    case UserNameNotificationListenerService.METHOD_REGISTER_NOTIFICATION_LISTENER:
                        UserNameNotificationListenerService.bindService(TranslateService.this.context, arg);
                        break;
                    case UserNameNotificationListenerService.METHOD_RESET_NOTIFICATION_NAME:
                        ThirdAppUserNameManager.resetUserName(bundle.getBoolean(UserNameNotificationListenerService.EXTRA_SYNC, false), arg);
                        break;
                    case "collapseStatusBarPanels":
                        StatusBarUtil.collapsePanels(TranslateService.this.getApplicationContext());
                        break;
                    case "clean_map_by_engine_type":
                        // A null or empty arg skips cleanup silently; a missing engineType key
                        // becomes an empty string, which is still passed on.
                        if (arg != null && !arg.isEmpty()) {
                            String engineType = bundle.getString("engineType", "");
                            LogUtils.debug(TAG, "clearMap verifyPass, type:" + arg + "engineType:" + engineType);
                            TranslateService.this.engineFactory.clearMapByEngineType(TranslateService.this.context, arg, engineType);
                            break;
                        }
                        break;
                    case UserNameNotificationListenerService.METHOD_GET_NOTIFICATION_NAME:
                        // The name is stored as returned, null included, under USER_NAME_KEY.
                        String thirdAppUserName = ThirdAppUserNameManager.getThirdAppUserName(arg);
                        Bundle userNameBundle = new Bundle();
                        userNameBundle.putString(UserNameNotificationListenerService.USER_NAME_KEY, thirdAppUserName);
                        result = userNameBundle;
                        break;
                    default:
                        LogUtils.debug(TAG, "method:" + method);
                        break;
                }
                return result;
            }

            @Override // com.coloros.translate.engine.ITranslateServiceBinder
            public void registerClient(IRegisterListener listener) {
                LogUtils.debug(TAG, "registerClient verifyPass");
                TranslateService.this.engineFactory.registerListener(TranslateService.this.context, listener);
            }

            @Override // com.coloros.translate.engine.ITranslateServiceBinder
            public void unRegisterClient(IRegisterListener listener) {
                LogUtils.debug(TAG, "unRegisterClient verifyPass");
                TranslateService.this.engineFactory.unregisterListener(listener);
            }
        };
    }

    /**
     * context must be set first because every binder method hands it to the factory.
     * ALLOW_CAPTURE_BY_ALL lets other apps and the system capture audio this app plays; the policy
     * applies app-wide.
     */
    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        LogUtils.warn(TAG, "onCreate");
        this.context = this;
        this.engineFactory = new EngineFactory();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_ALL);
        AsrTaskRunner.execute(() -> initSignatureStore());
    }

    /**
     * Releases the factory first, then unbinds the notification-listener service.
     */
    @Override // android.app.Service
    public void onDestroy() {
        super.onDestroy();
        LogUtils.debug(TAG, "onDestroy");
        ObraLix.trackServiceMethod("destroy");
        FreezeUtil.onServiceDestroy(this);
        this.engineFactory.release();
        UserNameNotificationListenerService.unbindService(this.context);
    }

    /**
     * Only an intent with open_screen_audio true leaves foreground: it cancels all of this app's
     * notifications, then removes the foreground one. A failed extra read is logged and counts as
     * false; a null intent skips it all.
     */
    @Override // android.app.Service
    public boolean onUnbind(Intent intent) {
        ObraLix.trackServiceMethod("unbind");
        boolean openScreenAudio = false;
        if (intent != null) {
            try {
                openScreenAudio = intent.getBooleanExtra("open_screen_audio", false);
            } catch (Exception e) {
                LogUtils.error(TAG, "onUnbind :" + e);
            }
            if (openScreenAudio) {
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                stopForeground(true);
            }
        }
        return super.onUnbind(intent);
    }
}
