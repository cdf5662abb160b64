/*
 * Drives one AsrClient through a small status machine for streaming recognition. start assigns a
 * random call id if none is held, sends it with the language params and marks STARTED; sendAudio
 * forwards chunks only while STARTED; stop marks STOPPED; release destroys the client and clears
 * the id and status. A client exception in write or stop moves to FAILED, which start refuses
 * until release.
 */
package com.coloros.translate.engine.asr;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.coloros.translate.engine.asr.asrclient.AsrClient;
import com.coloros.translate.engine.asr.asrclient.AsrClientFactory;

import java.util.UUID;

import app.util2.AsrErrorCode;
import app.util2.LogUtils;

public class RealtimeSpeechRecognizer {
    private static final String ASR_PARAM_LANGUAGE_FROM = "asr_param_language_from";
    private static final String ASR_PARAM_LANGUAGE_TO = "asr_param_language_to";
    private static final String DEFAULT_CALL_ID = null;
    private static final String TAG = "RealtimeSpeechRecognizer";

    /**
     * start tests only FAILED and STARTED, so it proceeds from INITIALIZED, CREATED or STOPPED.
     */
    private static final int STATUS_FAILED = -1;
    private static final int STATUS_INITIALIZED = 0;
    private static final int STATUS_CREATED = 1;
    private static final int STATUS_STARTED = 5;

    private static final int STATUS_STOPPED = 9;
    private final AsrClient asrClient;
    /**
     * Null until start; stop keeps it, so a restart after stop reuses the same id and only release
     * clears it.
     */
    private String callId = DEFAULT_CALL_ID;
    private final Context context;
    private Pair params;
    /**
     * volatile so a change made on one caller thread is seen by the others.
     */
    private volatile int status = STATUS_INITIALIZED;

    public RealtimeSpeechRecognizer(Context context, AbstractRtAsrWrapperListener listener) {
        this.context = context.getApplicationContext();
        // When the factory returns null, start, sendAudio and stop all return FAILED because the
        // client is null, and release only resets the status.
        AsrClient client = AsrClientFactory.createClient(this.context, 1, true);
        if (client != null) {
            client.setListener(listener);
            setStatus(STATUS_CREATED);
        } else {
            LogUtils.error(TAG, "create IAsrClient failed, AIUnit not supported");
            setStatus(STATUS_FAILED);
        }
        asrClient = client;
    }

    /**
     * Puts params.first and params.second as the from/to language strings; with no params the
     * bundle is empty, and non-String values throw ClassCastException.
     */
    private Bundle buildParams() {
        Bundle bundle = new Bundle();
        Pair pair = this.params;
        if (pair != null) {
            bundle.putString(ASR_PARAM_LANGUAGE_FROM, (String) pair.first);
            bundle.putString(ASR_PARAM_LANGUAGE_TO, (String) this.params.second);
        }
        return bundle;
    }

    private void setStatus(int status) {
        LogUtils.debug(TAG, "setStatus status = " + status + " # " + hashCode());
        this.status = status;
    }

    /**
     * Errors from destroy are only logged; the id and status are reset either way, so the next
     * start makes a new call id.
     */
    public void release() {
        LogUtils.debug(TAG, "release");
        AsrClient asrClient = this.asrClient;
        if (asrClient != null) {
            try {
                asrClient.destroy();
            } catch (Exception e) {
                LogUtils.error(TAG, "release error: " + e.getMessage());
            }
        }
        this.callId = DEFAULT_CALL_ID;
        setStatus(STATUS_INITIALIZED);
    }

    public int sendAudio(byte[] data) {
        if (this.asrClient == null) {
            LogUtils.error(TAG, "sendAudio fail, mAsrClient == null");
            return AsrErrorCode.FAILED.getCode();
        }
        if (data == null) {
            LogUtils.error(TAG, "sendAudio, data is null");
            return AsrErrorCode.FAILED.getCode();
        }
        // An empty buffer returns SUCCESS before the status check, so it succeeds even when not
        // started, while null returns FAILED.
        if (data.length == 0) {
            LogUtils.debug(TAG, "sendAudio, ignore empty data buffer as end flag");
            return AsrErrorCode.SUCCESS.getCode();
        }
        if (this.status != STATUS_STARTED) {
            LogUtils.warn(TAG, "sendAudio, status = " + this.status + ", not started");
            return AsrErrorCode.FAILED.getCode();
        }
        try {
            this.asrClient.write(data, null);
            return AsrErrorCode.SUCCESS.getCode();
        } catch (Exception e) {
            LogUtils.error(TAG, "sendAudio error: " + e.getMessage());
            // A write failure sets FAILED, which blocks later starts until release.
            setStatus(STATUS_FAILED);
            return AsrErrorCode.FAILED.getCode();
        }
    }

    public void setParams(Pair pair) {
        this.params = pair;
    }

    public int start() {
        if (this.asrClient == null) {
            LogUtils.error(TAG, "start fail, mAsrClient == null");
            return AsrErrorCode.FAILED.getCode();
        }
        if (this.status == STATUS_FAILED) {
            LogUtils.error(TAG, "start fail, status = FAILED");
            return AsrErrorCode.FAILED.getCode();
        }
        // A second start while STARTED returns SUCCESS without restarting the client or changing
        // the id.
        if (this.status == STATUS_STARTED) {
            LogUtils.debug(TAG, "already started");
            return AsrErrorCode.SUCCESS.getCode();
        }
        if (this.callId == DEFAULT_CALL_ID) {
            this.callId = UUID.randomUUID().toString();
        }
        Bundle bundleBuildParams = buildParams();
        LogUtils.debug(TAG, "start, callId = " + this.callId + " params = " + bundleBuildParams);
        // An exception from the client's start propagates and leaves the status unchanged.
        this.asrClient.start(this.callId, bundleBuildParams);
        setStatus(STATUS_STARTED);
        return AsrErrorCode.SUCCESS.getCode();
    }

    /**
     * Calls the client's stop whatever the current status, even if never started.
     */
    public int stop() {
        AsrClient asrClient = this.asrClient;
        if (asrClient == null) {
            LogUtils.error(TAG, "stop fail, mAsrClient == null");
            return AsrErrorCode.FAILED.getCode();
        }
        try {
            asrClient.stop();
            setStatus(STATUS_STOPPED);
            return AsrErrorCode.SUCCESS.getCode();
        } catch (Exception e) {
            LogUtils.error(TAG, "stop error: " + e.getMessage());
            setStatus(STATUS_FAILED);
            return AsrErrorCode.FAILED.getCode();
        }
    }
}
