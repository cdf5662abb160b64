/*
 * Stand-in for the phone maker's Backup and Restore host SDK base of its plugins
 * (com.heytap.backup.sdk.component.plugin): keeps what the host hands the plugin and opens the
 * files the plugin names (the host would hand it descriptors of its own files).
 */
package com.heytap.backup.sdk.component.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.component.BRPluginHandler;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class BRPlugin {
    private Context context;
    private BRPluginHandler pluginHandler;
    private BREngineConfig engineConfig;
    private final List<ParcelFileDescriptor> opened = new ArrayList<>();

    public void onCreate(Context context, BRPluginHandler pluginHandler, BREngineConfig engineConfig) {
        this.context = context;
        this.pluginHandler = pluginHandler;
        this.engineConfig = engineConfig;
    }

    public Context getContext() {
        return context;
    }

    public BRPluginHandler getPluginHandler() {
        return pluginHandler;
    }

    public abstract Bundle onPrepare(Bundle params);

    public abstract Bundle onPreview(Bundle params);

    public abstract void onCancel(Bundle params);

    public abstract void onContinue(Bundle params);

    public abstract void onPause(Bundle params);

    public abstract Bundle onDestroy(Bundle params);

    /** The mode a file is opened in: writing for a backup, reading for a restore. */
    abstract int fileMode();

    /** A descriptor of the file at path, or null when it cannot be opened. */
    public FileDescriptor getFileDescriptor(String path) {
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(path), fileMode());
            synchronized (opened) {
                opened.add(pfd);
            }
            return pfd.getFileDescriptor();
        } catch (IOException e) {
            return null;
        }
    }
}
