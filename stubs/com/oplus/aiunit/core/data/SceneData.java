package com.oplus.aiunit.core.data;

/**
 * Stand-in for the AI Unit platform's scene state (what AISettings.getSceneData returns):
 * support is 1 when the scene is supported, downloadType a DownloadType value.
 */
public class SceneData {
    private final String sceneName;
    private final int support;
    private final int downloadType;

    public SceneData(String sceneName, int support, int downloadType) {
        this.sceneName = sceneName;
        this.support = support;
        this.downloadType = downloadType;
    }

    public String getSceneName() {
        return sceneName;
    }

    public int getSupport() {
        return support;
    }

    public int getDownloadType() {
        return downloadType;
    }

    @Override
    public String toString() {
        return "SceneData{sceneName=" + sceneName + ", support=" + support + ", downloadType=" + downloadType + "}";
    }
}
