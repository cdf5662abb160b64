/*
 * Stand-in for the phone maker's framework class android.os.OplusPowerManager (not in
 * android-all; the app reaches it by reflection): keeps whether the screen goes off when the
 * proximity sensor is covered (pocket mode).
 */
package android.os;

public class OplusPowerManager {
    private static volatile boolean pocketWhenProx = true;

    public OplusPowerManager() {
    }

    public void setPocketWhenProx(boolean enable) {
        pocketWhenProx = enable;
    }
}
