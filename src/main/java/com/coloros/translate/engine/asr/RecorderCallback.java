/*
 * Callbacks for recorder start and stop, audio chunks with extra bytes, and volume.
 */
package com.coloros.translate.engine.asr;

import android.os.RemoteException;

public interface RecorderCallback {
    void onAudioData(byte[] data, byte[] extra) throws RemoteException;

    void onStart();

    void onStop();

    void onVoiceVolume(double volume);
}
