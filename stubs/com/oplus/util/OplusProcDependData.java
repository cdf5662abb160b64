/*
 * Stand-in for the phone maker's framework class com.oplus.util.OplusProcDependData: one
 * package that a process depends on.
 */
package com.oplus.util;

public class OplusProcDependData {
    public int mPid;
    public int mUid;
    public String mPackageName;
    public String mProcessName;

    public OplusProcDependData(int pid, int uid, String packageName, String processName) {
        mPid = pid;
        mUid = uid;
        mPackageName = packageName;
        mProcessName = processName;
    }
}
