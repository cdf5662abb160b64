/*
 * Stand-in for the phone maker's framework class com.oplus.multiuser.OplusMultiUserManager: the
 * system clone ("multi app") user is user 999.
 */
package com.oplus.multiuser;

public class OplusMultiUserManager {
    public static final int MULTI_SYSTEM_USER_ID = 999;
    private static final OplusMultiUserManager INSTANCE = new OplusMultiUserManager();

    public static OplusMultiUserManager getInstance() {
        return INSTANCE;
    }

    public boolean isMultiSystemUserId(int userId) {
        return userId == MULTI_SYSTEM_USER_ID;
    }
}
