/*
 * Stand-in for the phone maker's Backup and Restore host SDK class
 * com.heytap.backup.sdk.component.BRPluginService: the service the backup host binds to run the
 * app's plugins. Its binder gives the host the service; the host asks it for a plugin by class
 * name, made and created here with this service as its context.
 */
package com.heytap.backup.sdk.component;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.component.plugin.BRPlugin;

public class BRPluginService extends Service {

    public class PluginBinder extends Binder {
        public BRPluginService getService() {
            return BRPluginService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new PluginBinder();
    }

    public BRPlugin createPlugin(String className, BRPluginHandler handler, BREngineConfig config)
            throws ReflectiveOperationException {
        BRPlugin plugin = (BRPlugin) Class.forName(className, true, getClassLoader())
                .getDeclaredConstructor().newInstance();
        plugin.onCreate(this, handler, config);
        return plugin;
    }
}
