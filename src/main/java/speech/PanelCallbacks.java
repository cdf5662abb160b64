package speech;

import android.content.res.Configuration;

import proxy.ModuleBaseInterface;

/**
 * Panel show and hide events, visibility and interactivity queries, and the new platform
 * Configuration.
 */
public interface PanelCallbacks extends ModuleBaseInterface {
    void onPanelShown();
    
    void onPanelHidden();
    
    boolean isPanelVisible();
    
    boolean isInteractive();
    
    void onConfigurationChanged(Configuration newConfig);
}
