/*
 * Stand-in for the IPC router SDK interface com.heytap.epona.Interceptor: one step of the chain
 * a request passes; a step answers through the callback or passes the request on with proceed.
 */
package com.heytap.epona;

public interface Interceptor {
    void intercept(Chain chain);

    interface Chain {
        Request request();

        Call.Callback callback();

        boolean isAsync();

        void proceed();
    }
}
