/*
 * Stand-in for the phone maker's framework class android.app.OplusStatusBarManager: keeps whether
 * the top app said it is full screen.
 */
package android.app;

public class OplusStatusBarManager {
    private static volatile boolean topIsFullscreen;

    public boolean getTopIsFullscreen() {
        return topIsFullscreen;
    }

    public void topIsFullscreen(boolean isFullScreen) {
        topIsFullscreen = isFullScreen;
    }
}
