package com.coloros.accessibilityassistant.base.statement

import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackSimpleUtil
import com.coloros.accessibilityassistant.utils.AppLog

/**
 * Records the answers given in the statement dialogs through the app's event tracking; a choice is
 * sent as "1" (agreed) or "0" (left).
 */
object StatementStatistics {

    /** The bottom button (true) or the exit button (false) of the continue-to-use statement. */
    fun recordUserStatementClick(agree: Boolean) = recordClick("event_user_statement_click", agree)

    /** The bottom button (true) or the back button (false) of the basic-function statement. */
    fun recordBaseFunctionClick(agree: Boolean) = recordClick("event_base_function_click", agree)

    /** The user agreed to join the user experience plan. */
    fun recordUserPlanAgree() {
        AppLog.debug(TAG, "recordUserPlanAgree")
        TrackSimpleUtil.trackSimpleEvent("event_agree_user_plan")
    }

    private fun recordClick(eventId: String, agree: Boolean) {
        AppLog.debug(TAG, "$eventId, agree=$agree")
        TrackSimpleUtil.trackSimpleEvent(eventId) {
            put("isAgree", if (agree) "1" else "0")
        }
    }

    private const val TAG = "StatementStatistics"
}
