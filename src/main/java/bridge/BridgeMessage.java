/*
 * Holds a context, an action string, an optional Bundle of extras and a raw Map of parameters.
 * They are filled either directly through the constructor or step by step through the nested
 * builder, whose setters return the builder for chaining. No method shown changes the fields after
 * construction.
 */
package bridge;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

public class BridgeMessage {
    private Context context;
    private String action;
    /**
     * Package-private with no getter, so only code in the same package can read the parameters.
     */
    Map params;
    private Bundle extras;

    public BridgeMessage(Context context, String action, Bundle extras, Map params) {
        this.context = context;
        this.action = action;
        this.extras = extras;
        this.params = params;
    }

    public static class BridgeMessageBuilder {
        private Context context = null;
        /**
         * Action starts as an empty string while context, extras and params start as null, so
         * build() without setters yields these defaults.
         */
        private String action = "";
        private String token = "";
        private Bundle extras = null;
        private Map params = null;

        public BridgeMessage build() {
            return new BridgeMessage(context, action, extras, params);
        }

        public BridgeMessageBuilder setContext(Context context) {
            this.context = context;
            return this;
        }
        
        public BridgeMessageBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public BridgeMessageBuilder setToken(String token) {
            this.token = token;
            return this;
        }
        
        public BridgeMessageBuilder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public BridgeMessageBuilder setParams(Map params) {
            this.params = params;
            return this;
        }

    }
}
