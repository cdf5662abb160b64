/*
 * Describes one request: a context, an action string, a token, a Bundle of extras, a process id
 * and an IBridgeTargetIdentify. BridgeRequestBuilder collects these through chained setters, and
 * build() hands them to the constructor. The getters then expose every field except the extras.
 */
package bridge;

import android.content.Context;
import android.os.Bundle;

import com.opos.process.bridge.annotation.IBridgeTargetIdentify;

public class BridgeRequest {
    private Context context;
    private String action;
    private String token;
    private Bundle extras;
    private int processId;
    private IBridgeTargetIdentify targetIdentify;

    /**
     * The msg argument is stored as the action, and the argument order puts extras before token
     * and the target before processId; build() passes its fields in this same order.
     */
    public BridgeRequest(Context context, String msg, Bundle extras, String token, IBridgeTargetIdentify targetIdentity, int processId) {
        this.context = context;
        this.action = msg;
        this.extras = extras;
        this.token = token;
        this.targetIdentify = targetIdentity;
        this.processId = processId;
    }

    public String getAction() {
        return action;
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

    public IBridgeTargetIdentify getTargetIdentify() {
        return targetIdentify;
    }

    public static class BridgeRequestBuilder {
        private Context context;
        private String action;
        private String token;
        private Bundle extras;
        /**
         * If left unset, processId stays 0 and the object fields stay null, since the builder
         * assigns no defaults.
         */
        private int processId;
        private IBridgeTargetIdentify targetIdentify;

        /**
         * Each call creates a new request from the builder's current fields, so one builder can
         * produce several requests, and later setter calls affect only later builds.
         */
        public BridgeRequest build() {
            return new BridgeRequest(context, action, extras, token, targetIdentify, processId);
        }

        public BridgeRequestBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public BridgeRequestBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public BridgeRequestBuilder setProcessId(int processId) {
            this.processId = processId;
            return this;
        }

        public BridgeRequestBuilder setToken(String token) {
            this.token = token;
            return this;
        }

        public BridgeRequestBuilder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public BridgeRequestBuilder setTargetIdentify(IBridgeTargetIdentify targetIdentify) {
            this.targetIdentify = targetIdentify;
            return this;
        }
    }
}
