/*
 * Stand-in for the older platform's framework class android.app.OppoWhiteListManager: the same
 * manager as android.app.OplusWhiteListManager under its earlier name, sharing its state.
 */
package android.app;

import android.content.Context;

public class OppoWhiteListManager extends OplusWhiteListManager {
    public OppoWhiteListManager(Context context) {
        super(context);
    }
}
