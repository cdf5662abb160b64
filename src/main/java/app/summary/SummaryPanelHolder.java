package app.summary;

import app.proxy.BaseProxy;
import com.coloros.accessibilityassistant.router.RouterMap;

/**
 * Finds the AI summary kit's runtime module that RouterMap names and hands out its summary panel.
 */
public class SummaryPanelHolder extends BaseProxy {
    private static final SummaryPanelHolder INSTANCE = new SummaryPanelHolder();

    public static SummaryPanelHolder getInstance() {
        return INSTANCE;
    }

    @Override
    public String getModuleName() {
        return RouterMap.INSTANCE.getKitRuntimeImplClassName();
    }

    public SummaryPanel getPanel() {
        return (SummaryPanel) getServiceInterface();
    }
}
