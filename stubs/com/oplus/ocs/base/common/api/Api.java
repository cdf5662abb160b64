/*
 * Stand-in for the phone maker's capability-service SDK class com.oplus.ocs.base.common.api.Api:
 * the types a client builder is made of.
 */
package com.oplus.ocs.base.common.api;

import android.content.Context;
import android.os.Looper;

import com.oplus.ocs.base.internal.ClientSettings;

public class Api {
    public interface Client {
    }

    public interface ApiOptions {
        final class NoOptions implements ApiOptions {
        }
    }

    public abstract static class AbstractClientBuilder<C extends Client, O extends ApiOptions> {
        public abstract C buildClient(Context context, Looper looper, ClientSettings settings, O options);
    }
}
