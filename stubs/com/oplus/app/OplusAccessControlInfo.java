/*
 * Stand-in for the phone maker's framework class com.oplus.app.OplusAccessControlInfo: the
 * app-lock or hidden state of one app.
 */
package com.oplus.app;

public class OplusAccessControlInfo {
    public String packageName;
    public int userId;
    public String type;
    public boolean enabled;
}
