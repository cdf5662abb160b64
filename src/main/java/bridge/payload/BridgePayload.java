/*
 * Bundles a context, an action, a token, a Bundle of extras, a Parcelable and a process id into
 * one value, assembled through BridgePayloadBuilder's chained setters and build(). No method shown
 * changes the fields after construction. Getters expose the context, process id, token and parcel.
 */
package bridge.payload;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

public class BridgePayload {
    private Context context;
    private String action;
    private String token;
    private Parcelable parcel;
    private Bundle extras;
    private int processId;

    /**
     * msg becomes the action; build() passes its fields in exactly this order, with extras before
     * token and parcel before processId.
     */
    public BridgePayload(Context context, String msg, Bundle extras, String token, Parcelable parcel, int processId) {
        this.context = context;
        this.action = msg;
        this.extras = extras;
        this.token = token;
        this.parcel = parcel;
        this.processId = processId;
    }

    public Context getContext() {
        return context;
    }

    public int getProcessId() {
        return processId;
    }

    public String getToken() {
        return token;
    }

    public Parcelable getParcel() {
        return parcel;
    }

    public static class BridgePayloadBuilder {
        private Context context;
        private String action;
        private String token;
        private Parcelable parcel;
        private Bundle extras;
        /**
         * Unset fields stay null and processId stays 0, as no defaults are assigned.
         */
        private int processId;

        /**
         * Returns a fresh payload on each call; the builder keeps its fields, so it can be reused.
         */
        public BridgePayload build() {
            return new BridgePayload(context, action, extras, token, parcel, processId);
        }

        public BridgePayloadBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public BridgePayloadBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public BridgePayloadBuilder setProcessId(int processId) {
            this.processId = processId;
            return this;
        }

        public BridgePayloadBuilder setToken(String token) {
            this.token = token;
            return this;
        }

        public BridgePayloadBuilder setParcel(Parcelable parcel) {
            this.parcel = parcel;
            return this;
        }
        
        public BridgePayloadBuilder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

    }
}
