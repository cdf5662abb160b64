package com.oplus.aiunit.download.api;

import android.os.Bundle;

import com.oplus.aiunit.download.core.DownloadListener;

/**
 * Stand-in for the AI Unit download manager's request: what to download (a capability by detect
 * name, or a scene) and how to report it.
 */
public class DownloadRequest {
    private String detectName;
    private String sceneName;
    private boolean enableProgressUI;
    private boolean enableProgressCallback;
    private DownloadListener downloadListener;
    private CustomTerms terms;
    private Bundle extras;

    /** The scene name, else the detect name: what the task is known by. */
    public String getName() {
        return sceneName != null ? sceneName : detectName;
    }

    public String getDetectName() {
        return detectName;
    }

    public void setDetectName(String detectName) {
        this.detectName = detectName;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public boolean getEnableProgressUI() {
        return enableProgressUI;
    }

    public void setEnableProgressUI(boolean enableProgressUI) {
        this.enableProgressUI = enableProgressUI;
    }

    public boolean getEnableProgressCallback() {
        return enableProgressCallback;
    }

    public void setEnableProgressCallback(boolean enableProgressCallback) {
        this.enableProgressCallback = enableProgressCallback;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public CustomTerms getTerms() {
        return terms;
    }

    public void setTerms(CustomTerms terms) {
        this.terms = terms;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }
}
