/*
 * Stand-in for the phone maker's wrapper com.oplus.wrapper.media.AudioManager: hands on to the
 * framework's android.media.AudioManager.
 */
package com.oplus.wrapper.media;

import com.oplus.wrapper.media.audiopolicy.AudioPolicy;

public class AudioManager {
    private final android.media.AudioManager manager;

    public AudioManager(android.media.AudioManager manager) {
        this.manager = manager;
    }

    public int registerAudioPolicy(AudioPolicy policy) {
        return manager.registerAudioPolicy(policy.getAudioPolicy());
    }

    public void unregisterAudioPolicy(AudioPolicy policy) {
        manager.unregisterAudioPolicy(policy.getAudioPolicy());
    }
}
