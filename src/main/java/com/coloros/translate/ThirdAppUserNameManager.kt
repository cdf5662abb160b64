/*
 * Keeps a process-wide map from package name to a user name found elsewhere, and lets callers
 * read, set and clear entries. Any write through updateUserName cancels a pending delayed removal.
 * resetUserName either clears everything at once or removes one package's entry five seconds later
 * on the IO dispatcher. Only one delayed removal is tracked, so a newer request cancels the older
 * one.
 */
package com.coloros.translate

import app.util2.LogUtils
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object ThirdAppUserNameManager {
    /**
     * Concurrent map so the delayed removal on an IO thread and callers on other threads can use
     * it together; getUserNames returns this live map itself.
     */
    private var userNames = ConcurrentHashMap<String, String>()
    /**
     * At most one pending delayed removal; both reset paths and updateUserName cancel it first.
     */
    private var resetJob: Job? = null

    @JvmStatic
    fun getUserNames(): ConcurrentHashMap<String, String> {
        return userNames
    }

    @JvmStatic
    fun getThirdAppUserName(packageName: String?): String {
        val userName = packageName?.let { userNames[it] }
        LogUtils.debug(
            "ThirdAppUserNameManager",
            "getThirdAppUserName packageName: $packageName, ${userName.isNullOrEmpty()}"
        )
        // With a non-empty package only its own entry counts; with null or empty, the first value
        // in iteration order is taken, so with several entries the result is not fixed. No match
        // or an empty map yields "".
        val third = if (!packageName.isNullOrEmpty()) {
            userNames[packageName]
        } else {
            userNames.values.toList().getOrNull(0)
        }
        return third ?: ""
    }

    /**
     * The default true clears all and ignores specificPackage; with false, an empty package or a
     * missing or empty stored name returns early and leaves any pending job running.
     */
    @JvmStatic
    fun resetUserName(wholeResetFlag: Boolean = true, specificPackage: String = "") {
        LogUtils.debug("ThirdAppUserNameManager", "reset userName start")
        if (wholeResetFlag) {
            userNames.clear()
            resetJob?.cancel()
            resetJob = null
        } else {
            if (specificPackage.isEmpty()) {
                LogUtils.error("ThirdAppUserNameManager", "reset userName,package is empty return")
                return
            }
            val storedUserName = userNames.get(specificPackage)
            if (storedUserName.isNullOrEmpty()) {
                LogUtils.warn("ThirdAppUserNameManager", "reset userName, not match package or name is empty,return")
                return
            }
            resetJob?.cancel()
            resetJob = GlobalScope.launch(Dispatchers.IO) {
                delay(5000)
                LogUtils.info("ThirdAppUserNameManager", "reset userName actual run")
                getUserNames().remove(specificPackage)
            }
        }
    }

    @JvmStatic
    fun updateUserName(packageName: String, userName: String) {
        resetJob?.cancel()
        resetJob = null
        userNames[packageName] = userName
        LogUtils.debug("ThirdAppUserNameManager", "updateUserName ${userName.isEmpty()}")
    }
}
