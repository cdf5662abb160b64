/*
 * Stand-in for the IPC router SDK class com.heytap.epona.Call: a request on its way.
 */
package com.heytap.epona;

public interface Call {
    /** Told the response of a call. */
    interface Callback {
        void onReceive(Response response);
    }
}
