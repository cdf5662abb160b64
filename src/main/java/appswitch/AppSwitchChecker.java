/*
 * Adapts the platform app-switch manager to a local listener interface by wrapping each listener
 * in an observer that turns every enter and exit event into the Color info types before passing it
 * on. The observers map keeps one observer per listener so the same listener can later be
 * unregistered, and registering a listener again first unregisters the observer it replaced.
 * Callers get instances through create and pair each shouldSwitch with a canAutoSwitch that uses
 * the same listener.
 */
package appswitch;

import android.content.Context;

import com.calvofen.app.ColorAppEnterInfo;
import com.calvofen.app.ColorAppExitInfo;
import com.calvofen.app.ColorAppSwitchConfig;
import com.oplus.app.OplusAppEnterInfo;
import com.oplus.app.OplusAppExitInfo;
import com.oplus.app.OplusAppSwitchManager;

import java.util.HashMap;
import java.util.Map;

public class AppSwitchChecker {
    public static int count = 0;
    /**
     * Mirrors the manager's switch version so callers need not refer to the manager class.
     */
    public static final int VERSION = OplusAppSwitchManager.APP_SWITCH_VERSION;
    /**
     * Keyed by the caller's listener; the value is the observer actually handed to the manager,
     * without which removal could not find it.
     */
    private final Map<SwitchListener, OplusAppSwitchManager.OnAppSwitchObserver> observers = new HashMap<>();

    AppSwitchChecker() {
    }

    public interface SwitchListener {
        void onAppEnter(ColorAppEnterInfo info);

        void onAppExit(ColorAppExitInfo info);

        void onActivityEnter(ColorAppEnterInfo info);

        void onActivityExit(ColorAppExitInfo info);
    }
    public static AppSwitchChecker create(){
        return new AppSwitchChecker();
    }

    /**
     * Registers the listener with the app-switch manager (shouldSwitch) or removes it
     * (canAutoSwitch); each answers whether that took place.
     */
    public boolean shouldSwitch(Context context, SwitchListener listener, ColorAppSwitchConfig colorAppSwitchConfig){
        if (listener == null) {
            return false;
        }
        OplusAppSwitchManager.OnAppSwitchObserver observer = new OplusAppSwitchManager.OnAppSwitchObserver() {
            @Override
            public void onAppEnter(OplusAppEnterInfo info) {
                listener.onAppEnter(new ColorAppEnterInfo(info));
            }

            @Override
            public void onAppExit(OplusAppExitInfo info) {
                listener.onAppExit(new ColorAppExitInfo(info));
            }

            @Override
            public void onActivityEnter(OplusAppEnterInfo info) {
                listener.onActivityEnter(new ColorAppEnterInfo(info));
            }

            @Override
            public void onActivityExit(OplusAppExitInfo info) {
                listener.onActivityExit(new ColorAppExitInfo(info));
            }
        };
        // Swapping the map entry before registering means a repeated listener never leaves two
        // observers active, and the old one is unregistered with the context given now.
        OplusAppSwitchManager.OnAppSwitchObserver previous = observers.put(listener, observer);
        if (previous != null) {
            OplusAppSwitchManager.getInstance().unregisterAppSwitchObserver(context, previous);
        }
        return OplusAppSwitchManager.getInstance().registerAppSwitchObserver(context, observer, colorAppSwitchConfig);
    }

    public boolean canAutoSwitch(Context context, SwitchListener listener){
        // Removing first means an unknown or already removed listener returns false without
        // calling the manager.
        OplusAppSwitchManager.OnAppSwitchObserver observer = observers.remove(listener);
        return observer != null && OplusAppSwitchManager.getInstance().unregisterAppSwitchObserver(context, observer);
    }
}
