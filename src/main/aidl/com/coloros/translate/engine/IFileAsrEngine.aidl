package com.coloros.translate.engine;

import android.os.Bundle;
import com.coloros.translate.engine.IFileAsrListener;
import com.coloros.translate.engine.ISummaryCountListener;

/** Transcribes a recorded audio file. */
interface IFileAsrEngine {
    void consumeSummaryCount(String duid);
    void destroy();
    void init(in Bundle extras);
    void querySummaryCount(String duid, ISummaryCountListener listener);
    void registerFileAsrListener(String tag, IFileAsrListener listener);
    void release(String extras);
    void retry(String callId);
    void retryAudioFile(in Bundle extras);
    void stop(String callId);
    void unRegisterFileAsrListener(String tag);
    void uploadAudioFile(in Bundle extras);
}
