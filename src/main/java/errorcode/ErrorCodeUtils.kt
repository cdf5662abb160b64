package errorcode

import com.oplus.aiunit.core.protocol.common.ErrorCode
import com.oplus.aiunit.translation.constant.ErrorCodeConstant

/**
 * Network checks on the failure codes the summary kit pages get: the AI Unit's own codes and the
 * summary flows' [SummaryErrorCode]s.
 */
object ErrorCodeUtils {

    /** No network to reach the service. */
    @JvmStatic
    fun isNetworkUnreachable(code: Int): Boolean =
        code == ErrorCodeConstant.INTERNAL_ERROR_CODE_NETWORK_UNREACHABLE ||
            code == ErrorCode.kErrorNoInternet.value() ||
            ErrorCodeHelper.isNoNetwork(code)

    /** No network, or the network timed out. */
    @JvmStatic
    fun isNetworkError(code: Int): Boolean = isNetworkUnreachable(code) || ErrorCodeHelper.isNetworkError(code)
}
