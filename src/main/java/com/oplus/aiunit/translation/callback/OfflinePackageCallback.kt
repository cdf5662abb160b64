package com.oplus.aiunit.translation.callback

/**
 * Both outcomes deliver nullable messages, and only onError carries a numeric code.
 */
interface OfflinePackageCallback {
    /**
     * called when offline download complete.
     * @param successMsg success msg.
     */
    fun onSuccess(successMsg: String?)

    /** called when error occurs.  */
    fun onError(errorCode: Int, errorMsg: String?)
}
