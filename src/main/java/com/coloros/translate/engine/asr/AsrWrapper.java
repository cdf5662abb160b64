/*
 * Abstract IRtasrEngine binder stub that the concrete engines extend. Each engine must supply
 * listener registration, audio input, stop and destroy. It inherits logging-only versions of the
 * record, file and language calls. Queries that an engine leaves unanswered return fixed values:
 * -1 for the running type, an empty temp path, and null from invokeMethod.
 */
package com.coloros.translate.engine.asr;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.coloros.translate.engine.IRtasrEngine;
import com.coloros.translate.engine.IRtasrListener;
import com.coloros.translate.engine.IRtasrResultListener;
import com.coloros.translate.engine.ISaveAuidoFileCallback;
import com.coloros.translate.engine.info.AsrParams;

import app.util2.AsrErrorCode;
import app.util2.LogUtils;
import engine.EngineLifecycle;

/**
 * Base of the real-time ASR engines: keeps the context and the config that setConfig hands over.
 * The calls an engine kind does not support do nothing (the file calls, retry, language change);
 * a config query on such an engine is answered with ASR_NOT_SUPPORT.
 */
public abstract class AsrWrapper extends IRtasrEngine.Stub implements EngineLifecycle {
    private static final String TAG = "AsrWrapper";
    protected final Context context;
    /**
     * Holds the same object as context.
     */
    protected final Context mContext;
    /**
     * Null until setConfig runs. getAsrParams returns it as it is, so a caller asking before any
     * config gets null.
     */
    protected AsrParams config;

    /**
     * The constructor stores the given context unchanged in both fields.
     */
    protected AsrWrapper(Context context) {
        this.context = context;
        this.mContext = context;
    }

    public AsrParams getAsrParams() {
        return config;
    }

    /** Prepares the engine's own thread; called once a config is set. */
    public void initHandler() {
    }

    @Override
    public void setConfig(AsrParams params) {
        LogUtils.debug(TAG, "setConfig " + params);
        // Assigned before initHandler, so an override of initHandler that reads config finds the
        // new params.
        config = params;
        initHandler();
    }

    @Override
    public abstract void registerRtasrListener(String key, IRtasrListener listener);

    @Override
    public abstract void unRegisterRtasrListener(String key);

    @Override
    public abstract void sendAudioBytes(byte[] data);

    @Override
    public abstract void stop();

    @Override
    public abstract void destroy();

    /**
     * These record, ASR, retry, language and file calls only log. On an engine that does not
     * override them, calling them has no effect beyond the log line.
     */
    @Override
    public void startRecord() {
        LogUtils.debug(TAG, "startRecord");
    }

    @Override
    public void pauseRecord() {
        LogUtils.debug(TAG, "pauseRecord");
    }

    @Override
    public void resumeRecord() {
        LogUtils.debug(TAG, "resumeRecord");
    }

    @Override
    public void stopRecord() {
        LogUtils.debug(TAG, "stopRecord");
    }

    @Override
    public void startAsr(Bundle bundle) {
        LogUtils.debug(TAG, "startAsr");
    }

    @Override
    public void stopAsr() {
        LogUtils.debug(TAG, "stopAsr");
    }

    @Override
    public void abandon(String callId) {
        LogUtils.debug(TAG, "abandon");
    }

    @Override
    public void retry(String callId) {
        LogUtils.debug(TAG, "retry");
    }

    @Override
    public void changeLanguage(String language) {
        LogUtils.debug(TAG, "changeLanguage " + language);
    }

    @Override
    public void changeRecorderType(String recordType) {
        LogUtils.debug(TAG, "changeRecorderType " + recordType);
    }

    @Override
    public void setNotSaveToRecorder() {
        LogUtils.debug(TAG, "setNotSaveToRecorder");
    }

    @Override
    public void appendCallNameToFileEnd(Bundle bundle) {
        LogUtils.debug(TAG, "appendCallNameToFileEnd");
    }

    @Override
    public void changeAudioFile(Bundle bundle) {
        LogUtils.debug(TAG, "changeAudioFile");
    }

    @Override
    public void saveAudioFile(Bundle bundle) {
        LogUtils.debug(TAG, "saveAudioFile");
    }

    @Override
    public void saveTmpAudioFile(Bundle bundle) {
        LogUtils.debug(TAG, "saveTmpAudioFile");
    }

    /** Nothing to close here, so the callback hears at once that the files are done. */
    @Override
    public void saveAudioFileSync(Bundle bundle, ISaveAuidoFileCallback callback) throws RemoteException {
        // A null callback is skipped. Otherwise onSuccess runs within this call, before it
        // returns.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void stopAudioFile() {
        LogUtils.debug(TAG, "stopAudioFile");
    }

    @Override
    public void getConfigInfo(IRtasrResultListener listener) throws RemoteException {
        if (listener != null) {
            // The status code and its message come from the same enum entry. A null listener gets
            // no reply.
            listener.onStatus(AsrErrorCode.ASR_NOT_SUPPORT.getCode(), AsrErrorCode.ASR_NOT_SUPPORT.getMessage());
        }
    }

    @Override
    public int getRunningType() {
        // This is the same -1 that RtasrEngineHandler.getRunningType reports when no engine is
        // set, so callers see one value for both cases.
        return -1;
    }

    @Override
    public String getTmpPath() {
        // An empty path: this base keeps no temporary file.
        return "";
    }

    @Override
    public Bundle invokeMethod(String method, String arg, Bundle bundle) {
        LogUtils.debug(TAG, "invokeMethod " + method);
        // Null is returned for any method name, so callers get no result bundle from this base.
        return null;
    }
}
