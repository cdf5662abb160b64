/*
 * Shows a placeholder screen in a fresh task so the user can be asked to unlock, and starts a call
 * summary once unlocking succeeds. The companion packs an optional summary binder and bundle into
 * the launch intent. onCreate reads the binder back, posts a keyguard-dismiss request after 350 ms
 * and listens for ACTION_USER_PRESENT. A keyguard callback ends the task at once, while an unlock
 * broadcast schedules a finish 100 ms later that those callbacks cancel. destroyScheduled stops a
 * second delayed finish from being posted, and receiverRegistered lets onDestroy unregister only a
 * receiver that was registered.
 */
package com.coloros.accessibilityassistant.utils

import android.app.Activity
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.common.R
import com.oplus.summary.IGlobalSummaryBinder

class ForegroundActivity : Activity() {
    companion object {
        private const val TAG = "ForegroundActivity"
        private const val KEY_SUMMARY_BINDER = "summary_binder"

        /**
         * Launches without a summary binder, so a successful unlock only closes the task. NEW_TASK
         * is needed to start from the application context, and together with CLEAR_TASK it clears
         * any existing task for this activity, so a new instance runs onCreate.
         */
        fun start() {
            val intent =
                Intent(AccessibilityApplication.sContext, ForegroundActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
            AccessibilityApplication.sContext.startActivity(intent)
        }

        // The names callers use: start with a binder is startWithSummary, and resetState brings
        // the placeholder up again to ask for the keyguard to be dismissed.
        fun start(globalSummaryBinder: IGlobalSummaryBinder.Stub?, bundle: Bundle?) = startWithSummary(globalSummaryBinder, bundle)

        /**
         * Same as the two-argument start; both go to startWithSummary.
         */
        fun startWithBinder(globalSummaryBinder: IGlobalSummaryBinder.Stub?, bundle: Bundle?) = startWithSummary(globalSummaryBinder, bundle)

        fun resetState() = start()

        /**
         * The binder travels inside a Bundle because an Intent has no binder extra of its own.
         * onCreate takes it back with an as? cast, so a missing value or a value of another type
         * leaves summaryBinder null.
         */
        fun startWithSummary(globalSummaryBinder: IGlobalSummaryBinder.Stub?, bundle: Bundle?) {
            val intent =
                Intent(AccessibilityApplication.sContext, ForegroundActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK

                    globalSummaryBinder?.let {
                        val extras = Bundle()
                        extras.putBinder(KEY_SUMMARY_BINDER, it)
                        putExtras(extras)
                    }

                    // Read back in onDismissSucceeded with getBundleExtra; when it is absent,
                    // startCallSummary receives null.
                    bundle?.let {
                        putExtra("callSummaryBundle", it)
                    }
                }

            AccessibilityApplication.sContext.startActivity(intent)
        }
    }

    private var summaryBinder: IGlobalSummaryBinder.Stub? = null
    private var sourceTag: String? = null

    // 调用系统api 申请解锁
    private fun requestKeyguardDismiss() {
        AppLog.debug(TAG, "checkIfRequestKeyGuard()")
        // This runs from delayed posts, including the one onDestroy makes, so the activity may
        // already be gone.
        if (isDestroyed) return
        val keyguardManager =
            getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

        keyguardManager.requestDismissKeyguard(
            this,
            object : KeyguardManager.KeyguardDismissCallback() {

                override fun onDismissCancelled() {
                    AppLog.debug(TAG, "onDismissCancelled")
                    // Drops any finish an unlock broadcast scheduled, since this callback ends the
                    // task itself; cancel and error close without starting a summary.
                    stopDestroyRunnable()
                    finishAndRemoveTask()
                }

                override fun onDismissError() {
                    AppLog.debug(TAG, "onDismissError")
                    stopDestroyRunnable()
                    finishAndRemoveTask()
                }

                override fun onDismissSucceeded() {
                    AppLog.debug(TAG, "onDismissSucceeded")
                    // Only the success path starts the summary, and it is skipped when no binder
                    // arrived.
                    summaryBinder?.startCallSummary(intent?.getBundleExtra("callSummaryBundle"))
                    stopDestroyRunnable()
                    finishAndRemoveTask()
                }
            }
        )
    }

    /**
     * onCreate and onDestroy both post this same action; once the activity is destroyed it does
     * nothing.
     */
    private val keyguardCheckAction: () -> Unit = { requestKeyguardDismiss() }
    /**
     * Created on first use. startDestroyRunnable reaches it only after its guards pass, and
     * stopDestroyRunnable only when a finish is scheduled.
     */
    private val destroyHandler: Handler by lazy(MainHandlerFactory)
    private val destroyRunnable: Runnable = Runnable {
        // The keyguard callback may already have finished the activity during the 100 ms wait.
        if (!isFinishing && !isDestroyed) {
            AppLog.debug(TAG, "destroyRunnable finishAndRemoveTask")
            finishAndRemoveTask()
        }
    }

    @Volatile
    private var receiverRegistered = false

    @Volatile
    private var destroyScheduled = false

    private fun startDestroyRunnable() {
        AppLog.debug(TAG, "startDestroyRunnable $destroyScheduled")
        // A second USER_PRESENT broadcast returns here. The flag is cleared only by
        // stopDestroyRunnable, not when the runnable runs.
        if (destroyScheduled || isFinishing || isDestroyed) return
        destroyHandler.postDelayed(destroyRunnable, 100)
        destroyScheduled = true
    }

    private fun stopDestroyRunnable() {
        AppLog.debug(TAG, "stopDestroyRunnable $destroyScheduled")
        // Returns early when nothing is scheduled, so onDestroy and the keyguard callbacks can all
        // call this.
        if (!destroyScheduled) return
        destroyHandler.removeCallbacks(destroyRunnable)
        destroyScheduled = false
    }

    private lateinit var screenStateReceiver: BroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_placeholder)
        AppLog.warn(TAG, "onCreate() from:$sourceTag")

        val extras = intent?.extras
        summaryBinder = extras?.getBinder(KEY_SUMMARY_BINDER) as? IGlobalSummaryBinder.Stub

        // Goes through keyguardCheckAction, which checks isDestroyed when it runs, so finishing
        // within the 350 ms turns it into a no-op.
        ThreadUtils.postToMainDelayed(350L) { keyguardCheckAction.invoke() }

        screenStateReceiver = object : BroadcastReceiver() {
            override fun onReceive(
                context: Context?,
                intent: Intent?,
            ) {
                if (intent?.action == Intent.ACTION_USER_PRESENT) {
                    AppLog.debug(TAG, "onReceive: ACTION_USER_PRESENT")
                    startDestroyRunnable()
                }
            }
        }

        val filter =
            IntentFilter().apply {
                addAction(Intent.ACTION_USER_PRESENT)
            }

        // If registration fails, the flag stays false, so onDestroy skips unregistering.
        try {
            registerReceiver(screenStateReceiver, filter)
            receiverRegistered = true
        } catch (e: IllegalArgumentException) {
            AppLog.errorThrowable(TAG, "Failed to register receiver", e)
            receiverRegistered = false
        } catch (e: IllegalStateException) {
            AppLog.errorThrowable(TAG, "Failed to register receiver", e)
            receiverRegistered = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        stopDestroyRunnable()
        if (receiverRegistered) {
            try {
                unregisterReceiver(screenStateReceiver)
            } catch (e: IllegalArgumentException) {
                AppLog.errorThrowable(TAG, "Failed to unregister receiver", e)
            } catch (e: IllegalStateException) {
                AppLog.errorThrowable(TAG, "Failed to unregister receiver", e)
            }
            receiverRegistered = false
        }
        ThreadUtils.postToMainDelayed { keyguardCheckAction.invoke() }
    }
}
