/*
 * Adds a single callback, onReady, to the ModuleUiInterface contract.
 */
package speech;

import app.proxy.ModuleUiInterface;

public interface ReadyCallbacks extends ModuleUiInterface {
    void onReady();
}
