package com.oplus.aiunit.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AI Unit platform's key/value parameter bundle (com.oplus.aiunit.core.ParamPackage).
 */
public class ParamPackage {
    protected final Map<String, String> params = new HashMap<>();

    public void setParamStr(String key, String value) {
        synchronized (params) {
            params.put(key, value);
        }
    }

    public String getParamStr(String key) {
        synchronized (params) {
            return params.get(key);
        }
    }

    public void setParamInt(String key, int value) {
        setParamStr(key, String.valueOf(value));
    }

    /** The int value of key, or 0 when it is absent or not a number. */
    public int getParamInt(String key) {
        String value = getParamStr(key);
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Copies every entry of other into this package. */
    public void putAll(ParamPackage other) {
        if (other == null) {
            return;
        }
        Map<String, String> copy;
        synchronized (other.params) {
            copy = new HashMap<>(other.params);
        }
        synchronized (params) {
            params.putAll(copy);
        }
    }
}
