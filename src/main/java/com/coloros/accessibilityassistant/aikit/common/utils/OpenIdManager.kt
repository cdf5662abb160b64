package com.coloros.accessibilityassistant.aikit.common.utils

import com.coloros.accessibilityassistant.aikit.common.utils.storage.CollectOperationUtil
import com.oplus.stdid.bean.StdIDInfo
import com.oplus.stdid.sdk.StdIDSDK
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * DUID 和 VA ID 管理工具
 *
 * 负责获取、缓存和管理设备唯一标识符（DUID）和 VA ID
 */
object OpenIdManager {

    private const val TAG = "OpenIdManager"
    private const val VA_ID_KEY = "vaid"

    private var duidInitialized = false
    private var vaId: String? = null

    /**
     * 加载或获取 VA ID
     *
     * @param forced 是否强制重新获取
     * @return VA ID
     */
    @JvmStatic
    suspend fun loadVaId(forced: Boolean): String {
        // This runs on the IO dispatcher because it may read preferences or call the ID SDK.
        return withContext(Dispatchers.IO) {
            var newVaId = vaId
            LogUtils.logDebug(TAG, "getVaId: vaId is null ${newVaId?.isEmpty()}")

            // The in-memory value wins over forced. Once it is set, forced has no effect for the
            // life of the process.
            if(newVaId != null){
                return@withContext newVaId
            }

            // forced ignores any stored value and overwrites it with a newly generated one.
            if(forced){
                newVaId = generateAndStoreVaId()
            } else {
                newVaId = readVaIdFromStore()
                // An empty string is the default for a missing key, so it is treated as absent.
                if (newVaId.isEmpty()) {
                    newVaId = generateAndStoreVaId()
                }
            }

            vaId = newVaId
            return@withContext newVaId
        }
    }

    /**
     * 生成并存储 VA ID
     *
     * 优先使用 DUID 生成，如果 DUID 不可用则使用 UUID
     *
     * @return 生成的 VA ID
     */
    private suspend fun generateAndStoreVaId(): String {
        return withContext(Dispatchers.IO) {
            val duId = fetchDuid()
            // This falls back to a random UUID when the DUID is null or empty. The UUID is
            // persisted, so later reads return it.
            val vaid = if (duId.isNullOrEmpty()) UUID.randomUUID().toString() else duId
            LogUtils.logDebug(TAG, "generateVaId: duId is null ${duId?.isEmpty()}")
            PreferenceUtils.putValue(ContextProvider.appContext, VA_ID_KEY, vaid)

            vaid
        }
    }

    /**
     * 从偏好存储读取 VA ID
     *
     * @return 缓存的 VA ID，不存在时为空字符串
     */
    private fun readVaIdFromStore(): String {
        // The stored value under this key must be a String, or the cast throws.
        return PreferenceUtils.getValue(ContextProvider.appContext, VA_ID_KEY, "") as String
    }

    /**
     * 获取 DUID（设备唯一标识符）
     *
     * @return DUID 字符串，获取失败返回 null
     */
    @JvmStatic
    suspend fun fetchDuid(): String? {
        return withContext(Dispatchers.IO) {
            try {
                if (!duidInitialized) {
                    StdIDSDK.init(ContextProvider.appContext)
                }
                // This is reached only after init returns normally. If init throws, the next call
                // retries it.
                duidInitialized = true

                val stdId = StdIDSDK.getStdIds(ContextProvider.appContext, StdIDInfo.Type_DUID)
                val duId = stdId?.duid


                duId?.let {
                    LogUtils.logDebug(TAG, "getDuId: duId is empty. ${it.isEmpty()}")

                    // A record is written whenever a DUID is returned, even an empty one.
                    CollectOperationUtil.recordOperation(
                        operation = "collect_info_duid",
                        data = it,
                        isSuccess = true
                    )
                }

                duId
            } catch (th: Throwable) {
                LogUtils.logError(TAG, "get duid error. e= $th")
                null
            }
        }
    }
}
