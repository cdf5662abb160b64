/*
 * Stand-in for the phone maker's wrapper com.oplus.wrapper.os.UserHandle: hands on to the
 * framework's android.os.UserHandle.
 */
package com.oplus.wrapper.os;

public class UserHandle {
    public static final int USER_CURRENT = android.os.UserHandle.USER_CURRENT;

    public static int myUserId() {
        return android.os.UserHandle.myUserId();
    }
}
