/*
 * A single shared proxy that finds the summary module by the class name from RouterMap and casts
 * its two sides; getService is just getBinderSet.
 */
package business;

import app.proxy.BaseProxy;
import com.coloros.accessibilityassistant.router.RouterMap;

/**
 * Finds the summary module that RouterMap names and hands out its two sides.
 */
public class BusinessServiceLocator extends BaseProxy {
    private static final BusinessServiceLocator INSTANCE = new BusinessServiceLocator();

    public static BusinessServiceLocator getInstance() {
        return INSTANCE;
    }

    @Override
    public String getModuleName() {
        return RouterMap.INSTANCE.getSummaryImplClassName();
    }

    public BusinessBinderSet getBinderSet() {
        // A null interface passes the cast as null, while one of another type throws
        // ClassCastException.
        return (BusinessBinderSet) getServiceInterface();
    }

    public BusinessBinderSet getService() {
        return getBinderSet();
    }

    public CallServiceListener getCallServiceListener() {
        return (CallServiceListener) getUiInterface();
    }
}
