/*
 * Callback set for a panel: shown and hidden notifications, visibility and interactivity queries,
 * and configuration changes.
 */
package speech;

import android.content.res.Configuration;

import app.proxy.ServiceInterface;

public interface PanelCallbacks extends ServiceInterface {
    void onPanelShown();
    
    void onPanelHidden();
    
    boolean isPanelVisible();
    
    boolean isInteractive();
    
    void onConfigurationChanged(Configuration newConfig);
}
