/*
 * A single proxy, made when the class loads, whose module is the settings implementation named by
 * RouterMap. getRouter and getSummaryService cast that module's two sides to this app's
 * interfaces.
 */
package router;

import app.proxy.BaseProxy;
import com.coloros.accessibilityassistant.router.RouterMap;

/**
 * Finds the settings module that RouterMap names and hands out its two sides.
 */
public class RouterServiceLocator extends BaseProxy {
    private static final RouterServiceLocator INSTANCE = new RouterServiceLocator();

    public static RouterServiceLocator getInstance() {
        return INSTANCE;
    }

    @Override
    public String getModuleName() {
        return RouterMap.INSTANCE.getSettingsImplClassName();
    }

    public Router getRouter() {
        // A module whose UI side does not implement Router fails here with a ClassCastException.
        return (Router) getUiInterface();
    }

    public settings.SummaryService getSummaryService() {
        return (settings.SummaryService) getServiceInterface();
    }
}
