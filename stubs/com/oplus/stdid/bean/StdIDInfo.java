/*
 * Stand-in for the phone maker's identifier SDK class com.oplus.stdid.bean.StdIDInfo: the ids
 * asked for.
 */
package com.oplus.stdid.bean;

public class StdIDInfo {
    public static final int Type_DUID = 1;

    public String duid;
}
