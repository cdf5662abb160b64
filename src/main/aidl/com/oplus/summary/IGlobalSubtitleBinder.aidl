package com.oplus.summary;

import android.os.Bundle;
import com.oplus.summary.IGlobalSubtitleListener;

// The global subtitles of GlobalSubtitleServiceProxy (SubtitleBinder).
interface IGlobalSubtitleBinder {
    void changeCallType(int callType);
    void closeSubtitleView(in Bundle bundle);
    boolean isGlobalSubtitleOpen(boolean isGlobalCheck, String currentCallId);
    boolean isGlobalSubtitleSaving(boolean isGlobalCheck, String currentCallId);
    void onSubtitleEnd(String callId);
    void registerSubtitleListener(IGlobalSubtitleListener listener);
    void unRegisterSubtitleListener(IGlobalSubtitleListener listener);
    void resumeSubtitleSecretly(String callId, in Bundle bundle);
    void startSubtitleSecretly(in Bundle bundle);
    void stopSubtitleSecretly(in Bundle bundle);
    void startSubtitleView(in Bundle bundle);
    void updateSubtitleLanguage(in String[] languages);
}
