package appswitch;

import android.content.Context;

import com.calvofen.app.ColorAppSwitchConfig;

public class AppSwitchChecker {
    public static int count = 0;

    AppSwitchChecker() {
    }

    public interface SwitchListener {
    }
    /**
     * The constructor is package-private, so code outside the package gets instances only through
     * create.
     */
    public static AppSwitchChecker create(){
        return new AppSwitchChecker();
    }

    /**
     * Both checks always return false, whatever the arguments.
     */
    public boolean shouldSwitch(Context context, SwitchListener listener, ColorAppSwitchConfig colorAppSwitchConfig){
        return false;
    }

    public boolean canAutoSwitch(Context context, SwitchListener listener){
        return false;
    }
}
